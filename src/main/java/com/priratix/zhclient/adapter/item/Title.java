/*
 * A group heading plus its list of Content entries; the list is stored and returned as the same
 * reference, so edits made through either side show up in ComplainAdapter.
 */
package com.priratix.zhclient.adapter.item;

/**
 * 投诉分组
 */
public class Title {
    private String title;
    private java.util.List<Content> contentList;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public java.util.List<Content> getContentList() {
        return contentList;
    }

    public void setContentList(java.util.List<Content> contentList) {
        this.contentList = contentList;
    }
}
