/*
 * A complaint line's text plus a checked flag; toggle flips the flag, and ComplainAdapter renders
 * it as the row's checkmark. A new item starts unchecked with null text.
 */
package com.priratix.zhclient.adapter.item;

/**
 * 投诉内容项
 */
public class Content {
    private String content;
    private boolean checked;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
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
