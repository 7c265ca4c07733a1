/*
 * Collects one usage session's record fields plus two in-memory lists, the visited vertex path and
 * the monitored data samples. It turns those lists into JSON text in UsageFlow and UsageData.
 * Callers add entries with addVertexPath and addUsageData, then call prepareJsonString before the
 * object is serialized, because the lists themselves are excluded from JSON and the two strings
 * are refreshed only there.
 */
package com.lge.refsvc.item;

import android.annotation.SuppressLint;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectWriter;

import java.util.ArrayList;
import java.util.List;

public class CSvcUsage {

	@JsonProperty("usage_id")
	public String UsageID	 = "";
	@JsonProperty("logic_id")
	public String LogicID	 = "";      	
	@JsonProperty("chn_id")
	public String ChangeID	 = "";     	
	
	@JsonProperty("usage_sno")
	public String SerialNo	 = "" ;
	@JsonProperty("usage_rnm")
	public String RnmNo	= "";	
	@JsonProperty("usage_flow")
	public String UsageFlow	 = ""; 	
	@JsonProperty("usage_data")
	public String UsageData	 = "";

	@JsonProperty("usage_completed")
	public String Completed	 = "";  	
	@JsonProperty("usage_creator")
	public String Creator	 = "";
	@JsonProperty("usage_date")
	public String CreatedDate	 = "";
	
	@JsonProperty("usage_location")
	public String Location	 = "";  
	
	@JsonProperty("usage_dev")
	public String UsageDev = "0";  
	
	@JsonProperty("defective_title")
	public String defective_title  = "";  
	
	
	//JSON ignore attribute
	@JsonIgnore
	private List<CVertexPath> list_path = new ArrayList<CVertexPath>();
	@JsonIgnore
	private List<CSvcUsageData> list_data = new ArrayList<CSvcUsageData>();
	
	public CSvcUsage()
	{		
	}

	public void addVertexPath(String uid, String label, String data0, String data1, String data2, String data3, String data4)
	{
		CVertexPath path = new CVertexPath();
		
		path.VertexUID = uid;
		path.Label		= label;
		path.Data0		= data0;
		path.Data1		= data1;
		path.Data2		= data2;
		path.Data3		= data3;
		path.Data4		= data4;
		
		list_path.add(path);
	}
	
	
	@SuppressLint("SimpleDateFormat")
	public void addUsageData(String data, String time, String value, String ext)
	{
		
		CSvcUsageData usage = new CSvcUsageData();
		
		usage.MonitorData = data;
		usage.MonitorTime = time;
		usage.InputValue = value;
		usage.ExtData = ext;
		
		list_data.add(usage);
	}
	
	/**
	 * Writes each list as a pretty-printed JSON array using the property names of CVertexPath and
	 * CSvcUsageData, replacing the previous text on each call. Any exception is swallowed, leaving
	 * both fields as they were, or only UsageFlow updated if the second write fails.
	 */
	public void prepareJsonString()
	{
		try{
			ObjectMapper mapper = new ObjectMapper();
			ObjectWriter writer = mapper.writer().withDefaultPrettyPrinter();
			
			UsageFlow = writer.writeValueAsString(list_path);
			UsageData = writer.writeValueAsString(list_data);
			
		}catch(Exception e){
		}
		
	}
}
