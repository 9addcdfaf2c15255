package com.galrebex.accounting.reports;

/**
 * One row of the by-category report: a category or subcategory with its sum and share, plus the
 * label positions the list adapter computes once the row is laid out.
 */
public class CategorySubjectInfo {

    public long price;
    public float percent;
    public String name;
    /**
     * A color int written as a decimal string, as stored for categories.
     */
    public String color;
    /**
     * The category id, or the parent category of a subcategory row.
     */
    public long categoryId;
    /**
     * -1 on a category row.
     */
    public long subCategoryId;
    /**
     * x of the end of the filled part of the progress bar.
     */
    public float positionText;

    private int countInit = 0;
    private float namePosition = 0;
    private float pricePosition = 0;

    /**
     * isSubCategory marks a subcategory row; such a row is also told apart by its subCategoryId.
     */
    public CategorySubjectInfo(long price, float percent, String name, String color,
                               boolean isSubCategory, long categoryId, long subCategoryId) {
        this.price = price;
        this.percent = percent;
        this.name = name;
        this.color = color;
        this.categoryId = categoryId;
        this.subCategoryId = subCategoryId;
    }

    public long getCategoryId() {
        return categoryId;
    }

    public long getSubCategoryId() {
        return subCategoryId;
    }

    /**
     * How many times the label positions have been computed.
     */
    public int getCountInit() {
        return countInit;
    }

    public void setCountInit(int countInit) {
        this.countInit = countInit;
    }

    /**
     * x of the percent label.
     */
    public float getNamePosition() {
        return namePosition;
    }

    public void setNamePosition(float namePosition) {
        this.namePosition = namePosition;
    }

    /**
     * x of the price label.
     */
    public float getPricePosition() {
        return pricePosition;
    }

    public void setPricePosition(float pricePosition) {
        this.pricePosition = pricePosition;
    }
}
