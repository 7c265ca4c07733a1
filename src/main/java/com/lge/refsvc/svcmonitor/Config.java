/*
 * Holds a debug-log switch and timeout codes; `AP_CHANGE_TIME_OUT` serves as a `Handler` message
 * code in the monitor manager.
 */
package com.lge.refsvc.svcmonitor;

public class Config
{
	public static boolean DEBUG_LOG_ENABLE = true;
	
	public static final int MONITORING_TIME_OUT = 1;
	public static final int AP_CHANGE_TIME_OUT = 2;
	public static final int MONITORING_SIG_TIME_OUT = 3;
	public static final int MONITORING_NO_RESPONSE = 4;
	
	public Config()
	{
		
	}
}
