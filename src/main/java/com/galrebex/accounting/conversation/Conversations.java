/*
 * Holds one chat message of a support conversation with its display and transfer state, plus the
 * integer codes that classify messages and their status. Instances are mutable beans filled
 * through setters. The static arrayMainConversation list is shared process-wide, and the image
 * viewer scans it for picture messages, reading MessageType, Support_LogId, ItemsMedia and
 * MiladySendDate from each entry. Nothing here synchronises access, so the static list and flags
 * hold whatever the last writer left.
 */
package com.galrebex.accounting.conversation;

import com.loopj.android.http.AsyncHttpClient;

import java.util.ArrayList;
import java.util.List;

public class Conversations {
    /**
     * Public and also reachable through setRight and isRight, so either route can change it; the
     * Boolean constructors unbox their argument, so passing null throws NullPointerException.
     */
    public boolean right;
    private int messageType;
    private String MessageTypeName;
    private String UserId;
    private String SendDate;
    private String SendTime;
    private String Conversation;
    private int SenderType;
    private int Support_LogId;
    private int reffrenced;
    private int MessageId;
    private boolean ReadFlag;
    private boolean DeliveryFlag;
    private MediaInfo ItemsMedia;
    /**
     * A boxed Boolean that only the no-argument constructor sets to false, so objects made by the
     * other constructors report null from getIsFirst until setIsFirst is called.
     */
    private Boolean isFirst;
    private int Status;
    private int stateStatus;
    private int Progress;
    public Ticket ticket;
    /**
     * Starts null, and because setLocalPath ignores null it can move from null to a path or
     * between paths, never back to null.
     */
    private String LocalPath = null;
    private String NameSupport;
    private String PathAvatar;
    private AsyncHttpClient asynClient;
    /**
     * The image viewer reads this as epoch milliseconds through Calendar.setTimeInMillis and
     * converts it to a Persian date for display.
     */
    private long MiladySendDate;
    private long NotifiId;
    private boolean TryForDownloadingOnScroll;
    private List<SurveyInfo> lstSurveyInfo;

    /**
     * Shared between screens: the image viewer builds its pages by filtering this list for picture
     * messages, so its contents must be in place before that screen opens.
     */
    public static List<Conversations> arrayMainConversation = new ArrayList<>();

    /**
     * Message type codes compared against getMessageType; the image viewer only pages through
     * entries whose type equals type_msg_picture (3).
     */
    public static int type_msg_text = 1;
    public static int type_msg_sound = 2;
    public static int type_msg_picture = 3;
    public static int type_msg_video = 4;
    public static int type_msg_command = 5;
    public static int type_msg_ticket = 6;
    public static int type_msg_file = 7;
    public static int type_msg_database = 8;
    public static int type_msg_feedback = 9;
    public static int type_msg_emoticons = 10;
    public static int type_msg_ended_ticket = 11;
    public static int type_msg_refrenceTicket = 12;
    public static int type_msg_customer_survey = 13;

    /**
     * Codes for the stateStatus field; the two-argument constructor starts a message at
     * statusSuccess (2).
     */
    public static int statusSending = 1;
    public static int statusSuccess = 2;
    public static int statusFailed = 3;
    public static int statusRecived = 4;
    public static int statusDownloading = 5;
    public static int statusDownloaded = 6;

    public static int ProgressFailed = -1;
    public static int ProgressSuccess = 101;

    public static int Type_Upload = 1;
    public static int Type_Download = 2;
    public static int Type_Conversation = 3;
    public static int Type_Feedback = 4;

    public static int command_retry_download = 1;
    public static int command_cancel = 2;
    public static int command_send = 3;
    public static int command_error = 4;

    public static boolean waitForAsyncTask = false;

    public Conversations(Boolean right) {
        this.right = right;
    }

    public Conversations() {
        this.isFirst = false;
    }

    /**
     * Only constructor that sets a starting stateStatus and clears TryForDownloadingOnScroll;
     * fields it leaves alone keep Java defaults, so messageType is 0, which matches none of the
     * type codes.
     */
    public Conversations(Boolean right, String Conversation) {
        this.right = right;

        this.stateStatus = Conversations.statusSuccess;
        this.Conversation = Conversation;
        this.TryForDownloadingOnScroll = false;
    }

