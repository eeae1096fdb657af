/*
 * Stand-in for the native engine library, which is not in the repository. Every call that Java
 * makes into the engine reaches it through the Robolectric shadows beside this file: it prints each
 * call with its arguments and keeps it in calls. The getters answer from what the start was given:
 * values set with answer(), else the system property "engine.<getter>"; the streams that POST
 * bodies are read from are set with openStream(). run() plays the engine's part in the start: it
 * reads engine calls, one a line as TOKEN<TAB>DATA, and hands each to the activity; the engine's
 * direct calls of Java methods and its waits for late answers come in lines of their own.
 */
package com.DRATATIA.engine;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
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
     * the extensions post to the UI thread is done. Other lines: "@TOKEN" waits up to 60 s for the
     * next late answer of that token; ".method<TAB>arg..." calls the activity's public method and
     * "package.Class.method<TAB>arg..." a static one, on the game thread as the engine does through
     * JNI; "back" runs back (the back button on the screen on top). "$FILES" stands for the app's
     * files folder, where the engine keeps its files.
     */
    public static void run(com.jalsatix.Activity activity, BufferedReader in, Runnable idle, Runnable back) throws IOException, InterruptedException {
        Map<String, Integer> awaited = new HashMap<>();
        String line;
        while ((line = in.readLine()) != null) {
            if (line.isEmpty() || line.startsWith("#"))
                continue;
            line = line.replace("$FILES", activity.getFilesDir().getPath());
            if (line.equals("back")) {
                back.run();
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
            final Callable<Object> call = token.contains(".") ? () -> invoke(activity, token, data)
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

    /** The late answers (nativeResponse) of the token so far. */
    private static List<Call> answers(String token) {
        List<Call> found = new ArrayList<>();
        for (Call call : calls("nativeResponse"))
            if (call.args[0].equals(token))
                found.add(call);
        return found;
    }

    /**
     * Calls the method that ".method" (the activity's) or "package.Class.method" (static) names
     * with the tab-separated arguments, converted to its parameter types; a first parameter of
     * type Context or Activity gets the activity.
     */
    private static Object invoke(com.jalsatix.Activity activity, String name, String data) throws Exception {
        int dot = name.lastIndexOf('.');
        Class<?> owner = dot == 0 ? activity.getClass() : Class.forName(name.substring(0, dot));
        String[] args = data.isEmpty() ? new String[0] : data.split("\t", -1);
        for (Method method : owner.getMethods()) {
            Class<?>[] types = method.getParameterTypes();
            int given = types.length > 0 && android.content.Context.class.isAssignableFrom(types[0]) ? 1 : 0;
            if (!method.getName().equals(name.substring(dot + 1)) || types.length - given != args.length)
                continue;
            Object[] values = new Object[types.length];
            if (given == 1)
                values[0] = activity;
            for (int i = given; i < types.length; ++i) {
                String arg = args[i - given];
                values[i] = types[i] == int.class ? Integer.valueOf(arg) : types[i] == long.class ? Long.valueOf(arg)
                        : types[i] == boolean.class ? Boolean.valueOf(arg) : arg;
            }
            return method.invoke(dot == 0 ? activity : null, values);
        }
        throw new NoSuchMethodException(name + " with " + args.length + " arguments");
    }

    public static void reset() {
        calls.clear();
        answers.clear();
        streams.clear();
    }
}
