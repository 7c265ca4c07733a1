/*
 * Describes one chart series, read from a JSON array with snake_case keys. The position, type,
 * weight and distance fields tell CProtocolElement.GetGraphValue how to take this series' value
 * out of a raw data frame. The integer getters parse the text fields. CGraphManager fills an empty
 * weight or distance, and generateRenderer also fills an empty colour, before those getters are
 * needed.
 */
package com.lge.refsvc.item;

import android.content.Context;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CGraphElement {

    @JsonProperty("element_id")
    public String ElementID = "";
    @JsonProperty("element_name")
    public String ElementName = "";
    @JsonProperty("element_type")
    public String ElementType = "";
    @JsonProperty("element_position")
    public String ElementPosition = "";
    @JsonProperty("element_decoration")
    public String ElementDecoration = "";
    @JsonProperty("color")
    public String ElementColor = "";
    @JsonProperty("weight")
    public String ElementWeight = "";
    @JsonProperty("distance")
    public String ElementDistance = "";
    @JsonProperty("selected")
    public String ElementSelected = "0";

    /**
     * Any parse, mapping or I/O failure is printed and gives null rather than a list, so callers
     * must check for null.
     */
    public static List<CGraphElement> GetGraphElement(String data_dic) {
        try {
            ObjectMapper mapper = new ObjectMapper();
            return mapper.readValue(data_dic,
                    new TypeReference<ArrayList<CGraphElement>>() {
                    });
        } catch (JsonParseException e) {
            e.printStackTrace();
        } catch (JsonMappingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public String GetValue(byte[] data, Context context) {

        return CProtocolElement.GetGraphValue(data, context, ElementPosition,
                ElementType, ElementWeight, ElementDistance);
    }


    public int GetColor() {
        // Integer.parseInt throws NumberFormatException while the field is still the default "" or
        // holds non-numeric text; the same holds for GetWeight and GetDistance.
        return Integer.parseInt(ElementColor);
    }


    public int GetWeight() {
        return Integer.parseInt(ElementWeight);
    }


    public int GetDistance() {
        return Integer.parseInt(ElementDistance);
    }
}
