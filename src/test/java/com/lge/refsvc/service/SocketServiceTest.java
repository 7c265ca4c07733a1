/*
 * Checks that SocketService, once started under Robolectric, shows a foreground notification whose
 * tap intent opens the activity class passed to registNotification.
 */
package com.lge.refsvc.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;

import com.lge.refsvc.P61_SvcGraph_Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SocketServiceTest {

    @Test
    public void tappingTheMonitoringNotificationReturnsToTheScreen() {
        SocketService service = Robolectric.setupService(SocketService.class);
        service.registNotification(P61_SvcGraph_Activity.class);
        Notification notification = shadowOf(service).getLastForegroundNotification();
        // Robolectric's shadow of the PendingIntent keeps the Intent it was built from, so its
        // target component can be compared by class name.
        assertEquals(P61_SvcGraph_Activity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
