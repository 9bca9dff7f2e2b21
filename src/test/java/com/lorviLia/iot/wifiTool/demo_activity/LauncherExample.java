package com.lorviLia.iot.wifiTool.demo_activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.lorviLia.iot_esptouch_demo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// Not a test: the README's start command. It starts the app in Robolectric as a launcher
// does and prints the texts of the screen that opens.
@RunWith(RobolectricTestRunner.class)
public class LauncherExample {
    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        for (int id : new int[] {R.id.textAutoAa, R.id.textHandAa, R.id.ap_now_text}) {
            System.out.println(((TextView) screen.findViewById(id)).getText());
        }
    }
}
