/*
 * Holds one support ticket as plain mutable data: a numeric id and status, a subject, start, end
 * and creation dates kept as strings, an int ticket code, and lists of Supporters and
 * Conversations. Tools.getArrayTicket fills it from JSON and Tools.getJsonTicket writes it back
 * out, covering every field except Id.
 */
package com.galrebex.accounting.conversation;

import java.util.ArrayList;

public class Ticket {

    private long Id;

    private long Stutus;

    private String Subject;

    private String StartDate;

    private String EndDate;

    private String CreateDate;

    /**
     * Stays 0 until set. In Tools it maps to the JSON key TiketCode, and parsing it also raises
     * Tools.CurrentTicketCode.
     */
    private int TicketCode = 0;

    private ArrayList<Supporters> arraySuporter;

    private ArrayList<Conversations> arrayConvertion;

    public void setId(long Id) {
        this.Id = Id;
    }

    public long getId() {
        return Id;
    }

    public void setStutus(long Stutus) {
        this.Stutus = Stutus;
    }

    public long getStutus() {
        return Stutus;
    }

    public void setSubject(String Subject) {
        this.Subject = Subject;
    }

    public String getSubject() {
        return Subject;
    }

    public void setStartDate(String StartDate) {
        this.StartDate = StartDate;
    }

    public String getStartDate() {
        return StartDate;
    }

    public void setEndDate(String EndDate) {
        this.EndDate = EndDate;
    }

    public String getEndDate() {
        return EndDate;
    }

    public void setCreateDate(String CreateDate) {
        this.CreateDate = CreateDate;
    }

    public String getCreateDate() {
        return CreateDate;
    }

    public void setTiketCode(int TicketCode) {
        this.TicketCode = TicketCode;
    }

    public int getTiketCode() {
        return TicketCode;
    }

    /**
     * Stores the caller's list itself, not a copy, so later edits to that list show through the
     * getter. Tools.getJsonTicket calls size() on both lists, so they must be non-null before a
     * ticket is serialized.
     */
    public void setArraySuporter(ArrayList<Supporters> arraySuporter) {
        this.arraySuporter = arraySuporter;
    }

    public ArrayList<Supporters> getArraySuporter() {
        return arraySuporter;
    }

    public void setArrayConvertion(ArrayList<Conversations> arrayConvertion) {
        this.arrayConvertion = arrayConvertion;
    }

    public ArrayList<Conversations> getArrayConvertion() {
        return arrayConvertion;
    }

}
