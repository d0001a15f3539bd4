/*
 * Orders City items by sort letter: @ comes before everything, # comes after everything, and other
 * letters compare as strings.
 */
package com.priratix.zhclient.adapter.item;

import java.util.Comparator;

/**
 * city实体类comparator
 */

public class CityPinyinComparator implements Comparator<City> {

    @Override
    public int compare(City o1, City o2) {
        // For example, # against A passes neither of the first two tests, then o1 is #, so the
        // result is 1 and # goes after A. With @ as o1, the result is -1 before any # test.
        if (o1.getSortLetter().equals(o2.getSortLetter())) {
            return 0;
        } else if (o1.getSortLetter().equals("@") || o2.getSortLetter().equals("#")) {
            return -1;
        } else if (o1.getSortLetter().equals("#") || o2.getSortLetter().equals("@")) {
            return 1;
        } else {
            return o1.getSortLetter().compareTo(o2.getSortLetter());
        }
    }

}
