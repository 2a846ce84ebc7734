/*
 * Stand-in for LiteAV's TXVodPlayer (Tencent VOD player SDK), written for this project's runs and
 * tests. It decodes nothing: once the media answers, the player view shows a panel naming it.
 * startPlay checks on a worker thread that the URL answers a HEAD
 * request or that the local file is there, and takes the media's length from its size
 * (BYTES_PER_SECOND). Then it moves its position on a main-looper timer by the time passed
 * (SystemClock.uptimeMillis, which Robolectric's idleFor moves on) times the rate it was given, and
 * reports begin, progress every 500 ms, and end. Call it on the main thread.
 */
package com.tencent.rtmp;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.tencent.rtmp.ui.TXCloudVideoView;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class TXVodPlayer {
    /** Bytes of media that count as one second of it. */
    public static final long BYTES_PER_SECOND = 16 * 1024;
    private static final long TICK_MS = 500;
    private static final long MISSING = -1, UNREACHABLE = -2;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mTick = this::tick;
    private ITXVodPlayListener mListener;
    private TXCloudVideoView mView;
    private int mGeneration;
    private long mDurationMs;
    private double mPositionMs;
    private long mLastTick;
    private float mRate = 1f;
    private boolean mPrepared, mPlaying, mPaused, mEnded;

    public TXVodPlayer(Context context) {
    }

    public void setVodListener(ITXVodPlayListener listener) {
        mListener = listener;
    }

    /** The view that shows what plays. */
    public void setPlayerView(TXCloudVideoView view) {
        show(null);
        mView = view;
    }

    /** Plays a http(s) URL or a local path from the start. 0, or -1 for an empty URL. */
    public int startPlay(final String url) {
        stopPlay(true);
        if (url == null || url.isEmpty()) {
            return -1;
        }
        final int generation = mGeneration;
        Thread probe = new Thread(() -> {
            final long bytes = probe(url);
            mHandler.post(() -> {
                if (generation == mGeneration) {
                    onProbed(url, bytes);
                }
            });
        }, "TXVodPlayer");
        probe.setDaemon(true);
        probe.start();
        return 0;
    }

    public int stopPlay(boolean clearLastFrame) {
        mGeneration++;
        mHandler.removeCallbacks(mTick);
        mPrepared = mPlaying = mPaused = mEnded = false;
        mPositionMs = 0;
        mDurationMs = 0;
        show(null);
        return 0;
    }

    public void pause() {
        advance();
        mHandler.removeCallbacks(mTick);
        mPlaying = false;
        mPaused = true;
    }

    public void resume() {
        mPaused = false;
        if (mPrepared && !mEnded && !mPlaying) {
            mPlaying = true;
            mLastTick = SystemClock.uptimeMillis();
            mHandler.postDelayed(mTick, TICK_MS);
        }
    }

    /** From now on the position moves rate seconds a second. */
    public void setRate(float rate) {
        advance();
        mRate = rate;
    }

    public boolean isPlaying() {
        return mPlaying;
    }

    /** Seconds played into the media. */
    public float getCurrentPlaybackTime() {
        advance();
        return (float) (mPositionMs / 1000);
    }

    /** Seconds of media, 0 until it began. */
    public float getDuration() {
        return mDurationMs / 1000f;
    }

    private void onProbed(String url, long bytes) {
        if (bytes < 0) {
            Bundle param = new Bundle();
            param.putString(TXVodConstants.EVT_DESCRIPTION, (bytes == MISSING ? "file not found: " : "can't load: ") + url);
            event(bytes == MISSING ? TXVodConstants.VOD_PLAY_ERR_FILE_NOT_FOUND : TXVodConstants.VOD_PLAY_ERR_NET_DISCONNECT, param);
            return;
        }
        mDurationMs = Math.max(1000, bytes * 1000 / BYTES_PER_SECOND);
        mPrepared = true;
        show(url);
        event(TXVodConstants.VOD_PLAY_EVT_PLAY_BEGIN, new Bundle());
        if (!mPaused) {
            resume();
        }
    }

    private void advance() {
        if (mPlaying) {
            long now = SystemClock.uptimeMillis();
            mPositionMs = Math.min(mDurationMs, mPositionMs + (now - mLastTick) * (double) mRate);
            mLastTick = now;
        }
    }

    private void tick() {
        advance();
        Bundle param = new Bundle();
        param.putInt(TXVodConstants.EVT_PLAY_PROGRESS_MS, (int) mPositionMs);
        param.putInt(TXVodConstants.EVT_PLAY_DURATION_MS, (int) mDurationMs);
        int generation = mGeneration;
        event(TXVodConstants.VOD_PLAY_EVT_PLAY_PROGRESS, param);
        if (generation != mGeneration || !mPlaying) {
            return; // the listener stopped, paused or restarted the player
        }
        if (mPositionMs >= mDurationMs) {
            mPlaying = false;
            mEnded = true;
            event(TXVodConstants.VOD_PLAY_EVT_PLAY_END, new Bundle());
        } else {
            mHandler.postDelayed(mTick, TICK_MS);
        }
    }

    private void show(String label) {
        if (mView != null) {
            mView.showPanel(label);
        }
    }

    private void event(int event, Bundle param) {
        if (mListener != null) {
            mListener.onPlayEvent(this, event, param);
        }
    }

    /** The media's size in bytes, MISSING for an absent file, UNREACHABLE for a URL that fails. */
    private static long probe(String url) {
        if (url.startsWith("/") || url.startsWith("file://")) {
            File file = new File(url.startsWith("file://") ? url.substring(7) : url);
            return file.isFile() ? file.length() : MISSING;
        }
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("HEAD");
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            int code = conn.getResponseCode();
            long length = conn.getContentLengthLong();
            conn.disconnect();
            return code / 100 != 2 ? UNREACHABLE : length >= 0 ? length : 60 * BYTES_PER_SECOND;
        } catch (IOException e) {
            return UNREACHABLE;
        }
    }
}
