/*
 * Plain holder for a calendar entry: a numeric id plus account name, display name and owner
 * account. It only has accessors.
 */
package com.galrebex.accounting.common;

public class CalendarObj {
	
	/**
	 * -1 means no id has been assigned yet.
	 */
	private long Id = -1;
	private String AccountName;
	private String CalendarDisplayName;
	private String OwnerAccount;

	public CalendarObj() {
		
	}

	public void setId(long id) {
		this.Id = id;
	}

	public long getId() {
		return Id;
	}

	public void setAccountName(String accountName) {
		AccountName = accountName;
	}

	public String getAccountName() {
		return AccountName;
	}

	public void setCalendarDisplayName(String calendarDisplayName) {
		CalendarDisplayName = calendarDisplayName;
	}

	public String getCalendarDisplayName() {
		return CalendarDisplayName;
	}

	public void setOwnerAccount(String ownerAccount) {
		OwnerAccount = ownerAccount;
	}

	public String getOwnerAccount() {
		return OwnerAccount;
	}
}
