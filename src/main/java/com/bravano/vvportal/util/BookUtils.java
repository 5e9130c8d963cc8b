/*
 * Numbers the book types and groups them: audio and video count as single media, and the media
 * group adds the course type to them.
 */
package com.bravano.vvportal.util;

public class BookUtils {
    public static final int TYPE_BOOK = 1;
    public static final int TYPE_AUDIO = 2;
    public static final int TYPE_VIDEO = 3;
    public static final int TYPE_COURSE = 4;

    public static boolean isCourseType(int type) {
        return type == TYPE_COURSE;
    }

    public static boolean isSingleMediaType(int type) {
        return type == TYPE_AUDIO || type == TYPE_VIDEO;
    }

    // A course plays its lessons from the series' media list.
    public static boolean isMediaType(int type) {
        // Types 2, 3 and 4 give true; type 1 and any unknown value give false.
        return isSingleMediaType(type) || isCourseType(type);
    }
}
