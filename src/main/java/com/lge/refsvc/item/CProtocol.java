/*
 * Builds protocol records from JSON through Jackson, from a database cursor or from a Parcel,
 * keeping every value as a string. protocol_element holds encoded element text that GetElementList
 * turns into protocol_elements; GetProtocolObject does both steps, while the cursor and Parcel
 * paths leave that list empty. The static helpers and getElementName then find elements by
 * element_id.
 */
package com.lge.refsvc.item;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lge.refsvc.app.SessionManager;
import com.lge.refsvc.debuger.DebugLog;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CProtocol implements Parcelable {

    /**
     * Android rebuilds instances through this; createFromParcel delegates to the Parcel
     * constructor.
     */
    public static final Creator<CProtocol> CREATOR = new Creator<CProtocol>() {
        @Override
        public CProtocol createFromParcel(Parcel source) { return new CProtocol( source ); }

        @Override
        public CProtocol[] newArray(int size) { return new CProtocol[size]; }
    };

    @JsonProperty("protocol_applied_id")
    public String protocol_applied_id = "";
    @JsonProperty("protocol_category0")
    public String protocol_category0 = "";
    @JsonProperty("protocol_category1")
    public String protocol_category1 = "";
    @JsonProperty("protocol_creator")
    public String protocol_creator = "";
    @JsonProperty("protocol_date")
    public String protocol_date = "";
    @JsonProperty("protocol_element")
    public String protocol_element = "";
    @JsonProperty("protocol_id")
    public String protocol_id = "";
    @JsonProperty("protocol_length")
    public String protocol_length = "";
    @JsonProperty("protocol_name")
    public String protocol_name = "";

    /**
     * Excluded from JSON mapping and from the Parcel; within this class only GetProtocolObject
     * fills it, with null if decoding fails.
     */
    @JsonIgnore
    public ArrayList<CProtocolElement> protocol_elements = new ArrayList<>();

    /**
     * Jackson creates instances through this no-argument constructor before it sets the annotated
     * fields.
     */
    public CProtocol() {}

    /**
     * Reads must follow writeToParcel's order field for field; protocol_elements is not carried,
     * so it arrives as an empty list.
     */
    public CProtocol( Parcel in )
    {
        protocol_applied_id = in.readString();
        protocol_category0 = in.readString();
        protocol_category1 = in.readString();
        protocol_creator = in.readString();
        protocol_element = in.readString();
        protocol_id = in.readString();
        protocol_length = in.readString();
        protocol_name = in.readString();
    }

    /**
     * Returns null when the JSON cannot be read; by Jackson's default, unknown properties are
     * rejected, so a record with an extra field also yields null.
     */
    public static CProtocol GetProtocolObject( String pProtocolString )
    {
        CProtocol pProtocol = null;

        try
        {
            ObjectMapper om = new ObjectMapper();
            pProtocol = om.readValue(pProtocolString, CProtocol.class);

            // GetElementList returns null on failure, so a protocol can come back with a null
            // element list; GetElement checks for that, while initElements then returns null.
            pProtocol.protocol_elements = GetElementList(pProtocol.protocol_element);
        }
        catch (JsonParseException e)
        {
            DebugLog.e("refsvc", e.getMessage());
        }
        catch (JsonMappingException e)
        {
            DebugLog.e("refsvc", e.getMessage());
        }
        catch (IOException e)
        {
            DebugLog.e("refsvc", e.getMessage());
        }

        return pProtocol;
    }

    /**
     * Runs the text through CCommon.DecodeBase64, then reads it as a JSON array of
     * CProtocolElement; a parse failure prints the stack trace and returns null, not an empty
     * list.
     */
    public static ArrayList<CProtocolElement> GetElementList( String encode_str)
    {
        ArrayList<CProtocolElement> listPe = null;

        String protocolString = CCommon.DecodeBase64(encode_str);

        try
        {
            ObjectMapper om = new ObjectMapper();
            listPe = om.readValue(protocolString,  new TypeReference<ArrayList<CProtocolElement>>(){});
        }
        catch (JsonParseException e)
        {
            e.printStackTrace();
        }
        catch (JsonMappingException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        return listPe;
    }

    /**
     * Returns the first element with a matching id, or null when none matches or the element list
     * could not be read.
     */
    public static CProtocolElement GetElement(CProtocol pProtocol, String element_id)
    {
        if ( pProtocol.protocol_elements == null )
            return null;
        for ( CProtocolElement pe : pProtocol.protocol_elements )
        {
            // equals(null) is false, so a null element_id argument matches nothing and the method
            // returns null.
            if( pe.element_id.equals(element_id) )
            {
                return pe;
            }
        }

        return null;
    }

    /**
     * Rebuilds a list in the order of pUserElement's element_id entries, using the model's own
     * objects, not copies. For example, model [a, b, c] with input
     * [{"element_id":"c"},{"element_id":"a"},{"element_id":"z"}] gives [c, a]; z has no match and
     * is dropped, and a repeated id is added again. A JSON error or a missing element_id returns
     * null.
     */
    public static ArrayList<CProtocolElement> initElements(CProtocol pProtocol, String pUserElement )
    {
        try {
            ArrayList<CProtocolElement> elements = new ArrayList<>();

            JSONArray ja = new JSONArray(pUserElement);
            int len = ja.length();
            for ( int i = 0; i < len; i++ )
            {
                JSONObject jo = ja.getJSONObject(i);
                String element_id = jo.getString("element_id");

                //element 모델에서 element_id 가 같은 애를 찾아서 추가해 준다.
                for( CProtocolElement ce : pProtocol.protocol_elements )
                {
                    if( ce.element_id.equals(element_id) )
                    {
                        elements.add(ce);
                        break;
                    }
                }
            }

            return elements;
        }
        catch ( Exception e )
        {
            DebugLog.e(e);
        }

        return null;
    }

    /**
     * Reads only the first row, by column index 0 to 8, so the query must select the columns in
     * this field order; an empty cursor gives null, and the element list is not decoded here.
     */
    public static CProtocol CreateProtocol(Cursor cur)
    {
        CProtocol cp = new CProtocol();
        if( cur.moveToFirst() ) {
            cp.protocol_applied_id = cur.getString(0);
            cp.protocol_category0  = cur.getString(1);
            cp.protocol_category1  = cur.getString(2);
            cp.protocol_creator    = cur.getString(3);
            cp.protocol_date       = cur.getString(4);
            cp.protocol_element    = cur.getString(5);
            cp.protocol_id         = cur.getString(6);
            cp.protocol_length     = cur.getString(7);
            cp.protocol_name       = cur.getString(8);
        }
        else
            cp = null;

        return cp;
    }


    /**
     * No file descriptors are written, so this is 0.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(protocol_applied_id);
        dest.writeString(protocol_category0);
        dest.writeString(protocol_category1);
        dest.writeString(protocol_creator);
        dest.writeString(protocol_element);
        dest.writeString(protocol_id);
        dest.writeString(protocol_length);
        dest.writeString(protocol_name);
    }

    /**
     * Linear search by element_id that returns that element's getName result, or element_id itself
     * when nothing matches or the search throws, for example on a null element list; "e9" with no
     * match returns "e9".
     */
    public String getElementName( String element_id, SessionManager sessionManager)
    {
        try {
            for (int i = 0, len = protocol_elements.size(); i < len; i++) {
                CProtocolElement pe = protocol_elements.get(i);
                if (pe.element_id.equals(element_id)) {
                    return pe.getName(sessionManager);
                }
            }
        }
        catch ( Exception e )
        {
            DebugLog.e(e);
        }

        return element_id;
    }
}
