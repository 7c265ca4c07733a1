/*
 * Robolectric test that the forgot screen, with no server reachable, shows its network dialog and
 * that the dialog's positive button starts Wi-Fi settings for a result.
 */
package com.lge.refsvc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class P13_Forgot_ActivityTest {

    @Test
    public void settingsButtonOfTheNetworkDialogOpensWifiSettings() throws Exception {
        TestPack.install("en-US");
        // The screen is started with the boolean extra forId set to true.
        P13_Forgot_Activity activity = Robolectric.buildActivity(P13_Forgot_Activity.class,
                new Intent().putExtra("forId", true)).setup().get();
        // Pumps the main looper until the dialog shows, or for about 2 s (100 × 20 ms) at most.
        for (int i = 0; i < 100 && !activity.customDialog.isShowing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        activity.customDialog.findViewById(R.id.positiveButton).performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, started.intent.getAction());
        assertEquals(1001, started.requestCode);
    }
}
