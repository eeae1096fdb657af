package games.my.mrgs.internal;

import java.lang.reflect.Method;

/**
 * Reflection calls into optional libraries (Firebase, Play services ...) that may be absent from
 * the build. Classes are looked up through ReflectionUtils' cache.
 */
public final class MRGSReflection {
	private MRGSReflection() {
	}

	public static boolean isClassExists(String className) {
		return ReflectionUtils.isClassAvailable(className);
	}

	/** Calls the public static method and returns its result; failures are thrown. */
	public static Object invokeStaticMethodWithResult(String className, String methodName, Class<?>[] paramTypes, Object... args) throws Exception {
		final Method method = ReflectionUtils.ClassCache.loadClass(className).getMethod(methodName, paramTypes);
		return method.invoke(null, args);
	}

	public static Object invokeStaticMethodWithResult(String className, String methodName) throws Exception {
		return invokeStaticMethodWithResult(className, methodName, new Class<?>[0]);
	}

	/** Calls the public static method, dropping its result; failures are thrown. */
	public static void invokeStaticMethod(String className, String methodName, Class<?>[] paramTypes, Object... args) throws Exception {
		invokeStaticMethodWithResult(className, methodName, paramTypes, args);
	}

	/** Calls the public no-argument method on target and returns its result; failures are thrown. */
	public static Object invokeDynamicMethod(Object target, String methodName) throws Exception {
		return target.getClass().getMethod(methodName).invoke(target);
	}

	/** Calls the public method with these parameter types on target; failures are thrown. */
	public static Object invokeDynamicMethod(Object target, String methodName, Class<?>[] paramTypes, Object... args) throws Exception {
		return target.getClass().getMethod(methodName, paramTypes).invoke(target, args);
	}

	/** Makes an instance with the public constructor of these parameter types; failures are thrown. */
	public static Instance createInstance(String className, Class<?>[] paramTypes, Object... args) throws Exception {
		return new Instance(ReflectionUtils.ClassCache.loadClass(className).getConstructor(paramTypes).newInstance(args));
	}

	/** An object made by createInstance. */
	public static final class Instance {
		private final Object originalInstance;

		Instance(Object originalInstance) {
			this.originalInstance = originalInstance;
		}

		public Object getOriginalInstance() {
			return originalInstance;
		}
	}
}
