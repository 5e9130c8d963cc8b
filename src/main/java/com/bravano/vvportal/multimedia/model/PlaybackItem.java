/*
 * Serializable playback entry that ties a media id to its book and its stream address, together
 * with a play state flag.
 */
package com.bravano.vvportal.multimedia.model;

import java.io.Serializable;

public class PlaybackItem implements Serializable {
    public int mediaId;
    public int bookId;
    // 1: 正在播放
    public int playState;
    public String url;
}
