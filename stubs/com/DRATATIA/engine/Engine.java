/*
 * Stand-in for the native engine library, which is not in the repository. Every call that Java
 * makes into the engine reaches it through the Robolectric shadows beside this file: it prints each
 * call with its arguments and keeps it in calls. The getters answer from what the start was given:
 * values set with answer(), else the system property "engine.<getter>"; the streams that POST
 * bodies are read from are set with openStream(). run() plays the engine's part in the start: it
 * reads engine calls, one a line as TOKEN<TAB>DATA, and hands each to the activity; the engine's
 * direct calls of Java methods, the objects it creates and its waits for late answers come in
 * lines of their own. frame() is the engine's frame for the HTTP requests it started.
 */
package com.DRATATIA.engine;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Predicate;

import com.DRATATIA.net.NetworkBase;
import com.DRATATIA.net.NetworkRequest;

public final class Engine {

    /** One call from Java into the engine. */
    public static final class Call {
        public final String name;
        public final Object[] args;

        Call(String name, Object[] args) {
            this.name = name;
            this.args = args;
        }

        @Override
        public String toString() {
            StringBuilder line = new StringBuilder(name).append('(');
            for (int i = 0; i < args.length; ++i) {
                if (i > 0)
                    line.append(", ");
                Object arg = args[i];
                line.append(arg instanceof byte[] ? new String((byte[]) arg, StandardCharsets.UTF_8) : String.valueOf(arg));
            }
            return line.append(')').toString();
        }
    }

    public static final List<Call> calls = Collections.synchronizedList(new ArrayList<>());
    public static PrintStream out = System.out;

    private static final Map<String, Object> answers = new ConcurrentHashMap<>();
    private static final Map<Long, ByteArrayInputStream> streams = new ConcurrentHashMap<>();
    private static final AtomicLong nextStream = new AtomicLong(1);
    /** The last object of each class that the engine created. */
    private static final Map<Class<?>, Object> created = new ConcurrentHashMap<>();
    /** The requests that the engine started, each with its back-end, until it is released. */
    private static final List<Object[]> requests = Collections.synchronizedList(new ArrayList<>());
    private static final AtomicBoolean framing = new AtomicBoolean();
    private static com.jalsatix.Activity game;

    private Engine() {}

    static void call(String name, Object... args) {
        Call call = new Call(name, args);
        calls.add(call);
        out.println("engine <- " + call);
    }

    /** The calls made so far under the given name, in order. */
    public static List<Call> calls(String name) {
        List<Call> found = new ArrayList<>();
        synchronized (calls) {
            for (Call call : calls)
                if (call.name.equals(name))
                    found.add(call);
        }
        return found;
    }

    public static void answer(String getter, Object value) {
        answers.put(getter, value);
    }

    static String answerString(String getter) {
        Object value = answers.get(getter);
        return value != null ? value.toString() : System.getProperty("engine." + getter, "");
    }

    static long answerLong(String getter) {
        String value = answerString(getter);
        return value.isEmpty() ? 0 : Long.parseLong(value);
    }

    /** Gives the engine a stream holding the data; the id is what Java reads it by. */
    public static long openStream(byte[] data) {
        long id = nextStream.getAndIncrement();
        streams.put(id, new ByteArrayInputStream(data));
        return id;
    }

    /** Copies up to max bytes of the stream into buffer; 0 marks its end. */
    static int readFromStream(long stream, byte[] buffer, int max) {
        ByteArrayInputStream in = streams.get(stream);
        int read = in == null ? 0 : Math.max(in.read(buffer, 0, max), 0);
        call("readFromStream", stream, Arrays.copyOf(buffer, read));
        return read;
    }

    static void closeStream(long stream) {
        streams.remove(stream);
        call("closeStream", stream);
    }

    /**
     * Hands each line's token and data to processPlatformExtension on the game thread, as the
     * engine does, and prints the reply. The main looper is run meanwhile (by idle), so work that
     * the extensions post to the UI thread is done. Other lines: "@NAME" waits up to 60 s for the
     * next late answer of that token or the next engine call of that name; ".method<TAB>arg..."
     * calls the activity's public method and "package.Class.method<TAB>arg..." a static one, or an
     * instance method on the last object of that class, on the game thread as the engine does
     * through JNI; "new package.Class<TAB>arg..." creates an object; a line that user takes is the
     * user's. "$FILES" stands for the app's files folder, where the engine keeps its files, and
     * "$MRGS" for the MRGS server's base URL.
     */
    public static void run(com.jalsatix.Activity activity, BufferedReader in, Runnable idle, Predicate<String> user) throws IOException, InterruptedException {
        game = activity;
        Map<String, Integer> awaited = new HashMap<>();
        String line;
        while ((line = in.readLine()) != null) {
            if (line.isEmpty() || line.startsWith("#"))
                continue;
            line = line.replace("$FILES", activity.getFilesDir().getPath()).replace("$MRGS", System.getProperty("mrgs.server", ""));
            if (user.test(line)) {
                idle.run();
                continue;
            }
            if (line.startsWith("@")) {
                String token = line.substring(1).trim();
                int seen = awaited.merge(token, 1, Integer::sum);
                // counted in sleeps: Robolectric's clock stands still for this package
                for (int sleeps = 0; answers(token).size() < seen && sleeps < 3000; ++sleeps) {
                    idle.run();
                    Thread.sleep(20);
                }
                List<Call> answers = answers(token);
                out.println("engine waits " + token + ": " + (answers.size() < seen ? "no answer in 60 s" : answers.get(seen - 1)));
                continue;
            }
            int tab = line.indexOf('\t');
            final String token = tab < 0 ? line : line.substring(0, tab);
            final String data = tab < 0 ? "" : line.substring(tab + 1);
            final Callable<Object> call = token.startsWith("new ") ? () -> create(activity, token.substring(4).trim(), data)
                    : token.contains(".") ? () -> invoke(activity, token, data)
                    : () -> activity.processPlatformExtension(token, data);
            final AtomicReference<Object> reply = new AtomicReference<>();
            final AtomicBoolean done = new AtomicBoolean();
            activity.runOnGameThread(() -> {
                try {
                    reply.set(call.call());
                } catch (InvocationTargetException e) {
                    reply.set("exception: " + e.getCause());
                } catch (Exception e) {
                    reply.set("exception: " + e);
                } finally {
                    done.set(true);
                }
            });
            while (!done.get())
                idle.run();
            idle.run();
            out.println("engine -> " + token + "\t" + data + "\treply: " + reply.get());
        }
    }

