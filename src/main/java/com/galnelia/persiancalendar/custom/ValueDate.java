/*
 * Holds one process-wide date in milliseconds; MonthFragment writes it on each day tap.
 */
package com.galnelia.persiancalendar.custom;

public class ValueDate {
	static long mDate;

	public static void setDate(long newDate) {
		mDate = newDate;
	}

	public static long getDate() {
		return mDate;
	}
}
