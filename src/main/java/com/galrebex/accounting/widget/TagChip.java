/*
 * Chip model for the material chips library that holds an id and a label. It reports no avatar URI
 * and no info text.
 */
package com.galrebex.accounting.widget;

import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.pchmn.materialchips.model.ChipInterface;

public class TagChip implements ChipInterface {
    String id;
    String lable;
    Drawable drawable;
    public TagChip(String id, String lable) {
        this.id=id;
        this.lable=lable;
        this.drawable=drawable;
    }
    @Override
    public Object getId() {
        return id;
    }

    @Override
    public Uri getAvatarUri() {
        return null;
    }

    @Override
    public Drawable getAvatarDrawable() {
        return drawable;
    }

    @Override
    public String getLabel() {
        return lable;
    }

    @Override
    public String getInfo() {
        return null;
    }
}
