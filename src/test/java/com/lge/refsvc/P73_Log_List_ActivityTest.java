/*
 * Checks that the log list screen opens with three empty lists when the debug log folder does not
 * exist. The adapter appears only after the list is loaded, so the test polls until it is set
 * before counting.
 */
package com.lge.refsvc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.lge.refsvc.app.AppConfig;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class P73_Log_List_ActivityTest {

    @Test
    public void opensWithEmptyListsWhenNoLogIsSaved() throws Exception {
        // A folder under the app's files directory that nothing creates, so no log is found.
        AppConfig.SAVE_PATH_DEBUG_LOG = new File(RuntimeEnvironment.getApplication().getFilesDir(), "no_logs").getPath();
        P73_Log_List_Activity activity = Robolectric.buildActivity(P73_Log_List_Activity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView applications = (ListView) activity.findViewById(R.id.list_view_application);
        // Up to 100 rounds of 20 ms sleep plus a main-looper idle, about 2 s, until the
        // application list gets its adapter.
        for (int i = 0; i < 100 && applications.getAdapter() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(0, applications.getAdapter().getCount());
        assertEquals(0, ((ListView) activity.findViewById(R.id.list_view_activity)).getAdapter().getCount());
        assertEquals(0, ((ExpandableListView) activity.findViewById(R.id.list_view_view)).getExpandableListAdapter().getGroupCount());
    }
}
