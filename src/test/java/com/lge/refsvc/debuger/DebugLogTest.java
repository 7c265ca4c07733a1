/*
 * Checks DebugLog's static JSON arrays: the error list's size cap and how entries are grouped at
 * item and view levels.
 */
package com.lge.refsvc.debuger;

import static org.junit.Assert.assertEquals;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DebugLogTest {

    @Test
    public void errorListKeepsTheNewestThousand() throws Exception {
        // The array is static and outlives a single test, so it is reset first.
        DebugLog.errorJSONArray = new JSONArray();
        JSONArray entries = new JSONArray();
        // 1001 entries, 0 to 1000; with a cap of 1000 the oldest, "error 0", is dropped.
        for (int i = 0; i <= 1000; i++) {
            DebugLog.putLog(DebugLog.LEVEL_APPLICATION, "e", "Application", "a.B", "B", i, "m", "error " + i, entries, "");
        }
        assertEquals(1000, DebugLog.errorJSONArray.length());
        assertEquals("error 1", DebugLog.errorJSONArray.getJSONObject(0).getString("log"));
        assertEquals("error 1000", DebugLog.errorJSONArray.getJSONObject(999).getString("log"));
    }

    @Test
    public void itemLevelEntriesAndAClosedViewGroupReachTheApplicationLog() throws Exception {
        // Enabled before init() so that logging takes effect.
        DebugLog.DEBUG_LOG_ENABLE = true;
        DebugLog.init();
        DebugLog.setLogLevel(DebugLog.LEVEL_ITEM);
        DebugLog.i("refsvc", "item entry");
        // At item level the entry sits directly in the application log.
        assertEquals("item entry", DebugLog.appLevelJSONArray.getJSONObject(0).getString("log"));

        DebugLog.init();
        DebugLog.setLogLevel(DebugLog.LEVEL_VIEW);
        DebugLog.i("refsvc", "view entry");
        // Closing wraps the view group in an activity step, which counts its entries per level:
        // one i entry here.
        DebugLog.closeDebugLog();
        JSONObject activityStep = DebugLog.appLevelJSONArray.getJSONObject(0);
        JSONObject viewStep = activityStep.getJSONArray("log").getJSONObject(0);
        assertEquals("view entry", viewStep.getJSONArray("log").getJSONObject(0).getString("log"));
        assertEquals("v : 0, d : 0, i : 1, w : 0, e : 0", activityStep.getString("logCnt"));
    }
}
