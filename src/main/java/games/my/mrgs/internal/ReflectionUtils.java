/*
 * Reflection helpers built on a shared class cache. They check whether a class is available, read
 * static fields, call the static consent method on the Chartboost class, build instances through a
 * no-argument constructor, and call onReceive on such an instance. Failures are logged and are
 * rethrown, wrapped in RuntimeException, only when throwOnError is set. A mismatch between type
 * and argument counts always throws.
 */
package games.my.mrgs.internal;

import games.my.mrgs.MRGSLog;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.Hashtable;

public final class ReflectionUtils {
    /**
     * Global switch that turns logged reflection failures into thrown RuntimeExceptions.
     */
    public static boolean throwOnError = false;

    public static final class ClassCache {
        public static final Hashtable classCache = new Hashtable();
        public static Class<?> loadClass(String className) throws ClassNotFoundException {
            // Only successful loads are cached, because Class.forName throws before the put; a
            // missing class is looked up again on every call.
            if (classCache.containsKey(className)) {
                return (Class<?>) classCache.get(className);
            } else {
                Class<?> loaded = Class.forName(className);
                classCache.put(className, loaded);
                return loaded;
            }
        }
    }


    /**
     * Only ClassNotFoundException maps to false. Linkage or initializer errors from Class.forName
     * propagate to the caller.
     */
    public static boolean isClassAvailable(String className) {
        try {
            ClassCache.loadClass(className);
        } catch (ClassNotFoundException classNotFound) {
            return false;
        }
        return true;
    }

    /**
     * Reads a static field of the named class; a class without that field gives null.
     */
    @SuppressWarnings("unchecked")
    public static <T> T getStaticFiledValue(String className, String fieldName) throws Exception {
        final Field field;
        try {
            // getDeclaredField finds fields declared on this class only, not inherited ones. A
            // class that fails to load throws out of this method.
            field = ClassCache.loadClass(className).getDeclaredField(fieldName);
        } catch (NoSuchFieldException noSuchField) {
            return null;
        }
        // setAccessible allows private fields to be read. The null receiver makes this work for
        // static fields.
        field.setAccessible(true);
        return (T) field.get(null);
    }

    public static void invokeChartboostConsent(Class[] paramsTypes, Object... params) {
        // The count check sits outside the try block, so a mismatch throws even when throwOnError
        // is false.
        if (params.length != paramsTypes.length)
            throw new RuntimeException(String.format("Number of passed types (%d) does not match number of passed arguments (%d)", paramsTypes.length, params.length));

        try {
            final String CHARTBOOST_CLASS_NAME = "com.chartboost.sdk.Chartboost";
            final String CHARTBOOST_ADD_DATA_CONSENT_METHOD_NAME = "addDataUseConsent";

            // getMethod matches public methods with exactly these parameter types. A null receiver
            // makes the invoke a static call.
            ClassCache.loadClass(CHARTBOOST_CLASS_NAME).getMethod(CHARTBOOST_ADD_DATA_CONSENT_METHOD_NAME, paramsTypes).invoke(null, params);
        } catch (Exception exception) {
            final String message = String.format("[REFLECTION] Fail to invoke static method %s.%s via reflection", "com.chartboost.sdk.Chartboost", "addDataUseConsent");
            MRGSLog.error(message, exception);
            if (ReflectionUtils.throwOnError) {
                throw new RuntimeException(exception);
            }
        }
    }

    public static ReflectedReceiver createInstance(String className) {
        ReflectedReceiver reflectedReceiver = new ReflectedReceiver();
        try {
            // Requires a no-argument constructor; setAccessible lets a private one be used.
            Constructor constructor = ClassCache.loadClass(className).getDeclaredConstructor();
            constructor.setAccessible(true);
            reflectedReceiver.instance = constructor.newInstance();
        } catch (Exception exception) {
            String message = String.format("[REFLECTION] Fail to create instance of class %s via reflection", className);
            MRGSLog.error(message, exception);
            if (ReflectionUtils.throwOnError) {
                throw new RuntimeException(exception);
            }
        }
        // On failure without throwOnError, the receiver comes back with a null instance, and
        // callers check for that.
        return reflectedReceiver;
    }

    public static final class ReflectedReceiver {
        public Object instance = null;

        public final void invokeOnReceive(Class[] paramTypes, Object... params) {
            if (params.length != paramTypes.length)
                throw new RuntimeException(String.format("Number of passed types (%d) does not match number of passed arguments (%d)", paramTypes.length, params.length));

            // A null instance is logged and ignored; it never throws, whatever throwOnError is set
            // to.
            if (this.instance == null) {
                MRGSLog.error(String.format("[REFLECTION] Cannot call dynamic method %s on null-object", "onReceive"));
                return;
            }

            try {
                // An exception raised inside onReceive arrives wrapped by reflection and is
                // handled the same way as a lookup failure.
                instance.getClass().getMethod("onReceive", paramTypes).invoke(instance, params);
            } catch (Exception exception) {
                String message = String.format("[REFLECTION] Fail to invoke dynamic method %s.%s via reflection", this.instance.getClass().getName(), "onReceive");
                MRGSLog.error(message, exception);
                if (ReflectionUtils.throwOnError) {
                    throw new RuntimeException(exception);
                }
            }
        }
    }
}
