/*
 * Parcelable value object for a subcategory, holding an id, a parent id, a name, a color, a check
 * flag and an archive flag. The Parcel constructor reads the fields in the same order that
 * writeToParcel writes them, and CREATOR lets Android rebuild instances, and arrays of them, from
 * a Parcel.
 */
package com.galrebex.accounting.common;

import android.os.Parcel;
import android.os.Parcelable;

public class SubCategory implements Parcelable
{

	public static final Creator<SubCategory>	CREATOR	= new Creator<SubCategory>()
													{
														@Override
														public SubCategory createFromParcel(Parcel in)
														{
															return new SubCategory(in);
														}
														
														@Override
														public SubCategory[] newArray(int size)
														{
															return new SubCategory[size];
														}
													};
	/**
	 * Both ids stay -1 until they are set.
	 */
	private long							Id		= -1;
	private long							Parent_Id= -1;
	private String							Name;

	private String							Color;
	private int								check;
	private int								IsArchive;
	
	public SubCategory()
	{
	}
	
	/**
	 * check and IsArchive keep their default of 0.
	 */
	public SubCategory(long id, String name, String color, long parentid)
	{
		Id = id;
		Name = name;
		Color = color;
		Parent_Id = parentid;
	}
	
	/**
	 * The read order Id, Name, Color, Parent_Id, check, IsArchive must match writeToParcel; a
	 * change on one side alone assigns values to the wrong fields.
	 */
	protected SubCategory(Parcel in)
	{
		Id = in.readLong();
		Name = in.readString();
		Color = in.readString();
		Parent_Id = in.readLong();
		check = in.readInt();
		IsArchive = in.readInt();
	}
	
	@Override
	public int describeContents()
	{
		// 0 means the object holds no file descriptors.
		return 0;
	}
	
	public void setId(long id)
	{
		Id = id;
	}
	
	public long getId()
	{
		return Id;
	}
	
	public void setName(String name)
	{
		Name = name;
	}
	
	public String getName()
	{
		return Name;
	}
	
	public void setColor(String color)
	{
		Color = color;
	}
	
	public String getColor()
	{
		return Color;
	}
	
	public void setParent_Id(long parent_Id)
	{
		Parent_Id = parent_Id;
	}
	
	public long getParent_Id()
	{
		return Parent_Id;
	}
	
	@Override
	public String toString()
	{
		// check and IsArchive are left out, and the parent id follows its label without "=", as in
		// "{ID=3 Name=Food Color=#f00 Parent_Id1}".
		String tsCategory = "{ID=" + Id + " Name=" + Name + " Color=" + Color + " Parent_Id" + Parent_Id + "}";
		return tsCategory;
	}
	
	public int getCheck()
	{
		return check;
	}
	
	public void setCheck(int check)
	{
		this.check = check;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeLong(Id);
		dest.writeString(Name);
		dest.writeString(Color);
		dest.writeLong(Parent_Id);
		dest.writeInt(check);
		dest.writeInt(IsArchive);
	}
	
	public int getIsArchive()
	{
		return IsArchive;
	}
	
	public void setIsArchive(int isArchive)
	{
		IsArchive = isArchive;
	}
}
