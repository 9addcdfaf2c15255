/*
 * Holds an attachment's file name, size, type, caption, link and a Private flag, attached to a
 * message through Conversations.setItemsMedia; the picture viewer shows its Description under each
 * page.
 */
package com.galrebex.accounting.conversation;

public class MediaInfo {
    private String FileName;
    /**
     * A primitive long, so an unset size reads as 0.
     */
    private long FileSize;
    private String FileType;
    private String Description;
    private int Private;
    private String Link;

    public void setFileName(String FileName){
        this.FileName = FileName;
    }
    public String getFileName(){
        return FileName;
    }

    public void setFileSize(long FileSize){
        this.FileSize = FileSize;
    }
    public long getFileSize(){
        return FileSize;
    }

    public void setFileType(String FileType){
        this.FileType = FileType;
    }
    public String getFileType(){
        return FileType;
    }

    public void setDescription(String Description){
        this.Description = Description;
    }
    public String getDescription(){
        return Description;
    }

    public void setPrivate(int Private){
        this.Private = Private;
    }
    public int getPrivate(){
        return Private;
    }

    public void setLink(String Link){
        this.Link = Link;
    }
    public String getLink(){
        return Link;
    }
}
