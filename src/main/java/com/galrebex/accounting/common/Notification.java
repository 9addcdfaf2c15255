/*
 * Mutable record for one notification, including the id and type of a related transaction.
 */
package com.galrebex.accounting.common;

public class Notification {
    /**
     * Id, Date and idTransaction are 0 until set.
     */
    private long Id, Date, idTransaction;
    /**
     * Text fields start as empty strings, so an unset field reads as empty rather than null.
     */
    private String Title = "", Message = "", FullMessage = "", Type = "", Data = "";
    /**
     * IsRead starts at 0; NotificationService sets it to BaseActivity.IsRead when it marks a
     * notification as read.
     */
    private int typeTransaction, IsRead = 0;

    public void setId(long Id) {
        this.Id = Id;
    }

    public long getId() {
        return Id;
    }

    public void setTitle(String Title) {
        this.Title = Title;
    }

    public String getTitle() {
        return Title;
    }

    public void setMessage(String Message) {
        this.Message = Message;
    }

    public String getMessage() {
        return Message;
    }

    public void setFullMessage(String FullMessage) {
        this.FullMessage = FullMessage;
    }

    public String getFullMessage() {
        return FullMessage;
    }

    public void setType(String Type) {
        this.Type = Type;
    }

    public String getType() {
        return Type;
    }

    public void setData(String Data) {
        this.Data = Data;
    }

    public String getData() {
        return Data;
    }

    public void setIsRead(int IsRead) {
        this.IsRead = IsRead;
    }

    public int getIsRead() {
        return IsRead;
    }

    public void setDate(long date) {
        Date = date;
    }

    public long getDate() {
        return Date;
    }


    public void setIdTransaction(long idTransaction) {
        this.idTransaction = idTransaction;
    }

    public long getIdTransaction() {
        return idTransaction;
    }

    public void setTypeTransaction(int typeTransaction) {
        this.typeTransaction = typeTransaction;
    }

    public int getTypeTransaction() {
        return typeTransaction;
    }
}
