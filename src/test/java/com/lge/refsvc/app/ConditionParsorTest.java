/*
 * Checks how ConditionParsor picks an edge: it tests each edge's base64 caption as a condition
 * against element values read from a received frame. Aliases in the conditions are mapped to
 * element ids through defs, and the ids to byte positions and types through elements(). The
 * four-argument checkCondition compares values from the current frame alone, while the overload
 * that also takes a previous frame compares the change between the two frames. pick() returns the
 * raw condition text of the chosen edge, or null when no edge matches.
 */
package com.lge.refsvc.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.lge.refsvc.item.CCommon;
import com.lge.refsvc.item.CEdge;
import com.lge.refsvc.item.CProtocolElement;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConditionParsorTest {

    /**
     * One parser from getInstance serves every test in the class.
     */
    private final ConditionParsor parsor = ConditionParsor.getInstance(RuntimeEnvironment.getApplication());

    /**
     * The caption holds the condition as base64, the form the parser reads; the UID keeps the
     * plain text so pick() can name the edge chosen.
     */
    private static CEdge edge(String condition) {
        CEdge edge = new CEdge();
        edge.setCaption(CCommon.EncodeBase64(condition));
        edge.setUID(condition);
        return edge;
    }

    /**
     * E1 is a sensor value over bytes 0 and 1, and E2 is a decimal value over byte 2.
     */
    private static ArrayList<CProtocolElement> elements() {
        CProtocolElement temp = new CProtocolElement();
        temp.element_id = "E1";
        temp.element_position = "0.0-1.7";
        temp.element_type = "PTC_TYPE_SENSOR";
        CProtocolElement pump = new CProtocolElement();
        pump.element_id = "E2";
        pump.element_position = "2.0-2.7";
        pump.element_type = "PTC_TYPE_DECIMAL";
        return new ArrayList<CProtocolElement>(Arrays.asList(temp, pump));
    }

    private String pick(byte[] prev, byte[] rx, String... conditions) throws Exception {
        ArrayList<CEdge> edges = new ArrayList<CEdge>();
        for (String condition : conditions) edges.add(edge(condition));
        // Pump and Door are both aliases of E2, so they read the same byte.
        JSONArray defs = new JSONArray("[{\"element_alias\":\"Temp\",\"element_id\":\"E1\"},{\"element_alias\":\"Pump\",\"element_id\":\"E2\"},"
                + "{\"element_alias\":\"Door\",\"element_id\":\"E2\"}]");
        // With no previous frame, the four-argument check runs; otherwise the overload that
        // compares the change from prev to rx.
        CEdge chosen = prev == null ? parsor.checkCondition(rx, edges, elements(), defs, null)
                : parsor.checkCondition(prev, rx, edges, elements(), defs, null);
        return chosen == null ? null : chosen.getUID();
    }

    // -3.0 degrees, pump byte 1
    private final byte[] cold = { (byte) 0xE2, (byte) 0xFF, 0x01 };
    // 5.0 degrees, pump byte 0
    private final byte[] warm = { 0x32, 0x00, 0x00 };

    @Test
    public void firstEdgeWhoseComparisonHoldsIsChosen() throws Exception {
        // Both edges are valid for one frame only; the one chosen is the first, in list order,
        // whose comparison holds.
        assertEquals("Temp >= 0", pick(null, warm, "Temp < 0", "Temp >= 0"));
        assertEquals("Temp < 0", pick(null, cold, "Temp < 0", "Temp >= 0"));
        // When no edge holds, the result is null.
        assertNull(pick(null, warm, "Temp < 0", "Temp = 9"));
    }

    @Test
    public void rangesAndLogicOperators() throws Exception {
        // A chained range holds only when both bounds hold: 5.0 lies between 2 and 8, and -3.0
        // does not.
        assertEquals("2 < Temp < 8", pick(null, warm, "2 < Temp < 8"));
        assertNull(pick(null, cold, "2 < Temp < 8"));
        assertEquals("Temp < 0 and Pump = 1", pick(null, cold, "Pump = 0 and Temp < 0", "Temp < 0 and Pump = 1"));
        assertEquals("Pump = 1 or Temp > 4", pick(null, warm, "Pump = 1 or Temp > 4"));
        // A constant may stand on the left; != holds for pump byte 1.
        assertEquals("0 != Pump", pick(null, cold, "0 != Pump"));
        // "door" holds "or": only the words join comparisons
        assertEquals("Door = 1 and Temp < 0", pick(null, cold, "Door = 1 and Temp < 0"));
    }

    @Test
    public void fahrenheitConversionAndDeltaAgainstPreviousFrame() throws Exception {
        // The F suffix compares in Fahrenheit: 5.0 degrees is 41 F, which is above 40.
        assertEquals("Temp > 40F", pick(null, warm, "Temp > 40F"));
        // 20.0 and 10.0 degrees: 68 and 50 F
        assertEquals("f(Temp) > 50", pick(null, new byte[] { (byte) 0xC8, 0x00, 0x00 }, "f(Temp) > 77", "f(Temp) > 50"));
        // 10.0 degrees is 50 F, not above 60, so nothing matches.
        assertNull(pick(null, new byte[] { 0x64, 0x00, 0x00 }, "60 < f(Temp)"));
        // 5.0 - (-3.0) = 8 degrees of change
        assertEquals("Temp >= 8", pick(cold, warm, "Temp > 8", "Temp >= 8"));
        // The next check without a previous frame compares the value itself, 5 degrees.
        assertEquals("Temp < 6", pick(null, warm, "Temp < 6"));
    }
}
