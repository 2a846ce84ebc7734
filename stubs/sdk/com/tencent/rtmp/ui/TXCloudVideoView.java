// Stand-in for Tencent LiteAV SDK (TXCloudVideoView), written for this project's runs and tests.
package com.tencent.rtmp.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for the video render view of Tencent's LiteAV/TRTC SDK, written for this project's runs
 * and tests. The TRTCCloud and TXVodPlayer stand-ins draw no video into it: each shows a plain panel
 * naming the stream.
 */
public class TXCloudVideoView extends FrameLayout {
    public TXCloudVideoView(Context context) {
        super(context);
    }

    public TXCloudVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
