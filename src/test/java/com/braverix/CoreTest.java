/*
 * Covers app.core helpers and a few SDK classes under Robolectric. HttpUtils and HttpRequestTask
 * are run against local servers that answer by status or break off a body. The tests also cover
 * the permission checker and requester, the payment base activity, the file list adapter, the
 * async logger, the bank service Binder proxy, and the push SDK's file copy and worker thread.
 * Recorder captures what a request's callback reports and whether each call arrived on the main
 * thread; PayScreen counts dismissals. Network checks need the backend that AppTestBase starts,
 * and waitFor to run callbacks posted from worker threads.
 */
package com.braverix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Binder;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.bank.ipc.BankService;
import app.core.AsyncLogger;
import app.core.FileListAdapter;
import app.core.HttpRequestTask;
import app.core.HttpUtils;
import app.core.PermissionChecker;
import app.core.PermissionRequester;

import com.braverix.base.R;
import com.braverix.unionpay.BaseActivity;
import com.sun.net.httpserver.HttpServer;
import com.tencent.android.tpush.cloudctr.util.CloudCtrFileUtil;
import com.tencent.android.tpush.cloudctr.util.WorkThreadHelper;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

public class CoreTest extends AppTestBase {

    /** Records what a request's callback was told, and on which thread. */
    public static class Recorder implements HttpUtils.SuccessCallback {
        /**
         * One entry per callback: "ok " plus the body on success, or the code, a space and the
         * exception message on error.
         */
        public List<String> calls = new ArrayList<>();
        /**
         * Starts true and is ANDed on each call, so a single call off the main thread leaves it
         * false for good.
         */
        public boolean onMainThread = true;

        public void onSuccess(String response) {
            onMainThread &= Looper.myLooper() == Looper.getMainLooper();
            calls.add("ok " + response);
        }

        public void onError(int code, Exception ex) {
            onMainThread &= Looper.myLooper() == Looper.getMainLooper();
            calls.add(code + " " + ex.getMessage());
        }
    }

    public static class PayScreen extends BaseActivity {
        /**
         * Counts onPayDismissed calls, so the test can tell which payment results count as a
         * dismissal.
         */
        public int dismissed = 0;

        @Override
        public void onPayDismissed() {
            dismissed++;
        }
    }

    @Test
    public void httpHelpersByStatus() throws Exception {
        // Port 0 picks a free port. Each request's path is the status to send, so /401 answers
        // 401, and a length of -1 sends no body.
        HttpServer statusServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        statusServer.createContext("/", exchange -> {
            exchange.sendResponseHeaders(Integer.parseInt(exchange.getRequestURI().getPath().substring(1)), -1);
            exchange.close();
        });
        statusServer.start();
        String status = "http://localhost:" + statusServer.getAddress().getPort() + "/";
        // answers 200, then breaks off the body
        ServerSocket cutServer = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        // Reads one request and announces a 9-byte chunk, but sends only two of its bytes before
        // closing the socket, so the client sees status 200 and a truncated body. The loop ends
        // when closing cutServer in finally makes accept throw.
        new Thread(() -> {
            while (true) {
                try (Socket socket = cutServer.accept()) {
                    socket.getInputStream().read(new byte[4096]);
                    socket.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n9\r\n{\"".getBytes());
                } catch (IOException e) {
                    return;
                }
            }
        }).start();
        String cut = "http://localhost:" + cutServer.getLocalPort() + "/";
        try {
            Recorder login = new Recorder();
            // Sent to the backend that AppTestBase starts; a successful login answer begins with
            // State 0.
            HttpUtils.request("POST", "http://m.example/netapi/Login/Token", new JSONObject().put("EmpNO", "1002").put("Password", "abc123"), "", login);
            waitFor(() -> login.calls.size() == 1);
            assertTrue(login.calls.get(0), login.calls.get(0).startsWith("ok {\"State\":0,"));
            assertTrue(login.onMainThread);

            // The 401 answer maps to the expired-login message and the 500 answer to the failure
            // text with its code. Port 1 on localhost is expected to refuse the connection, and it
            // and the cut body both report code 0 with whatever message the exception carries.
            String[] urls = {status + "401", status + "500", "http://localhost:1/", cut};
            String[] expected = {"401 身份信息过期，请先登录再操作", "500 请求数据失败：500", "0 ", "0 "};
            for (int i = 0; i < urls.length; i++) {
                Recorder request = new Recorder();
                HttpUtils.request("GET", urls[i], null, "", request);
                waitFor(() -> request.calls.size() == 1);
                assertTrue(request.calls.get(0), request.calls.get(0).startsWith(expected[i]));
                // Every callback, success or error, must arrive on the main thread.
                assertTrue(request.onMainThread);
            }

            // HttpRequestTask differs from HttpUtils in one case: a 401 reports nothing, so the
            // null entry means no call is expected.
            String[] taskExpected = {"ok {\"version\":2,", null, "500 请求数据失败：500", "0 ", "0 "};
            String[] taskUrls = {"http://app.example/netapi/newVersion.html", status + "401", status + "500", "http://localhost:1/", cut};
            for (int i = 0; i < taskUrls.length; i++) {
                Recorder task = new Recorder();
                // run() is called directly on the test thread, and idling the main looper then
                // delivers whatever it posted.
                new HttpRequestTask(taskUrls[i], "GET", task).run();
                shadowOf(Looper.getMainLooper()).idle();
                if (taskExpected[i] == null) {
                    assertEquals(0, task.calls.size());
                } else {
                    assertTrue(task.calls.get(0), task.calls.get(0).startsWith(taskExpected[i]));
                }
            }
        } finally {
            statusServer.stop(0);
            cutServer.close();
        }
    }

