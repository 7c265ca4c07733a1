/*
 * Runs a bound Android service that owns the CMonitor singleton and lets one in-process client
 * drive it. A client binds, gets the instance through LocalBinder.getService, attaches listeners
 * with setMonitorListener, then calls start_monitoring. stop_monitoring takes the service out of
 * the foreground and closes the monitor, and onDestroy and onLowMemory both call it.
 * registNotification puts the service in the foreground with a notification that reopens the given
 * activity.
 */
package com.lge.refsvc.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.v7.app.NotificationCompat;

import com.lge.refsvc.R;
import com.lge.refsvc.debuger.DebugLog;
import com.lge.refsvc.svcmonitor.CMonitor;

public class SocketService extends Service {
    public static final String ACTION_INTENT_FILTER_FINISH_SERVICE = "ACTION_INTENT_FILTER_FINISH_SERVICE";

    /**
     * Assigned in onCreate, so it is null until the system has created the service.
     */
    public CMonitor monitor = null;

    private final IBinder mBinder = new LocalBinder();

    public class LocalBinder extends Binder {
        public SocketService getService() {
            return SocketService.this;
        }
    }

    public NotificationManager notificationManager;
    public Notification notification;
    
    //////// onCreate
    @Override
    public void onCreate() {
        super.onCreate();
        monitor = CMonitor.GetInstance();
    }

    /**
     * If monitor is still null, the three listeners are dropped without any error.
     */
    public void setMonitorListener(CMonitor.IReceiveDataListener onReceiveDataListener,
                                        CMonitor.IOccurErrorListener onOccurErrorListener,
                                        CMonitor.IProcessListener onProcessListener){

        if (monitor != null){
            monitor.setReceiveDataListener(onReceiveDataListener);
            monitor.setOccurErrorListener(onOccurErrorListener);
            monitor.setProcessListener(onProcessListener);
        }

    }

    /**
     * Open failures are only logged, so the caller gets no sign that monitoring did not start.
     */
    public void start_monitoring(int timeout){
        DebugLog.i("refsvc", "start_monitoring");
        try {
            if(monitor == null) {
                monitor = CMonitor.GetInstance();
            }
            monitor.Open(true, timeout);
        } catch (Exception e) {
            DebugLog.e(e);
        }
    }

    public void stop_monitoring() {
        DebugLog.i("refsvc", "stop_monitoring");
        // Runs before Close, so the notification from registNotification is removed even if Close
        // throws.
        stopForeground(true);
        try{
            if(monitor != null) {
                monitor.Close();
            }
        } catch (Exception e) {
            DebugLog.e(e);
        }
    }

    ////// onStartCommand
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    //////// onDestroy
    @Override
    public void onDestroy() {
        stop_monitoring();
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        // Monitoring is closed but the service keeps running, so start_monitoring must be called
        // again to resume.
        stop_monitoring();
    	super.onLowMemory();
    }
    @Override
    public boolean onUnbind(Intent intent) {
    	return super.onUnbind(intent);
    }
    	
    @Override
    public void onRebind(Intent intent) {
    	super.onRebind(intent);	
    }
    @Override
    public void onTaskRemoved(Intent rootIntent) {
    	super.onTaskRemoved(rootIntent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    public void registNotification(Class<?> restartActivity)
    {
        Intent intent = new Intent(this, restartActivity);
        // With request code 0 and FLAG_UPDATE_CURRENT, later calls reuse one PendingIntent and
        // replace its contents.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        notification = new NotificationCompat.Builder(getApplicationContext())
                .setSmallIcon(R.drawable.app_icon)
                .setContentTitle(getString(R.string.app_name))
                .setContentText("Monitoring...")
                .setContentIntent(contentIntent)
                .setTicker(restartActivity.getName())
                .build();

        // Plain assignment overwrites the defaults and flags that the builder set.
        notification.defaults = Notification.DEFAULT_SOUND;
        notification.flags = Notification.FLAG_ONLY_ALERT_ONCE;
        // Id 1000 is fixed, so repeated calls update the same notification instead of adding
        // another.
        startForeground(1000, notification);
    }
}
