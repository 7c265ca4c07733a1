package com.lge.refsvc.svcmonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.lge.refsvc.item.CProtocolElement;
import com.lge.refsvc.stub.ApplianceStandIn;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CMonitorTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * A frame of 20 bytes with the checksum last, the same 20 the tests pass to Open.
     */
    private final ApplianceStandIn appliance = new ApplianceStandIn(20);
    private final List<byte[]> frames = new ArrayList<byte[]>();
    private final List<String> errors = new ArrayList<String>();
    /**
     * Stays -1 until the first error, then holds how many frames had arrived by then, so a test
     * can tell that no frame came before the error.
     */
    private int framesBeforeError = -1;
    private CMonitor monitor;

    @Before
    public void open() throws Exception {
        appliance.start();
        System.setProperty("refsvc.jig.addr", "127.0.0.1");
        System.setProperty("refsvc.jig.port", String.valueOf(appliance.getPort()));
        CMonitor.instance = null;
        monitor = CMonitor.GetInstance();
        monitor.setReceiveDataListener(data -> frames.add(data));
        monitor.setOccurErrorListener((error, state) -> {
            if (errors.isEmpty()) framesBeforeError = frames.size();
            errors.add(error);
        });
    }

    @After
    public void close() {
        monitor.Close();
        appliance.stop();
    }

    private void waitFor(int frameCount) throws Exception {
        // Up to 300 rounds of 20 ms, about 6 s. It stops early once enough frames or any error are
        // in, and it never fails on a timeout, so the asserts after it must catch that. Idling the
        // main looper runs anything posted to it, which Robolectric's paused looper would
        // otherwise hold back.
        for (int i = 0; i < 300 && frames.size() < frameCount && errors.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private String value(int frame, String position, String type) {
        return CProtocolElement.GetValue(frames.get(frame), context, position, type);
    }

    @Test
    public void framesCarryTheValuesTheApplianceSends() throws Exception {
        // -10.0 becomes round(-100), 0xFF9C as signed 16 bits: byte 0 is 0x9C and byte 1 is 0xFF,
        // which the sensor type at 0.0-1.7 reads back as -10.0.
        appliance.setSensor(0, -10.0);
        appliance.setByte(2, 7);
        monitor.Open(false, 20);
        waitFor(1);
        assertEquals("-10.0", value(0, "0.0-1.7", "PTC_TYPE_SENSOR"));
        assertEquals("7", value(0, "2.0-2.7", "PTC_TYPE_DECIMAL"));

        appliance.setSensor(0, 4.5);
        int seen = frames.size();
        waitFor(seen + 2);
        assertEquals("4.5", value(frames.size() - 1, "0.0-1.7", "PTC_TYPE_SENSOR"));
        // Each delivered frame is its own copy.
        assertEquals("-10.0", value(0, "0.0-1.7", "PTC_TYPE_SENSOR"));
    }

    @Test
    public void aJigThatClosesTheConnectionIsReported() throws Exception {
        // Port 0 takes a free port, and the backlog of 1 is enough for the one connection.
        try (ServerSocket jig = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            monitor.PORT = jig.getLocalPort();
            new Thread(() -> {
                // Reads the speed command, then hangs up.
                try (Socket client = jig.accept()) {
                    client.getInputStream().read(new byte[ApplianceStandIn.COMMAND_LENGTH]);
                } catch (IOException e) {
                    // the test is over
                }
            }).start();
            monitor.Open(false, 20);
            // No frame ever comes, so this returns on the error; the jig socket is closed when the
            // try block ends.
            waitFor(1);
        }
        assertEquals(1, errors.size());
        assertEquals(0, framesBeforeError);
    }

    @Test
    public void badChecksumsAreRefusedAndReportedAfterTheRetries() throws Exception {
        // Far more bad frames than the test can receive, so every frame it sees fails the
        // checksum.
        appliance.setBadChecksums(1000);
        monitor.Open(false, 20);
        waitFor(1);
        assertEquals("verify_error", errors.get(0));
        assertEquals(0, framesBeforeError);
        // At least three speed commands show that the monitor asked again after refused frames
        // before it reported verify_error.
        assertTrue(appliance.getCommandCount() >= 3);
    }
}
