/*
 * Draws a frosted copy of whatever the registered bottom views render behind this view's bounds.
 * onDraw renders each bottom view into a small bitmap, offset by the gap between the two views'
 * window positions. It then runs boxBlur and stretches the result back to full size under a
 * translucent white layer. The mDrawing flag stops re-entry when a bottom view's own draw reaches
 * this view again. This view only refreshes when something invalidates it.
 */
package com.ixvitra.library.blurview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a blurred copy of what the views given to addBottomView draw under it, with a light veil
 * over it. The copy is drawn at 1/8 size, box-blurred, then scaled up.
 */
public class BlurringView extends View {

    /**
     * With SCALE 8, a 1080 x 240 view blurs a 135 x 30 bitmap. RADIUS counts small pixels, so the
     * 5-pixel window covers about 5 x 8 = 40 screen pixels.
     */
    private static final int SCALE = 8;
    private static final int RADIUS = 2;

    private final List<View> mBottomViews = new ArrayList<>();
    private final int[] mLocation = new int[2];
    private final int[] mBottomLocation = new int[2];
    private Bitmap mBitmap;
    /**
     * True while bottom views draw into the bitmap; a nested onDraw of this same view reads it and
     * returns.
     */
    private boolean mDrawing;

    public BlurringView(Context context) {
        super(context);
    }

    public BlurringView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BlurringView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void addBottomView(View view) {
        mBottomViews.add(view);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Integer division means a view under 8 px wide or high gives 0 here and draws nothing.
        int w = getWidth() / SCALE;
        int h = getHeight() / SCALE;
        // A bottom view that holds this view draws it again; that nested pass draws nothing.
        if (mDrawing || w == 0 || h == 0 || mBottomViews.isEmpty()) {
            return;
        }
        // The bitmap is reused and only reallocated when the scaled size changes.
        if (mBitmap == null || mBitmap.getWidth() != w || mBitmap.getHeight() != h) {
            mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        }
        // White fills any area that no bottom view covers and clears the previous frame.
        mBitmap.eraseColor(Color.WHITE);
        Canvas small = new Canvas(mBitmap);
        getLocationInWindow(mLocation);
        mDrawing = true;
        try {
            for (View bottom : mBottomViews) {
                bottom.getLocationInWindow(mBottomLocation);
                int save = small.save();
                small.scale(1f / SCALE, 1f / SCALE);
                // The scale was set first, so the translate is in full-size pixels: a bottom view
                // starting 100 px above this view is moved by -100, which lands 12.5 small pixels
                // up, so only its part behind this view falls in the bitmap.
                small.translate(mBottomLocation[0] - mLocation[0], mBottomLocation[1] - mLocation[1]);
                bottom.draw(small);
                // Undoing the scale and translate lets each bottom view start from the bitmap's
                // origin again.
                small.restoreToCount(save);
            }
        } finally {
            // Clearing the flag in finally stops a throwing bottom view from making every later
            // frame skip drawing.
            mDrawing = false;
        }
        boxBlur(mBitmap);
        canvas.drawBitmap(mBitmap, null, new Rect(0, 0, getWidth(), getHeight()), null);
        // An alpha of 0x66 is 102/255, about 40% white over the blur.
        canvas.drawColor(Color.argb(0x66, 0xFF, 0xFF, 0xFF));
    }

    /** Averages each pixel with its neighbours within RADIUS, rows then columns. */
    private static void boxBlur(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // Pixels come out row-major, so pixel (x, y) sits at y * w + x.
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] out = new int[pixels.length];
        // Horizontal pass from pixels into out: h rows of w pixels, neighbours 1 apart, rows w
        // apart.
        blurPass(pixels, out, w, h, 1, w);
        // Vertical pass from out back into pixels: w columns of h pixels, neighbours w apart,
        // columns 1 apart, so the result ends up where setPixels reads it.
        blurPass(out, pixels, h, w, w, 1);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
    }

    /** One direction: count lines of length len, neighbours step apart, lines lineStep apart. */
    private static void blurPass(int[] in, int[] out, int len, int count, int step, int lineStep) {
        for (int line = 0; line < count; line++) {
            int base = line * lineStep;
            for (int i = 0; i < len; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                // Near the ends the window is clipped and n shrinks, so edge pixels average fewer
                // neighbours instead of reading outside the line: at i = 0 with RADIUS 2 it covers
                // k = 0 to 2 and n = 3.
                for (int k = Math.max(0, i - RADIUS); k <= Math.min(len - 1, i + RADIUS); k++) {
                    int c = in[base + k * step];
                    // Unsigned shift keeps alpha in 0 to 255; the other channels are masked with
                    // 0xFF instead.
                    a += c >>> 24;
                    r += (c >> 16) & 0xFF;
                    g += (c >> 8) & 0xFF;
                    b += c & 0xFF;
                    n++;
                }
                // Each average stays within 0 to 255, so the shifts rebuild a valid ARGB colour;
                // integer division rounds down.
                out[base + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
    }
}
