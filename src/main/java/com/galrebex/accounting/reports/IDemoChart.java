package com.galrebex.accounting.reports;

import android.content.Context;
import android.content.Intent;

/**
 * A chart entry provides a name, a description and an Intent built from a Context.
 */
public interface IDemoChart {

	String NAME = "name";
	String DESC = "desc";

	/**
	 * Returns the name of the chart.
	 * @return the name
	 */
	String getName();

	/**
	 * Returns the description of the chart.
	 * @return the description
	 */
	String getDesc();

	/**
	 * Executes the chart.
	 * @param context the context
	 * @return the built intent
	 */
	Intent execute(Context context);

}
