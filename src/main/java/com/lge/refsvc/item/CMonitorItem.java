/*
 * Plain holder of four strings for one monitored item: its name plus result, delta and current
 * values, each with a getter and setter and no checks.
 */
package com.lge.refsvc.item;

public class CMonitorItem {
	String name;
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	String resultData;
	public String getResultData() {
		return resultData;
	}
	public void setResultData(String resultData) {
		this.resultData = resultData;
	}
	String deltaData;
	public String getDeltaData() {
		return deltaData;
	}
	public void setDeltaData(String deltaData) {
		this.deltaData = deltaData;
	}
	String currentData;
	public String getCurrentData() {
		return currentData;
	}
	public void setCurrentData(String currentData) {
		this.currentData = currentData;
	}
	
}
