/*
 * Plain holder of three int values, id, iconId and nameId, each 0 until its setter is called; no
 * validation is done.
 */
package com.priratix.zhclient.adapter.item;

/**
 * 弹出菜单项
 */
public class Menu {
    private int id;
    private int iconId;
    private int nameId;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getIconId() {
        return iconId;
    }

    public void setIconId(int iconId) {
        this.iconId = iconId;
    }

    public int getNameId() {
        return nameId;
    }

    public void setNameId(int nameId) {
        this.nameId = nameId;
    }
}
