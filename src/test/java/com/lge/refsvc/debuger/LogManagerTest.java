/*
 * Saves two debug logs through LogManager into the app's debug_log folder and reads them back as a
 * file list and as JSON, newest first. DebugLog.init() between the saves clears the log, so each
 * file holds one crash.
 */
package com.lge.refsvc.debuger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lge.refsvc.app.AppConfig;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LogManagerTest {

    @Test
    public void savedLogsAreListedAndReadBackNewestFirst() throws Exception {
        String dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "debug_log").getPath();
        // The callback results are checked straight after the calls, so the test expects
        // addLogList to report before it returns.
        final boolean[] saved = new boolean[2];
        LogManager manager = new LogManager();
        DebugLog.init();
        DebugLog.setLogLevel(DebugLog.LEVEL_APPLICATION);
        DebugLog.e("refsvc", "first crash");
        manager.addLogList(dir, AppConfig.DEBUG_LOG_FILE_PREPIX, isSuccess -> saved[0] = isSuccess);
        // Pauses between the two saves; the newest-first order is asserted below.
        Thread.sleep(5);
        // Clearing here keeps the first crash out of the second file.
        DebugLog.init();
        DebugLog.e("refsvc", "second crash");
        manager.addLogList(dir, AppConfig.DEBUG_LOG_FILE_PREPIX, isSuccess -> saved[1] = isSuccess);

        assertTrue(saved[0] && saved[1]);
        String[] files = manager.getList(dir);
        assertEquals(2, files.length);
        assertTrue(files[0].startsWith(dir + File.separator + AppConfig.DEBUG_LOG_FILE_PREPIX));

        // The newest file comes first, so its log is the second crash.
        JSONArray logs = manager.getLogList(dir, AppConfig.DEBUG_LOG_FILE_PREPIX);
        assertEquals(2, logs.length());
        JSONObject newest = logs.getJSONObject(0);
        assertEquals("second crash", newest.getJSONArray("log").getJSONObject(0).getString("log"));
        // Another prefix and a missing folder give empty results rather than an error.
        assertEquals(0, manager.getLogList(dir, "other_prefix").length());
        assertEquals(0, manager.getList(dir + "_missing").length);
    }
}