    /** The late answers (nativeResponse) of the token, and the engine calls of that name, so far. */
    private static List<Call> answers(String token) {
        List<Call> found = new ArrayList<>();
        synchronized (calls) {
            for (Call call : calls)
                if (call.name.equals(token) || call.name.equals("nativeResponse") && call.args[0].equals(token))
                    found.add(call);
        }
        return found;
    }

    /**
     * The tab-separated arguments converted to the parameter types (int, long, boolean, byte[] or
     * String); a first parameter of type Context or Activity gets the activity. Null when the
     * count does not fit.
     */
    private static Object[] arguments(com.jalsatix.Activity activity, Class<?>[] types, String data) {
        String[] args = data.isEmpty() ? new String[0] : data.split("\t", -1);
        int given = types.length > 0 && android.content.Context.class.isAssignableFrom(types[0]) ? 1 : 0;
        if (types.length - given != args.length)
            return null;
        Object[] values = new Object[types.length];
        if (given == 1)
            values[0] = activity;
        for (int i = given; i < types.length; ++i) {
            String arg = args[i - given];
            values[i] = types[i] == int.class ? Integer.valueOf(arg) : types[i] == long.class ? Long.valueOf(arg)
                    : types[i] == boolean.class ? Boolean.valueOf(arg)
                    : types[i] == byte[].class ? arg.getBytes(StandardCharsets.UTF_8) : arg;
        }
        return values;
    }

    /** Creates the object that "new package.Class" names, as the engine does; it is the last of its class. */
    private static Object create(com.jalsatix.Activity activity, String name, String data) throws Exception {
        Class<?> type = Class.forName(name);
        Constructor<?>[] constructors = type.getDeclaredConstructors();
        // the most parameters first: the test environment adds a no-argument constructor to the app's classes
        Arrays.sort(constructors, (one, other) -> other.getParameterCount() - one.getParameterCount());
        for (Constructor<?> constructor : constructors) {
            Object[] values = arguments(activity, constructor.getParameterTypes(), data);
            if (values == null)
                continue;
            constructor.setAccessible(true);
            Object made = constructor.newInstance(values);
            created.put(type, made);
            return made;
        }
        throw new NoSuchMethodException("new " + name + " with arguments " + data);
    }

    /**
     * Calls the method that ".method" (the activity's) or "package.Class.method" (static, or on the
     * last object of that class that the engine created) names. A request that a back-end returns
     * is started, and its back-end is processed every frame until the request is released.
     */
    private static Object invoke(com.jalsatix.Activity activity, String name, String data) throws Exception {
        int dot = name.lastIndexOf('.');
        Class<?> owner = dot == 0 ? activity.getClass() : Class.forName(name.substring(0, dot));
        for (Method method : owner.getMethods()) {
            Object[] values = method.getName().equals(name.substring(dot + 1)) ? arguments(activity, method.getParameterTypes(), data) : null;
            if (values == null)
                continue;
            Object target = dot == 0 ? activity : Modifier.isStatic(method.getModifiers()) ? null : created.get(owner);
            if (target == null && !Modifier.isStatic(method.getModifiers()))
                throw new IllegalStateException("no " + owner.getName() + " created");
            method.setAccessible(true);
            Object result = method.invoke(target, values);
            if (target instanceof NetworkBase && result instanceof NetworkRequest && ((NetworkRequest) result).start())
                requests.add(new Object[]{target, result});
            return result;
        }
        throw new NoSuchMethodException(name + " with arguments " + data);
    }

    /** The engine's frame: on the game thread, process() of each back-end whose request is not yet released. */
    public static void frame() {
        if (game == null || requests.isEmpty() || !framing.compareAndSet(false, true))
            return;
        game.runOnGameThread(() -> {
            try {
                synchronized (requests) {
                    for (int i = requests.size() - 1; i >= 0; --i) {
                        Field handler = NetworkRequest.class.getDeclaredField("m_handler");
                        handler.setAccessible(true);
                        if (handler.getLong(requests.get(i)[1]) == 0)
                            requests.remove(i);
                        else
                            ((NetworkBase) requests.get(i)[0]).process();
                    }
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            } finally {
                framing.set(false);
            }
        });
    }

    public static void reset() {
        calls.clear();
        answers.clear();
        streams.clear();
        created.clear();
        requests.clear();
    }
}
