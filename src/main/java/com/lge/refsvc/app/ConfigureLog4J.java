package com.lge.refsvc.app;

import android.content.Context;

public class ConfigureLog4J {
	
	/**
	 * Has no body, so the call from onCreate configures nothing.
	 */
	public static void configure(Context context){
	}
}
