/*
 * Holds a city name fixed at construction plus pinyin and sortLetter set afterwards.
 * ChooseCityAdapter filters on pinyin and groups on the first character of sortLetter, so both
 * must be set before the city is shown.
 */
package com.priratix.zhclient.adapter.item;

/**
 * 城市
 */
public class City {
    private final String name;
    private String pinyin;
    private String sortLetter;

    public City(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public String getSortLetter() {
        return sortLetter;
    }

    public void setSortLetter(String sortLetter) {
        this.sortLetter = sortLetter;
    }
}
