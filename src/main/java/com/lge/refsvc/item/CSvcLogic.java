/*
 * Holds one service logic record, with its category, change, applied and model fields all kept as
 * strings. It builds instances either from a JSON object or from a database cursor row. The JSON
 * factories read each field by key, while the cursor factories read by fixed column index 0 to 26,
 * so the cursor's column order must follow the order used there. update_status is not read from
 * JSON and is set to an empty string there, while the cursor supplies it from column 25. The rest
 * of the class is plain getters and setters over the public fields.
 */
package com.lge.refsvc.item;

import android.database.Cursor;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CSvcLogic {
	
	/**
	 * Fields are declared in the same order as the cursor columns: applied_id is column 0 and
	 * adaptor_type is column 26.
	 */
	public String applied_id;
	public String category0;
	public String category1;
	public String category2;
	public String chn_approval;
	public String chn_content;
	public String chn_creator;
	public String chn_id;
	public String chn_reason;
	public String creator;
	public String date;
	public String description;
	public String flowchart;
	public String logic_id;
	public String protocol;
	public String status;
	public String subject;
	public String version;
	public String applied_creator;
	public String applied_date;
	public String category0_str;
	public String category1_str;
	public String category2_str;
	public String model_id;
	public String model_name;
	/**
	 * Starts empty; only the cursor factories fill it from stored data.
	 */
	public String update_status = "";
	/**
	 * Filled from the JSON key model_adaptor_str, not from a key named adaptor_type.
	 */
	public String adaptor_type;

	/**
	 * Reads the keys in declaration order. The first absent key makes getString throw
	 * JSONException, which ends the method, so callers get null rather than a partly filled
	 * object.
	 */
	public static CSvcLogic CreateSvcLogic(JSONObject jObjData)
	{
		try{
			CSvcLogic svc = new CSvcLogic();
			
			svc.applied_id 		= jObjData.getString("applied_id");
			svc.category0 			= jObjData.getString("category0");
			svc.category1 			= jObjData.getString("category1");
			svc.category2 			= jObjData.getString("category2");
			svc.chn_approval 		= jObjData.getString("chn_approval");
			svc.chn_content 		= jObjData.getString("chn_content");
			svc.chn_creator 		= jObjData.getString("chn_creator");
			svc.chn_id 				= jObjData.getString("chn_id");
			svc.chn_reason 			= jObjData.getString("chn_reason");
			svc.creator 			= jObjData.getString("creator");
			svc.date 				= jObjData.getString("date");
			svc.description 		= jObjData.getString("description");
			svc.flowchart 			= jObjData.getString("flowchart");
			svc.logic_id 			= jObjData.getString("logic_id");
			svc.protocol 			= jObjData.getString("protocol");
			svc.status 				= jObjData.getString("status");
			svc.subject 			= jObjData.getString("subject");
			svc.version 			= jObjData.getString("version");
			svc.applied_creator 	= jObjData.getString("applied_creator");
			svc.applied_date 		= jObjData.getString("applied_date");
			svc.category0_str 		= jObjData.getString("category0_str");
			svc.category1_str 		= jObjData.getString("category1_str");
			svc.category2_str	 	= jObjData.getString("category2_str");
			svc.model_id 			= jObjData.getString("model_id");
			svc.model_name 			= jObjData.getString("model_name");
			svc.adaptor_type 		= jObjData.getString("model_adaptor_str");
			// Not part of the JSON record; reset to the same empty value as the field initializer.
			svc.update_status 		= "";
			
			return svc;
		}catch(Exception e){
			// The stack trace is printed and the method falls through to return null.
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * A null from CreateSvcLogic is added as a null entry, so callers may see null elements. If
	 * reading an element itself fails, for instance when it is not an object, the loop stops
	 * silently and returns the entries gathered so far. An empty array gives an empty list.
	 */
	public static ArrayList<CSvcLogic> CreateSvcLogicList(JSONArray jArrayData)
	{
		ArrayList<CSvcLogic> list = new ArrayList<CSvcLogic>();
		
		try{
			for(int i=0;i<jArrayData.length();++i){
				JSONObject jObjData = jArrayData.getJSONObject(i);
				list.add(CSvcLogic.CreateSvcLogic(jObjData));
			}
		}catch(Exception e){
			
		}
		return list;
	}
	
	/**
	 * Reads from the cursor's current position onward with moveToNext, so a fresh cursor yields
	 * every row, while one that has already moved skips the rows before it. The cursor is not
	 * closed here. A query with another column order would put values into the wrong fields.
	 */
	public static ArrayList<CSvcLogic> CreateSvcLogicList(Cursor cursor) 
	{
		ArrayList<CSvcLogic> lst = new ArrayList<CSvcLogic>();
		// Each row becomes a new object, appended in cursor order.
		while(cursor.moveToNext()){
			CSvcLogic appliedSvc = new CSvcLogic();
			appliedSvc.applied_id      = cursor.getString(0);
			appliedSvc.category0       = cursor.getString(1);
			appliedSvc.category1       = cursor.getString(2);
			appliedSvc.category2       = cursor.getString(3);
			appliedSvc.chn_approval    = cursor.getString(4);
			appliedSvc.chn_content     = cursor.getString(5);
			appliedSvc.chn_creator     = cursor.getString(6);
			appliedSvc.chn_id          = cursor.getString(7);
			appliedSvc.chn_reason      = cursor.getString(8);
			appliedSvc.creator         = cursor.getString(9);
			appliedSvc.date            = cursor.getString(10);
			appliedSvc.description     = cursor.getString(11);
			appliedSvc.flowchart       = cursor.getString(12);
			appliedSvc.logic_id        = cursor.getString(13);
			appliedSvc.protocol        = cursor.getString(14);
			appliedSvc.status          = cursor.getString(15);
			appliedSvc.subject         = cursor.getString(16);
			appliedSvc.version         = cursor.getString(17);
			appliedSvc.applied_creator = cursor.getString(18);
			appliedSvc.applied_date    = cursor.getString(19);
			appliedSvc.category0_str   = cursor.getString(20);
			appliedSvc.category1_str   = cursor.getString(21);
			appliedSvc.category2_str   = cursor.getString(22);
			appliedSvc.model_id        = cursor.getString(23);
			appliedSvc.model_name      = cursor.getString(24);
			appliedSvc.update_status   = cursor.getString(25);
			appliedSvc.adaptor_type    = cursor.getString(26);
			
			lst.add(appliedSvc);
		}
		return lst;
	}
	
	/**
	 * Reads only the first row. An empty cursor still returns a new object, with every field null
	 * except update_status, which stays empty, so this overload never returns null.
	 */
	public static CSvcLogic CreateSvcLogic(Cursor cursor) 
	{
		CSvcLogic appliedSvc = new CSvcLogic();
		// moveToFirst repositions the cursor even if it had already moved past the first row.
		if(cursor.moveToFirst()){
			appliedSvc.applied_id      = cursor.getString(0);
			appliedSvc.category0       = cursor.getString(1);
			appliedSvc.category1       = cursor.getString(2);
			appliedSvc.category2       = cursor.getString(3);
			appliedSvc.chn_approval    = cursor.getString(4);
			appliedSvc.chn_content     = cursor.getString(5);
			appliedSvc.chn_creator     = cursor.getString(6);
			appliedSvc.chn_id          = cursor.getString(7);
			appliedSvc.chn_reason      = cursor.getString(8);
			appliedSvc.creator         = cursor.getString(9);
			appliedSvc.date            = cursor.getString(10);
			appliedSvc.description     = cursor.getString(11);
			appliedSvc.flowchart       = cursor.getString(12);
			appliedSvc.logic_id        = cursor.getString(13);
			appliedSvc.protocol        = cursor.getString(14);
			appliedSvc.status          = cursor.getString(15);
			appliedSvc.subject         = cursor.getString(16);
			appliedSvc.version         = cursor.getString(17);
			appliedSvc.applied_creator = cursor.getString(18);
			appliedSvc.applied_date    = cursor.getString(19);
			appliedSvc.category0_str   = cursor.getString(20);
			appliedSvc.category1_str   = cursor.getString(21);
			appliedSvc.category2_str   = cursor.getString(22);
			appliedSvc.model_id        = cursor.getString(23);
			appliedSvc.model_name      = cursor.getString(24);
			appliedSvc.update_status   = cursor.getString(25);
			appliedSvc.adaptor_type    = cursor.getString(26);
		}
		return appliedSvc;
	}
	
	
	/**
	 * The accessors below cover most fields; applied_creator, applied_date, model_id, model_name
	 * and update_status have none and are reached through their public fields.
	 */
	public String getApplied_id() {
		return applied_id;
	}
	public void setApplied_id(String applied_id) {
		this.applied_id = applied_id;
	}
	public String getCategory0() {
		return category0;
	}
	public void setCategory0(String category0) {
		this.category0 = category0;
	}
	public String getCategory1() {
		return category1;
	}
	public void setCategory1(String category1) {
		this.category1 = category1;
	}
	public String getCategory2() {
		return category2;
	}
	public void setCategory2(String category2) {
		this.category2 = category2;
	}
	public String getChn_approval() {
		return chn_approval;
	}
	public void setChn_approval(String chn_approval) {
		this.chn_approval = chn_approval;
	}
	public String getChn_content() {
		return chn_content;
	}
	public void setChn_content(String chn_content) {
		this.chn_content = chn_content;
	}
	public String getChn_creator() {
		return chn_creator;
	}
	public void setChn_creator(String chn_creator) {
		this.chn_creator = chn_creator;
	}
	public String getChn_id() {
		return chn_id;
	}
	public void setChn_id(String chn_id) {
		this.chn_id = chn_id;
	}
	public String getChn_reason() {
		return chn_reason;
	}
	public void setChn_reason(String chn_reason) {
		this.chn_reason = chn_reason;
	}
	public String getCreator() {
		return creator;
	}
	public void setCreator(String creator) {
		this.creator = creator;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getFlowchart() {
		return flowchart;
	}
	public void setFlowchart(String flowchart) {
		this.flowchart = flowchart;
	}
	public String getLogic_id() {
		return logic_id;
	}
	public void setLogic_id(String logic_id) {
		this.logic_id = logic_id;
	}
	public String getProtocol() {
		return protocol;
	}
	public void setProtocol(String protocol) {
		this.protocol = protocol;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getSubject() {
		return subject;
	}
	public void setSubject(String subject) {
		this.subject = subject;
	}
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	public String getCategory0_str() {
		return category0_str;
	}
	public void setCategory0_str(String category0_str) {
		this.category0_str = category0_str;
	}
	public String getCategory1_str() {
		return category1_str;
	}
	public void setCategory1_str(String category1_str) {
		this.category1_str = category1_str;
	}
	public String getCategory2_str() {
		return category2_str;
	}
	/**
	 * Sets category2_str, whatever the parameter is named.
	 */
	public void setCategory2_str(String category2) {
		this.category2_str = category2;
	}

	public String getAdaptor_type() {
		return adaptor_type;
	}

	public void setAdaptor_type(String adaptor_type) {
		this.adaptor_type = adaptor_type;
	}
}
