/*
 * One Robolectric test that follows a handled crash from ACRA's handler to the files on disk and
 * on to the log viewer. It checks that ACRA's reporter is the default uncaught-exception handler
 * once the login screen is built, and hands it an exception. It waits for the screen to finish and
 * reads the stack file. It then opens P73 and compares its first application row with the newest
 * log that LogManager reads from the debug-log folder.
 */
package com.lge.refsvc;

import static com.lge.refsvc.Phone.*;
import static org.junit.Assert.*;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lge.refsvc.app.AppConfig;
import com.lge.refsvc.debuger.LogManager;
import com.lge.refsvc.stub.RestStandIn;

import java.io.File;
import java.nio.file.Files;

import org.acra.ACRA;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A crash: ACRA -> item/CrashReport -> debuger/LogManager, read back in the log viewer (P73). */
@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {

    private RestStandIn rest;

    @Before
    public void setUp() throws Exception {
        rest = serve();
        languagePack();
    }

    @After
    public void tearDown() {
        rest.stop();
    }

    @Test
    public void crashIsSavedAndShownInTheLogViewer() throws Exception {
        P10_Login_Activity screen = Robolectric.buildActivity(P10_Login_Activity.class).setup().get();
        // Building the first screen must leave ACRA's reporter installed as the thread's default
        // handler.
        assertSame(ACRA.getErrorReporter(), Thread.getDefaultUncaughtExceptionHandler());

        // An uncaught exception reaches ACRA through that handler; its uncaught path then ends the
        // process (System.exit), so the test hands the exception over the way that keeps the JVM.
        ACRA.getErrorReporter().handleSilentException(new IllegalStateException("crash in test"));
        File crashes = new File(AppConfig.SAVE_PATH_CRASH_LOG);
        // The wait is on the screen finishing, and the stack file is read only after that.
        assertTrue(waitFor(() -> screen.isFinishing(), 20000));
        // Only files ending in "_stack.txt" count, and the exception message must appear in the
        // first one listed.
        File[] stacks = crashes.listFiles((dir, name) -> name.endsWith("_stack.txt"));
        assertTrue(new String(Files.readAllBytes(stacks[0].toPath())).contains("crash in test"));

        P73_Log_List_Activity p73 = Robolectric.buildActivity(P73_Log_List_Activity.class).setup().get();
        ListView saved = (ListView) p73.findViewById(R.id.list_view_application);
        assertTrue(waitFor(() -> saved.getAdapter() != null, 20000));
        View row = saved.getAdapter().getView(0, null, saved);
        // getLogList returns the newest save first, so index 0 holds the time that row 0 of the
        // viewer must show as its title.
        String time = new LogManager().getLogList(AppConfig.SAVE_PATH_DEBUG_LOG, AppConfig.DEBUG_LOG_FILE_PREPIX).getJSONObject(0).getString("time");
        assertEquals(time, ((TextView) row.findViewById(R.id.title)).getText().toString());
    }
}
