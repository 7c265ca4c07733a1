/*
 * Tests the element menu on its own. open() starts it with an "items" JSON array in which one
 * element is drawn with full settings and the other carries only its protocol fields. Rows in
 * item_layout follow the array order. The tests tick checks and edit a row, then read what Apply
 * or Back returns in the result intent.
 */
package com.lge.refsvc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class P62_SvcGraph_MenuTest {

    // "items" as Page_Graph sends it: the drawn element with its settings, the other one bare.
    private static final String ITEMS = "["
            + "{\"ElementID\":\"E1\",\"ElementName\":\"Freezer\",\"ElementType\":\"PTC_TYPE_SENSOR\",\"ElementPosition\":\"0.0-1.7\","
            + "\"ElementDecoration\":\"\",\"ElementColor\":\"-65536\",\"ElementWeight\":\"1\",\"ElementDistance\":\"0\",\"ElementSelected\":\"1\"},"
            + "{\"ElementID\":\"E2\",\"ElementName\":\"Door\",\"ElementType\":\"PTC_TYPE_DECIMAL\",\"ElementPosition\":\"2.0-2.7\","
            + "\"ElementDecoration\":\"\"}]";

    /**
     * Each test gets a new menu built from the same ITEMS.
     */
    private P62_SvcGraph_Menu open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), P62_SvcGraph_Menu.class).putExtra("items", ITEMS);
        return Robolectric.buildActivity(P62_SvcGraph_Menu.class, intent).setup().get();
    }

    /**
     * Row index matches the element's position in ITEMS: 0 is Freezer, 1 is Door.
     */
    private static View row(Activity menu, int index) {
        return ((LinearLayout) menu.findViewById(R.id.item_layout)).getChildAt(index);
    }

    @Test
    public void applyReturnsEveryElementWithTheChosenOnesSettings() throws Exception {
        P62_SvcGraph_Menu menu = open();
        // Freezer came in selected ("1"), so this click unticks it and the result reports "0".
        row(menu, 0).findViewById(R.id.check).performClick();
        View door = row(menu, 1);
        door.findViewById(R.id.check).performClick();
        View colorButton = door.findViewById(R.id.color_btn);
        int before = ((ColorDrawable) colorButton.getBackground()).getColor();
        // Clicking the colour button picks a new colour, shown as the button's ColorDrawable; the
        // test only checks that it changed.
        colorButton.performClick();
        int chosen = ((ColorDrawable) colorButton.getBackground()).getColor();
        assertNotEquals(before, chosen);
        ((EditText) door.findViewById(R.id.weight)).setText("0.5");
        ((EditText) door.findViewById(R.id.distance)).setText("-10");

        menu.findViewById(R.id.btnApply).performClick();

        assertTrue(menu.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(menu).getResultCode());
        JSONArray items = new JSONArray(shadowOf(menu).getResultIntent().getStringExtra("items"));
        assertEquals(2, items.length());
        assertEquals("0", items.getJSONObject(0).getString("ElementSelected"));
        JSONObject item = items.getJSONObject(1);
        // Door came with five fields. Once chosen it returns nine: those five plus colour, weight,
        // distance and selected, the same set the drawn element had.
        assertEquals(9, item.length());
        assertEquals("E2", item.getString("ElementID"));
        assertEquals("Door", item.getString("ElementName"));
        assertEquals("PTC_TYPE_DECIMAL", item.getString("ElementType"));
        assertEquals("2.0-2.7", item.getString("ElementPosition"));
        assertEquals("1", item.getString("ElementSelected"));
        // The colour is returned as the decimal string of its int, the same form as "-65536" in
        // ITEMS.
        assertEquals(String.valueOf(chosen), item.getString("ElementColor"));
        assertEquals("0.5", item.getString("ElementWeight"));
        // A negative distance is accepted and returned as typed.
        assertEquals("-10", item.getString("ElementDistance"));
    }

    @Test
    public void aWeightThatIsNoNumberKeepsTheMenuOpen() {
        // "-" alone does not parse as a number, so Apply must refuse it.
        P62_SvcGraph_Menu menu = open();
        ((EditText) row(menu, 0).findViewById(R.id.weight)).setText("-");

        menu.findViewById(R.id.btnApply).performClick();

        assertFalse(menu.isFinishing());
        // The refusal toast ends with the element's name, telling the user which row is wrong.
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("Freezer"));
    }

    @Test
    public void backReturnsNoResult() {
        P62_SvcGraph_Menu menu = open();
        row(menu, 0).findViewById(R.id.check).performClick();

        // Even after a row was changed, Back returns no intent, so the caller keeps its previous
        // choice.
        menu.onBackPressed();

        assertTrue(menu.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(menu).getResultCode());
        assertNull(shadowOf(menu).getResultIntent());
    }
}
