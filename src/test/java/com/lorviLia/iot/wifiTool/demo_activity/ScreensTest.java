/*
 * Checks navigation between the two screens. The launcher shows the SSID that Robolectric's
 * WifiManager shadow reports and hands it to localsetActivity. localsetActivity shows the SSID it
 * was given and opens EsptouchDemoActivity from its auto tab. Started activities are read back
 * from the activity shadow as recorded intents and are not launched.
 */
package com.lorviLia.iot.wifiTool.demo_activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.TextView;

import com.lorviLia.iot_esptouch_demo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    private static String shownSsid(Activity screen) {
        return ((TextView) screen.findViewById(R.id.ap_now_text)).getText().toString();
    }

    @Test
    public void launcherShowsConnectedSsidAndHandTabOpensManualModeWithIt() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        WifiInfo info = ShadowWifiInfo.newInstance();
        // This must happen before the launcher is built, because onCreate reads the connection
        // info only once.
        shadowOf(info).setSSID("CableNet");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class is resolved from the package's launch intent rather than named, so this
        // follows whichever activity the manifest declares as launcher.
        Activity launcher = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        assertEquals("CableNet", shownSsid(launcher));

        launcher.findViewById(R.id.textHandAa).performClick();
        // Returns the intent that startActivity recorded, or null if no activity was started.
        Intent hand = shadowOf(launcher).getNextStartedActivity();
        assertEquals(localsetActivity.class.getName(), hand.getComponent().getClassName());
        assertEquals("CableNet", hand.getStringExtra("SSID"));
    }

    @Test
    public void manualModeShowsHandedSsidAndAutoTabOpensLauncherScreen() {
        localsetActivity hand = Robolectric.buildActivity(localsetActivity.class,
                new Intent().putExtra("SSID", "CableNet")).setup().get();
        assertEquals("CableNet", shownSsid(hand));

        hand.findViewById(R.id.textAutoAa).performClick();
        Intent auto = shadowOf(hand).getNextStartedActivity();
        assertEquals(EsptouchDemoActivity.class.getName(), auto.getComponent().getClassName());
    }
}
