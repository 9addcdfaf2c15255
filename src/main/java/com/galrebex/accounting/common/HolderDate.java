/*
 * Holds one labelled time span in milliseconds. FilterDate fills one per year, month or week, with
 * the end set to the next span's start and the labels set for display.
 */
package com.galrebex.accounting.common;

public class HolderDate {
	private String Value1,Value2;
	private long StartDate, EndDate;


	/**
	 * Leaves both labels null, unlike the two constructors below, which set them.
	 */
	public HolderDate(){}

	public HolderDate(long StartDate,long EndDate){
		this.Value1 = "";
		this.Value2 = "";
		this.StartDate = StartDate;
		this.EndDate = EndDate;
	}

	public HolderDate(String value1,String value2, long StartDate,long EndDate){
		this.Value1 = value1;
		this.Value2 = value2;
		this.StartDate = StartDate;
		this.EndDate = EndDate;
	}

	public void setStartDate(long StartDate) {
		this.StartDate = StartDate;
	}

	public long getStartDate() {
		return StartDate;
	}

	public void setEndDate(long EndDate) {
		this.EndDate = EndDate;
	}

	public long getEndDate() {
		return EndDate;
	}

	public void setValue1(String Value) {
		this.Value1 = Value;
	}

	public String getValue1() {
		return Value1;
	}

	public void setValue2(String Value) {
		this.Value2 = Value;
	}

	public String getValue2() {
		return Value2;
	}
}
