/*
 * Shows a summary card for the logged-in user's push messages: the latest message's content and
 * time plus an unread badge, or a no-message image when the count is zero. refreshLastMsg reads
 * from NotificationService on each resume and whenever MsgReceiver gets the UPDATE_LISTVIEW_ACTION
 * broadcast. The receiver is created with the view in onCreateView, registered in
 * onActivityCreated and unregistered in onDestroy. Tapping the card opens PushMsgActivity.
 */
package com.ixvitra.edu.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.android.tpush.XGPushManager;
import com.ixvitra.edu.LoginManager;
import com.ixvitra.edu.R;
import com.ixvitra.edu.baselib.base.BaseFragment;
import com.ixvitra.edu.push.MessageReceiver;
import com.ixvitra.edu.push.XGNotification;
import com.ixvitra.edu.push.common.NotificationService;
import com.ixvitra.edu.ui.activity.PushMsgActivity;
import com.ixvitra.library.util.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * @desp 消息中心
 */

public class MainMessageFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = MainMessageFragment.class.getSimpleName();
    private View mMsgLayout;
    private TextView mTvMsgTitle;
    private TextView mTvMsgContent;
    private TextView mTvMsgTime;
    private View mContentView;
    private NotificationService notificationService;
    private TextView mTvMsgCount;
    private View mNoMsgView;
    private MsgReceiver updateListViewReceiver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The service and the receiver are created only with the first inflation;
        // onActivityCreated depends on the receiver already existing.
        if (mContentView == null) {
            mContentView = inflater.inflate(R.layout.fragment_main_message, container, false);
            initViews(mContentView);
            notificationService = NotificationService.getInstance(getContext());
            updateListViewReceiver = new MsgReceiver();
        }
        return mContentView;
    }

    private void initViews(View view) {
        mMsgLayout = (View) view.findViewById(R.id.layout_msg_course);
        mNoMsgView = (View) view.findViewById(R.id.img_no_msg);
        mTvMsgTitle = (TextView) view.findViewById(R.id.tv_msg_title);
        mTvMsgContent = (TextView) view.findViewById(R.id.tv_msg_content);
        mTvMsgTime = (TextView) view.findViewById(R.id.tv_msg_time);
        mTvMsgCount = (TextView) view.findViewById(R.id.tv_msg_count);
        mMsgLayout.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshLastMsg();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
/**注册消息更新广播*/
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(MessageReceiver.UPDATE_LISTVIEW_ACTION);
        // Registered on the host activity; onDestroy must unregister this same receiver instance.
        getActivity().registerReceiver(updateListViewReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getContext().unregisterReceiver(updateListViewReceiver);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    @Override
    public void onPause() {
        super.onPause();
        // Tells the push SDK that the host activity has stopped whenever this fragment pauses.
        XGPushManager.onActivityStoped(getActivity());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_msg_course:
                Intent intent = new Intent(getContext(), PushMsgActivity.class);
                startActivity(intent);
                break;
        }
    }

    private void refreshLastMsg() {
        // Both counts and the latest message shown are the current user's.
        int msgCount = notificationService.getCount(LoginManager.getUserId());
        if(msgCount > 0){
            mMsgLayout.setVisibility(View.VISIBLE);
            mNoMsgView.setVisibility(View.GONE);
            List<XGNotification> lastMsg = notificationService.getScrollData(1, 1, LoginManager.getUserId());
            // If no message comes back, the content and time keep whatever they showed before.
            if(lastMsg != null && lastMsg.size()>0){
                XGNotification crtMsg = lastMsg.get(0);
                mTvMsgContent.setText(crtMsg.getContent());
                // update_time is parsed as yyyy-MM-dd HH:mm:ss and reformatted; if parsing fails,
                // the raw string is shown unchanged.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String updateTime = crtMsg.getUpdate_time();
                try {
                    Date date = sdf.parse(updateTime);
                    updateTime = Utils.formatMsgDateString(date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                mTvMsgTime.setText(updateTime);
            }

            int unReadCount = notificationService.getUnreadCount(LoginManager.getUserId());
            // The badge is hidden and cleared when nothing is unread.
            if(unReadCount > 0){
                mTvMsgCount.setText(unReadCount+"");
                mTvMsgCount.setVisibility(View.VISIBLE);
            }else {
                mTvMsgCount.setText("");
                mTvMsgCount.setVisibility(View.GONE);
            }
        }else {
            mMsgLayout.setVisibility(View.GONE);
            mNoMsgView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Inner class, so it can call refreshLastMsg. A receiver registered without a Handler runs
     * onReceive on the main thread, which the view updates need.
     */
    public class MsgReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshLastMsg();
        }

    }
}
