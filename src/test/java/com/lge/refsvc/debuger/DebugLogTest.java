package com.lge.refsvc.debuger;

import static org.junit.Assert.assertEquals;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DebugLogTest {

    @Test
    public void errorListKeepsTheNewestThousand() throws Exception {
        DebugLog.errorJSONArray = new JSONArray();
        JSONArray entries = new JSONArray();
        for (int i = 0; i <= 1000; i++) {
            DebugLog.putLog(DebugLog.LEVEL_APPLICATION, "e", "Application", "a.B", "B", i, "m", "error " + i, entries, "");
        }
        assertEquals(1000, DebugLog.errorJSONArray.length());
        assertEquals("error 1", DebugLog.errorJSONArray.getJSONObject(0).getString("log"));
        assertEquals("error 1000", DebugLog.errorJSONArray.getJSONObject(999).getString("log"));
    }
}
