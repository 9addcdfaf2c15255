/*
 * Callback that MonthFragment invokes after the user taps a day cell.
 */
package com.galnelia.persiancalendar.custom;

public interface OnClickDay {
	void OnclickTextView();
}
