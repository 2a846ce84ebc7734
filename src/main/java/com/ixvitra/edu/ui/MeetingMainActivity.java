/*
 * Runs the student side of a live classroom: it reads room, user and course settings from the
 * launching Intent, joins the meeting through the shared TRTCMeeting instance, and reacts to that
 * instance's delegate callbacks for members, media availability, chat and teacher commands. Every
 * member is stored in three collections kept in step by addMemberEntity and removeMemberEntity: an
 * ordered list whose index 0 is the local user, a list backing the member panel, and a map by user
 * id. As teachers, "_sub" streams and shared cameras come and go, members are rebound between
 * three slots: the big centre desk, the top-right teacher view and the self view. Sharing state
 * (mCurShareType, mCurShareCameraUserId, shareUserName) drives the share button, the header timer
 * text and what happens on device rotation. onCreate checks the network before joining, and
 * onDestroy clears the delegate and stops capture, preview, the timer, the sensor listener and the
 * local broadcast receiver.
 */
package com.ixvitra.edu.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PersistableBundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.tencent.trtc.TRTCCloudDef;
import com.ixvitra.edu.LoginManager;
import com.ixvitra.edu.R;
import com.ixvitra.edu.baselib.image.ImageEntity;
import com.ixvitra.edu.baselib.image.ImageSelectorHelper;
import com.ixvitra.edu.baselib.image.ImageShowEntity;
import com.ixvitra.edu.baselib.network.NetworkUtil;
import com.ixvitra.edu.bean.LiveRoomSetting;
import com.ixvitra.edu.network.API;
import com.ixvitra.edu.network.HttpResult;
import com.ixvitra.edu.network.RetrofitManager;
import com.ixvitra.edu.ui.activity.H5MainActivity;
import com.ixvitra.edu.ui.widget.LiveSharePop;
import com.ixvitra.edu.ui.widget.SelectShareTypeDialog;
import com.ixvitra.library.util.StatusBarUtil;
import com.ixvitra.library.util.Utils;
import com.ixvitra.livecourse.beauty.BeautyParams;
import com.ixvitra.livecourse.model.TRTCMeeting;
import com.ixvitra.livecourse.model.TRTCMeetingCallback;
import com.ixvitra.livecourse.model.TRTCMeetingDef;
import com.ixvitra.livecourse.model.TRTCMeetingDelegate;
import com.ixvitra.livecourse.ui.MeetingHeadBarView;
import com.ixvitra.livecourse.ui.MeetingVideoView;
import com.ixvitra.livecourse.ui.MemberEntity;
import com.ixvitra.livecourse.ui.remote.RemoteUserListView;
import com.ixvitra.livecourse.ui.widget.CourseOverView;
import com.ixvitra.livecourse.ui.widget.feature.FeatureConfig;
import com.ixvitra.livecourse.ui.widget.feature.FeatureSettingFragmentDialog;
import com.ixvitra.livecourse.ui.widget.message.ChatListAdapter;
import com.ixvitra.livecourse.ui.widget.message.ChatListView;
import com.ixvitra.livecourse.ui.widget.message.TCChatEntity;
import com.ixvitra.livecourse.ui.widget.video.CourseDeskView;
import com.ixvitra.livecourse.ui.widget.video.CourseMemberView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A single instance acts as the meeting delegate, the click handler for the toolbar and popup
 * buttons, the chat send and image-resend listener, both share-type listeners and the
 * MeetingVideoView listener for the three member views. Callbacks from all of these read and write
 * the same member collections and share fields.
 */