    public void setRight(boolean right) {
        this.right = right;
    }

    public boolean isRight() {
        return right;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public int getMessageType() {
        return messageType;
    }

    public void setSupport_LogId(int Support_LogId) {
        this.Support_LogId = Support_LogId;
    }

    public int getSupport_LogId() {
        return Support_LogId;
    }

    public void setMessageTypeName(String MessageTypeName) {
        this.MessageTypeName = MessageTypeName;
    }

    public String getMessageTypeName() {
        return MessageTypeName;
    }

    public void setUserId(String UserId) {
        this.UserId = UserId;
    }

    public String getUserId() {
        return UserId;
    }

    public void setSendDate(String SendDate) {
        this.SendDate = SendDate;
    }

    public String getSendDate() {
        return SendDate;
    }

    public void setSendTime(String SendTime) {
        this.SendTime = SendTime;
    }

    public String getSendTime() {
        return SendTime;
    }

    public void setConversation(String Conversation) {
        this.Conversation = Conversation;
    }

    public String getConversation() {
        return Conversation;
    }

    public void setSenderType(int SenderType) {
        this.SenderType = SenderType;
    }

    public int getSenderType() {
        return SenderType;
    }

    public void setReffrenced(int reffrenced) {
        this.reffrenced = reffrenced;
    }

    public int getReffrenced() {
        return reffrenced;
    }

    public void setMessageId(int MessageId) {
        this.MessageId = MessageId;
    }

    public int getMessageId() {
        return MessageId;
    }

    public void setReadFlag(boolean ReadFlag) {
        this.ReadFlag = ReadFlag;
    }

    public boolean isReadFlag() {
        return ReadFlag;
    }

    public void setDeliveryFlag(boolean DeliveryFlag) {
        this.DeliveryFlag = DeliveryFlag;
    }

    public boolean isDeliveryFlag() {
        return DeliveryFlag;
    }

    public void setItemsMedia(MediaInfo ItemsMedia) {
        this.ItemsMedia = ItemsMedia;

    }

    public MediaInfo getItemsMedia() {
        return ItemsMedia;
    }


    public void setIsFirst(Boolean isFirst) {
        this.isFirst = isFirst;
    }

    public Boolean getIsFirst() {
        return isFirst;
    }

    public void setStatus(int Status) {
        this.Status = Status;
    }

    public int getStatus() {
        return Status;
    }

    public void setNameSupport(String NameSupport) {
        this.NameSupport = NameSupport;
    }

    public String getNameSupport() {
        return NameSupport;
    }

    public void setPathAvatar(String PathAvatar) {
        this.PathAvatar = PathAvatar;
    }

    public String getPathAvatar() {
        return PathAvatar;
    }

    public void setStateStatus(int stateStatus) {
        this.stateStatus = stateStatus;
    }

    public int getStateStatus() {
        return stateStatus;
    }

    public void setProgress(int Progress) {
        this.Progress = Progress;
    }

    public int getProgress() {
        return Progress;
    }

    /**
     * A null argument is ignored and the current path stays in place.
     */
    public void setLocalPath(String LocalPath) {
        if (LocalPath != null) {
            this.LocalPath = LocalPath;
        }
    }

    public String getLocalPath() {
        return LocalPath;
    }

    public void setAsynClient(AsyncHttpClient asynClient) {
        this.asynClient = asynClient;
    }

    public AsyncHttpClient getAsynClient() {
        return asynClient;
    }

    /**
     * Takes a boxed Long and unboxes it into the primitive field, so passing null throws
     * NullPointerException.
     */
    public void setMiladySendDate(Long miladySendDate) {
        this.MiladySendDate = miladySendDate;
    }

    public long getMiladySendDate() {
        return MiladySendDate;
    }

    public void setTryForDownloadingOnScroll(boolean tryForDownloadingOnScroll) {
        TryForDownloadingOnScroll = tryForDownloadingOnScroll;
    }

    public boolean isTryForDownloadingOnScroll() {
        return TryForDownloadingOnScroll;
    }

    public void setLstSurveyInfo(List<SurveyInfo> lstSurveyInfo) {
        this.lstSurveyInfo = lstSurveyInfo;
    }

    public List<SurveyInfo> getLstSurveyInfo() {
        return lstSurveyInfo;
    }
}
