/*
 * Copies one file's bytes to another through NIO channels. It creates the destination's parent
 * directories and the file itself first, and it reports the outcome as a boolean instead of
 * throwing.
 */
package com.tencent.android.tpush.cloudctr.util;

import com.tencent.android.tpush.logging.TLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class CloudCtrFileUtil {

    private static String TAG = "cloudcontrol file util";

    /**
     * An IOException while opening or transferring returns false with no log. Any other exception
     * returns false after being logged by the outer catch, including an IOException thrown by
     * close in the finally block.
     */
    public static boolean copyFile(File source, File destiny) {
        try {
            if (!destiny.getParentFile().exists()) {
                destiny.getParentFile().mkdirs();
            }

            if (!destiny.exists()) {
                destiny.createNewFile();
            }

            FileChannel in = null;
            FileChannel out = null;
            try {
                in = new FileInputStream(source).getChannel();
                // Opening a FileOutputStream truncates any existing destination, so the copy
                // replaces its content rather than appending to it.
                out = new FileOutputStream(destiny).getChannel();
                out.transferFrom(in, 0, in.size());
            } catch (IOException ignored) {
                // 复制失败时不记录日志, 直接返回 false
                return false;
            } finally {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            }
            return true;
        } catch (Exception e) {
            TLogger.e(TAG, e.toString());
            return false;
        }
    }
}
