/*
 * Looks up a playback item by media id with a linear scan and returns the first match, or null for
 * a null list or when nothing matches.
 */
package com.bravano.vvportal.multimedia;

import com.bravano.vvportal.multimedia.model.PlaybackItem;

import java.util.List;

public class PlaybackManager {
    public static PlaybackItem findItem(List<PlaybackItem> list, int mediaId) {
        if (list == null) return null;
        for (PlaybackItem item : list) {
            if (item.mediaId == mediaId) return item;
        }
        return null;
    }
}
