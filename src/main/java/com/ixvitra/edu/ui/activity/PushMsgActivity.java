/*
 * Lists the push notifications stored for the current user. onCreate loads every stored
 * notification for LoginManager's user id into mData, marks them all read, registers MsgReceiver
 * for the update-list action, points two blur views at MainActivity's root view, and binds mData
 * to the adapter. Each broadcast either prepends entries newer than the top item or, when the list
 * is empty, loads everything. It then refreshes the list, scrolls to the top and marks all entries
 * read again.
 */
package com.ixvitra.edu.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvitra.edu.LoginManager;
import com.ixvitra.edu.R;
import com.ixvitra.edu.baselib.base.BaseActivity;
import com.ixvitra.edu.push.MessageReceiver;
import com.ixvitra.edu.push.XGNotification;
import com.ixvitra.edu.push.common.NotificationService;
import com.ixvitra.edu.ui.adapter.MsgListRvAdapter;
import com.ixvitra.library.blurview.BlurringView;

import java.util.ArrayList;
import java.util.List;

public class PushMsgActivity extends BaseActivity implements View.OnClickListener {


    RecyclerView mMsgRvView;

    MsgListRvAdapter mMsgRvAdapter;

    /**
     * The same list instance is handed to the adapter and later changed in place, never replaced,
     * before each notifyDataSetChanged.
     */
    List<XGNotification> mData = new ArrayList<>();

    BlurringView mBlurringView;

    private NotificationService notificationService;
    MsgReceiver updateListViewReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_push_msg_list);

        notificationService = NotificationService.getInstance(this);
        List<XGNotification> allData = notificationService.getAllData(LoginManager.getUserId());
        mData.addAll(allData);
        // Notifications are marked read only after they have been loaded into mData.
        notificationService.setAllDataRead(LoginManager.getUserId());

        updateListViewReceiver = new MsgReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(MessageReceiver.UPDATE_LISTVIEW_ACTION);
        // Registered in onCreate and unregistered in onDestroy, so updates arrive only while this
        // screen exists.
        registerReceiver(updateListViewReceiver, intentFilter);

        findViewById(R.id.bt_close).setOnClickListener(this);

        BlurringView blurringView = (BlurringView) findViewById(R.id.blurringview_bg1);
        BlurringView blurringView2 = (BlurringView) findViewById(R.id.blurringview_bg2);
        blurringView.addBottomView(MainActivity.mInstance.mContentView);
        blurringView2.addBottomView(MainActivity.mInstance.mContentView);

        mMsgRvView = (RecyclerView) findViewById(R.id.rv_msg_list);
        mMsgRvView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mMsgRvAdapter = new MsgListRvAdapter(mData);
        mMsgRvView.setAdapter(mMsgRvAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_close:
                finish();
                break;
        }
    }

    public class MsgReceiver extends BroadcastReceiver {
        // 接收消息更新广播，刷新消息列表
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mData != null && mData.size() > 0) {
                // The top entry's id is the boundary passed to getNewerData. The results are
                // inserted at index 0 ahead of it, so fresh entries always appear at the top.
                XGNotification xgNotification = mData.get(0);
                List<XGNotification> newestNewsList = notificationService.getNewerData(xgNotification.getId(), LoginManager.getUserId());
                mData.addAll(0, newestNewsList);
            } else {
                // With an empty list there is no boundary id, so the full stored set is loaded
                // instead.
                List<XGNotification> oldData = notificationService.getAllData(LoginManager.getUserId());
                mData.addAll(oldData);
            }
            mMsgRvAdapter.notifyDataSetChanged();
            mMsgRvView.smoothScrollToPosition(0);

            // Entries that arrived with this broadcast are marked read as soon as they are shown.
            notificationService.setAllDataRead(LoginManager.getUserId());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(updateListViewReceiver);
    }
}
