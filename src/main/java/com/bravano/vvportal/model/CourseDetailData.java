/*
 * Top-level shape of a book detail response as Gson parses it in ResponseParser: the book, its
 * series and a set of int flags that the helper methods treat as on only when the value is exactly
 * 1.
 */
package com.bravano.vvportal.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

public class CourseDetailData implements Serializable {
    public int resultCode;
    public BookInfoBase book;
    // The same object as book, set after parsing.
    public BookInfoBase course;
    public BookInfoBase series;
    public int collectState;
    public String extraInfo;
    public int teacherState;
    public String teacherUrl;
    // {title, html}
    public String[] firstTab;
    public String[] secondTab;
    public String[] thirdTab;
    public String[] fourthTab;
    public String detailText;
    public int learnCount;
    public int viewCount;
    public List<CustomField> customFields;
    public ClassroomInfo classroom;
    public int discussSwitch;
    public List<String> discussList;

    /**
     * A tab counts only as a two-element array with a non-empty title and non-empty html; null, a
     * length of 1 or 3, or an empty entry all give false.
     */
    public boolean isTabValid(String[] tab) {
        return tab != null && tab.length == 2 && !TextUtils.isEmpty(tab[0]) && !TextUtils.isEmpty(tab[1]);
    }

    public boolean isDiscussEnabled() {
        return discussSwitch == 1;
    }

    public boolean isJoined() {
        return collectState == 1;
    }
}
