/*
 * Key/value record built from a JSON array by CreateKeyList, or mapped by Jackson with the same
 * snake_case keys. Instances are ordered by comparing ValueVindex as text.
 */
package com.lge.refsvc.item;

import android.support.annotation.NonNull;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.lge.refsvc.debuger.DebugLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CKey implements Comparable {
	@JsonProperty("key_id")
	public String KeyID;
	@JsonProperty("value_creator")
	public String ValueCreator;
	@JsonProperty("value_data")
	public String ValueData;
	@JsonProperty("value_date")
	public String ValueDate;
	@JsonProperty("value_id")
	public String ValueID;
	@JsonProperty("value_vindex")
	public String ValueVindex;
	
	
	/**
	 * Every field starts as "", so a default key can be compared without a null check.
	 */
	public CKey()
	{
		KeyID = "";
		ValueCreator = "";
		ValueData = "";
		ValueDate = "";
		ValueID = "";
		ValueVindex = "";
	}
	
	/**
	 * obj.getString throws on a missing key, and the catch sits outside the loop. The first
	 * incomplete object therefore ends parsing, and the keys collected before it are returned.
	 */
	public static ArrayList<CKey> CreateKeyList(JSONArray arry_key)
	{
		ArrayList<CKey> arry_return = new ArrayList<CKey>();
		try {
			for (int i = 0; i < arry_key.length(); i++) {
				JSONObject obj = arry_key.getJSONObject(i);

				CKey key = new CKey();

				key.KeyID = obj.getString("key_id");
				key.ValueCreator = obj.getString("value_creator");
				key.ValueData = obj.getString("value_data");
				key.ValueDate = obj.getString("value_date");
				key.ValueID = obj.getString("value_id");
				key.ValueVindex = obj.getString("value_vindex");

				// Only installer and service user types are kept
				if(key.KeyID.equals("USER_TYPE"))
				{
					if(key.ValueID.equals("USERTYPE_INSTALL") || key.ValueID.equals("USERTYPE_SVC"))
					{
						arry_return.add(key);
					}
				}
				else
				{
					arry_return.add(key);
				}
			}
			
		}
		catch (Exception e) {
			DebugLog.e(e);
		}
		
		return arry_return;
	}

	@Override
	public int compareTo(@NonNull Object anotherKey) {
		// This is a text comparison, so "10" sorts before "9"; comparing with anything that is not
		// a CKey throws ClassCastException.
		return this.ValueVindex.compareTo(((CKey) anotherKey).ValueVindex);
	}
	
	
}
