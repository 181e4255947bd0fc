package dev.renvalor.commons.integration;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Reflection helper for optional cross-mod entrypoints.
 *
 * <p>Use this when consumer mods need to call static factory methods on optional remote mod classes without
 * adding those classes as source-level dependencies.</p>
 */
public final class ReflectiveFactory {
    private ReflectiveFactory() {
    }

    /**
     * Loads the target class, invokes the named static factory, and casts the result when it is non-null.
     *
     * @param expectedType    type to cast the returned instance to
     * @param className       fully-qualified class containing the static factory
     * @param methodName      static method name
     * @param parameterTypes  parameter types used to resolve the static method
     * @param args            arguments passed to the static method
     */
    public static <T> T invokeStatic(Class<T> expectedType, String className, String methodName,
                                     Class<?>[] parameterTypes, Object[] args) throws ReflectiveOperationException {
        Class<?> targetClass = Class.forName(className);
        // getDeclaredMethod finds only methods declared on this class, not inherited ones, and
        // invoking with a null receiver works only for a static method.
        Method method = targetClass.getDeclaredMethod(methodName, parameterTypes);
        Object result;
        try {
            result = method.invoke(null, args);
        } catch (InvocationTargetException ite) {
            Throwable cause = ite.getCause();
            // A reflective failure thrown inside the factory is rethrown unwrapped so callers see
            // its own type; any other cause stays wrapped in the InvocationTargetException.
            if (cause instanceof ReflectiveOperationException reflectiveOperationException) {
                throw reflectiveOperationException;
            }
            throw ite;
        }
        // A null result is passed through, so callers must handle null as well as exceptions.
        if (result == null) {
            return null;
        }
        // Checked explicitly to report the expected type name rather than fail with a bare
        // ClassCastException.
        if (!expectedType.isInstance(result)) {
            throw new IllegalStateException("Factory method did not return expected type " + expectedType.getName());
        }
        return expectedType.cast(result);
    }
}
