/*
 * Robolectric tests of softupdate_Activity, which open starts with the extras the screen reads.
 * They cover the in-app download with its progress bar and install intent, and a download from a
 * server that sends no length. They also cover the link to the update page and the download handed
 * to DownloadManager. The first download fetches APK, and the saved file is compared with the
 * backend's copy of that file.
 */
package com.braverix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;

import com.braverix.base.softupdate_Activity;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Random;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SoftUpdateTest extends AppTestBase {
    public static final String APK = "http://m.portal.example/netapi/StaticDir/update/WaterApp.apk";

    public softupdate_Activity open() {
        Intent intent = new Intent()
                .putExtra("tip", "<b>有新版本</b>")
                .putExtra("url", APK)
                .putExtra("urltext", "打开更新说明")
                .putExtra("dlmtext", "使用下载管理器下载")
                .putExtra("openurl", "http://m.portal.example/netapi/StaticDir/update/");
        return Robolectric.buildActivity(softupdate_Activity.class, intent).setup().get();
    }

    @Test
    public void downloadsWithProgressAndInstalls() throws Exception {
        softupdate_Activity update = open();
        // The tip extra is HTML and shows as plain text.
        assertEquals("有新版本", update.tipView.getText().toString());
        assertEquals("打开更新说明", update.urlTextView.getText().toString());

        // The download runs in the background, so the test waits until the install intent has been
        // started.
        update.downloadButton.performClick();
        waitFor(() -> shadowOf(update).peekNextStartedActivity() != null);
        Intent install = shadowOf(update).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The install uses the app's FileProvider content URI for com.chhwdj.apk in the app's
        // external downloads folder. The progress bar is full by then.
        assertEquals("content://com.braverix.WaterApp.fileprovider/download/com.chhwdj.apk", install.getDataString());
        assertEquals(100, update.progressBar.getProgress());
        // Waiting for the button to show again lets the download finish before the file is read.
        waitFor(() -> update.downloadButton.getVisibility() == View.VISIBLE);

        File apk = new File(update.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "com.chhwdj.apk");
        byte[] served = Files.readAllBytes(Paths.get("stubs/server/backend/www/netapi/StaticDir/update/WaterApp.apk"));
        assertArrayEquals(served, Files.readAllBytes(apk.toPath()));

        // a server that sends no length: the whole file is saved before the install
        byte[] large = new byte[5000];
        new Random(7).nextBytes(large);
        HttpServer chunked = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        chunked.createContext("/", exchange -> {
            // A length of 0 makes HttpServer send a chunked body with no Content-Length, so the
            // app cannot know the size and must read to the end of the stream.
            exchange.sendResponseHeaders(200, 0);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(large);
            }
        });
        chunked.start();
        try {
            // Points the open screen at this server. The file name stays the same, so the check
            // proves the first file was overwritten with all 5000 bytes.
            update.downloadUrl = "http://localhost:" + chunked.getAddress().getPort() + "/WaterApp.apk";
            update.downloadButton.performClick();
            waitFor(() -> shadowOf(update).peekNextStartedActivity() != null);
            waitFor(() -> update.downloadButton.getVisibility() == View.VISIBLE);
            assertArrayEquals(large, Files.readAllBytes(apk.toPath()));
        } finally {
            chunked.stop(0);
        }
    }

    @Test
    public void linksOpenPageAndEnqueueDownload() {
        softupdate_Activity update = open();
        update.urlTextView.performClick();
        Intent view = shadowOf(update).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://m.portal.example/netapi/StaticDir/update/", view.getDataString());

        // The second link queues a DownloadManager request for APK; downloadId identifies it, and
        // apkPath is where the file will be saved.
        update.downloadTextView.performClick();
        DownloadManager manager = (DownloadManager) update.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = shadowOf(manager).getRequest(update.downloadId);
        assertEquals(APK, shadowOf(request).getUri().toString());
        assertEquals(new File(update.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "com.chhwdj.apk").getAbsolutePath(), update.apkPath);
    }
}
