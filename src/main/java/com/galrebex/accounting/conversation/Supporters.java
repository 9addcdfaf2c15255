/*
 * Mutable holder for a support agent's user id, display name and avatar value, each a string that
 * is null until set.
 */
package com.galrebex.accounting.conversation;

public class Supporters {
	String UserId;
	String Name;
	String Avatar;
	
	public void setUserId(String UserId){
        this.UserId = UserId;
    }
	public String getUserId(){
		return UserId;
	}
	
	public void setName(String Name){
        this.Name = Name;
    }
	public String getName(){
		return Name;
	}
	
	public void setAvatar(String Avatar){
        this.Avatar = Avatar;
    }
	public String getAvatar(){
		return Avatar;
	}
}