    @Test
    public void permissionsGrantedDeniedOrOtherRequest() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.CALL_PHONE};
        // With no permissions named the check passes, while the two listed ones are not granted in
        // a fresh test app.
        assertTrue(new PermissionChecker(activity).hasPermissions());
        assertFalse(new PermissionChecker(activity).hasPermissions(permissions));

        List<String> calls = new ArrayList<>();
        PermissionRequester.PermissionCallback callback = new PermissionRequester.PermissionCallback() {
            public void onGranted() {
                calls.add("granted");
            }

            public void onDenied() {
                calls.add("denied");
            }
        };
        // Three rounds: all granted under code 44 reports granted, and one denial reports denied.
        // All granted under code 45, which is not the requester's 44, also reports denied.
        int[][] results = {{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED},
                {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED},
                {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED}};
        int[] codes = {44, 44, 45};
        for (int i = 0; i < codes.length; i++) {
            // A new requester is made each round, since it drops its activity after a result, as
            // the null check below shows.
            PermissionRequester requester = new PermissionRequester(activity, permissions, true);
            requester.listener = callback;
            requester.checkAndRequest();
            // Each request uses request code 44 and passes the permissions in the given order.
            assertEquals(44, shadowOf(activity).getLastRequestedPermission().requestCode);
            assertArrayEquals(permissions, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
            requester.onRequestPermissionsResult(codes[i], results[i]);
            assertNull(requester.activity);
        }
        assertEquals(Arrays.asList("granted", "denied", "denied"), calls);

        // Once the permissions are granted, checkAndRequest reports granted at once, without any
        // result round-trip.
        shadowOf(activity.getApplication()).grantPermissions(permissions);
        PermissionRequester granted = new PermissionRequester(activity, permissions, true);
        granted.listener = callback;
        assertTrue(granted.hasPermissions(permissions));
        granted.checkAndRequest();
        assertEquals("granted", calls.get(3));
    }

    @Test
    public void paymentBaseResultsAndBack() {
        PayScreen screen = Robolectric.buildActivity(PayScreen.class).setup().get();
        // Each row holds a pay_result value, the expected dialog message and the dismiss count
        // after it. Success adds no dismissal, while fail and cancel each add one.
        String[][] results = {{"success", "支付成功！", "0"}, {"fail", "支付失败！", "1"}, {"cancel", "用户取消了支付", "2"}};
        for (String[] result : results) {
            screen.onActivityResult(10, Activity.RESULT_OK, new Intent().putExtra("pay_result", result[0]));
            assertEquals("支付结果通知/" + result[1], messageDialog());
            assertEquals(Integer.parseInt(result[2]), screen.dismissed);
        }
        // Back is consumed, counts one more dismissal and finishes the screen.
        assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(3, screen.dismissed);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void fileListRows() throws Exception {
        File dir = Files.createTempDirectory("files").toFile();
        File file = new File(dir, "a.txt");
        assertTrue(file.createNewFile());
        // Names and paths run in parallel: goroot and goparent are special entries, followed by a
        // directory and a file.
        FileListAdapter adapter = new FileListAdapter(context, Arrays.asList("goroot", "goparent", "sub", "a.txt"),
                Arrays.asList("/", dir.getParent(), dir.getPath(), file.getPath()));
        // The special entries get fixed texts. The directory row shows the directory's own name
        // rather than the listed name sub, so plain rows take their label from the path.
        String[] texts = {"返回根目录", "返回上一级", dir.getName(), "a.txt"};
        // Icons are compared by identity, so the adapter must hand out its shared bitmaps, not
        // copies.
        Object[] icons = {adapter.rootIcon, adapter.parentIcon, adapter.folderIcon, adapter.fileIcon};
        FrameLayout parent = new FrameLayout(context);
        for (int i = 0; i < texts.length; i++) {
            // A null convertView makes each row be inflated fresh.
            View row = adapter.getView(i, null, parent);
            assertEquals(texts[i], ((TextView) row.findViewById(R.id.apprightlowertextview)).getText().toString());
            assertSame(icons[i], ((BitmapDrawable) ((ImageView) row.findViewById(R.id.appslefttopimageview)).getDrawable()).getBitmap());
            CheckBox box = row.findViewById(R.id.applowerrightimageview);
            assertFalse(box.isChecked());
            // The check box stays hidden and unchecked on all four row types.
            assertEquals(View.GONE, box.getVisibility());
        }
        assertEquals(4, adapter.getCount());
    }

    @Test
    public void asyncLoggerAppendsToTheDaysFile() throws Exception {
        // External storage is marked mounted and the singleton cleared, so a new logger is created
        // inside this test.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AsyncLogger.instance = null;
        // The file name is a fixed prefix plus today's date as yyyyMMdd, so there is one file per
        // day.
        File log = new File(Environment.getExternalStorageDirectory(), "WeiHeCopy" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + ".txt");
        AsyncLogger.log("Tag", "first");
        // Logging is asynchronous, so the file is polled until the line appears.
        waitFor(() -> read(log).contains(" Tag first"));
        Thread.sleep(100);
        AsyncLogger.log("Tag", "second");
        waitFor(() -> read(log).contains(" Tag second"));
        // Exactly two lines show that the second call was appended to the day's file rather than
        // replacing it.
        String[] lines = read(log).split("\n");
        assertEquals(2, lines.length);
        // Each line starts with month-day and a time stamp with milliseconds, then the tag and the
        // message, separated by spaces.
        assertTrue(lines[0].matches("\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d:\\d+ Tag first"));
    }

    /**
     * Returns an empty string while the file is missing or unreadable, so waitFor keeps polling
     * instead of failing.
     */
    public static String read(File file) {
        try {
            return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
        } catch (Exception e) {
            return "";
        }
    }

    @Test
    public void bankServiceProxyTransactions() throws Exception {
        List<Integer> codes = new ArrayList<>();
        // A local Binder plays the remote side: it checks the interface token, records each
        // transaction code, and answers according to the code.
        Binder remote = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                data.enforceInterface(BankService.DESCRIPTOR);
                codes.add(code);
                // Code 2 replies with the input's length and first byte, so {9, 8, 7} gives {3,
                // 9}.
                if (code == 2) {
                    byte[] input = data.createByteArray();
                    reply.writeNoException();
                    reply.writeByteArray(new byte[]{(byte) input.length, input[0]});
                } else if (code == 7) {
                    byte[] input = data.createByteArray();
                    String value = data.readString();
                    reply.writeNoException();
                    reply.writeByteArray((value + input.length).getBytes(StandardCharsets.UTF_8));
                } else if (code == 8) {
                    String value = data.readString();
                    if (value.equals("bad")) {
                        reply.writeException(new IllegalStateException("refused"));
                    } else {
                        reply.writeNoException();
                        reply.writeInt(value.equals("ok") ? 2 : 0);
                    }
                } else {
                    reply.writeNoException();
                    reply.writeInt(1);
                }
                return true;
            }
        };
        // The proxy wraps the Binder directly, as a client gets it when the service lives in
        // another process.
        BankService service = new BankService.BankServiceStub.BankServiceProxy(remote);
        assertSame(remote, service.asBinder());
        assertArrayEquals(new byte[]{3, 9}, service.process(new byte[]{9, 8, 7}));
        assertEquals("v2", new String(service.processWith(new byte[]{1, 2}, "v"), StandardCharsets.UTF_8));
        assertTrue(service.verify("ok"));
        assertFalse(service.verify("no"));
        assertTrue(service.isReady());
        // An exception written into the reply comes back out of the proxy with the same type and
        // message.
        try {
            service.verify("bad");
            throw new AssertionError("no exception");
        } catch (IllegalStateException e) {
            assertEquals("refused", e.getMessage());
        }
        // The order shows that verify uses code 8 and isReady code 4, and that the failing verify
        // still made its transaction.
        assertEquals(Arrays.asList(2, 7, 8, 8, 4, 8), codes);
    }

    @Test
    public void pushSdkFileCopyAndWorkThread() throws Exception {
        File dir = Files.createTempDirectory("copy").toFile();
        File source = new File(dir, "src.bin");
        Files.write(source.toPath(), new byte[]{1, 2, 3, 4, 5});
        File target = new File(dir, "new/dir/dst.bin");
        // copyFile creates the target's missing parent folders and copies the bytes.
        assertTrue(CloudCtrFileUtil.copyFile(source, target));
        assertArrayEquals(new byte[]{1, 2, 3, 4, 5}, Files.readAllBytes(target.toPath()));
        // A missing source returns false rather than throwing.
        assertFalse(CloudCtrFileUtil.copyFile(new File(dir, "missing"), new File(dir, "out.bin")));

        CountDownLatch ran = new CountDownLatch(1);
        // A one-element array lets the lambda hand the worker's thread name back out.
        String[] thread = new String[1];
        new WorkThreadHelper("push work").post(() -> {
            thread[0] = Thread.currentThread().getName();
            ran.countDown();
        });
        assertTrue(ran.await(5, TimeUnit.SECONDS));
        // The helper's name becomes the name of the thread that runs posted work.
        assertEquals("push work", thread[0]);
    }
}
