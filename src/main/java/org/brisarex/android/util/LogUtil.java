/*
 * Builds a log tag from a class's simple name, cut to the 23-character limit that Android places
 * on tags.
 */
package org.brisarex.android.util;

/**
 * 日志标签工具
 */
public class LogUtil {

    private static final int MAX_LOG_TAG_LENGTH = 23;

    /**
     * 以类名作日志标签（Android 限制标签不超过23个字符）
     */
    public static String makeLogTag(Class cls) {
        String tag = cls.getSimpleName();
        // Example: a 30-character simple name keeps only its first 23 characters, and shorter
        // names pass through unchanged.
        if (tag.length() > MAX_LOG_TAG_LENGTH) {
            return tag.substring(0, MAX_LOG_TAG_LENGTH);
        }
        return tag;
    }
}
