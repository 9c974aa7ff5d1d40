/*
 * Downloads an APK from the activity's downloadUrl on a background thread into the app-specific
 * Downloads directory, writing progress into the activity's fields and signalling each stage
 * through its downloadHandler with empty messages. Message 39 is sent first, 41 after every chunk,
 * 49 once the file is complete, and 40 from the finally block on every exit path, including
 * failures. The activity must have downloadUrl set before run is called.
 */
package app.core;

import android.os.Environment;

import com.braverix.base.softupdate_Activity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ApkDownloadTask implements Runnable {
    public final softupdate_Activity activity;



    @Override
    public void run() {
        activity.downloadHandler.sendEmptyMessage(39);
        HttpURLConnection conn = null;
        InputStream input = null;
        FileOutputStream output = null;
        try {
            URL url = new URL(activity.downloadUrl);
            conn = (HttpURLConnection) url.openConnection();
            conn.connect();
            //获取文件的Content_length
            long content_length = conn.getContentLength();
            input = conn.getInputStream();
            //apk saved path
            File apk = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
                    , "com.chhwdj.apk");
            // Set before the file is opened, so the activity holds the path even if the download
            // fails later.
            activity.apkPath = apk.getAbsolutePath();
            output = new FileOutputStream(apk);

            byte[] buffer = new byte[1024];
            int len;
            long total_length = 0;
            while ((len = input.read(buffer)) != -1) {
                //writing to file
                output.write(buffer, 0, len);
                total_length += len;
                // Percentage of bytes received so far over the reported length; for example, 512
                // of 2048 bytes gives 25.
                activity.progress = (int) ((float) total_length / (float) content_length * 100f);
                activity.downloadHandler.sendEmptyMessage(41);
                // stop once the reported content length, if any, has been received
                if (content_length >= 0 && total_length >= content_length) {
                    activity.downloadHandler.sendEmptyMessage(49);
                    break;
                }
            }

            output.flush();
            // with no reported length the file is whole once the stream ends
            if (content_length < 0) {
                activity.downloadHandler.sendEmptyMessage(49);
            }
        } catch (Exception e) {
            // Any failure, such as a malformed URL or an I/O error, is only printed; message 49 is
            // then not sent, but 40 still is.
            e.printStackTrace();
        } finally {
            activity.downloadHandler.sendEmptyMessage(40);
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    public ApkDownloadTask(softupdate_Activity activity){
        this.activity = activity;
    }
}
