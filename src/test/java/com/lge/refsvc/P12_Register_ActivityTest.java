/*
 * Robolectric tests for the register screen when no server is reachable. The screen must show the
 * network-unavailable dialog, and that dialog's positive button must open Wi-Fi settings for a
 * result.
 */
package com.lge.refsvc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class P12_Register_ActivityTest {

    private P12_Register_Activity activity;

    @Before
    public void start() throws Exception {
        TestPack.install("en-US");
        // No server address is set, so the screen finds the server unreachable.
        activity = Robolectric.buildActivity(P12_Register_Activity.class).setup().get();
        // Idles the main looper up to 100 times, 20 ms apart (about 2 s), so the screen's posted
        // work can run until the dialog shows. If the dialog never appears, the loop just ends and
        // the text assertion fails.
        for (int i = 0; i < 100 && !activity.customDialog.isShowing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void settingsButtonOfTheNetworkDialogOpensWifiSettings() throws Exception {
        assertEquals(TestPack.text("msg_networt_not_available"),
                ((TextView) activity.customDialog.findViewById(R.id.mainText)).getText().toString());
        activity.customDialog.findViewById(R.id.positiveButton).performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, started.intent.getAction());
        // Checks the request code the screen passes along with the settings intent.
        assertEquals(1001, started.requestCode);
    }
}
