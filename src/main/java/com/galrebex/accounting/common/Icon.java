/*
 * Pairs a name with an int icon value and a checked flag, which starts false.
 */
package com.galrebex.accounting.common;

public class Icon {
    private String NameIcon;
    private int Icon;
    private boolean Checked;

    public void setName(String name) {
        NameIcon = name;
    }

    public String getName() {
        return NameIcon;
    }

    public void setIcon(int Icon) {
        this.Icon = Icon;
    }

    public int getIcon() {
        return Icon;
    }

    public void setChecked(boolean Checked) {
        this.Checked = Checked;
    }

    public boolean isChecked() {
        return Checked;
    }

}
