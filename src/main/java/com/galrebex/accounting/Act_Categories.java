package com.galrebex.accounting;

/**
 * The category manager opened from the main menu, search and reports. It is the same screen as
 * Act_Categories_Tablet, which already handles both phones and tablets and the search highlight
 * extras (__Key_CategoryID, __Key_SubCategoryID, __Key_Category_Type).
 */
public class Act_Categories extends Act_Categories_Tablet {
}
