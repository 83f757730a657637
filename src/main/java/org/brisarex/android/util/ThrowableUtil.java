/*
 * Reduces an exception chain to a single message for display or logging.
 */
package org.brisarex.android.util;

/**
 * 异常工具
 */
public class ThrowableUtil {

    /**
     * 取异常的根原因的消息，没有消息时取原因的类名
     */
    public static String getCauseMessage(Throwable throwable) {
        if (throwable == null) {
            return "";
        }
        Throwable cause = throwable;
        // Walks down to the deepest cause, and the self-reference check stops the walk. Example: a
        // wrapper around IOException("timeout") returns timeout.
        while (cause.getCause() != null && cause.getCause() != cause) {
            cause = cause.getCause();
        }
        String message = cause.getMessage();
        if (message == null || message.trim().length() == 0) {
            // A null or blank message falls back to the fully qualified class name.
            message = cause.getClass().getName();
        }
        return message;
    }
}
