/*
 * Builds a user-agent string once, when the class loads, from the OS API level, an app tag and the
 * device's default locale.
 */
package com.renrilia.autocharge.notify;

import android.os.Build;

import java.util.Locale;

public class BuildInfo {

	public static final String USER_AGENT;
	
	static {
		USER_AGENT = "android/" + Build.VERSION.SDK_INT + "/zhudongchongwei/3.0.3/"
				+ Locale.getDefault();
	}
	
}
