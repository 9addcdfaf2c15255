/*
 * Holds the data for a notification with a title, content, an icon and two actions, each with a
 * target class, label and icon. Every constructor fetches the NotificationManager from the given
 * context. The manager, the context and Amount are static, so they are shared by all instances and
 * hold whatever the most recent constructor set. CancelNotifiction removes a posted notification
 * by id.
 */
package com.galrebex.accounting.SmsService;

import android.app.NotificationManager;
import android.content.Context;

public class NotificationData {
	/**
	 * This field is static and is replaced by every constructor call.
	 */
	private static NotificationManager manager ;
	private String Title;
	private String Content;
	private Class ClsAction1;
	private Class ClsAction2;
	private int Id;
	private int Icon;
	private String ActionName1;
	private String ActionName2;
	private int IconAction1;
	private int IconAction2;
	/**
	 * Amount is static: the 11-argument constructor resets it to "0" and the 12-argument one sets
	 * it to the given amount.
	 */
	private static String Amount="0";
	private static Context mContext;

	public NotificationData(Context context){
		mContext=context;
		manager = (NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);
	}
	public NotificationData(Context context,int id,String title,String content,int icon,Class clsaction1,Class clsaction2,String actionname1,String actionname2,int iconaction1,int iconaction2){
		mContext=context;
		manager = (NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		Id=id;
		Title=title;
		Content=content;
		ClsAction1=clsaction1;
		ClsAction2=clsaction2;
		Icon=icon;
		ActionName1=actionname1;
		ActionName2=actionname2;
		IconAction1=iconaction1;
		IconAction2=iconaction2;
		Amount="0";
	}

	public NotificationData(Context context,int id,String title,String content,int icon,Class clsaction1,Class clsaction2,String actionname1,String actionname2,int iconaction1,int iconaction2,String amount){
		mContext=context;
		manager = (NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		Title=title;
		Content=content;
		ClsAction1=clsaction1;
		ClsAction2=clsaction2;
		Id=id;
		Icon=icon;
		ActionName1=actionname1;
		ActionName2=actionname2;
		IconAction1=iconaction1;
		IconAction2=iconaction2;
		Amount=amount;
	}



	/**
	 * Cancels the notification with this id through the shared manager; any exception from cancel
	 * is ignored.
	 */
	public void CancelNotifiction(int id){
		try {
			manager.cancel(id);
		}catch (Exception ex){

		}
	}
	public void SetNotification(){

	}

}
