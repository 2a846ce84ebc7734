// Stand-in for Tencent IM SDK (imsdk V2TIM), written for this project's runs and tests.
package com.tencent.imsdk.v2;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for Tencent's IM SDK (V2TIMManager), written for this project's runs and tests. The IM
 * service lives in memory in this process: profiles, groups (made by the first member who joins)
 * and the clients logged in. getInstance() is the app's client; createClient() makes another one,
 * e.g. a teacher that a run drives:
 * <pre>
 *   V2TIMManager teacher = V2TIMManager.createClient();
 *   teacher.login("t2001", "", cb);
 *   teacher.joinGroup("s1104", "", cb);
 *   teacher.setAdvancedMsgListener(listener);    // the students' text, images and commands
 *   teacher.sendMessage(V2TIMMessage.createTextMessage("上课了"), null, "s1104", cb);
 *   teacher.sendMessage(V2TIMMessage.createCustomMessage("s1104".getBytes(), "DISABLE_VOICE"), null, "s1104", cb);
 *   teacher.dismissGroup("s1104", cb);
 * </pre>
 * A message goes to every other client of the group's members (group) or of the receiver (one to
 * one), never back to the client that sent it. Callbacks arrive on the main thread; null callbacks
 * are allowed.
 */
public class V2TIMManager {
    private static final Map<String, V2TIMUserFullInfo> PROFILES = new HashMap<>();
    private static final Map<String, Set<String>> GROUPS = new HashMap<>();
    private static final List<V2TIMManager> ONLINE = new ArrayList<>();
    private static V2TIMManager sInstance;
    private static int sMsgSeq;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private String mLoginUser;
    private V2TIMAdvancedMsgListener mMsgListener;
    private V2TIMGroupListener mGroupListener;

    public static synchronized V2TIMManager getInstance() {
        if (sInstance == null) {
            sInstance = new V2TIMManager();
        }
        return sInstance;
    }

    /** Another client in this process, with its own login. */
    public static V2TIMManager createClient() {
        return new V2TIMManager();
    }

    /** Any user id is accepted; the signature is not checked. */
    public void login(String userID, String userSig, V2TIMCallback callback) {
        if (TextUtils.isEmpty(userID)) {
            error(callback, 6017, "invalid userID");
            return;
        }
        synchronized (PROFILES) {
            mLoginUser = userID;
            if (!PROFILES.containsKey(userID)) {
                V2TIMUserFullInfo info = new V2TIMUserFullInfo();
                info.setUserID(userID);
                PROFILES.put(userID, info);
            }
            if (!ONLINE.contains(this)) {
                ONLINE.add(this);
            }
        }
        success(callback);
    }

    public void logout(V2TIMCallback callback) {
        synchronized (PROFILES) {
            ONLINE.remove(this);
            mLoginUser = null;
        }
        success(callback);
    }

    public void setSelfInfo(V2TIMUserFullInfo info, V2TIMCallback callback) {
        synchronized (PROFILES) {
            if (mLoginUser == null) {
                error(callback, 6014, "not logged in");
                return;
            }
            V2TIMUserFullInfo mine = PROFILES.get(mLoginUser);
            mine.setNickname(info.getNickName());
            mine.setFaceUrl(info.getFaceUrl());
        }
        success(callback);
    }

    /** The profiles of the users who ever logged in; unknown ids are left out. */
    public void getUsersInfo(List<String> userIDList, final V2TIMValueCallback<List<V2TIMUserFullInfo>> callback) {
        final List<V2TIMUserFullInfo> result = new ArrayList<>();
        synchronized (PROFILES) {
            for (String id : userIDList) {
                V2TIMUserFullInfo info = PROFILES.get(id);
                if (info != null) {
                    V2TIMUserFullInfo copy = new V2TIMUserFullInfo();
                    copy.setUserID(id);
                    copy.setNickname(info.getNickName());
                    copy.setFaceUrl(info.getFaceUrl());
                    result.add(copy);
                }
            }
        }
        if (callback != null) {
            mMainHandler.post(() -> callback.onSuccess(result));
        }
    }

