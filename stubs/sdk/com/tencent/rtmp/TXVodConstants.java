/*
 * Stand-in for LiteAV's VOD player constants (Tencent VOD player SDK), written for this project's
 * runs and tests: the events TXVodPlayer reports and the keys of their values.
 */
package com.tencent.rtmp;

public final class TXVodConstants {
    public static final int VOD_PLAY_EVT_PLAY_BEGIN = 2004;
    public static final int VOD_PLAY_EVT_PLAY_PROGRESS = 2005;
    public static final int VOD_PLAY_EVT_PLAY_END = 2006;
    /** The URL did not answer with the media. */
    public static final int VOD_PLAY_ERR_NET_DISCONNECT = -2301;
    /** The local file is not there. */
    public static final int VOD_PLAY_ERR_FILE_NOT_FOUND = -2303;

    /** Position and duration in milliseconds (int). */
    public static final String EVT_PLAY_PROGRESS_MS = "EVT_PLAY_PROGRESS_MS";
    public static final String EVT_PLAY_DURATION_MS = "EVT_PLAY_DURATION_MS";
    /** A description of the event (String). */
    public static final String EVT_DESCRIPTION = "EVT_MSG";

    private TXVodConstants() {
    }
}
