/*
 * Reads values from one fixed frame through CProtocolElement's static decoders, for each type and
 * for bit ranges. Positions take the form "byte.bit-byte.bit", and both helpers pass them with the
 * type and context.
 */
package com.lge.refsvc.item;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CProtocolElementTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Bytes 0-1, 2-3 and 4-5 hold the two-byte values read below.
     */
    private final byte[] frame = { 0x2C, 0x01, (byte) 0x9C, (byte) 0xFF, (byte) 0xB6, 0x00 };

    private String value(String position, String type) {
        return CProtocolElement.GetValue(frame, context, position, type);
    }

    @Test
    public void eachTypeDecodesItsBytes() {
        // LH and HL read the same two bytes in opposite orders, giving 300 and 11265.
        assertEquals("300", value("0.0-1.7", "PTC_TYPE_LH"));
        assertEquals("11265", value("0.0-1.7", "PTC_TYPE_HL"));
        // The sensor values are signed and have one decimal, as the asserts show.
        assertEquals("-10.0", value("2.0-3.7", "PTC_TYPE_SENSOR"));
        assertEquals("18.2", value("4.0-5.7", "PTC_TYPE_SENSOR"));
        assertEquals("44", value("0.0-0.7", "PTC_TYPE_DECIMAL"));
        assertEquals("1", value("1.0-1.1", "PTC_TYPE_HSENSOR"));
    }

    @Test
    public void bitsOfADecimalAreMaskedAndShifted() {
        // 0x9C = 1001 1100: bits 2..4 hold 111.
        assertEquals("7", value("2.2-2.4", "PTC_TYPE_DECIMAL"));
    }

    @Test
    public void unknownTypeOrPositionGivesEmptyText() {
        // An unknown type or a position that does not parse gives "", not an exception.
        assertEquals("", value("0.0-1.7", "PTC_TYPE_OTHER"));
        assertEquals("", value("first byte", "PTC_TYPE_LH"));
    }

    @Test
    public void graphValueIsWeightedAndOffset() {
        // The LH value 300, times weight 0.5, plus offset 10, gives 160.0.
        assertEquals("160.0", CProtocolElement.GetGraphValue(frame, context, "0.0-1.7", "PTC_TYPE_LH", "0.5", "10"));
        // An empty weight and offset leave the sensor value as it is.
        assertEquals("-10.0", CProtocolElement.GetGraphValue(frame, context, "2.0-3.7", "PTC_TYPE_SENSOR", "", ""));
    }
}
