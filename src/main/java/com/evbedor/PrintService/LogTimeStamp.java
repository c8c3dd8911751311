/*
 * Builds a log-line prefix: a millisecond timestamp when the flag is on, or the current thread's
 * ID and name when it is off.
 */
package com.evbedor.PrintService;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class LogTimeStamp 
{
	public final static String getTimeStamp(boolean settingOn)
	{
		String timeStamp = "";
		
		if(settingOn)
		{
			// The pattern yields 17 digits with no separators, so these prefixes sort in time
			// order.
			timeStamp = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(Calendar.getInstance().getTime()); 
		}
		else	// If settingOn is false, get thread ID and name
		{
			try
			{
				long threadID = Thread.currentThread().getId();
				String threadName = Thread.currentThread().getName();
		
				// The ID is zero-padded to ten digits and a trailing space is added, so thread 1
				// named main gives "[0000000001:main] ". Any exception leaves the empty string.
				timeStamp += String.format("[%010d:%s] ", threadID, threadName);
			}
			catch(Exception e)
			{
			}
		}
		
		return timeStamp;
	}
}
