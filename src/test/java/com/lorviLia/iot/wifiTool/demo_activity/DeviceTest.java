/*
 * Robolectric tests that tap localsetActivity's query, set-name and set-password buttons and check
 * what reaches a WifiCableDevice on local port 102 and what dialog follows. Each test opens its
 * own device or bare ServerSocket on that port inside try-with-resources, so the port is freed
 * before the next test binds it. tapAndReadDialog is the shared step: click, then pump the main
 * looper until a dialog appears.
 */
package com.lorviLia.iot.wifiTool.demo_activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.lorviLia.iot_esptouch_demo.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import stubs.WifiCableDevice;

// localsetActivity's buttons against the device at device.ip (127.0.0.1 under surefire)
@RunWith(RobolectricTestRunner.class)
public class DeviceTest {
    private localsetActivity screen;

    @Before
    public void openManualMode() {
        // Each test gets a fresh screen, started with an SSID extra as the launcher screen passes
        // it.
        screen = Robolectric.buildActivity(localsetActivity.class,
                new Intent().putExtra("SSID", "CableNet")).setup().get();
    }

    // the reply comes on a background thread and reaches the dialog through the main looper
    private String[] tapAndReadDialog(int button) throws InterruptedException {
        screen.findViewById(button).performClick();
        // Polls up to 200 times 50 ms, about 10 s. If no dialog appears, getLatestDialog stays
        // null and the next lines fail with a NullPointerException.
        for (int i = 0; i < 200 && ShadowDialog.getLatestDialog() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        return new String[] {
                ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString(),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString()};
    }

    @Test
    public void queryShowsTheDevicesAnswer() throws Exception {
        try (WifiCableDevice device = new WifiCableDevice()) {
            device.name = "HomeNet";
            device.pass = "secret";
            String[] dialog = tapAndReadDialog(R.id.confirm_userBtn);
            assertEquals("WIFI电缆参数", dialog[0]);
            // The dialog shows the device's reply unchanged: the name after A and the password
            // after B, framed by asterisks.
            assertEquals("*AHomeNet*Bsecret*", dialog[1]);
        }
    }

    @Test
    public void setNameSendsTheTypedNameAndShowsTheAnswer() throws Exception {
        try (WifiCableDevice device = new WifiCableDevice()) {
            ((EditText) screen.findViewById(R.id.hd_WIFIName)).setText("HomeNet");
            String[] dialog = tapAndReadDialog(R.id.confirm_nameBtn);
            assertEquals("HomeNet", device.name);
            // Only the name command was sent, so the password stays empty and the field between *B
            // and the closing * is empty.
            assertEquals("*AHomeNet*B*", dialog[1]);
        }
    }

    @Test
    public void setPasswordSendsTheTypedPasswordAndShowsTheAnswer() throws Exception {
        try (WifiCableDevice device = new WifiCableDevice()) {
            ((EditText) screen.findViewById(R.id.hd_WIFIPass)).setText("secret");
            String[] dialog = tapAndReadDialog(R.id.confirm_passBtn);
            assertEquals("secret", device.pass);
            assertEquals("*A*Bsecret*", dialog[1]);
        }
    }

    @Test
    public void brokenLinkShowsTheErrorDialog() throws Exception {
        // The single accept takes one link and waits until the app's first command byte arrives.
        // Setting linger to zero then makes the close reset the connection, so the app's pending
        // read fails.
        try (ServerSocket peer = new ServerSocket(102, 1, InetAddress.getByName("127.0.0.1"))) {
            new Thread(() -> {
                try (Socket link = peer.accept()) {
                    link.getInputStream().read(); // the command is out: the app waits for the reply
                    link.setSoLinger(true, 0);
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }).start();
            String[] dialog = tapAndReadDialog(R.id.confirm_userBtn);
            assertEquals("提示：", dialog[0]);
            assertEquals("链接建立失败！", dialog[1]);
        }
    }

    @Test
    public void deviceHangingUpEndsTheReceiveThread() throws Exception {
        try (ServerSocket peer = new ServerSocket(102, 1, InetAddress.getByName("127.0.0.1"))) {
            screen.findViewById(R.id.confirm_userBtn).performClick();
            try (Socket link = peer.accept()) {
                link.getInputStream().read(); // the device hangs up without an answer
            }
            // Up to 100 polls of 50 ms, about 5 s, after the peer's normal close.
            for (int i = 0; i < 100 && receiving(); i++) Thread.sleep(50);
            assertFalse("the receive thread still reads the closed link", receiving());
        }
    }

    private static boolean receiving() {
        // Scans every live thread by class, so a Receive_Thread still running from an earlier test
        // in the same JVM would also count.
        for (Thread thread : Thread.getAllStackTraces().keySet())
            if (thread instanceof TcpDealHandler.Receive_Thread) return true;
        return false;
    }
}
