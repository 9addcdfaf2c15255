/*
 * Plain holder for one budget row: ids, start time, type, flags, an amount and the computed
 * overuse, remain, saving, percent and spend values, plus UI state. It has no logic beyond
 * accessors. The constructor sets the two boxed Boolean fields to false so their getters do not
 * return null on a new object. The Long ids and the strings stay null until set.
 */
package com.galrebex.accounting.common;

public class Budget {
	/**
	 * Boxed Long fields start as null, and unboxing a null getId() or getCategoryId() result into
	 * a long throws NullPointerException.
	 */
	private Long Id;
	private Long Starttime;
	private int Type;
	/**
	 * Int flags: this class gives their values no meaning beyond storing them.
	 */
	private int AlarmEnable;
	private int Active;
	private int NextGenerted;
	/**
	 * Money values are kept as strings and are neither parsed nor checked here.
	 */
	private String Amount;
	private Long SubCategoryId;
	private Long CategoryId;
	private String Name;
	private String Color;
	private String Overuse;
	private String Remain;
	private String Saving;
	/**
	 * Stored as given; no range is enforced.
	 */
	private int Percent;
	private String Spend;
	/**
	 * Boxed so they can be null, but the constructor sets both to false.
	 */
	private Boolean Animation;
	private Boolean IsOpen;
	/**
	 * The initializers already match the constructor's assignments, so both paths give unfAllow
	 * true and folAllow false.
	 */
	private boolean unfAllow=true;
	private boolean folAllow=false;
	
	/**
	 * The only constructor; it fixes the defaults of the flag fields and leaves all other fields
	 * unset.
	 */
	public Budget() {
		
		Animation=false;
		IsOpen=false;
		unfAllow=true;
		folAllow=false;
	}
	
	public void setId(Long id) {
		Id = id;
	}

	public Long getId() {
		return Id;
	}
	public void setStarttime(Long starttime) {
		Starttime = starttime;
	}

	public Long getStarttime() {
		return Starttime;
	}
	public void setCategoryId(Long categoryId) {
		CategoryId = categoryId;
	}
	public Long getCategoryId() {
		return CategoryId;
	}
	public void setType(int type) {
		Type = type;
	}

	public int getType() {
		return Type;
	}
	public void setAlarmEnable(int alarmEnable) {
		AlarmEnable = alarmEnable;
	}

	public int getAlarmEnable() {
		return AlarmEnable;
	}
	public void setActive(int active) {
		Active = active;
	}

	public int getActive() {
		return Active;
	}
	public void setNextGenerted(int nextGenerted) {
		NextGenerted = nextGenerted;
	}

	public int getNextGenerted() {
		return NextGenerted;
	}
	public void setAmount(String amount) {
		Amount = amount;
	}

	public String getAmount() {
		return Amount;
	}
	public void setSubCategoryId(Long subCategoryId) {
		SubCategoryId = subCategoryId;
	}

	public Long getSubCategoryId() {
		return SubCategoryId;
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
	
	public void setOveruse(String overuse) {
	    Overuse = overuse;
	}
	
	public String getOveruse() {
	    return Overuse;
	}
	
	public void setRemain(String remain) {
	    Remain = remain;
	}
	
	public String getRemain() {
	    return Remain;
	}
	
	public void setSaving(String saving) {
	    Saving = saving;
	}
	
	public String getSaving() {
	    return Saving;
	}
	
	public void setPercent(int percent) {
	    Percent = percent;
	}
	
	public int getPercent() {
	    return Percent;
	}
	
	public void setSpend(String spend) {
	    Spend = spend;
	}
	
	public String getSpend() {
	    return Spend;
	}
	
	public void setAnimation(Boolean animation) {
	    Animation = animation;
	}
	
	public Boolean getAnimation() {
	    return Animation;
	}
	
	public void setIsOpen(Boolean isOpen) {
	    IsOpen = isOpen;
	}
	
	public Boolean getIsOpen() {
	    return IsOpen;
	}

	public void setFolAllow(boolean folAllow) {
		this.folAllow = folAllow;
	}

	public boolean getFolAllow() {
		return folAllow;
	}

	public void setUnfAllow(boolean unfAllow) {
		this.unfAllow = unfAllow;
	}

	public boolean getUnfAllow() {
    return unfAllow;
}
}
