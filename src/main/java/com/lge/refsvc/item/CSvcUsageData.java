/*
 * One monitored sample of a usage record, serialized by Jackson under the snake_case names below;
 * CSvcUsage collects these and writes them into its UsageData text.
 */
package com.lge.refsvc.item;

import com.fasterxml.jackson.annotation.JsonProperty;

public class CSvcUsageData {

	@JsonProperty("monitor_data")
	public String MonitorData	 = "";      	
	@JsonProperty("monitor_time")
	public String MonitorTime	 = "";	
	@JsonProperty("input_value")
	public String InputValue	 = "";	
	@JsonProperty("ext_data")
	public String ExtData	 = "";	
	
	
	public CSvcUsageData()
	{
		
	}
}
