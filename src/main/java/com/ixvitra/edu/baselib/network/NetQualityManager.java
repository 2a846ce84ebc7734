/*
 * Shows a non-cancelable network notice dialog unless NetworkUtil reports state 1 (Wi-Fi), routes
 * the dialog's buttons to a caller-supplied callback, and keeps a static list of network-status
 * listeners. The singleton is the dialog's dismiss listener, so the static reference to the
 * showing dialog is cleared when that dialog closes. Listener registration is static and works
 * without the singleton.
 */
package com.ixvitra.edu.baselib.network;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import java.util.LinkedList;

public class NetQualityManager implements DialogInterface.OnDismissListener {

    /**
     * Volatile so that the double-checked locking in getInstance never hands another thread a
     * partly built instance.
     */
    private static volatile NetQualityManager instance;
    private static volatile Dialog mCurShowingDialog;
    /**
     * Plain LinkedList with no locking; the register method keeps each listener at most once.
     */
    private static LinkedList<NetStatusChangeListener> mNetStatusChangeListeners = new LinkedList<>();

    public static NetQualityManager getInstance() {
        // The first check skips the lock once the instance exists; the second check inside the
        // lock stops two racing threads from each creating one.
        if (instance == null) {
            synchronized (NetQualityManager.class) {
                if (instance == null) {
                    instance = new NetQualityManager();
                }
            }
        }
        return instance;
    }

    /**
     * 弹出网络状况提示对话框，wifi下不弹出并返回false
     */
    public boolean showNetStatusDialogIfNotWifi(Activity context, final NetStatusDialogCallback callback) {
        // -1 gives an unavailable notice with one acknowledge button, and 0 gives a
        // continue-or-exit choice. Any other non-1 value falls to the else branch and shows a
        // dialog with empty title and message and no buttons.
        int netstate = NetworkUtil.getNetWorkState(context);
        if (netstate == 1) {
            return false;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        String title = "网络提醒";
        String msg = "";
        if (netstate == -1) {
            builder.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (callback != null) {
                        callback.onDoNothing();
                    }
                }
            });
            msg = "当前网络不可用，请检查网络链接";
        } else if (netstate == 0) {
            builder.setNegativeButton("继续观看", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (callback != null) {
                        callback.onClickContinue();
                    }
                }
            });
            builder.setPositiveButton("退出观看", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (callback != null) {
                        callback.onClickExit();
                    }
                }
            });
            msg = "非wifi环境下观看直播会耗费很多流量，是否确认观看？";
        } else {
            title = "";
        }
        // With cancel disabled, the back key and outside touches do not close the dialog, so it
        // closes only through a button, which fires the matching callback.
        builder.setCancelable(false);
        builder.setTitle(title);
        builder.setMessage(msg);
        AlertDialog dialog = builder.create();
        // Set before show so that every dismissal of this dialog resets mCurShowingDialog to null.
        dialog.setOnDismissListener(this);
        dialog.show();
        mCurShowingDialog = dialog;
        return true;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        mCurShowingDialog = null;
    }

    public interface NetStatusDialogCallback {
        void onClickContinue();

        void onClickExit();

        void onDoNothing();
    }

    public interface NetStatusChangeListener {
        void onNetStatusChanged(int curNetStatus, int lastNetStatus);
    }

    /**
     * Null is ignored, and the contains check keeps a second registration of the same listener
     * from adding a duplicate.
     */
    public static void registNetStatusChangeListener(NetStatusChangeListener listener) {
        if (listener != null) {
            if (!mNetStatusChangeListeners.contains(listener)) {
                mNetStatusChangeListeners.add(listener);
            }
        }
    }

    /**
     * Removal matches by equals, so an unregistered or null listener leaves the list unchanged.
     */
    public static void unregistNetStatusChangeListener(NetStatusChangeListener listener) {
        if (listener != null) {
            if (mNetStatusChangeListeners.contains(listener)) {
                mNetStatusChangeListeners.remove(listener);
            }
        }
    }

}
