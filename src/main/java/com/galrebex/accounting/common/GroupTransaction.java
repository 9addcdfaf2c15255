/*
 * Holds a named, dated group of Transaction items. The list starts empty, and setItems swaps in
 * the caller's list.
 */
package com.galrebex.accounting.common;

import java.util.ArrayList;
import java.util.List;

public class GroupTransaction {
	private String Name;
	private long date;
	private List<Transaction> lstTran = new ArrayList<>();

	public void setName(String Name) {
		this.Name = Name;
	}

	public String getName() {
		return Name;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public long getDate() {
		return date;
	}

	public void setItems(List<Transaction> lstTran) {
		this.lstTran = lstTran;
	}

	public List<Transaction> getItems() {
		return lstTran;
	}
}
