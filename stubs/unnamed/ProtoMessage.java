package unnamed;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Replacement for a message runtime's (protocol buffers, lite) message base class. A message type
 * extends it and answers dynamicMethod(6) with its default instance.
 */
public abstract class ProtoMessage implements ProtoMessageLike {
    public UnknownFields unknownFields;

    /** Kind 6 gives the message type's default instance. */
    public abstract Object dynamicMethod(int kind);

    /** Calls a getter on a message; a failure becomes a RuntimeException. */
    public static Object invoke(Method method, Object message) {
        try {
            return method.invoke(message);
        } catch (IllegalAccessException e) {
            throw new RuntimeException("Couldn't use Java reflection to implement protocol message reflection.", e);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            throw new RuntimeException("Unexpected exception thrown by generated accessor method.", cause);
        }
    }
}
