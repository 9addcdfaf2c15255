/*
 * Mutable holder for one survey answer option: its id, the SId it belongs to and the option text
 * in sOptions; SurveyInfo keeps a list of these.
 */
package com.galrebex.accounting.conversation;

public class Options {
	int OptionId;
	int SId;
	String sOptions;
	
	public void setsOptions(String sOptions){
        this.sOptions = sOptions;
    }
	public String getsOptions(){
		return sOptions;
	}
	
	public void setOptionId(int OptionId){
        this.OptionId = OptionId;
    }
	public int getOptionId(){
		return OptionId;
	}
	
	public void setSId(int SId){
        this.SId = SId;
    }
	public int getSId(){
		return SId;
	}
}
