/*
 * Holder for one survey: its Sid and name, the list of available Options and a list of
 * SurveyOptionsInfo answer records. The lists are stored by reference and stay null until set;
 * Conversations keeps a list of these per message.
 */
package com.galrebex.accounting.conversation;

import java.util.List;

public class SurveyInfo {
	private int Sid;
	private String Name;
	private List<SurveyOptionsInfo> lstSurvey;
	private List<Options> lstOptions;
	
	public void setSid(int Sid){
        this.Sid = Sid;
    }
	public int getSid(){
		return Sid;
	}
	
	public void setName(String Name){
        this.Name = Name;
    }
	public String getName(){
		return Name;
	}
	
	public void setLstOptions(List<Options> lstOptions) {
        this.lstOptions = lstOptions;
    }
    public List<Options> getLstOptions() {
        return this.lstOptions;
    }
    
	public void setLstSurveyOptionInfo(List<SurveyOptionsInfo> lstSurvey) {
        this.lstSurvey = lstSurvey;
    }
    public List<SurveyOptionsInfo> getLstSurveyOptionInfo() {
        return this.lstSurvey;
    }
}
