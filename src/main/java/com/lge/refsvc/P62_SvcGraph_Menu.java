/*
 * Builds a menu of graph elements from the JSON array in the "items" extra and sends the edited
 * array back to the caller. onCreate parses the array once into a field and adds one row per
 * element, in array order. apply later reads row i back into element i, so rows and elements must
 * share the same index. Each row's colour lives only in the colour button's tag, which the click
 * handler steps through and apply copies out.
 */
package com.lge.refsvc;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lge.refsvc.debuger.DebugLog;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Element menu of the live graph (P61, request 1000) and the graph page (Page_Graph, request 3000).
 * The "items" extra is a JSON array of the protocol's elements; each gets a row where the user
 * chooses whether it is drawn and sets its colour, weight and distance. Apply returns RESULT_OK
 * with "items" in the same shape: every object carries ElementSelected "1" or "0", and a selected
 * one also ElementColor (decimal ARGB int), ElementWeight (float) and ElementDistance (int). Back
 * returns no result.
 */
public class P62_SvcGraph_Menu extends BaseActivity {

    // The colour button steps through these, starting after the element's current colour.
    private final int[] colors = {Color.RED, Color.BLUE, Color.GREEN, Color.MAGENTA, Color.CYAN,
            Color.YELLOW, Color.GRAY, Color.BLACK};

    /**
     * Parsed once in onCreate and changed in place by apply, so any keys the caller sent that this
     * menu does not touch are returned unchanged.
     */
    private JSONArray items = null;
    /**
     * Child i is the row for element i of items, because rows are added in array order.
     */
    private LinearLayout item_layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            DebugLog.setLogLevel(DebugLog.LEVEL_ACTIVITY);
            setContentView(R.layout.activity_p62_graph_menu);

            ((TextView) findViewById(R.id.list_title)).setText(getString("txt_monitoring_graph"));
            item_layout = (LinearLayout) findViewById(R.id.item_layout);

            Button btnApply = (Button) findViewById(R.id.btnApply);
            btnApply.setText(getString("txt_apply"));
            btnApply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    apply();
                }
            });

            // Any failure from here on is caught and logged below, for example a missing or
            // non-JSON extra or an element without ElementName. Rows already added stay on screen.
            items = new JSONArray(getIntent().getStringExtra("items"));
            LayoutInflater inflater = getLayoutInflater();
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                View row = inflater.inflate(R.layout.list_item_graph_menu, item_layout, false);

                CheckBox check = (CheckBox) row.findViewById(R.id.check);
                check.setText(item.getString("ElementName"));
                // optString gives "" for a missing key, so an element sent without ElementSelected
                // starts unchecked.
                check.setChecked(item.optString("ElementSelected").equals("1"));

                // Elements the caller sends without a colour get one from the palette by position.
                final Button color_btn = (Button) row.findViewById(R.id.color_btn);
                color_btn.setText(getString("txt_color"));
                String color = item.optString("ElementColor");
                // For example, the third element with no colour gets colors[2], GREEN, and the
                // tenth gets colors[9 % 8], BLUE. A colour that is sent is parsed as a decimal
                // int.
                setColor(color_btn, color.equals("") ? colors[i % colors.length] : Integer.parseInt(color));
                color_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Finds the tag's palette index and moves one step, wrapping at the end.
                        // BLUE at index 1 goes to GREEN, and BLACK at index 7 goes to (7 + 1) % 8
                        // = 0, RED. A colour that is not in the palette matches nothing, so next
                        // stays 0 and the click gives RED.
                        int next = 0;
                        for (int j = 0; j < colors.length; j++) {
                            if (colors[j] == (Integer) color_btn.getTag()) {
                                next = (j + 1) % colors.length;
                            }
                        }
                        setColor(color_btn, colors[next]);
                    }
                });

                String weight = item.optString("ElementWeight");
                EditText weight_edit = (EditText) row.findViewById(R.id.weight);
                weight_edit.setHint(getString("txt_weight"));
                // These defaults only fill the boxes. They reach the item only if the row is
                // checked when Apply is pressed.
                weight_edit.setText(weight.equals("") ? "1" : weight);

                String distance = item.optString("ElementDistance");
                EditText distance_edit = (EditText) row.findViewById(R.id.distance);
                distance_edit.setHint(getString("txt_distance"));
                distance_edit.setText(distance.equals("") ? "0" : distance);

                item_layout.addView(row);
            }
        } catch (Exception e) {
            DebugLog.e(e);
        }
    }

    /**
     * The tag holds the int that apply writes back and that the click handler compares, so the
     * background and the tag must always be set together.
     */
    private void setColor(Button color_btn, int color) {
        color_btn.setTag(color);
        color_btn.setBackgroundColor(color);
    }

    /**
     * Writes each row back into its item and returns them. A weight or distance that is not a
     * number keeps the menu open with a message naming the element.
     */
    private void apply() {
        // Holds the element being processed, so the message can name the one whose field failed to
        // parse.
        String name = "";
        try {
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                View row = item_layout.getChildAt(i);
                name = item.getString("ElementName");

                // An unchecked row changes only ElementSelected. Any colour, weight or distance it
                // came with is left in the item.
                if (((CheckBox) row.findViewById(R.id.check)).isChecked()) {
                    String weight = ((EditText) row.findViewById(R.id.weight)).getText().toString();
                    String distance = ((EditText) row.findViewById(R.id.distance)).getText().toString();

                    item.put("ElementColor", String.valueOf(row.findViewById(R.id.color_btn).getTag()));
                    // The colour is stored before these parses, and earlier items are already
                    // updated, so a later failure leaves items partly changed while the menu stays
                    // open. Parsing turns "2" into "2.0". Empty text, or "1.5" as a distance,
                    // throws NumberFormatException.
                    item.put("ElementWeight", String.valueOf(Float.parseFloat(weight)));
                    item.put("ElementDistance", String.valueOf(Integer.parseInt(distance)));
                    item.put("ElementSelected", "1");
                } else {
                    item.put("ElementSelected", "0");
                }
            }

            Intent intent = new Intent();
            intent.putExtra("items", items.toString());
            setResult(RESULT_OK, intent);
            finish();
        } catch (NumberFormatException e) {
            // No result is set and finish is not called, so the user can correct the value and
            // press Apply again.
            Toast.makeText(this, getString("msg_wrong_value_check") + " " + name, Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            DebugLog.e(e);
        }
    }
}
