/*
 * Holds three int values named as resource ids, for the icon, the main text and the secondary
 * text, plus a checked flag. toggle inverts the flag, while setChecked sets it directly. Every
 * field starts at 0 or false until it is set, and no check is made that an id is valid.
 */
package com.priratix.zhclient.adapter.item;

/**
 * 支付方式
 */
public class PayMode {
    private int iconResId;
    private int textResId;
    private int subTextResId;
    private boolean checked;

    public int getIconResId() {
        return iconResId;
    }

    public void setIconResId(int iconResId) {
        this.iconResId = iconResId;
    }

    public int getTextResId() {
        return textResId;
    }

    public void setTextResId(int textResId) {
        this.textResId = textResId;
    }

    public int getSubTextResId() {
        return subTextResId;
    }

    public void setSubTextResId(int subTextResId) {
        this.subTextResId = subTextResId;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void toggle() {
        checked = !checked;
    }
}
