package co.midalor.sdk.internal.util;

import co.midalor.util.logger.RaveLog;

/**
 * Utils class for text operations
 */
public class GGTextUtils {

    private static final String TAG = GGTextUtils.class.getSimpleName();

    private static final int MAX_TEXT_LENGTH_FOR_ANDROID_LOG = 2000;

    /**
     * Print input text to logcat.
     *
     * @param text long text to log for debugging purposes
     */
    public static void print(String tag, String name, String text) {
        final int textSize = text.length();
        int iters = textSize / MAX_TEXT_LENGTH_FOR_ANDROID_LOG + 1;
        for (int i = 0; i < iters; i++) {
            int start = i * MAX_TEXT_LENGTH_FOR_ANDROID_LOG;
            int len = (start + MAX_TEXT_LENGTH_FOR_ANDROID_LOG) <= textSize ? MAX_TEXT_LENGTH_FOR_ANDROID_LOG : (textSize - start);
            RaveLog.d(tag, String.format("%s(%d/%d):%s", name, i + 1, iters, text.substring(start, start + len)));
        }
    }
}