public class MeetingMainActivity extends AppCompatActivity implements SensorEventListener, TRTCMeetingDelegate,
        View.OnClickListener, ChatListView.OnTextSendListener, MeetingVideoView.Listener,
        LoginByOtherDialog.LoginByOtherView, LiveSharePop.ShareTypeSelectListener, SelectShareTypeDialog.SelectShareTypeListener, ChatListAdapter.onChatReSendListener {

    /**
     * Intent extra keys. enterRoom writes them and initData reads them back, so a key renamed on
     * one side alone makes the other side read null or a default value.
     */
    public static final String KEY_ROOM_ID = "room_id";
    public static final String KEY_ROOM_SETTINGS = "room_settings";
    public static final String KEY_USER_ID = "user_id";
    public static final String KEY_USER_NAME = "user_name";
    public static final String KEY_USER_AVATAR = "user_avatar";
    public static final String KEY_AUDIO_QUALITY = "audio_quality";
    public static final String KEY_VIDEO_QUALITY = "video_quality";
    public static final String KEY_TEACHER_IDS = "teacher_ids";
    public static final String KEY_COURSE_TITLE = "course_title";
    public static final String KEY_COURSE_EVALUATE_URL = "course_evaluate_url";
    /**
     * Read in initData from a Serializable extra and dereferenced right away. Every launch must
     * therefore carry it, as enterRoom does.
     */
    LiveRoomSetting mRoomSetting;
    /**
     * Created on first use in showSelectShareTypeDialog and reused afterwards, so its listener is
     * registered only once.
     */
    SelectShareTypeDialog mSelectShareTypeDialog;
    //顶部的状态栏
    private MeetingHeadBarView mMeetingHeadBarView;
    /**
     * Toolbar buttons. The selected state of the audio and video buttons mirrors the local mic and
     * camera flags. The share button swaps its text and icon between start and stop as
     * mCurShareType changes.
     */
    private AppCompatTextView mAudioImg;
    private AppCompatTextView mVideoImg;
    private AppCompatTextView mMemberImg;
    private AppCompatTextView mHandUpImg;
    private AppCompatTextView mMessageImg;
    private AppCompatTextView mShareImg;
    private AppCompatTextView mMoreImg;

    /**
     * 顶部视频列表
     */
    private View mLayoutTopVideo;
    /**
     * 顶部只有视频的部分
     */
    private View mLayoutTopVideoOnly;
    /**
     * 右侧消息框布局
     */
    private View mLayoutMessage;
    /**
     * 新消息提示
     */
    private TextView mTvNewMsgTips;
    /**
     * Copy of the new-message badge inside the "more" popup layout. Every place that shows or
     * hides one badge does the same to the other, so the two never disagree.
     */
    private TextView mTvNewMsgTips2;
    /**
     * Visible only while a teacher is in the room (set in onUserEnterRoom, cleared in
     * onUserLeaveRoom). Its click slides the top video layout in or out.
     */
    private View mBtnSlide;
    private ImageView mBtnSlideArrow;
    /**
     * 底部工具栏 语音视频等按钮图层
     */
    private View mBottomToolBarLayer;
    /**
     * Inflated once in initView with no parent. Its member and message buttons reuse the toolbar
     * ids, so onClick treats both copies alike. They are shown through mPopupWindowMore in
     * portrait, where the toolbar copies are hidden.
     */
    View mPopMoreLayout;
    private FeatureSettingFragmentDialog mFeatureSettingFragmentDialog;
    /**
     * Overlay shown while the screen is shared. startScreenCapture inflates it, showFloatingWindow
     * adds it to the WindowManager, and hideFloatingWindow removes it and sets it back to null, so
     * null means no overlay is attached.
     */
    private View mFloatingWindow;
    private View mBtnSwitchCamera;
    /**
     * Created lazily by popShareWindow. Its selection reaches onSelectShareType.
     */
    LiveSharePop mSharePopWindow;

    /**
     * Created lazily by showMoreLayout with a fixed size of 133 by 83 dp. Both popups are
     * positioned from that size.
     */
    PopupWindow mPopupWindowMore;
    //当前共享类型  0 无共享  1 共享屏幕  2 共享摄像头
    private int mCurShareType = 0;
    /**
     * The user whose share is current: the local id while this student shares a screen or camera,
     * another student's id after NOTIFY_SHARE_CAMERA, and empty when nobody shares. Room settings
     * give its starting value.
     */
    private String mCurShareCameraUserId = "";
    //是否是全员禁言
    private boolean mIsAllDisableText;
    //是否是全体静音
    private boolean mIsAllMute;
    //进入时是否开启了静音
    private boolean mIsUserEnterMuteAudio = false;
    private AppCompatTextView mMessageImg2;
    private AppCompatTextView mMemberImg2;
    /**
     * Full-screen container. At most one video view sits in it at a time, and mShowUserId names
     * its owner, or is empty when it is hidden.
     */
    private FrameLayout mContainerFl;
    // 视频界面
    private MeetingVideoView mViewVideo;
    //是否使用前置摄像头
    private boolean isFrontCamera = true;
    //是否使用扬声器
    private boolean isUseSpeaker = true;
    /**
     * Starting device states taken from the room settings. mOpenCamera is later flipped by the
     * video button and forced on by prepareShareCamera. stopScreenCapture checks it to decide
     * whether to restart the camera preview.
     */
    private boolean mOpenAudio;
    private boolean mOpenBeauty;
    private boolean mOpenCamera;
    private int mVideoQuality;
    private int mAudioQuality;
    /**
     * Kept so onDestroy can unregister this activity from the accelerometer registered in
     * onCreate.
     */
    SensorManager mSensorManager;

    /**
     * The centre desk shows the main stream: a teacher, a teacher "_sub" stream, a student "_sub"
     * stream or a shared camera. Its postDelayed also drives the header timer runnable.
     */
    CourseDeskView mMemberViewCenterBig;
    /**
     * Top-right view. It holds a teacher's camera while the centre desk is taken by another
     * stream. When the desk frees up, the teacher is moved back there.
     */
    CourseMemberView mMemberViewRightTop;
    /**
     * Local user's view. Its video binding is dropped while this student shares the camera,
     * because the local stream then moves to the centre desk.
     */
    CourseMemberView mMemberViewSelf;

    /**
     * Member panel. initView backs it with mRemoteUserEntityList, so the callbacks only need
     * notifyDataSetChanged after changing that list.
     */
    private RemoteUserListView mRemoteUserView;

    private BroadcastReceiver mNetworkChangeListener;
    /**
     * Listens on the local broadcast "AUDIO_EVALUATION_CHANGED", registered in initView and
     * unregistered in onDestroy.
     */
    private BroadcastReceiver mAudioEvaluationListener;
    //成员列表 自己永远处在第一位
    private List<MemberEntity> mMemberEntityList;
    //远端成员
    private List<MemberEntity> mRemoteUserEntityList = new ArrayList<>();

    //上一个设备移动方向值
    int oldRotation;

    /**
     * Chat panel backed by mChatEntityArrayList. Incoming and sent messages go through notifyMsg,
     * which appends to that list and refreshes the panel.
     */
    private ChatListView mChatListRvView;
    /**
     * Keyed by user id, "_sub" stream ids included. It returns null for ids never added or already
     * removed, and most callbacks check for that.
     */
    private Map<String, MemberEntity> mStringMemberEntityMap;
    //聊天列表
    private ArrayList<TCChatEntity> mChatEntityArrayList;
    /**
     * Obtained in initData through sharedInstance. Callbacks reach this activity only after
     * startCreateOrEnterMeeting sets the delegate, and onDestroy clears it again.
     */
    private TRTCMeeting mTRTCMeeting;
    private static final String TAG = MeetingMainActivity.class.getName();
    // 是否开启屏幕分享
    private boolean isScreenCapture;

    /**
     * Also compared with the room id in custom messages and in onRoomDestroy, so events from other
     * rooms are dropped.
     */
    private String mRoomId;
    private String mUserId;
    private String mUserName;
    private String mUserAvatar;
    /**
     * May be null when the extra is missing. isTeacher and isTeacherSub return false then.
     * Hands-up and share requests are sent to the first entry.
     */
    private ArrayList<String> mTeacherIdList;
    private String mCourseName;
    private String mCourseEvaluateUrl;
    //正在播放视频流的用户id
    private String mShowUserId = "";

    //上一个播放视频流的成员
    private List<MemberEntity> mVisibleVideoStreams;
    private Handler mHandler = new Handler();

    // 双击视频在全屏容器与原位置之间切换
    private MeetingVideoView.Listener mMeetingViewClick = new MeetingVideoView.Listener() {
        @Override
        public void onDoubleClick(View view) {
            // The entity is found through the user id stored on the view. The view moves between
            // its slot and mContainerFl, and setShowOutSide and mShowUserId record where it
            // currently is.
            MeetingVideoView videoView = (MeetingVideoView) view;
            MemberEntity entity = mStringMemberEntityMap.get(videoView.getMeetingUserId());
            ViewParent viewParent = videoView.getViewParent();
            // Second double-click on a view that is already full screen: remove it from the
            // container, hide the container, and let refreshParent put the view back into its
            // slot.
            if (viewParent == mContainerFl) {
                entity.setShowOutSide(false);
                mContainerFl.removeView(videoView);
                mContainerFl.setVisibility(View.GONE);
                mShowUserId = "";
                videoView.refreshParent();
            } else if (viewParent instanceof ViewGroup) {
                entity.setShowOutSide(true);
                mShowUserId = entity.getUserId();
                videoView.detach();
                mContainerFl.setVisibility(View.VISIBLE);
                videoView.addViewToViewGroup(mContainerFl);
            }
        }

        @Override
        public void onSingleClick(View view) {
        }
    };

    private CourseOverView mCourseOverView;

    private View mBtnGotoComment;
    private View mBtnBackToCourse;

    /**
     * Builds the launch Intent. Audio quality is fixed to the speech preset and video quality to
     * 1. The setting travels as an extra that initData reads back with getSerializableExtra.
     */
    public static void enterRoom(Context context, String roomId, String userId, String userName,
                                 String userAvatar, LiveRoomSetting setting, String courseName, ArrayList<String> teacherIds,
                                 String courseEvaluateUrl) {
        Intent intent = new Intent(context, MeetingMainActivity.class);
        intent.putExtra(KEY_ROOM_ID, roomId);
        intent.putExtra(KEY_USER_ID, userId);
        intent.putExtra(KEY_USER_NAME, userName);
        intent.putExtra(KEY_USER_AVATAR, userAvatar);
        intent.putStringArrayListExtra(KEY_TEACHER_IDS, teacherIds);
        intent.putExtra(KEY_AUDIO_QUALITY, TRTCCloudDef.TRTC_AUDIO_QUALITY_SPEECH);
        intent.putExtra(KEY_VIDEO_QUALITY, 1);
        intent.putExtra(KEY_COURSE_TITLE, courseName);
        intent.putExtra(KEY_COURSE_EVALUATE_URL, courseEvaluateUrl);
        intent.putExtra(KEY_ROOM_SETTINGS, setting);
        context.startActivity(intent);
    }

    /**
     * Order matters: initData creates the local member before initView reads index 0 of the member
     * list. The member views are bound and refreshed before any network branch can start the join.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display awake for the whole lesson, since the activity plays video without
        // regular touch input.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_meeting_main);
        StatusBarUtil.fullScreen(this);
        StatusBarUtil.setStatusBarDark(this, false);

        // The permission request is asynchronous. onCreate does not wait for it, so the join below
        // can start before the user answers.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PermissionUtils.permission(android.Manifest.permission_group.STORAGE, android.Manifest.permission_group.MICROPHONE, android.Manifest.permission_group.CAMERA).request();
        }

        initData();

        initView();

        // A room whose setting status is 3 shows the teacher-away tip on the desk from the start.
        // TEACHER_LEAVE sets the same tip later.
        if (mRoomSetting.status == 3) {
            mMemberViewCenterBig.setTipsText("导师暂时离开");
        }

        // Each member view gets the meeting instance before its first refreshView, so it can
        // render streams through it.
        mMemberViewCenterBig.setmTRTCMeeting(mTRTCMeeting);
        mMemberViewRightTop.setmTRTCMeeting(mTRTCMeeting);
        mMemberViewSelf.setmTRTCMeeting(mTRTCMeeting);

        mMemberViewCenterBig.setNormalHeaderRes(R.mipmap.ic_header_teacher_nomal);
        mMemberViewRightTop.setNormalHeaderRes(R.mipmap.ic_header_teacher_nomal);
        mMemberViewSelf.setNormalHeaderRes(R.mipmap.ic_header_student_normal);
        // Index 0 is the local member that initData created, so the self view shows the local user
        // from the start.
        mMemberViewSelf.bindVideoMember(mMemberEntityList.get(0));
        mMemberViewSelf.refreshView();
        mMemberViewRightTop.refreshView();
        mMemberViewCenterBig.refreshView();

        // With only the local member in the list, no teacher is present, so this normally leaves
        // the hands-up button disabled.
        refreshHandsUpBtnStatus();

        // -1 无网络  1 wifi  0 移动网络
        int networkType = NetworkUtil.getNetWorkState(this);
        // -1 shows a dialog whose only button finishes the activity. 1 (wifi) joins and starts the
        // timer at once. 0 (mobile data) asks first. Any other value does nothing.
        if (networkType == -1) {
            showNetWorkUnavailableDialog();
        } else if (networkType == 1) {
            startCreateOrEnterMeeting();
            startTimerCountDown();
        } else if (networkType == 0) {
            show4GPlayDialog();
        }

        // Sent whatever the network branch chose, even if the activity is about to close from the
        // no-network dialog.
        reportEnterEvent();

        // 获取窗口转向
        this.mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // Registers for accelerometer events only to get frequent calls to onSensorChanged, which
        // reads the display rotation. oldRotation is the starting value it compares against.
        if (mSensorManager != null) {
            mSensorManager.registerListener(this,
                    mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                    SensorManager.SENSOR_DELAY_GAME);
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            oldRotation = wm.getDefaultDisplay().getRotation();
        }
    }

    /**
     * 上报进入课程
     */
    private void reportEnterEvent() {
        // Fire-and-forget report; both callbacks are empty. The second argument is 23 on a pad and
        // 22 otherwise, and the fourth is 1 here and 2 in reportExitEvent.
        API api = RetrofitManager.getRetrofit().create(API.class);
        String token = LoginManager.getToken();
        api.csi(mRoomId, Utils.isPad(this) ? 23 : 22, 4, 1, token).enqueue(new Callback<HttpResult>() {
            @Override
            public void onResponse(Call<HttpResult> call, Response<HttpResult> response) {
            }

            @Override
            public void onFailure(Call<HttpResult> call, Throwable t) {
            }
        });
    }

    /**
     * 上报退出课程
     */
    private void reportExitEvent() {
        // Same call as reportEnterEvent with 2 as the fourth argument. It is started from
        // onDestroy and its result is never looked at.
        API api = RetrofitManager.getRetrofit().create(API.class);
        String token = LoginManager.getToken();
        api.csi(mRoomId, Utils.isPad(this) ? 23 : 22, 4, 2, token).enqueue(new Callback<HttpResult>() {
            @Override
            public void onResponse(Call<HttpResult> call, Response<HttpResult> response) {
            }

            @Override
            public void onFailure(Call<HttpResult> call, Throwable t) {
            }
        });
    }

    private void listenNetChange() {
        mNetworkChangeListener = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int networkType = NetworkUtil.getNetWorkState(MeetingMainActivity.this);
                if (networkType == 1) {
                    startCreateOrEnterMeeting();
                    startTimerCountDown();
                } else if (networkType == 0) {
                    show4GPlayDialog();
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        registerReceiver(mNetworkChangeListener, intentFilter);
    }

    private void showNetWorkUnavailableDialog() {
        // Not cancelable, so the only way out is the button, which finishes the activity.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle("网络提醒");
        builder.setMessage("当前网络不可用，请检查网络链接");
        builder.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                MeetingMainActivity.this.finish();
            }
        });

        builder.create().show();
    }

    private void show4GPlayDialog() {
        // Not cancelable, so the user must pick one. The negative button joins and starts the
        // timer; the positive button leaves.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle("网络提醒");
        builder.setMessage("非wifi环境下观看直播会耗费很多流量，是否确认观看？");
        builder.setNegativeButton("继续观看", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startCreateOrEnterMeeting();
                startTimerCountDown();
            }
        });

        builder.setPositiveButton("退出观看", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                MeetingMainActivity.this.finish();
            }
        });

        builder.create().show();
    }

    @Override
    protected void onStart() {
        super.onStart();
        refreshHandsUpBtnStatus();
    }

    @Override
    public void onBackPressed() {
        // Back closes open panels one at a time, the member panel first and then the chat panel.
        // Only when both are hidden does it ask to leave the classroom.
        if (mRemoteUserView != null && mRemoteUserView.isShown()) {
            mRemoteUserView.setVisibility(View.GONE);
            return;
        }

        if (mChatListRvView != null && mChatListRvView.isShown()) {
            mChatListRvView.setVisibility(View.GONE);
            return;
        }

        preExitMeeting();
    }

    @Override
    protected void onDestroy() {
        // The exit report is sent first, while mRoomId and the token can still be read. The
        // overlay is removed before capture stops, and the delegate is cleared so the shared
        // meeting instance stops calling into this activity.
        reportExitEvent();

        hideFloatingWindow();

        mTRTCMeeting.setDelegate(null);
        mTRTCMeeting.stopScreenCapture();
        mTRTCMeeting.stopCameraPreview();

        stopTimerCountDown();

        if (mSensorManager != null) {
            mSensorManager.unregisterListener(this);
        }
        // Pairs with the registration in initView.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mAudioEvaluationListener);

        super.onDestroy();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }



    /**
     * 执行退出的前置检查
     */
    private void preExitMeeting() {
        // Not forced, so the dialog offers confirm (leave and finish) and cancel.
        showExitInfoDialog("确认退出教室?", false);
    }

    /**
     * 确认退出
     */
    private void exitMeetingConfirm() {
        // The leave result is ignored because the callback is null. Callers that need to close the
        // screen call finish themselves.
        mTRTCMeeting.leaveMeeting(null);
    }


    private void createMeeting() {
        // Asynchronous. On a non-zero code it shows the code and message and finishes the
        // activity. changeResolution runs in both cases.
        mTRTCMeeting.enterMeeting(mRoomId, new TRTCMeetingCallback.ActionCallback() {
            @Override
            public void onCallback(int errCode, String errMsg) {
                if (errCode != 0) {
                    ToastUtils.showShort(errCode + " " + errMsg);
                    finish();
                }
                changeResolution();
            }
        });
    }

    /**
     * 开始创建或进入会议
     */
    private void startCreateOrEnterMeeting() {
        // Audio volume evaluation is switched on here, so the enableAudioEvaluation call below
        // always passes true.
        FeatureConfig.getInstance().setRecording(false);
        FeatureConfig.getInstance().setAudioVolumeEvaluation(true);

        // The delegate is set before enterMeeting so that early member and stream callbacks
        // already reach this activity.
        mTRTCMeeting.setDelegate(this);
        mTRTCMeeting.setSelfProfile(mUserName, mUserAvatar, null);

        createMeeting();

        // The audio, camera and speaker setup is issued right after enterMeeting is called,
        // without waiting for its callback.
        mTRTCMeeting.setAudioQuality(mAudioQuality);
        if (mOpenAudio) {
            mTRTCMeeting.startMicrophone();
        } else {
            mTRTCMeeting.stopMicrophone();
        }
        if (mOpenCamera) {
            // The local preview renders into the self member's video view, the same view initView
            // stores in mViewVideo.
            mTRTCMeeting.startCameraPreview(isFrontCamera, mViewVideo.getLocalPreviewView());
        }

        if (mOpenBeauty) {
            initBeauty();
        }

        mTRTCMeeting.setSpeaker(isUseSpeaker);
        mTRTCMeeting.enableAudioEvaluation(FeatureConfig.getInstance().isAudioVolumeEvaluation());
    }

    private void initBeauty() {
        // Applies the default values of a fresh BeautyParams. Only called when the room settings
        // turn beauty on for students.
        BeautyParams params = new BeautyParams();
        mTRTCMeeting.getBeautyManager().setBeautyStyle(params.mBeautyStyle);
        mTRTCMeeting.getBeautyManager().setBeautyLevel(params.mBeautyLevel);
        mTRTCMeeting.getBeautyManager().setWhitenessLevel(params.mWhiteLevel);
        mTRTCMeeting.getBeautyManager().setRuddyLevel(params.mRuddyLevel);
    }

    private void initData() {
        // Must run before initView. The local member is created and added first, so it takes index
        // 0 of mMemberEntityList, which most self-related code relies on.
        mTRTCMeeting = TRTCMeeting.sharedInstance(this);

        mStringMemberEntityMap = new HashMap<>();
        mMemberEntityList = new ArrayList<>();
        mChatEntityArrayList = new ArrayList<>();

        Intent intent = getIntent();
        mRoomId = intent.getStringExtra(KEY_ROOM_ID);
        mUserId = intent.getStringExtra(KEY_USER_ID);
        mUserName = intent.getStringExtra(KEY_USER_NAME);
        mUserAvatar = intent.getStringExtra(KEY_USER_AVATAR);
        mAudioQuality = intent.getIntExtra(KEY_AUDIO_QUALITY, TRTCCloudDef.TRTC_AUDIO_QUALITY_DEFAULT);
        mVideoQuality = intent.getIntExtra(KEY_VIDEO_QUALITY, 0);
        mTeacherIdList = intent.getStringArrayListExtra(KEY_TEACHER_IDS);
        mCourseName = intent.getStringExtra(KEY_COURSE_TITLE);
        mCourseEvaluateUrl = intent.getStringExtra(KEY_COURSE_EVALUATE_URL);
        mRoomSetting = (LiveRoomSetting) intent.getSerializableExtra(KEY_ROOM_SETTINGS);
        // Student device flags and the class-wide mute and text-ban flags come from the room
        // settings, not from the Intent extras.
        mOpenCamera = mRoomSetting.is_student_on_camere;
        mOpenAudio = mRoomSetting.is_student_on_microphone;
        mOpenBeauty = mRoomSetting.is_student_beauty;
        mIsAllMute = mRoomSetting.is_mute;
        mIsAllDisableText = mRoomSetting.not_send_message;
        mCurShareCameraUserId = mRoomSetting.shared_camera_aid;
        MemberEntity myEntity = new MemberEntity();
        // The local video view needs attaching from the start. Remote views start detached and get
        // attached in onUserVideoAvailable.
        MeetingVideoView videoView = new MeetingVideoView(this);
        videoView.setSelfView(true);
        videoView.setMeetingUserId(mUserId);
        videoView.setNeedAttach(true);
        myEntity.setMeetingVideoView(videoView);
        myEntity.setShowAudioEvaluation(FeatureConfig.getInstance().isAudioVolumeEvaluation());
        myEntity.setAudioAvailable(mOpenAudio);
        myEntity.setVideoAvailable(mOpenCamera);
        // Starts muted when the room was already in whole-class mute. The audio button then
        // refuses to unmute until ENABLE_VOICE or an accepted hands-up.
        myEntity.setMuteAudio(mIsAllMute);
        myEntity.setMuteVideo(false);
        myEntity.setUserId(mUserId);
        myEntity.setUserName(mUserName);
        myEntity.setUserAvatar(mUserAvatar);
        addMemberEntity(myEntity);
    }

    private void initView() {
        // The local member's video view, used later as the target of camera preview restarts.
        mViewVideo = mMemberEntityList.get(0).getMeetingVideoView();

        mContainerFl = findViewById(R.id.fl_container);
        mMemberViewCenterBig = findViewById(R.id.videoview_teacher_desk);
        mMemberViewRightTop = findViewById(R.id.memberview_teacher);
        mMemberViewSelf = findViewById(R.id.memberview_self);
        // 成员列表
        mRemoteUserView = findViewById(R.id.view_remote_user);
        // The panels hold the same list instances this activity changes, so later adds and removes
        // only need notifyDataSetChanged.
        mRemoteUserView.setRemoteUser(mRemoteUserEntityList);
        mRemoteUserView.notifyDataSetChanged();

        mChatListRvView = findViewById(R.id.view_chat_list);
        mChatListRvView.setmOnTextSendListener(this);
        mChatListRvView.setOnSendImgFailRetryListener(this);
        mChatListRvView.setChatEntityList(mChatEntityArrayList);
        mChatListRvView.notifyDataSetChanged();
        mBtnGotoComment = findViewById(R.id.btn_course_over_comment);
        mBtnBackToCourse = findViewById(R.id.btn_back_main_pager);
        mCourseOverView = findViewById(R.id.courseOverView);

        mBtnGotoComment.setOnClickListener(this);
        mBtnBackToCourse.setOnClickListener(this);
        mMemberViewCenterBig.setListener(this);
        mMemberViewRightTop.setListener(this);
        mMemberViewSelf.setListener(this);
        // A class with text banned at entry starts with the chat input disabled. ENABLE_TEXT turns
        // it back on.
        if (mIsAllDisableText) {
            mChatListRvView.disableEdit();
        }

        mMeetingHeadBarView = findViewById(R.id.view_meeting_head_bar);

        mAudioImg = findViewById(R.id.img_audio);
        mAudioImg.setOnClickListener(this);
        mVideoImg = findViewById(R.id.img_video);
        mVideoImg.setOnClickListener(this);
        mMemberImg = findViewById(R.id.img_member);
        mHandUpImg = findViewById(R.id.img_hand);
        mMessageImg = findViewById(R.id.img_message);
        mShareImg = findViewById(R.id.img_share);
        mMoreImg = findViewById(R.id.img_more);
        mLayoutTopVideo = findViewById(R.id.layout_top_video);
        mLayoutTopVideoOnly = findViewById(R.id.layout_top_videoonly);
        mLayoutMessage = findViewById(R.id.layout_message);
        mTvNewMsgTips = findViewById(R.id.tv_new_msg_tips);
        mBtnSlide = findViewById(R.id.layout_slide_arrow);
        mBtnSlideArrow = findViewById(R.id.btn_slide_arrow);
        mBtnSwitchCamera = findViewById(R.id.img_switch_camera);

        mBtnSlide.setOnClickListener(this);
        mMemberImg.setOnClickListener(this);
        mHandUpImg.setOnClickListener(this);
        mMessageImg.setOnClickListener(this);
        mBtnSwitchCamera.setOnClickListener(this);
        mShareImg.setOnClickListener(this);
        mMoreImg.setOnClickListener(this);

        mFeatureSettingFragmentDialog = new FeatureSettingFragmentDialog();
        mFeatureSettingFragmentDialog.setTRTCMeeting(mTRTCMeeting);

        mVideoImg.setSelected(mOpenCamera);
        mAudioImg.setSelected(mOpenAudio);

        mMeetingHeadBarView.setTitle(mCourseName);
        mMeetingHeadBarView.setHeadBarCallback(new MeetingHeadBarView.HeadBarCallback() {
            @Override
            public void onExitClick() {
                preExitMeeting();
            }
        });

        mBottomToolBarLayer = findViewById(R.id.group_bottom_tool_bar_layer);

        // Re-reads the global flag on each broadcast and copies it to every member, the local one
        // included.
        final IntentFilter intentFilter = new IntentFilter("AUDIO_EVALUATION_CHANGED");
        mAudioEvaluationListener = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                boolean showVolume = FeatureConfig.getInstance().isAudioVolumeEvaluation();
                for (MemberEntity entity : mMemberEntityList) {
                    entity.setShowAudioEvaluation(showVolume);
                }
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(mAudioEvaluationListener, intentFilter);


        // The popup buttons are wired to this activity like the toolbar ones. Only tv_new_msg_tips
        // here becomes the second badge.
        mPopMoreLayout = LayoutInflater.from(this).inflate(R.layout.popwindow_live_more_btns, null);
        mMessageImg2 = mPopMoreLayout.findViewById(R.id.img_message);
        mMemberImg2 = mPopMoreLayout.findViewById(R.id.img_member);
        mTvNewMsgTips2 = mPopMoreLayout.findViewById(R.id.tv_new_msg_tips);
        // Counts mRemoteUserEntityList, which addMemberEntity fills with every member that is not
        // a sub-stream.
        mMemberImg.setText("成员(" + mRemoteUserEntityList.size() + ")");
        mMemberImg2.setText("成员(" + mRemoteUserEntityList.size() + ")");

        mMemberImg2.setOnClickListener(this);
        mMessageImg2.setOnClickListener(this);
    }

    private void processSelfVideoPlay() {
        if (mMemberEntityList.get(0).isShowOutSide()) {
            return;
        }
        mMemberEntityList.get(0).getMeetingVideoView().refreshParent();
    }

    /**
     * 根据startIndex endIndex 开启这段区域内的成员的视频流，其他成员视频流停止
     */
    private void processVideoPlay(int startIndex, int endIndex) {
        List<String> currentVisibleUserIdList = new ArrayList<>();
        List<String> newVisibleUserIdList = new ArrayList<>();
        List<String> willRemoveUserIdList = new ArrayList<>();
        List<MemberEntity> changeResolutionStream = new ArrayList<>();

        if (mVisibleVideoStreams == null) {
            mVisibleVideoStreams = new ArrayList<>();
        }

        for (int i = startIndex; i <= endIndex; i++) {
            newVisibleUserIdList.add(mMemberEntityList.get(i).getUserId());
            changeResolutionStream.add(mMemberEntityList.get(i));
        }

        for (MemberEntity entity : mVisibleVideoStreams) {
            currentVisibleUserIdList.add(entity.getUserId());
            if (!newVisibleUserIdList.contains(entity.getUserId())) {
                willRemoveUserIdList.add(entity.getUserId());
            }
        }

        for (MemberEntity entity : changeResolutionStream) {
            if (entity.isShowOutSide()) {
                continue;
            }
            MeetingVideoView videoView = entity.getMeetingVideoView();
            videoView.refreshParent();
            if (entity.isNeedFresh()) {
                entity.setNeedFresh(false);
                if (!entity.isMuteVideo() && entity.isVideoAvailable()) {
                    videoView.setPlaying(true);
                    mTRTCMeeting.startRemoteView(entity.getUserId(), entity.getMeetingVideoView().getPlayVideoView(), null);
                } else {
                    if (videoView.isPlaying()) {
                        videoView.setPlaying(false);
                        mTRTCMeeting.stopRemoteView(entity.getUserId(), null);
                    }
                }
                continue;
            }

            if (!currentVisibleUserIdList.contains(entity.getUserId())) {
                if (!entity.isMuteVideo() && entity.isVideoAvailable()) {
                    if (!videoView.isPlaying()) {
                        videoView.setPlaying(true);
                        mTRTCMeeting.startRemoteView(entity.getUserId(), entity.getMeetingVideoView().getPlayVideoView(), null);
                        videoView.refreshParent();
                    }
                } else {
                    if (videoView.isPlaying()) {
                        videoView.setPlaying(false);
                        mTRTCMeeting.stopRemoteView(entity.getUserId(), null);
                    }
                }
                continue;
            }

            if (entity.isMuteVideo() || !entity.isVideoAvailable()) {
                if (videoView.isPlaying()) {
                    videoView.setPlaying(false);
                    mTRTCMeeting.stopRemoteView(entity.getUserId(), null);
                }
            }
        }

        for (String userId : willRemoveUserIdList) {
            MemberEntity memberEntity = mStringMemberEntityMap.get(userId);
            if (memberEntity != null) {
                memberEntity.getMeetingVideoView().setPlayingWithoutSetVisible(false);
            }
            mTRTCMeeting.stopRemoteView(userId, null);
        }

        mVisibleVideoStreams = changeResolutionStream;
    }

    /**
     * Two known codes get their own message. The first also stops screen capture, so share state
     * and the share button go back to idle. Any other error shows its code and message.
     */
    @Override
    public void onError(int errCode, String errMsg) {
        Log.d(TAG, "onError: code：" + errCode + " message:" + errMsg);
        if (errCode == -1308) {
            ToastUtils.showLong("启动录屏失败");
            stopScreenCapture();
        } else if (errCode == -102016) {
            ToastUtils.showLong("其他人正在共享屏幕，请稍后再试");
        } else {
            ToastUtils.showLong("出现错误[" + errCode + "]:" + errMsg);
        }
    }

    @Override
    public void onRoomDestroy(String roomId) {
        if (String.valueOf(mRoomId).equals(roomId)) {
            Log.d(TAG, "onRoomDestroy: 创建者已结束会议");
            mCourseOverView.show();
        }
    }

    @Override
    public void onNetworkQuality(TRTCCloudDef.TRTCQuality trtcQuality, List<TRTCCloudDef.TRTCQuality> arrayList) {
        matchQuality(trtcQuality, mStringMemberEntityMap.get(mUserId));
        for (TRTCCloudDef.TRTCQuality quality : arrayList) {
            matchQuality(quality, mStringMemberEntityMap.get(quality.userId));
        }
    }

    /**
     * Folds six quality levels into three: Excellent and Good give 3, Poor and Bad give 2, Vbad
     * and Down give 1, and any other value gives 2.
     */
    private void matchQuality(TRTCCloudDef.TRTCQuality trtcQuality, MemberEntity entity) {
        if (entity == null) {
            return;
        }

        switch (trtcQuality.quality) {
            case TRTCCloudDef.TRTC_QUALITY_Excellent:
                entity.setQuality(3);
                break;
            case TRTCCloudDef.TRTC_QUALITY_Good:
                entity.setQuality(3);
                break;
            case TRTCCloudDef.TRTC_QUALITY_Poor:
                entity.setQuality(2);
                break;
            case TRTCCloudDef.TRTC_QUALITY_Bad:
                entity.setQuality(2);
                break;
            case TRTCCloudDef.TRTC_QUALITY_Vbad:
                entity.setQuality(1);
                break;
            case TRTCCloudDef.TRTC_QUALITY_Down:
                entity.setQuality(1);
                break;
            default:
                entity.setQuality(2);
                break;
        }
    }

    @Override
    public void onUserVolumeUpdate(String userId, int volume) {
        if (!FeatureConfig.getInstance().isAudioVolumeEvaluation()) {
            return;
        }

        String userIdTemp = userId;
        if (userId == null) {
            userIdTemp = mUserId;
        }

        MemberEntity entity = mStringMemberEntityMap.get(userIdTemp);
        if (entity != null) {
            entity.setAudioVolume(volume);
        }
    }

    @Override
    public void onUserEnterRoom(final String userId) {
        Log.d(TAG, "onUserEnterRoom: " + userId);
        MemberEntity entity = new MemberEntity();
        MeetingVideoView videoView = new MeetingVideoView(this);
        videoView.setMeetingUserId(userId);
        videoView.setNeedAttach(false);
        entity.setUserId(userId);
        entity.setMeetingVideoView(videoView);
        entity.setMuteAudio(mIsUserEnterMuteAudio);
        entity.setMuteVideo(false);
        entity.setVideoAvailable(false);
        entity.setAudioAvailable(false);
        entity.setShowAudioEvaluation(FeatureConfig.getInstance().isAudioVolumeEvaluation());
        addMemberEntity(entity);

        // Reapplies the camera encoder settings unless screen capture is running.
        changeResolution();
        if (isTeacher(userId)) {
            entity.setRole(MemberEntity.ROLE_TEACHER);
            mMemberViewRightTop.setVisibility(View.VISIBLE);
            mBtnSlide.setVisibility(View.VISIBLE);
            mShareImg.setEnabled(true);

            // The first teacher arrives at an empty desk: the desk shows the teacher's video, and
            // the top-right view only shows the teacher's info. A teacher arriving while the desk
            // is taken goes to the top-right view.
            if (mMemberViewCenterBig.getVideoMemberEntity() == null) {
                mMemberViewRightTop.setMemberInfo(entity);
                mMemberViewRightTop.refreshView();
                mMemberViewCenterBig.bindVideoMember(entity);
                entity.setVideoMemberView(mMemberViewCenterBig);
                mMemberViewCenterBig.refreshView();
            } else {
                mMemberViewRightTop.bindVideoMember(entity);
                entity.setVideoMemberView(mMemberViewRightTop);
                mMemberViewRightTop.refreshView();
            }
            refreshHandsUpBtnStatus();
        } else if (isTeacherSub(userId)) {
            entity.setRole(MemberEntity.ROLE_TEACHER);
            // A teacher sub-stream takes the desk. A teacher who was on the desk moves to the
            // top-right view; any other occupant is simply unbound.
            MemberEntity videoMemberEntity = mMemberViewCenterBig.getVideoMemberEntity();
            if (videoMemberEntity != null) {
                //顶替当前显示
                mMemberViewCenterBig.unBindVideoMember();
                if (!isStuSub(videoMemberEntity.getUserId()) && isTeacher(videoMemberEntity.getUserId())) {
                    if (mMemberViewRightTop.getVideoMemberEntity() != null) {
                        mMemberViewRightTop.unBindVideoMember();
                    }
                    mMemberViewRightTop.bindVideoMember(videoMemberEntity);
                    videoMemberEntity.setVideoMemberView(mMemberViewRightTop);
                    mMemberViewRightTop.refreshView();
                }
            }
            entity.setVideoMemberView(mMemberViewCenterBig);
            mMemberViewCenterBig.bindVideoMember(entity);
            mMemberViewCenterBig.refreshView();
            refreshHandsUpBtnStatus();
        } else if (isStuSub(userId)) {
            // Student sub-streams take the desk the same way teacher sub-streams do, but keep role
            // 2 like ordinary students.
            entity.setRole(2);
            MemberEntity videoMemberEntity = mMemberViewCenterBig.getVideoMemberEntity();
            if (videoMemberEntity != null) {
                //顶替当前显示
                mMemberViewCenterBig.unBindVideoMember();
                if (!isTeacherSub(videoMemberEntity.getUserId()) && isTeacher(videoMemberEntity.getUserId())) {
                    if (mMemberViewRightTop.getVideoMemberEntity() != null) {
                        mMemberViewRightTop.unBindVideoMember();
                    }
                    mMemberViewRightTop.bindVideoMember(videoMemberEntity);
                    videoMemberEntity.setVideoMemberView(mMemberViewRightTop);
                    mMemberViewRightTop.refreshView();
                }
            }
            mMemberViewCenterBig.bindVideoMember(entity);
            entity.setVideoMemberView(mMemberViewCenterBig);
            mMemberViewCenterBig.refreshView();
        } else {
            entity.setRole(2);
        }

        if (mRemoteUserView != null) {
            mRemoteUserView.notifyDataSetChanged();
        }

        // Applies the join-time mute setting to the new member's audio.
        mTRTCMeeting.muteRemoteAudio(userId, mIsUserEnterMuteAudio);

        // Name and avatar arrive later. The callback ignores errors and empty lists. For a teacher
        // it copies the name and avatar onto whatever member the desk currently shows, or shows
        // the teacher's info on an empty desk.
        mTRTCMeeting.getUserInfo(userId, new TRTCMeetingCallback.UserListCallback() {
            @Override
            public void onCallback(int code, String msg, final List<TRTCMeetingDef.UserInfo> list) {
                Log.d(TAG, "onUserEnterRoom--getUserInfo  code:" + code + " msg:" + msg + " listSize:" + (list == null ? 0 : list.size()) + " userId:" + userId);
                if (code != 0 || list == null || list.size() == 0) {
                    return;
                }

                entity.setUserName(list.get(0).userName);
                entity.setUserAvatar(list.get(0).userAvatar);
                if (isTeacher(userId)) {
                    mMemberViewRightTop.refreshView();
                    if (mMemberViewCenterBig.getVideoMemberEntity() != null) {
                        mMemberViewCenterBig.getVideoMemberEntity().setUserName(entity.getUserName());
                        mMemberViewCenterBig.getVideoMemberEntity().setUserAvatar(entity.getUserAvatar());
                        mMemberViewCenterBig.refreshView();
                    } else {
                        mMemberViewCenterBig.showTeacherInfo(entity);
                    }
                } else if (isTeacherSub(userId)) {
                    mMemberViewCenterBig.refreshView();
                }
                mRemoteUserView.notifyDataSetChanged();
            }
        });

        // Both member buttons show the panel list size after the add.
        mMemberImg.setText("成员(" + mRemoteUserEntityList.size() + ")");
        mMemberImg2.setText("成员(" + mRemoteUserEntityList.size() + ")");
    }

    @Override
    public void onUserLeaveRoom(final String userId) {
        Log.d(TAG, "onUserLeaveRoom: userId:" + userId);

        if (mShowUserId.equals(userId)) {
            mShowUserId = "";
            mContainerFl.removeAllViews();
            mContainerFl.setVisibility(View.GONE);
        }

        // Removing the member before the slot changes means the member panel and the counts below
        // already leave it out.
        removeMemberEntity(userId);

        changeResolution();

        if (mRemoteUserView != null) {
            mRemoteUserView.notifyDataSetChanged();
        }

        mMemberImg.setText("成员(" + mRemoteUserEntityList.size() + ")");
        mMemberImg2.setText("成员(" + mRemoteUserEntityList.size() + ")");

        // A leaving teacher hides the top-right view, the slide button and sharing. The desk drops
        // the teacher's video and info but keeps any sub-stream or shared camera it shows.
        if (isTeacher(userId)) {
            mMemberViewRightTop.setVisibility(View.GONE);
            mBtnSlide.setVisibility(View.GONE);
            mShareImg.setEnabled(false);

            mMemberViewRightTop.unBindVideoMember();
            mMemberViewRightTop.refreshView();

            MemberEntity curBigEntity = mMemberViewCenterBig.getVideoMemberEntity();
            if (curBigEntity != null && curBigEntity.isTeacher()) {
                mMemberViewCenterBig.unBindVideoMember();
            }
            MemberEntity memberInfo = mMemberViewCenterBig.getMemberInfo();
            if (memberInfo != null && memberInfo.isTeacher()) {
                mMemberViewCenterBig.setMemberInfo(null);
            }
            mMemberViewCenterBig.refreshView();
        } else if (isTeacherSub(userId)) {
            mMemberViewCenterBig.unBindVideoMember();
            MemberEntity teacherOnTopRightVideo = mMemberViewRightTop.getVideoMemberEntity();
            if (teacherOnTopRightVideo != null) {
                mMemberViewRightTop.unBindVideoMember();
                mMemberViewRightTop.refreshView();

                mMemberViewCenterBig.bindVideoMember(teacherOnTopRightVideo);
            }
            mMemberViewCenterBig.refreshView();
        } else if (isStuSub(userId)) {
            mMemberViewCenterBig.unBindVideoMember();
            // 学生连麦下麦后检查有没有老师的摄像头
            MemberEntity teacherOnTopRightVideo = mMemberViewRightTop.getVideoMemberEntity();
            if (teacherOnTopRightVideo != null) {
                mMemberViewRightTop.unBindVideoMember();
                mMemberViewRightTop.refreshView();

                mMemberViewCenterBig.bindVideoMember(teacherOnTopRightVideo);
            }
            mMemberViewCenterBig.refreshView();
        } else if (!TextUtils.isEmpty(mCurShareCameraUserId) && mCurShareCameraUserId.equals(userId)) {
            mCurShareCameraUserId = "";
            shareUserName = null;
            stopWatchStudentShareCamera();
        }
    }

    /**
     * Returns early while capturing the screen, because capture has its own encoder settings.
     * Otherwise it sets 1280x720, 15 fps and 1500 bitrate, preferring clarity.
     */
    private void changeResolution() {
        if (isScreenCapture) {
            return;
        }

        TRTCCloudDef.TRTCNetworkQosParam param = new TRTCCloudDef.TRTCNetworkQosParam();
        param.preference = TRTCCloudDef.TRTC_VIDEO_QOS_PREFERENCE_CLEAR;
        mTRTCMeeting.setNetworkQosParam(param);
        mTRTCMeeting.setVideoResolution(TRTCCloudDef.TRTC_VIDEO_RESOLUTION_1280_720);
        mTRTCMeeting.setVideoFps(15);
        mTRTCMeeting.setVideoBitrate(1500);
    }

    @Override
    public void onUserVideoAvailable(final String userId, boolean available) {
        Log.d(TAG, "onUserVideoAvailable: " + userId + " available:" + available);
        MemberEntity entity = mStringMemberEntityMap.get(userId);
        // When the full-screen user loses video, the container is emptied and the view returns to
        // its slot before the member is updated.
        if (!available && mShowUserId.equals(userId)) {
            mShowUserId = "";
            mContainerFl.removeAllViews();
            mContainerFl.setVisibility(View.GONE);
            entity.setShowOutSide(false);
        }

        if (entity != null) {
            entity.setNeedFresh(true);
            entity.setVideoAvailable(available);
            entity.getMeetingVideoView().setNeedAttach(available);
            CourseMemberView memberView = entity.getVideoMemberView();
            if (memberView != null) {
                memberView.refreshView();
            }

            // Teacher sub-streams skip the share bookkeeping, so the timer text never names a
            // teacher as the one sharing.
            if (!isTeacherSub(userId)) {
                if (entity.isSubStream()) {
                    // The master id is everything before the last "_sub": "stu7_sub" gives "stu7".
                    // The master's share flag and the timer name follow this stream.
                    String masterId = userId.substring(0, userId.lastIndexOf("_sub"));
                    MemberEntity entityMaster = mStringMemberEntityMap.get(masterId);
                    if (entityMaster != null) {
                        entityMaster.setShareVideoAvailable(available);
                    }
                    if (available && entityMaster != null) {
                        shareUserName = entityMaster.getUserName();
                    } else {
                        shareUserName = null;
                    }
                } else {
                    // Video from the current shared-camera user starts or ends viewing it. Losing
                    // that video also clears mCurShareCameraUserId.
                    if (userId.equals(mCurShareCameraUserId)) {
                        if (available) {
                            shareUserName = entity.getUserName();
                            watchStudentShareCamera(entity);
                        } else {
                            mCurShareCameraUserId = "";
                            shareUserName = null;
                            stopWatchStudentShareCamera();
                        }
                    }
                }
            }
            if (mRemoteUserView != null) {
                mRemoteUserView.notifyDataSetChanged();
            }
        }
    }

    //开始观看学生共享摄像头
    private void watchStudentShareCamera(MemberEntity entity) {
        MemberEntity videoMemberEntity = mMemberViewCenterBig.getVideoMemberEntity();
        if (videoMemberEntity != null) {
            mMemberViewCenterBig.unBindVideoMember();
            if (isTeacher(videoMemberEntity.getUserId())) {
                if (mMemberViewRightTop.getVideoMemberEntity() != null) {
                    mMemberViewRightTop.unBindVideoMember();
                }
                mMemberViewRightTop.bindVideoMember(videoMemberEntity);
                videoMemberEntity.setVideoMemberView(mMemberViewRightTop);
                mMemberViewRightTop.refreshView();
            }
        }
        mMemberViewCenterBig.bindVideoMember(entity);
        entity.setVideoMemberView(mMemberViewCenterBig);
        mMemberViewCenterBig.refreshView();
    }

    //停止观看学生共享摄像头
    private void stopWatchStudentShareCamera() {
        mMemberViewCenterBig.unBindVideoMember();
        MemberEntity teacherOnTopRightVideo = mMemberViewRightTop.getVideoMemberEntity();
        if (teacherOnTopRightVideo != null) {
            mMemberViewRightTop.unBindVideoMember();
            mMemberViewCenterBig.bindVideoMember(teacherOnTopRightVideo);
            mMemberViewRightTop.refreshView();
        } else {
            //检查老师画面
            if (mMemberViewRightTop.getMemberInfo() != null) {
                mMemberViewCenterBig.setMemberInfo(mMemberViewRightTop.getMemberInfo());
            }
        }
        mMemberViewCenterBig.refreshView();
    }

    /**
     * Also true for teacher sub-streams such as "t1_sub". That is why onUserEnterRoom and
     * onUserLeaveRoom test isTeacherSub before this.
     */
    private boolean isStuSub(String userId) {
        if (!TextUtils.isEmpty(userId)) {
            return userId.endsWith("_sub");
        } else {
            return false;
        }
    }

    @Override
    public void onUserAudioAvailable(String userId, boolean available) {
        Log.d(TAG, "onUserAudioAvailable: " + userId + " available:" + available);
        MemberEntity entity = mStringMemberEntityMap.get(userId);
        if (entity != null) {
            entity.setAudioAvailable(available);
            if (mRemoteUserView != null) {
                mRemoteUserView.notifyDataSetChanged();
            }

            if (mUserId.equals(userId)) {
                mMemberViewSelf.refreshView();
            } else if (isTeacher(userId)) {
                mMemberViewRightTop.refreshView();
            } else if (isTeacherSub(userId)) {
                mMemberViewCenterBig.refreshView();
            }
        }
    }

    @Override
    public void onRecvRoomTextMsg(String message, TRTCMeetingDef.UserInfo userInfo) {
        Log.d(TAG, "onRecvRoomTextMsg: message:" + message + " userInfo:" + userInfo);

        TCChatEntity entity = new TCChatEntity();
        entity.setSenderName(userInfo.userName);
        entity.setUserId(userInfo.userId);
        entity.setUserAvatar(userInfo.userAvatar);
        entity.setContent(message);
        entity.setType(0);
        entity.setReaded(false);
        notifyMsg(entity);

        if (mChatListRvView.isShown()) {
            mTvNewMsgTips.setVisibility(View.GONE);
            mTvNewMsgTips2.setVisibility(View.GONE);
        } else {
            mTvNewMsgTips.setVisibility(View.VISIBLE);
            mTvNewMsgTips2.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRecvRoomImageMsg(ImageShowEntity imageShowEntity, TRTCMeetingDef.UserInfo userInfo) {

        TCChatEntity entity = new TCChatEntity();
        entity.setSenderName(userInfo.userName);
        entity.setUserId(userInfo.userId);
        entity.setUserAvatar(userInfo.userAvatar);
        entity.setImageShowEntity(imageShowEntity);

        entity.setType(4);
        entity.setReaded(false);
        notifyMsg(entity);

        if (mChatListRvView.isShown()) {
            mTvNewMsgTips.setVisibility(View.GONE);
            mTvNewMsgTips2.setVisibility(View.GONE);
        } else {
            mTvNewMsgTips.setVisibility(View.VISIBLE);
            mTvNewMsgTips2.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRecvRoomCustomMsg(String cmd, String message, TRTCMeetingDef.UserInfo userInfo) {
        Log.d(TAG, "onRecvRoomCustomMsg: cmd:" + cmd + " message:" + message + " userInfo:" + userInfo);

        if (TextUtils.isEmpty(message)) {
            return;
        }
        try {
            JSONObject object = new JSONObject(message);
            String roomId = object.optString("roomid");
            if (!mRoomId.equals(roomId)) {
                Log.d(TAG, "收到其他房间的消息 本房间ID：" + mRoomId + " 消息来自的房间ID：" + roomId);
                return;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Commands are plain strings compared one by one. An unknown command does nothing.
        if ("DISABLE_TEXT".equals(cmd)) {
            mChatListRvView.disableEdit();
        } else if ("ENABLE_TEXT".equals(cmd)) {
            mChatListRvView.enableEdit();
        } else if ("DISABLE_VOICE".equals(cmd)) {
            // A class-wide mute is ignored while this student is sharing, so the sharer keeps the
            // mic.
            if (mCurShareType != 0){
                return;
            }

            MemberEntity entity = mMemberEntityList.get(0);
            if (!entity.isMuteAudio()) {
                entity.setMuteAudio(true);
                ToastUtils.showShort("老师已开启静音");
            }

            refreshSelfMicViewStatus();
            mMemberViewSelf.refreshView();
            refreshHandsUpBtnStatus();
        } else if ("ENABLE_VOICE".equals(cmd)) {
            MemberEntity entity = mMemberEntityList.get(0);
            if (entity.isMuteAudio()) {
                entity.setMuteAudio(false);
                ToastUtils.showShort("老师已解除静音");
            }

            refreshSelfMicViewStatus();
            mMemberViewSelf.refreshView();
            refreshHandsUpBtnStatus();
        } else if ("OPEN_VOICE".equals(cmd)) {
            // Only asks when the mic is actually off or muted. The user's choice in
            // showTeacherOpenMyMicDialog applies it.
            MemberEntity entity = mMemberEntityList.get(0);
            if (!entity.isAudioAvailable() || entity.isMuteAudio()) {
                showTeacherOpenMyMicDialog();
            }
        } else if ("CLOSE_VOICE".equals(cmd)) {
            // Turns the mic off without muting, so the student can switch it back on with the
            // audio button.
            MemberEntity entity = mMemberEntityList.get(0);
            if (entity.isAudioAvailable()) {
                entity.setAudioAvailable(false);
                ToastUtils.showShort("老师已关闭您的麦克风");
            }

            refreshSelfMicViewStatus();
            mMemberViewSelf.refreshView();
        } else if ("ACCEPT_HANDS_UP".equals(cmd)) {
            processOpenMicMsg(true);
        } else if ("REFUSE_HANDS_UP".equals(cmd)) {
            ToastUtils.showLong("老师拒绝了你的举手请求");
        } else if ("CLASS_IS_OVER".equals(cmd)) {
            exitMeetingConfirm();
            mCourseOverView.show();
        } else if ("TEACHER_LEAVE".equals(cmd)) {
            mMemberViewCenterBig.setTipsText("导师暂时离开");
        } else if ("ACCEPT_SHARE_SCREEN".equals(cmd)) {
            // An accepted share starts sharing and opens the mic without a tip dialog, which
            // processOpenMicMsg shows only for hands-up.
            prepareShareScreen();
            processOpenMicMsg(false);
        } else if ("ACCEPT_SHARE_CAMERA".equals(cmd)) {
            prepareShareCamera();
            processOpenMicMsg(false);
        } else if ("REFUSE_SHARE_SCREEN".equals(cmd)) {
            ToastUtils.showLong("导师拒绝了您的共享桌面请求");
        } else if ("REFUSE_SHARE_CAMERA".equals(cmd)) {
            ToastUtils.showLong("导师拒绝了您的共享摄像头请求");
        } else if ("OPEN_SHARE".equals(cmd)) {
            showSelectShareTypeDialog();
        } else if ("CLOSE_SHARE".equals(cmd)) {
            // Acts only when this student is the sharer. mCurShareType chooses which share to
            // stop.
            if (mCurShareCameraUserId.equals(mUserId)) {
                if (mCurShareType == 1) {
                    stopScreenCapture();
                } else if (mCurShareType == 2) {
                    stopShareCamera();
                }
                mCurShareCameraUserId = "";
            }
        } else if ("NOTIFY_SHARE_CAMERA".equals(cmd)) {
            // Another student announced a camera share. It is shown at once if the video is
            // already available, otherwise when onUserVideoAvailable reports it.
            mCurShareCameraUserId = userInfo.userId != null ? userInfo.userId : "";
            MemberEntity entity = mStringMemberEntityMap.get(userInfo.userId);
            if (entity != null && entity.isVideoAvailable()) {
                watchStudentShareCamera(entity);
            }
        } else if ("NOTIFY_CLOSE_SHARE".equals(cmd)) {
            // Ignored when the local user is the sharer, because stopping the local share already
            // reset the local views.
            if (!TextUtils.isEmpty(mCurShareCameraUserId) && !mCurShareCameraUserId.equals(mUserId)) {
                mCurShareCameraUserId = "";
                stopWatchStudentShareCamera();
            }
        }
    }

    /**
     * Reuses one dialog and does not reopen it while it is showing.
     */
    private void showSelectShareTypeDialog() {
        if (mSelectShareTypeDialog == null) {
            mSelectShareTypeDialog = new SelectShareTypeDialog(this);
            mSelectShareTypeDialog.setOnSelectShareTypeListener(this);
        }

        if (!mSelectShareTypeDialog.isShowing()) {
            mSelectShareTypeDialog.show();
        }
    }

    @Override
    public void onDialogSelectShareType(int shareType) {
        if (shareType == 1) {
            prepareShareScreen();
        } else if (shareType == 2) {
            prepareShareCamera();
        }
    }

    /**
     * The flags are changed before refreshSelfMicViewStatus, which reads them to start the mic and
     * select the button.
     */
    private void processOpenMicMsg(boolean showTips) {
        MemberEntity entity = mMemberEntityList.get(0);
        if (entity.isMuteAudio()) {
            entity.setMuteAudio(false);
        }

        entity.setAudioAvailable(true);
        refreshSelfMicViewStatus();
        mMemberViewSelf.refreshView();
        if (showTips) {
            showTipsDialog("导师已同意您的发言请求，您的麦克风已打开", "知道了");
        }
        refreshHandsUpBtnStatus();
    }

    /**
     * A null button listener just dismisses the dialog.
     */
    private void showTipsDialog(String tips, String btnText) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(tips);
        builder.setPositiveButton(btnText, null);
        builder.create().show();
    }

    /**
     * Cancel leaves everything as it was. Open clears both the unavailable and the muted state
     * before refreshing, so the mic actually starts.
     */
    private void showTeacherOpenMyMicDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("导师希望开启您的麦克风");
        builder.setNegativeButton("取消", null);
        builder.setPositiveButton("开启", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                MemberEntity entity = mMemberEntityList.get(0);
                if (!entity.isAudioAvailable()) {
                    entity.setAudioAvailable(true);
                }

                if (entity.isMuteAudio()) {
                    entity.setMuteAudio(false);
                }

                refreshSelfMicViewStatus();
                mMemberViewSelf.refreshView();
                refreshHandsUpBtnStatus();
            }
        });

        builder.create().show();
    }

    /**
     * Maps the local member's flags to the hardware and the button. The mic is on only when the
     * member is not muted and audio is available. The permission request does not block
     * startMicrophone.
     */
    private void refreshSelfMicViewStatus() {
        MemberEntity entity = mMemberEntityList.get(0);

        if (entity.isMuteAudio() || !entity.isAudioAvailable()) {
            mAudioImg.setSelected(false);
            mTRTCMeeting.stopMicrophone();
        } else {
            mAudioImg.setSelected(true);

            //打开麦克风 确保权限
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                PermissionUtils.permission(android.Manifest.permission_group.MICROPHONE).request();
            }
            mTRTCMeeting.startMicrophone();
        }
    }

    @Override
    public void onScreenCaptureStarted() {
        Log.d(TAG, "onScreenCaptureStarted");
        isScreenCapture = true;
    }

    @Override
    public void onScreenCapturePaused() {
        Log.d(TAG, "onScreenCapturePaused");
    }

    @Override
    public void onScreenCaptureResumed() {
        Log.d(TAG, "onScreenCapturePaused");
    }

    @Override
    public void onScreenCaptureStopped(int reason) {
        Log.d(TAG, "onScreenCaptureStopped reason:" + reason);
        isScreenCapture = false;

        changeResolution();
    }

    @Override
    public void onClick(View view) {
        if (mCurLand) {
            mMeetingHeadBarView.removeCallbacks(mHideViewRunnable);
            mMeetingHeadBarView.postDelayed(mHideViewRunnable, 3000);
        }
        int id = view.getId();
        if (id == R.id.img_audio) {
            // Teacher mute blocks unmuting yourself. Otherwise the mic, the button and the member
            // flag flip together, without going through refreshSelfMicViewStatus.
            MemberEntity entity = mMemberEntityList.get(0);
            if (entity.isMuteAudio()) {
                showTipsDialog("无法开启麦克风，导师不允许学生自我解除静音", "知道了");
            } else {
                boolean audioAvailable = entity.isAudioAvailable();
                if (audioAvailable) {
                    //关闭麦克风
                    mTRTCMeeting.stopMicrophone();
                } else {
                    mTRTCMeeting.startMicrophone();
                }
                mAudioImg.setSelected(!audioAvailable);
                entity.setAudioAvailable(!audioAvailable);
                mMemberViewSelf.refreshView();
            }
        } else if (id == R.id.img_video) {
            // Ignored while sharing the camera, since the local camera is the shared stream.
            // Otherwise only the flags, the button and the self view change; no preview call is
            // made here.
            if (mCurShareType == 2) {
                return;
            }
            boolean hasOpenCamera = mOpenCamera;
            MemberEntity entity = mMemberEntityList.get(0);
            if (mShowUserId.equals(mUserId)) {
                mShowUserId = "";
                mStringMemberEntityMap.get(mUserId).setShowOutSide(false);
                mContainerFl.removeAllViews();
                mContainerFl.setVisibility(View.GONE);
            }
            entity.setVideoAvailable(!hasOpenCamera);
            mVideoImg.setSelected(!hasOpenCamera);
            mOpenCamera = !hasOpenCamera;
            mMemberViewSelf.refreshView();
        } else if (id == R.id.img_member) {
            dismissMorePopWindow();
            handleMemberListView();
        } else if (id == R.id.img_hand) {
            // With teacher ids the request goes privately to the first teacher. Without them it
            // goes to the whole room.
            if (mTeacherIdList != null && mTeacherIdList.size() > 0) {
                mTRTCMeeting.sendC2CCustomMsg(mTeacherIdList.get(0), "HANDS_UP", mRoomId, new TRTCMeetingCallback.ActionCallback() {
                    @Override
                    public void onCallback(int errCode, String errMsg) {
                        if (errCode == 0) {
                            ToastUtils.showShort("申请举手成功");
                        } else {
                            ToastUtils.showShort("举手失败", errCode, errMsg);
                        }
                    }
                });
            } else {
                mTRTCMeeting.sendRoomCustomMsg("HANDS_UP", mRoomId, new TRTCMeetingCallback.ActionCallback() {
                    @Override
                    public void onCallback(int errCode, String errMsg) {
                        if (errCode == 0) {
                            ToastUtils.showShort("举手消息已发送");
                        } else {
                            ToastUtils.showShort("举手失败", errCode, errMsg);
                        }
                    }
                });
            }
        } else if (id == R.id.img_message) {
            dismissMorePopWindow();
            mTvNewMsgTips.setVisibility(View.GONE);
            mTvNewMsgTips2.setVisibility(View.GONE);
            handleChatListView();
        } else if (id == R.id.btn_course_over_comment) {
            // Opens the evaluation page and closes the classroom.
            H5MainActivity.startH5Page(this, mCourseEvaluateUrl, "评价");
            finish();
        } else if (id == R.id.btn_back_main_pager) {
            // Leaves, finishes, then starts whatever activity answers the action string with
            // CLEAR_TOP.
            exitMeetingConfirm();
            finish();

            Intent intent = new Intent();
            intent.setAction("com.ixvitra.edu.student.ENTER");
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else if (id == R.id.img_share) {
            // One button with three meanings: idle opens the share type popup, and the two share
            // states stop their own kind of share.
            if (mCurShareType == 0) {
                popShareWindow();
            } else if (mCurShareType == 1) {
                stopScreenCapture();
            } else if (mCurShareType == 2) {
                stopShareCamera();
            }
        } else if (id == R.id.img_more) {
            showMoreLayout();
        } else if (id == R.id.layout_slide_arrow) {
            slideOutTopVideoLayout(!mCurTopVideoSlideOut);
        } else if (id == R.id.img_switch_camera) {
            // Works only while the local camera is on. isFrontCamera and the member's flag are
            // kept equal so later preview restarts use the same camera.
            MemberEntity entity = mMemberEntityList.get(0);
            if (entity != null && entity.isVideoAvailable()) {
                mTRTCMeeting.switchCamera(!isFrontCamera);
                isFrontCamera = !isFrontCamera;
                entity.isFrontCamera = isFrontCamera;
            }
        }
    }

    @Override
    public void onSelectShareType(int type) {
        if (type == 1) {
            if (mTeacherIdList != null && mTeacherIdList.size() > 0) {
                mTRTCMeeting.sendC2CCustomMsg(mTeacherIdList.get(0), "APPLY_SHARE_SCREEN", mRoomId, new TRTCMeetingCallback.ActionCallback() {
                    @Override
                    public void onCallback(int errCode, String errMsg) {
                        if (errCode == 0) {
                            ToastUtils.showShort("申请共享屏幕成功");
                        } else {
                            ToastUtils.showShort("申请共享屏幕失败", errCode, errMsg);
                        }
                    }
                });
            }
        } else if (type == 2) {
            if (mTeacherIdList != null && mTeacherIdList.size() > 0) {
                mTRTCMeeting.sendC2CCustomMsg(mTeacherIdList.get(0), "APPLY_SHARE_CAMERA", mRoomId, new TRTCMeetingCallback.ActionCallback() {
                    @Override
                    public void onCallback(int errCode, String errMsg) {
                        if (errCode == 0) {
                            ToastUtils.showShort("申请共享摄像头成功");
                        } else {
                            ToastUtils.showShort("申请共享摄像头失败", errCode, errMsg);
                        }
                    }
                });
            }
        }
    }

    /**
     * Placed 7 dp above the toolbar using the popup height of 83 dp, and centred on the 133 dp
     * width. At 3 px per dp with a 1080 px toolbar: offsetX = 540 - 399/2 = 540 - 199 = 341.
     */
    private void popShareWindow() {
        if (mSharePopWindow == null) {
            mSharePopWindow = new LiveSharePop(this);
            mSharePopWindow.setOnSelectShareTypeListener(this);
        }

        int shareWindowY = (int) (mBottomToolBarLayer.getY() - Utils.dp2px(7f) - Utils.dp2px(83f));
        int offsetX = (mBottomToolBarLayer.getWidth() / 2) - Utils.dp2px(133f) / 2;
        Log.d(TAG, "popShareWindow: x:" + offsetX);
        mSharePopWindow.showAtLocation(getWindow().getDecorView(), Gravity.LEFT | Gravity.TOP, offsetX, shareWindowY);
    }

    /**
     * 准备共享屏幕
     */
    private void prepareShareScreen() {
        //检查权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!PermissionUtils.isGrantedDrawOverlays()) {
                ToastUtils.showLong("需要打开悬浮窗权限");
                PermissionUtils.requestDrawOverlays(new PermissionUtils.SimpleCallback() {
                    @Override
                    public void onGranted() {
                        startScreenCapture();
                    }

                    @Override
                    public void onDenied() {
                        ToastUtils.showLong("需要打开悬浮窗权限");
                    }
                });
            } else {
                startScreenCapture();
            }
        } else {
            startScreenCapture();
        }
    }

    /**
     * 准备共享摄像头
     */
    private void prepareShareCamera() {
        MemberEntity entity = mMemberEntityList.get(0);
        if (!entity.isVideoAvailable()) {
            entity.setVideoAvailable(true);
            mVideoImg.setSelected(true);
            mOpenCamera = true;
        }
        mMemberViewSelf.unBindVideoMember();
        mMemberViewSelf.setMemberInfo(entity);
        mMemberViewSelf.refreshView();

        watchStudentShareCamera(entity);
        mTRTCMeeting.sendRoomCustomMsg("NOTIFY_SHARE_CAMERA", mRoomId, new TRTCMeetingCallback.ActionCallback() {
            @Override
            public void onCallback(int errCode, String errMsg) {

            }
        });
        mCurShareType = 2;
        mCurShareCameraUserId = mUserId;
        mShareImg.setText("停止共享");
        mShareImg.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.mipmap.ic_live_share_stop), null, null);
    }

    /**
     * Guards against a second slide while one is running. mCurTopVideoSlideOut records the final
     * state so the arrow click can toggle it.
     */
    boolean mSlideAnimPlaying = false;
    boolean mCurTopVideoSlideOut = false;

    /**
     * Moves the top video layout along x by the width of its video-only part over 500 ms. The
     * arrow icon changes only when the animation ends, together with the recorded state.
     */
    private void slideOutTopVideoLayout(final boolean slideOut) {
        if (mSlideAnimPlaying) {
            return;
        }

        ObjectAnimator objectAnimator;
        if (slideOut) {
            objectAnimator = ObjectAnimator.ofFloat(mLayoutTopVideo, "x", mLayoutTopVideo.getX(), mLayoutTopVideo.getX() + mLayoutTopVideoOnly.getWidth());
        } else {
            objectAnimator = ObjectAnimator.ofFloat(mLayoutTopVideo, "x", mLayoutTopVideo.getX(), mLayoutTopVideo.getX() - mLayoutTopVideoOnly.getWidth());
        }
        objectAnimator.setDuration(500);
        objectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                mSlideAnimPlaying = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mSlideAnimPlaying = false;
                mCurTopVideoSlideOut = slideOut;

                if (slideOut) {
                    mBtnSlideArrow.setImageResource(R.mipmap.ic_live_slide_arrow_left);
                } else {
                    mBtnSlideArrow.setImageResource(R.mipmap.ic_live_slide_arrow_right);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        objectAnimator.start();
    }

    /**
     * 显示更多按钮的弹窗
     */
    private void showMoreLayout() {
        if (mPopupWindowMore == null) {
            mPopupWindowMore = new PopupWindow(this);
            mPopupWindowMore.setWidth(Utils.dp2px(133f));
            mPopupWindowMore.setHeight(Utils.dp2px(83f));
            mPopupWindowMore.setContentView(mPopMoreLayout);
        }

        Log.d(TAG, "isShowing: " + mPopupWindowMore.isShowing());
        if (!mPopupWindowMore.isShowing()) {
            int y = (int) (mBottomToolBarLayer.getY() - Utils.dp2px(7f) - Utils.dp2px(83f));
            int x = ScreenUtils.getScreenWidth() - Utils.dp2px(22f) - Utils.dp2px(133f);
            mPopupWindowMore.showAtLocation(getWindow().getDecorView(), Gravity.LEFT | Gravity.TOP, x, y);
        } else {
            mPopupWindowMore.dismiss();
        }
    }

    /**
     * Called before panels open and on rotation, so the popup never stays over them.
     */
    private void dismissMorePopWindow() {
        if (mPopupWindowMore != null && mPopupWindowMore.isShowing()) {
            mPopupWindowMore.dismiss();
        }
    }

    /**
     * 开始屏幕共享
     */
    private void startScreenCapture() {
        // 画面清晰度
        TRTCCloudDef.TRTCVideoEncParam encParam = new TRTCCloudDef.TRTCVideoEncParam();
        encParam.videoResolution = TRTCCloudDef.TRTC_VIDEO_RESOLUTION_1280_720;
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            encParam.videoResolutionMode = TRTCCloudDef.TRTC_VIDEO_RESOLUTION_MODE_LANDSCAPE;
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            encParam.videoResolutionMode = TRTCCloudDef.TRTC_VIDEO_RESOLUTION_MODE_PORTRAIT;
        }
        // 屏幕分享帧率
        encParam.videoFps = 10;
        encParam.enableAdjustRes = false;
        // 屏幕分享码率
        encParam.videoBitrate = 1500;
        TRTCCloudDef.TRTCScreenShareParams params = new TRTCCloudDef.TRTCScreenShareParams();
        mTRTCMeeting.stopCameraPreview();
        mTRTCMeeting.startScreenCapture(encParam, params);
        if (mFloatingWindow == null) {
            mFloatingWindow = LayoutInflater.from(this)
                    .inflate(R.layout.meeting_screen_capture_floating_window, null, false);
            mFloatingWindow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "onClick: 悬浮窗");
                }
            });
        }

        // The sharer id becomes the local id, so CLOSE_SHARE can recognise the local share. The
        // teacher is told the orientation from mCurLand.
        mCurShareType = 1;
        mCurShareCameraUserId = mUserId;
        showFloatingWindow();
        mShareImg.setText("停止共享");
        mShareImg.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.mipmap.ic_live_share_stop), null, null);
        if (mTeacherIdList != null && mTeacherIdList.size() > 0) {
            mTRTCMeeting.sendC2CCustomMsg(mTeacherIdList.get(0), mCurLand ? "DEVICE_SCREEN_HORIZONTAL" : "DEVICE_SCREEN_VERTICAL", mRoomId, new TRTCMeetingCallback.ActionCallback() {
                @Override
                public void onCallback(int errCode, String errMsg) {

                }
            });
        }
    }

    //切换屏幕共享横向或纵向
    private void switchScreenShareDirection(boolean horizontal) {
        if (mCurShareType == 0) {
            return;
        }

        if (mCurShareType == 1) {
            mTRTCMeeting.stopScreenCapture();
            // 画面清晰度
            TRTCCloudDef.TRTCVideoEncParam encParam = new TRTCCloudDef.TRTCVideoEncParam();
            encParam.videoResolution = TRTCCloudDef.TRTC_VIDEO_RESOLUTION_1280_720;
            if (horizontal) {
                encParam.videoResolutionMode = TRTCCloudDef.TRTC_VIDEO_RESOLUTION_MODE_LANDSCAPE;
            } else {
                encParam.videoResolutionMode = TRTCCloudDef.TRTC_VIDEO_RESOLUTION_MODE_PORTRAIT;
            }
            // 屏幕分享帧率
            encParam.videoFps = 10;
            encParam.enableAdjustRes = false;
            // 屏幕分享码率
            encParam.videoBitrate = 1500;
            TRTCCloudDef.TRTCScreenShareParams params = new TRTCCloudDef.TRTCScreenShareParams();
            mTRTCMeeting.stopCameraPreview();
            mTRTCMeeting.startScreenCapture(encParam, params);
        } else if (mCurShareType == 2) {
            mTRTCMeeting.stopCameraPreview();

            if (horizontal) {
                Log.d(TAG, "设置横屏 共享摄像头: ");
                mTRTCMeeting.setVideoResolutionMode(TRTCCloudDef.TRTC_VIDEO_RESOLUTION_MODE_LANDSCAPE);//横屏
            } else {
                Log.d(TAG, "设置竖屏 共享摄像头: ");
                mTRTCMeeting.setVideoResolutionMode(TRTCCloudDef.TRTC_VIDEO_RESOLUTION_MODE_PORTRAIT);//竖屏
            }

            mMemberViewCenterBig.refreshView();
        }
    }

    /**
     * Removes the overlay, stops capture, and restarts the preview only if the camera was on
     * before. It then resets the button and tells the room.
     */
    private void stopScreenCapture() {
        hideFloatingWindow();
        mTRTCMeeting.stopScreenCapture();

        if (mOpenCamera) {
            // 打开摄像头预览
            mTRTCMeeting.startCameraPreview(isFrontCamera, mViewVideo.getLocalPreviewView());
        }

        mCurShareType = 0;
        mShareImg.setText("共享");
        mShareImg.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.mipmap.ic_live_share_start), null, null);

        mTRTCMeeting.sendRoomCustomMsg("NOTIFY_CLOSE_SHARE", mRoomId, new TRTCMeetingCallback.ActionCallback() {
            @Override
            public void onCallback(int errCode, String errMsg) {

            }
        });
    }

    /**
     * Reverses prepareShareCamera: the desk goes back to the teacher and the self view gets its
     * video binding again.
     */
    private void stopShareCamera() {
        stopWatchStudentShareCamera();
        MemberEntity entity = mMemberEntityList.get(0);
        mMemberViewSelf.setMemberInfo(entity);
        mMemberViewSelf.bindVideoMember(entity);
        mMemberViewSelf.refreshView();

        mCurShareType = 0;
        mShareImg.setText("共享");
        mShareImg.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.mipmap.ic_live_share_start), null, null);

        mTRTCMeeting.sendRoomCustomMsg("NOTIFY_CLOSE_SHARE", mRoomId, new TRTCMeetingCallback.ActionCallback() {
            @Override
            public void onCallback(int errCode, String errMsg) {

            }
        });
    }

    /**
     * The window type depends on the API level: application overlay from O, the phone type on the
     * level just below O, and the toast type earlier. Not focusable, so touches and keys still
     * reach the app underneath.
     */
    private void showFloatingWindow() {
        if (mFloatingWindow == null) {
            return;
        }
        WindowManager windowManager =
                (WindowManager) mFloatingWindow.getContext().getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null) {
            return;
        }
        int type;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
            type = WindowManager.LayoutParams.TYPE_PHONE;
        } else {
            type = WindowManager.LayoutParams.TYPE_TOAST;
        }

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(type);
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.gravity = Gravity.RIGHT;

        windowManager.addView(mFloatingWindow, layoutParams);
    }

    /**
     * Setting the field to null makes the next screen share inflate a fresh overlay, and stops
     * later calls from removing it twice.
     */
    private void hideFloatingWindow() {
        if (mFloatingWindow == null) {
            return;
        }
        WindowManager windowManager =
                (WindowManager) mFloatingWindow.getContext().getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            windowManager.removeViewImmediate(mFloatingWindow);
        }
        mFloatingWindow = null;
    }

    private void showDialogFragment(DialogFragment dialogFragment, String tag) {
        if (dialogFragment != null) {
            if (dialogFragment.isVisible()) {
                try {
                    dialogFragment.dismissAllowingStateLoss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                if (!dialogFragment.isAdded()) {
                    dialogFragment.show(getSupportFragmentManager(), tag);
                }
            }
        }
    }

    /**
     * 处理观众列表按钮 打开或关闭列表
     */
    private void handleMemberListView() {
        if (mRemoteUserView == null) {
            mRemoteUserView = findViewById(R.id.view_remote_user);
            mRemoteUserView.setRemoteUser(mMemberEntityList);
            mRemoteUserView.notifyDataSetChanged();
        } else {
            if (mRemoteUserView.isShown()) {
                mRemoteUserView.setVisibility(View.GONE);
            } else {
                mRemoteUserView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 处理聊天信息列表
     */
    private void handleChatListView() {
        if (mChatListRvView == null) {
            mChatListRvView = findViewById(R.id.view_chat_list);
            mChatListRvView.setmOnTextSendListener(this);
            mChatListRvView.setChatEntityList(mChatEntityArrayList);
            mChatListRvView.notifyDataSetChanged();
        } else {
            if (mChatListRvView.isShown()) {
                mChatListRvView.setVisibility(View.GONE);
            } else {
                mChatListRvView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The list change runs on the UI thread, since meeting callbacks may arrive on others. Above
     * 1000 entries the oldest are dropped down to 900: with 1001 entries, 101 are removed and the
     * new entry makes 901.
     */
    private void notifyMsg(final TCChatEntity entity) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (MeetingMainActivity.this.mChatEntityArrayList.size() > 1000) {
                    while (MeetingMainActivity.this.mChatEntityArrayList.size() > 900) {
                        MeetingMainActivity.this.mChatEntityArrayList.remove(0);
                    }
                }

                MeetingMainActivity.this.mChatEntityArrayList.add(entity);

                // 刷新消息列表
                if (mChatListRvView != null) {
                    mChatListRvView.notifyDataSetChanged();
                }
            }
        });

        // Runs at once on the calling thread, unlike the list change above.
        if (entity.getType() == 4) {
            mChatListRvView.getmImageShowList().add(entity.getImageShowEntity());
        }
    }

    @Override
    public void onTextSend(final String text) {
        if (text.length() == 0) {
            return;
        }
        final TCChatEntity entity = new TCChatEntity();
        entity.setSenderName("我");
        entity.setContent(text);
        entity.setType(0);
        entity.setSelf(true);
        entity.setUserAvatar(mUserAvatar);
        mTRTCMeeting.sendRoomTextMsg(text, new TRTCMeetingCallback.ActionCallback() {
            @Override
            public void onCallback(int errCode, String errMsg) {
                if (errCode == 0) {
                    notifyMsg(entity);
                    mChatListRvView.clearEditText();
                } else {
                    ToastUtils.showShort("信息发送失败", errCode, errMsg);
                }
            }
        });
    }

    /**
     * 缓存成员 向多个集合里添加 统一操作
     * mMemberEntityList
     * mRemoteUserEntityList
     * mStringMemberEntityMap
     */
    private void addMemberEntity(final MemberEntity entity) {
        mMemberEntityList.add(entity);
        if (!entity.isSubStream()) {
            mRemoteUserEntityList.add(entity);
        }
        mStringMemberEntityMap.put(entity.getUserId(), entity);
    }

    /**
     * 移除缓存的成员
     *
     * @return 被移除成员在成员列表中的位置，不存在时返回 -1
     */
    private int removeMemberEntity(String userId) {
        MemberEntity entity = mStringMemberEntityMap.remove(userId);

        if (entity != null) {
            int index = mMemberEntityList.indexOf(entity);
            mMemberEntityList.remove(entity);
            if (!isTeacherSub(userId)) {
                mRemoteUserEntityList.remove(entity);
            }
            return index;
        } else {
            return -1;
        }
    }

    /**
     * 退出教室时对话框
     */
    public void showExitInfoDialog(String title, Boolean isForced) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setTitle(title);
        if (!isForced) {
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    exitMeetingConfirm();
                    finish();
                }
            });

            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        } else {
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }
        AlertDialog dialog = builder.create();
        dialog.show();

        dialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Set by onConfigurationChanged. It decides whether clicks and desk taps drive the bar
     * auto-hide and which orientation is reported when capture starts.
     */
    private boolean mCurLand = false;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mCurLand = true;

            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) mBtnBackToCourse.getLayoutParams();
            params.horizontalBias = 0.3947f;
            params.verticalBias = 0.6788f;
            mBtnBackToCourse.setLayoutParams(params);

            params = (ConstraintLayout.LayoutParams) mBtnGotoComment.getLayoutParams();
            params.horizontalBias = 0.6053f;
            mBtnGotoComment.setLayoutParams(params);

            params = (ConstraintLayout.LayoutParams) findViewById(R.id.tv_title_1).getLayoutParams();
            params.verticalBias = 0.3136f;
            findViewById(R.id.tv_title_1).setLayoutParams(params);

            mMoreImg.setVisibility(View.GONE);
            mMemberImg.setVisibility(View.VISIBLE);
            mLayoutMessage.setVisibility(View.VISIBLE);
            dismissMorePopWindow();
            mMeetingHeadBarView.removeCallbacks(mHideViewRunnable);
            mMeetingHeadBarView.postDelayed(mHideViewRunnable, 3000);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            mCurLand = false;

            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) mBtnBackToCourse.getLayoutParams();
            params.horizontalBias = 0.2214f;
            params.verticalBias = 0.5787f;
            mBtnBackToCourse.setLayoutParams(params);

            params = (ConstraintLayout.LayoutParams) mBtnGotoComment.getLayoutParams();
            params.horizontalBias = 0.7786f;
            mBtnGotoComment.setLayoutParams(params);

            params = (ConstraintLayout.LayoutParams) findViewById(R.id.tv_title_1).getLayoutParams();
            params.verticalBias = 0.4174f;
            findViewById(R.id.tv_title_1).setLayoutParams(params);

            mMeetingHeadBarView.removeCallbacks(mHideViewRunnable);
            mMeetingHeadBarView.setTranslationY(0);
            mBottomToolBarLayer.setTranslationY(0);
            mMoreImg.setVisibility(View.VISIBLE);
            mMemberImg.setVisibility(View.GONE);
            mLayoutMessage.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        //获取当前屏幕方向
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // 奇数为横向，偶数为纵向
        int rotation = wm.getDefaultDisplay().getRotation();
        if (rotation != oldRotation) {
            if (mCurShareType == 1 || mCurShareType == 2) {
                switchScreenShareDirection(rotation % 2 != 0);
            }

            if ((mCurShareType == 1 || mCurShareType == 2) && mTeacherIdList != null && mTeacherIdList.size() > 0) {
                mTRTCMeeting.sendC2CCustomMsg(mTeacherIdList.get(0), rotation % 2 == 0 ? "DEVICE_SCREEN_VERTICAL" : "DEVICE_SCREEN_HORIZONTAL", mRoomId, new TRTCMeetingCallback.ActionCallback() {
                    @Override
                    public void onCallback(int errCode, String errMsg) {

                    }
                });
            }

            oldRotation = rotation;
        }
    }

    /**
     * Posted on the head bar view, so every removeCallbacks on that view cancels a pending hide.
     */
    protected Runnable mHideViewRunnable = new Runnable() {
        @Override
        public void run() {
            switchTopBottomButtons(false);
        }
    };

    @Override
    public void onSingleClick(View view) {
        if (view == mMemberViewCenterBig) {
            if (mCurLand) {
                if (mRemoteUserView.getVisibility() == View.VISIBLE) {
                    mRemoteUserView.setVisibility(View.GONE);
                    return;
                }

                if (mChatListRvView.getVisibility() == View.VISIBLE) {
                    mChatListRvView.setVisibility(View.GONE);
                    return;
                }

                if (isAnimating) {
                    return;
                }

                if (mMeetingHeadBarView.getTranslationY() == 0) {
                    switchTopBottomButtons(false);

                    mMeetingHeadBarView.removeCallbacks(mHideViewRunnable);
                } else {
                    switchTopBottomButtons(true);
                    mMeetingHeadBarView.removeCallbacks(mHideViewRunnable);
                    mMeetingHeadBarView.postDelayed(mHideViewRunnable, 3000);
                }
            }

            dismissMorePopWindow();
        }
    }

    @Override
    public void onDoubleClick(View view) {

    }

    boolean isAnimating = false;

    /**
     * Hiding moves the head bar up by its height and the toolbar down by its height. Showing
     * brings both back to 0, with the toolbar starting from its full height.
     */
    private void switchTopBottomButtons(boolean show) {
        if (show) {
            animMargin(mMeetingHeadBarView, mMeetingHeadBarView.getTranslationY(), 0f);
            animMargin(mBottomToolBarLayer, mBottomToolBarLayer.getHeight(), 0f);
        } else {
            animMargin(mMeetingHeadBarView, mMeetingHeadBarView.getTranslationY(), -mMeetingHeadBarView.getHeight());
            animMargin(mBottomToolBarLayer, 0f, mBottomToolBarLayer.getHeight());
        }
    }

    /**
     * The animator runs a delta from 0 to end - start, and start is added back, so translationY
     * goes from start to end over 300 ms. Example: start 0, end -120 moves the bar up 120 px.
     * isAnimating stays true until the end.
     */
    private void animMargin(final View view, float start, float end) {
        final ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) view.getLayoutParams();
        ValueAnimator animator = ValueAnimator.ofFloat(end - start);
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float currentY = (float) animation.getAnimatedValue() + start;
                view.setTranslationY(currentY);
                isAnimating = true;
            }
        });

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                isAnimating = false;
            }
        });

        animator.start();
    }

    private void animShowBottomButtons() {

    }

    private void animHideBottomButtons() {

    }

    /**
     * 判断是不是老师
     */
    private boolean isTeacher(String userId) {
        if (mTeacherIdList != null && mTeacherIdList.size() > 0) {
            for (int i = 0; i < mTeacherIdList.size(); i++) {
                if (mTeacherIdList.get(i).equals(userId)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 判断是否是老师的子流：老师用户id_sub
     *
     * @return true 表示是某个老师发出的子流
     */
    private boolean isTeacherSub(String userId) {
        if (mTeacherIdList != null && mTeacherIdList.size() > 0) {
            for (int i = 0; i < mTeacherIdList.size(); i++) {
                if (userId.equals(mTeacherIdList.get(i) + "_sub")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The button is enabled only when a teacher or a teacher stream is present and the local
     * member is muted. A teacher present with the local user unmuted gives disabled.
     */
    private void refreshHandsUpBtnStatus() {
        boolean teacherInList = false;

        for (int i = 0; i < mMemberEntityList.size(); i++) {
            MemberEntity memberEntity = mMemberEntityList.get(i);
            if (isTeacher(memberEntity.getUserId()) || isTeacherSub(memberEntity.getUserId())) {
                teacherInList = true;
                break;
            }
        }

        if (!teacherInList) {
            // 老师不在，禁用申请举手按钮
            mHandUpImg.setEnabled(false);
        } else {
            // 检查自己是否已开启静音
            if (mMemberEntityList.get(0).isMuteAudio()) {
                mHandUpImg.setEnabled(true);
            } else {
                mHandUpImg.setEnabled(false);
            }
        }
    }

    boolean mCountDownActive = false;
    long mStartTime = 0;
    long mCurTime = 0;
    long time = 0;

    /**
     * Resets the start time and posts the first tick one second later. Each tick posts the next.
     */
    private void startTimerCountDown() {
        mCountDownActive = true;

        mStartTime = System.currentTimeMillis();

        mMemberViewCenterBig.postDelayed(mCountDownRunnable, 1000);
    }

    /**
     * The flag stops a tick that is already running, and removeCallbacks drops the pending one.
     */
    private void stopTimerCountDown() {
        mCountDownActive = false;

        mMemberViewCenterBig.removeCallbacks(mCountDownRunnable);
    }

    /**
     * Name of the student whose screen or camera is being watched. Null or empty hides that part
     * of the timer text.
     */
    String shareUserName = "";

    /**
     * Formats the elapsed time as minutes:seconds, each padded to two digits. 754000 ms gives
     * "12:34" and 65000 ms gives "01:05". Minutes are not capped, so 100 minutes shows three
     * digits. A suffix names the current share.
     */
    Runnable mCountDownRunnable = new Runnable() {
        @Override
        public void run() {
            if (!mCountDownActive) return;

            StringBuilder sb = new StringBuilder();

            mCurTime = System.currentTimeMillis();
            time = mCurTime - mStartTime;
            //分
            long min = time / 1000 / 60;
            if (min < 10) {
                sb.append("0");
            }
            sb.append(min);
            sb.append(":");
            //秒
            long sec = time / 1000 % 60;
            if (sec < 10) {
                sb.append("0");
            }
            sb.append(sec);

            if (mCurShareType == 1) {
                sb.append(" 你正在 共享屏幕");
            } else if (mCurShareType == 2) {
                sb.append(" 你正在 共享摄像头");
            } else if (!TextUtils.isEmpty(shareUserName)) {
                //共享屏幕的用户名
                sb.append(" 你正在观看 ");
                sb.append(shareUserName);
                sb.append(" 的共享屏幕");
            }

            mMeetingHeadBarView.setTime(sb.toString());
            mMemberViewCenterBig.postDelayed(this, 1000);
        }
    };

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onLoginByOther() {
        exitMeetingConfirm();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        List<String> pathList = ImageSelectorHelper.getPathFromResult(requestCode, resultCode, data);
        if (pathList != null && pathList.size() > 0) {
            for (int i = 0; i < pathList.size(); i++) {
                if (!TextUtils.isEmpty(pathList.get(i))) {
                    final TCChatEntity entity = new TCChatEntity();
                    entity.setSenderName("我");
                    entity.setType(4);
                    entity.setSelf(true);
                    entity.setUserAvatar(mUserAvatar);
                    ImageShowEntity showEntity = new ImageShowEntity();
                    showEntity.setId(System.currentTimeMillis() + pathList.get(i));

                    ImageEntity imageEntity = new ImageEntity();
                    imageEntity.setUrl(pathList.get(i));
                    showEntity.setLocalImage(imageEntity);
                    entity.setImageShowEntity(showEntity);
                    notifyMsg(entity);

                    sendImageChatEntity(entity);
                }
            }
        }
    }

    @Override
    public void reSendChat(TCChatEntity chatEntity) {
        if (chatEntity.getType() == 4) {
            sendImageChatEntity(chatEntity);
        }
    }

    // 上传状态：0 上传中  1 成功  2 失败
    private void sendImageChatEntity(final TCChatEntity entity) {
        final ImageShowEntity showEntity = entity.getImageShowEntity();
        showEntity.setUploadStatus(ImageShowEntity.UPLOAD_STATUS_UPLOADING);
        ImageEntity imageEntity = showEntity.getLocalImage();
        mTRTCMeeting.sendRoomImageMsg(imageEntity.getUrl(), new TRTCMeetingCallback.ActionCallback() {
            @Override
            public void onCallback(int errCode, String errMsg) {
                if (errCode == 0) {
                    showEntity.setUploadStatus(ImageShowEntity.UPLOAD_STATUS_SUCCESS);
                    mChatListRvView.refreshImageUploadStatus(entity);
                } else if (errCode == 6015) {
                    int prog = new Integer(errMsg);
                    showEntity.setUploadStatus(ImageShowEntity.UPLOAD_STATUS_UPLOADING);
                    showEntity.setLocalUploadProgress(prog);
                    mChatListRvView.refreshImageUploadStatus(entity);
                } else {
                    showEntity.setUploadStatus(ImageShowEntity.UPLOAD_STATUS_FAIL);
                    mChatListRvView.refreshImageUploadStatus(entity);
                }
            }
        });
        mChatListRvView.refreshImageUploadStatus(entity);
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        LoginManager.onSaveInstanceState(outState, outPersistentState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        LoginManager.onRestoreInstanceState(savedInstanceState);
    }
}
