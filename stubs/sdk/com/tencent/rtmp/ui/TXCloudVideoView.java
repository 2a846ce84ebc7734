// Stand-in for Tencent LiteAV SDK (TXCloudVideoView), written for this project's runs and tests.
package com.tencent.rtmp.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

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

    /** The stand-ins' picture: a plain panel naming the stream; null clears it. */
    public void showPanel(String label) {
        removeAllViews();
        if (label == null) {
            setBackgroundColor(Color.TRANSPARENT);
            return;
        }
        setBackgroundColor(Color.rgb(0x2F, 0x4F, 0x6F));
        TextView text = new TextView(getContext());
        text.setText(label);
        text.setTextColor(Color.WHITE);
        text.setGravity(Gravity.CENTER);
        addView(text);
    }
}
