/*
 * One survey answer: the chosen OptionId for survey SId, with a free-text comment and send date.
 * Ids default to -1 and strings to empty, so an unfilled record reports those rather than 0 or
 * null.
 */
package com.galrebex.accounting.conversation;

public class SurveyOptionsInfo {
	private int SId=-1;
	private int OptionId=-1;
	private String comment="";
	private String sendDate="";
	
	public void setSId(int SId){
        this.SId = SId;
    }
	public int getSId(){
		return SId;
	}
	
	public void setOptionId(int OptionId){
        this.OptionId = OptionId;
    }
	public int getOptionId(){
		return OptionId;
	}
	
	public void setComment(String comment){
        this.comment = comment;
    }
	public String getComment(){
		return comment;
	}
	
	public void setSendDate(String sendDate){
        this.sendDate = sendDate;
    }
	public String getSendDate(){
		return sendDate;
	}
}
