/*
 * Stand-in for LiteAV's ITXVodPlayListener (Tencent VOD player SDK), written for this project's
 * runs and tests: the events of TXVodPlayer, on the main thread.
 */
package com.tencent.rtmp;

import android.os.Bundle;

public interface ITXVodPlayListener {

    /** event is one of TXVodConstants' events; param holds its values. */
    void onPlayEvent(TXVodPlayer player, int event, Bundle param);

    void onNetStatus(TXVodPlayer player, Bundle status);
}
