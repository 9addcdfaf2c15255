/*
 * Holds one named point's data as a plain mutable bean: income, outcome and total counts, three
 * amounts kept as text, latitude and longitude text, and a transaction list. Nothing is computed
 * or checked; each getter returns what its setter last stored or the field's default.
 */
package com.galrebex.accounting.common;

import java.util.List;

public class Point {
    private String Name;
    private int NumberOfPointsIncome=0;
    private int NumberOfPointsOutcome=0;
    /**
     * The total is stored on its own, and setting the income or outcome counts never updates it,
     * so callers must keep the three consistent.
     */
    private int NumberOfPointsAll=0;
    /**
     * Amounts start as "0" and are never parsed here, so any text is accepted.
     */
    private String Amount="0";
    private String AmountIncome="0";
    private String AmountOutcome="0";
    private String NamePoints="";
    private String Latitude="";
    private String Longitude="";
    /**
     * Stays null until setLstTransaction is called.
     */
    private List<Transaction> lstTransaction;

    public void setName(String name) {
        Name = name;
    }
    public String getName() {
        return Name;
    }
    public void setNamePoints(String namePoints) {
        NamePoints = namePoints;
    }
    public String getNamePoints() {
        return NamePoints;
    }
    public void setNumberOfPointsIncome(int numberOfPointsIncome) {
        NumberOfPointsIncome = numberOfPointsIncome;
    }
    public int getNumberOfPointsIncome() {
        return NumberOfPointsIncome;
    }
    public void setNumberOfPointsOutcome(int numberOfPointsOutcome) {
        NumberOfPointsOutcome = numberOfPointsOutcome;
    }
    public int getNumberOfPointsOutcome() {
        return NumberOfPointsOutcome;
    }
    public void setNumberOfPointsAll(int numberOfPointsAll) {
        NumberOfPointsAll = numberOfPointsAll;
    }
    public int getNumberOfPointsAll() {
        return NumberOfPointsAll;
    }
    public void setAmount(String amount) {
        Amount = amount;
    }
    public String getAmount() {
        return Amount;
    }
    public void setAmountIncome(String amountIncome) {
        AmountIncome = amountIncome;
    }
    public String getAmountIncome() {
        return AmountIncome;
    }
    public void setAmountOutcome(String amountOutcome) {
        AmountOutcome = amountOutcome;
    }
    public String getAmountOutcome() {
        return AmountOutcome;
    }
    public void setLatitude(String latitude) {
        Latitude = latitude;
    }
    public String getLatitude() {
        return Latitude;
    }
    public void setLongitude(String longitude) {
        Longitude = longitude;
    }
    public String getLongitude() {
        return Longitude;
    }
    public void setLstTransaction(List<Transaction> lstTransaction) {
        // Keeps the caller's list reference rather than a copy, so later changes to that list show
        // through getLstTransaction.
        this.lstTransaction = lstTransaction;
    }
    public List<Transaction> getLstTransaction() {
        return lstTransaction;
    }
}
