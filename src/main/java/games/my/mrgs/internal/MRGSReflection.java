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

	/** Calls the public no-argument method on target and returns its result; failures are thrown. */
	public static Object invokeDynamicMethod(Object target, String methodName) throws Exception {
		return target.getClass().getMethod(methodName).invoke(target);
	}
}
