package com.galrebex.accounting.common;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One row of the tags table. _id is the row id; tagId is the text key that the tagTransaction
 * link table stores, so a tag keeps its links by tagId, not by row id.
 */
public class Tag implements Parcelable {
    private int _id = -1;
    private String TagId;
    private String Title;

    public Tag() {
    }

    protected Tag(Parcel in) {
        _id = in.readInt();
        TagId = in.readString();
        Title = in.readString();
    }

    public static final Creator<Tag> CREATOR = new Creator<Tag>() {
        @Override
        public Tag createFromParcel(Parcel in) {
            return new Tag(in);
        }

        @Override
        public Tag[] newArray(int size) {
            return new Tag[size];
        }
    };

    public int get_id() {
        return _id;
    }

    public void set_id(int id) {
        _id = id;
    }

    public String getTagId() {
        return TagId;
    }

    public void setTagId(String tagId) {
        TagId = tagId;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(_id);
        dest.writeString(TagId);
        dest.writeString(Title);
    }
}
