/*
 * Holds one category: id, name, color, type, position, a check value and archive and sub-category
 * flags. It can be passed through a Parcel, and writeToParcel and the Parcel constructor must keep
 * the same field order: Id, Name, Color, Type, Position, check. IsArchive and IsSubCat are not
 * written, so an object read back from a Parcel has both at 0. getMaxPosition reads the highest
 * stored category position through DbAdapter.
 */
package com.galrebex.accounting.common;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.galrebex.accounting.storage.DbAdapter;

/**
 * This class contain Category Info
 *
 */
public class Category implements Parcelable {

    public int getCheck() {
        return check;
    }

    public void setCheck(int check) {
        this.check = check;
    }

    /**
     * Read and written through the Parcel alongside Position.
     */
    private int check;
    /**
     * -1 marks a category not yet given an id.
     */
    private long Id = -1;
    private String Name;
    private String Color;
    private int Type;
    private int Position;

    private int IsArchive;
    private int IsSubCat;


    public Category() {
    }

    /**
     * Position, check and the two flags stay at 0.
     */
    public Category(long id, String name, String color, int type) {
        Id=id;
        Name=name;
        Color=color;
        Type=type;
    }

    /**
     * Reads in the same order writeToParcel writes; a change to one side that is not made to the
     * other mixes up the fields.
     */
    protected Category(Parcel in) {
        Id = in.readLong();
        Name = in.readString();
        Color = in.readString();
        Type = in.readInt();
        Position = in.readInt();
        check = in.readInt();
    }

    public static final Creator<Category> CREATOR = new Creator<Category>() {
        @Override
        public Category createFromParcel(Parcel in) {
            return new Category(in);
        }

        @Override
        public Category[] newArray(int size) {
            return new Category[size];
        }
    };

    public void setId(long id) {
        Id = id;
    }

    public long getId() {
        return Id;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getName() {
        return Name;
    }

    public void setColor(String color) {
        Color = color;
    }

    public String getColor() {
        return Color;
    }

    public void setType(int type) {
        Type = type;
    }

    public int getType() {
        return Type;
    }

    public void setPosition(int position) {
        Position = position;
    }

    public int getPosition() {
        return Position;
    }

    /**
     * Opens a DbAdapter, reads getMaxPositionCategory, then closes the adapter on each call.
     */
    public static int getMaxPosition(Context context) {
        DbAdapter deps=new DbAdapter(context);
        deps.open();
        int max=0;
        max=deps.getMaxPositionCategory();
        deps.close();

        return max;
    }

    @Override
    public String toString() {

        // Shows only Id, Name, Color and Type.
        return "{"+"ID="+this.Id+" Name="+this.Name+" Color="+this.Color+" Type="+this.Type+"}";
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written to the Parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(Id);
        dest.writeString(Name);
        dest.writeString(Color);
        dest.writeInt(Type);
        dest.writeInt(Position);
        dest.writeInt(check);
    }

    public int getIsArchive() {
        return IsArchive;
    }

    public void setIsArchive(int isArchive) {
        IsArchive = isArchive;
    }

    public int getIsSubCat() {
        return IsSubCat;
    }

    public void setIsSubCat(int isSubCat) {
        IsSubCat = isSubCat;
    }
}
