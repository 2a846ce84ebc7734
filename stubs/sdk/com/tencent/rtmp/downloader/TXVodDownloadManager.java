/*
 * Stand-in for LiteAV's TXVodDownloadManager (Tencent VOD download SDK), written for this project's
 * runs and tests. It downloads a URL over HTTP into one file per URL in the download folder, goes
 * on from the file's end with a Range request when started again, stops on request, and calls its
 * one listener on the main thread: start, progress steps (about twenty a file), then finish, stop
 * or error. The worker reads on only after each start or progress call has been made and STEP_MS
 * have passed, so a download takes two seconds or more and can be stopped midway. A folder under
 * /sdcard is taken under Environment.getExternalStorageDirectory(), which /sdcard links to on a
 * phone and which is a temporary folder under Robolectric. HLS is not parsed: a playlist URL is
 * stored as a file.
 */
package com.tencent.rtmp.downloader;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class TXVodDownloadManager {
    /** Error codes given to onDownloadError: the folder can't be written; the transfer failed. */
    public static final int ERR_PATH = -1, ERR_NETWORK = -2;

    /** Least time between two start or progress calls of one download. */
    public static final long STEP_MS = 100;

    private static final int START = 0, PROGRESS = 1, STOP = 2, FINISH = 3, ERROR = 4;
    private static TXVodDownloadManager instance;

    private final Map<String, Task> mTasks = new HashMap<>();
    private volatile ITXVodDownloadListener mListener;
    private volatile String mDownloadPath;

    public static synchronized TXVodDownloadManager getInstance() {
        if (instance == null) {
            instance = new TXVodDownloadManager();
        }
        return instance;
    }

    public void setDownloadPath(String path) {
        mDownloadPath = path;
    }

    /** Replaces the listener: there is only one. */
    public void setListener(ITXVodDownloadListener listener) {
        mListener = listener;
    }

    /** Starts or continues the download of url; while it runs, returns the running one's info. */
    public synchronized TXVodDownloadMediaInfo startDownloadUrl(String url) {
        Task last = mTasks.get(url);
        if (last != null && last.active && !last.stopped) {
            return last.info;
        }
        TXVodDownloadMediaInfo info = new TXVodDownloadMediaInfo(url, new File(folder(), fileName(url)).getAbsolutePath());
        Task task = new Task(info, last);
        mTasks.put(url, task);
        task.start();
        return info;
    }

    /** Asks a running download to stop; it then calls onDownloadStop. False if none runs. */
    public synchronized boolean stopDownload(TXVodDownloadMediaInfo info) {
        Task task = info == null ? null : mTasks.get(info.getUrl());
        if (task == null || !task.active || task.stopped) {
            return false;
        }
        task.stopped = true;
        return true;
    }

    private File folder() {
        String path = mDownloadPath == null ? "" : mDownloadPath;
        if (path.equals("/sdcard") || path.startsWith("/sdcard/")) {
            return new File(Environment.getExternalStorageDirectory(), path.substring("/sdcard".length()));
        }
        return new File(path);
    }

    private static String fileName(String url) {
        String path = url.split("[?#]")[0];
        int slash = path.lastIndexOf('/');
        int dot = path.lastIndexOf('.');
        String ext = dot > slash && path.length() - dot <= 6 ? path.substring(dot + 1) : "mp4";
        return UUID.nameUUIDFromBytes(url.getBytes(StandardCharsets.UTF_8)) + "." + ext;
    }

    /** Sets the info's values and calls the listener on the main thread, then counts done down. */
    private void post(final TXVodDownloadMediaInfo info, final int event, final long have, final long total,
                      final int code, final String msg, final CountDownLatch done) {
        new Handler(Looper.getMainLooper()).post(() -> {
            info.downloadSize = (int) have;
            info.size = (int) Math.max(total, 0);
            info.progress = total > 0 ? Math.min(1f, (float) have / total) : 0f;
            ITXVodDownloadListener l = mListener;
            if (l != null) {
                switch (event) {
                    case START:
                        l.onDownloadStart(info);
                        break;
                    case PROGRESS:
                        l.onDownloadProgress(info);
                        break;
                    case STOP:
                        l.onDownloadStop(info);
                        break;
                    case FINISH:
                        l.onDownloadFinish(info);
                        break;
                    default:
                        l.onDownloadError(info, code, msg);
                }
            }
            if (done != null) {
                done.countDown();
            }
        });
    }

    private final class Task extends Thread {
        final TXVodDownloadMediaInfo info;
        Task previous;
        volatile boolean stopped;
        volatile boolean active = true;

        Task(TXVodDownloadMediaInfo info, Task previous) {
            super("TXVodDownload");
            setDaemon(true);
            this.info = info;
            this.previous = previous;
        }

        @Override
        public void run() {
            long have = 0;
            long total = -1;
            HttpURLConnection conn = null;
            try {
                if (previous != null) {
                    previous.join(); // a stopped download of the same file ends first
                    previous = null;
                }
                File file = new File(info.playPath);
                File dir = file.getParentFile();
                if (dir == null || !(dir.isDirectory() || dir.mkdirs()) || !dir.canWrite()) {
                    end(ERROR, 0, -1, ERR_PATH, "download path not writable: " + dir);
                    return;
                }
                have = file.length();
                conn = (HttpURLConnection) new URL(info.url).openConnection();
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(15000);
                if (have > 0) {
                    conn.setRequestProperty("Range", "bytes=" + have + "-");
                }
                int code = conn.getResponseCode();
                if (code == 416 && have > 0) { // the file is whole already
                    total = have;
                } else if (code == 206) {
                    total = totalOf(conn.getHeaderField("Content-Range"), have + conn.getContentLengthLong());
                } else if (code == 200) {
                    have = 0;
                    total = conn.getContentLengthLong();
                } else {
                    end(ERROR, have, -1, code, "HTTP " + code);
                    return;
                }
                step(START, have, total);
                if (code != 416) {
                    long step = total > 0 ? Math.max(64 * 1024, total / 20) : 256 * 1024;
                    long next = have + step;
                    byte[] buf = new byte[16 * 1024];
                    try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file, have > 0)) {
                        int n;
                        while (!stopped && (n = in.read(buf)) != -1) {
                            out.write(buf, 0, n);
                            have += n;
                            if (have >= next && (total < 0 || have < total)) {
                                out.flush();
                                next = have + step;
                                step(PROGRESS, have, total);
                            }
                        }
                    }
                }
                if (stopped) {
                    end(STOP, have, total, 0, null);
                } else if (total >= 0 && have < total) {
                    end(ERROR, have, total, ERR_NETWORK, "connection closed at " + have + " of " + total);
                } else {
                    end(FINISH, have, have, 0, null);
                }
            } catch (InterruptedException e) {
                end(STOP, have, total, 0, null);
            } catch (IOException e) {
                end(ERROR, have, total, ERR_NETWORK, e.toString());
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }

        /**
         * Makes one listener call and waits until it has been made and STEP_MS have passed, or
         * until a stop is asked.
         */
        private void step(int event, long have, long total) throws InterruptedException {
            long until = System.nanoTime() + STEP_MS * 1_000_000;
            CountDownLatch done = new CountDownLatch(1);
            post(info, event, have, total, 0, null, done);
            while (!stopped && !done.await(10, TimeUnit.MILLISECONDS)) {
                // the main thread hasn't taken the call yet
            }
            while (!stopped && System.nanoTime() < until) {
                Thread.sleep(10);
            }
        }

        private void end(int event, long have, long total, int code, String msg) {
            synchronized (TXVodDownloadManager.this) {
                active = false;
            }
            post(info, event, have, total, code, msg, null);
        }
    }

    /** The total of "bytes a-b/total", else fallback. */
    private static long totalOf(String contentRange, long fallback) {
        int slash = contentRange == null ? -1 : contentRange.lastIndexOf('/');
        try {
            return slash < 0 ? fallback : Long.parseLong(contentRange.substring(slash + 1).trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