    public void joinGroup(String groupID, String message, V2TIMCallback callback) {
        synchronized (PROFILES) {
            if (mLoginUser == null) {
                error(callback, 6014, "not logged in");
                return;
            }
            Set<String> members = GROUPS.get(groupID);
            if (members == null) {
                members = new HashSet<>();
                GROUPS.put(groupID, members);
            }
            members.add(mLoginUser);
        }
        success(callback);
    }

    public void quitGroup(String groupID, V2TIMCallback callback) {
        synchronized (PROFILES) {
            Set<String> members = GROUPS.get(groupID);
            if (members == null || !members.remove(mLoginUser)) {
                error(callback, 10007, "not a group member");
                return;
            }
        }
        success(callback);
    }

    /** Ends the group; its members' clients hear onGroupDismissed. */
    public void dismissGroup(final String groupID, V2TIMCallback callback) {
        synchronized (PROFILES) {
            Set<String> members = GROUPS.remove(groupID);
            if (members == null) {
                error(callback, 10010, "group not found");
                return;
            }
            final String opUser = mLoginUser;
            for (final V2TIMManager client : ONLINE) {
                if (members.contains(client.mLoginUser)) {
                    client.mMainHandler.post(() -> {
                        if (client.mGroupListener != null) {
                            client.mGroupListener.onGroupDismissed(groupID, opUser);
                        }
                    });
                }
            }
        }
        success(callback);
    }

    /**
     * Sends to a group (groupID set; the sender must be a member) or to one user (receiver set).
     * The callback gets the message as sent.
     */
    public void sendMessage(V2TIMMessage message, String receiver, String groupID, final V2TIMValueCallback<V2TIMMessage> callback) {
        final V2TIMMessage sent = message.copy();
        synchronized (PROFILES) {
            if (mLoginUser == null) {
                errorValue(callback, 6014, "not logged in");
                return;
            }
            Set<String> members = groupID == null ? null : GROUPS.get(groupID);
            if (groupID != null && (members == null || !members.contains(mLoginUser))) {
                errorValue(callback, 10007, "not a group member");
                return;
            }
            V2TIMUserFullInfo me = PROFILES.get(mLoginUser);
            sent.msgID = mLoginUser + "-" + (++sMsgSeq);
            sent.sender = mLoginUser;
            sent.nickName = me.getNickName();
            sent.faceUrl = me.getFaceUrl();
            sent.groupID = groupID;
            for (final V2TIMManager client : ONLINE) {
                boolean to = groupID != null ? members.contains(client.mLoginUser) : client.mLoginUser.equals(receiver);
                if (client != this && to) {
                    final V2TIMMessage copy = sent.copy();
                    client.mMainHandler.post(() -> {
                        if (client.mMsgListener != null) {
                            client.mMsgListener.onRecvNewMessage(copy);
                        }
                    });
                }
            }
        }
        if (callback != null) {
            mMainHandler.post(() -> callback.onSuccess(sent));
        }
    }

    public void setAdvancedMsgListener(V2TIMAdvancedMsgListener listener) {
        mMsgListener = listener;
    }

    public void setGroupListener(V2TIMGroupListener listener) {
        mGroupListener = listener;
    }

    private void success(final V2TIMCallback callback) {
        if (callback != null) {
            mMainHandler.post(callback::onSuccess);
        }
    }

    private void error(final V2TIMCallback callback, final int code, final String desc) {
        if (callback != null) {
            mMainHandler.post(() -> callback.onError(code, desc));
        }
    }

    private void errorValue(final V2TIMValueCallback<?> callback, final int code, final String desc) {
        if (callback != null) {
            mMainHandler.post(() -> callback.onError(code, desc));
        }
    }
}
