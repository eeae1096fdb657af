package com.DRATATIA.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.DRATATIA.engine.Engine;
import com.sellevan.common.NetworkDiagnostics;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The engine's HTTP layer as the engine drives it: it asks a back-end for a request, starts it,
 * then calls process() every frame until the request reports its completion.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private HttpServer server;
    private String base;
    private final byte[] file = new byte[300 * 1024];

    @Before
    public void startServer() throws Exception {
        for (int i = 0; i < file.length; ++i)
            file[i] = (byte) i;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/hello", exchange -> {
            byte[] body = "hello".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("X-Test", "yes");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.createContext("/echo", exchange -> {
            ByteArrayOutputStream in = new ByteArrayOutputStream();
            exchange.getRequestBody().transferTo(in);
            byte[] body = ("got " + in).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(exchange.getRequestMethod().equals("POST") ? 201 : 405, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.createContext("/file", exchange -> {
            exchange.sendResponseHeaders(200, file.length);
            exchange.getResponseBody().write(file);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private static List<Engine.Call> callsFor(long handler) {
        List<Engine.Call> found = new ArrayList<>();
        synchronized (Engine.calls) {
            for (Engine.Call call : Engine.calls)
                if (call.args.length > 0 && call.args[0].equals(handler) && !call.name.startsWith("readFromStream"))
                    found.add(call);
        }
        return found;
    }

    private static List<String> names(List<Engine.Call> calls) {
        List<String> names = new ArrayList<>();
        for (Engine.Call call : calls)
            if (names.isEmpty() || !names.get(names.size() - 1).equals(call.name))
                names.add(call.name);
        return names;
    }

    private static String data(List<Engine.Call> calls) {
        StringBuilder data = new StringBuilder();
        for (Engine.Call call : calls)
            if (call.name.equals("reportData"))
                data.append(new String((byte[]) call.args[1], StandardCharsets.UTF_8));
        return data.toString();
    }

    /** Runs the engine's frame loop until the request is released. */
    private static List<Engine.Call> run(NetworkBase net, NetworkRequest request, long handler) throws Exception {
        assertTrue(request.start());
        long end = System.currentTimeMillis() + 10000;
        while (names(callsFor(handler)).stream().noneMatch("releaseHandler"::equals)) {
            assertTrue("request " + handler + " did not complete", System.currentTimeMillis() < end);
            net.process();
            Thread.sleep(5);
        }
        return callsFor(handler);
    }

    @Test
    public void okHttpGetPostStreamAndDownloadReportToTheEngine() throws Exception {
        NetworkBase net = new NetworkOkHttp();

        List<Engine.Call> get = run(net, net.httpGET(base + "/hello", 11), 11);
        assertEquals(List.of("reportResponse", "reportHeader", "reportData", "reportCompleted", "releaseHandler"), names(get));
        assertEquals(200, get.get(0).args[1]);
        assertTrue(get.stream().anyMatch(c -> c.name.equals("reportHeader") && "yes".equals(c.args[2])));
        assertEquals("hello", data(get));

        long stream = Engine.openStream("from the engine".getBytes(StandardCharsets.UTF_8));
        List<Engine.Call> post = run(net, net.httpPOSTStream(base + "/echo", 12, stream), 12);
        assertEquals(201, post.get(0).args[1]);
        assertEquals("got from the engine", data(post));
        assertEquals(1, Engine.calls("closeStream").stream().filter(c -> c.args[0].equals(stream)).count());

        File target = new File(tmp.getRoot(), "dir/file.bin");
        List<Engine.Call> download = run(net, net.httpDownloadFile(base + "/file", 13, target.getPath()), 13);
        assertEquals(List.of("reportResponse", "reportHeader", "reportProgress", "reportCompleted", "releaseHandler"), names(download));
        int progress = 0;
        for (Engine.Call call : download)
            if (call.name.equals("reportProgress"))
                progress += (Integer) call.args[1];
        assertEquals(file.length, progress);
        assertArrayEquals(file, Files.readAllBytes(target.toPath()));
        net.release();
    }

    @Test
    public void diagnosticsLogsTheConnectionOfPostsMadeWhileActive() throws Exception {
        NetworkDiagnostics net = new NetworkDiagnostics();
        net.setActive(true);
        List<Engine.Call> post = run(net, net.httpPOST(base + "/echo", 17, "abc".getBytes(StandardCharsets.UTF_8)), 17);
        assertEquals("got abc", data(post));
        assertTrue(ShadowLog.getLogsForTag("net").stream().anyMatch(l -> l.msg.startsWith("*** connectStart /127.0.0.1:")));

        net.setActive(false);
        ShadowLog.clear();
        assertEquals("got def", data(run(net, net.httpPOST(base + "/echo", 18, "def".getBytes(StandardCharsets.UTF_8)), 18)));
        assertTrue(ShadowLog.getLogsForTag("net").stream().noneMatch(l -> l.msg.startsWith("***")));
        net.release();
    }

    @Test
    public void badAddressReportsAnErrorThenCompletes() throws Exception {
        NetworkBase net = new NetworkOkHttp();
        List<Engine.Call> failed = run(net, net.httpGET("http://127.0.0.1:1/", 15), 15);
        assertEquals(List.of("reportError", "reportCompleted", "releaseHandler"), names(failed));
        assertTrue(((String) failed.get(0).args[1]).startsWith("failure java.net.ConnectException"));
        net.release();

        NetworkBase urlConnection = new NetworkURLConnection();
        List<Engine.Call> refused = run(urlConnection, urlConnection.httpGET("http://127.0.0.1:1/", 16), 16);
        assertEquals("reportError", refused.get(0).name);
        assertEquals("releaseHandler", refused.get(refused.size() - 1).name);
        urlConnection.release();
    }

    @Test
    public void urlConnectionGetAndPostStreamReportToTheEngine() throws Exception {
        NetworkBase net = new NetworkURLConnection();

        List<Engine.Call> get = run(net, net.httpGET(base + "/hello", 21), 21);
        assertEquals(200, get.stream().filter(c -> c.name.equals("reportResponse")).findFirst().get().args[1]);
        assertEquals("hello", data(get));
        assertTrue(get.stream().anyMatch(c -> c.name.equals("reportHeader") && "yes".equals(c.args[2])));
        assertTrue(names(get).contains("reportCompleted"));

        long stream = Engine.openStream("streamed".getBytes(StandardCharsets.UTF_8));
        List<Engine.Call> post = run(net, net.httpPOSTStream(base + "/echo", 22, stream), 22);
        assertEquals(201, post.stream().filter(c -> c.name.equals("reportResponse")).findFirst().get().args[1]);
        assertEquals("got streamed", data(post));
        net.release();
    }
}
