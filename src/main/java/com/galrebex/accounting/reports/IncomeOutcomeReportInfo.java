/*
 * Holds one report row: its title, income and outcome totals, and a today flag.
 */
package com.galrebex.accounting.reports;

public class IncomeOutcomeReportInfo {
    public String title;
    public long inCome,outCome;
    public boolean isCurrentDay;

}
