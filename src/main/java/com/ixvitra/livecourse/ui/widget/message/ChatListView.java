/*
 * Chat panel view that inflates its own layout, shows a vertical list of chat entities through a
 * ChatListAdapter, and passes typed text to a registered OnTextSendListener when the keyboard's
 * send action fires. The caller owns the entity list. It passes the list in through
 * setChatEntityList and changes it, then calls notifyDataSetChanged to redraw and jump to the last
 * row, or refreshImageUploadStatus to redraw one entry in place. Tapping the image button opens
 * the image selector on the hosting Activity. Tapping a list item of type 4 opens an image detail
 * screen with the shared mImageShowList. Orientation changes resize the panel and swap its
 * background.
 */
package com.ixvitra.livecourse.ui.widget.message;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ToastUtils;
import com.ixvitra.edu.baselib.image.ImageDetialActivity;
import com.ixvitra.edu.baselib.image.ImageSelectorHelper;
import com.ixvitra.edu.baselib.image.ImageShowEntity;
import com.ixvitra.library.common.OnItemClickListener;
import com.ixvitra.livecourse.R;

import java.util.ArrayList;
import java.util.List;

public class ChatListView extends ConstraintLayout implements View.OnClickListener, OnItemClickListener<TCChatEntity> {
    private static final String TAG = ChatListView.class.getSimpleName();

    @SuppressWarnings("all")
    private final Context mContext;
    private View mViewBg;
    private View mBtCloseLine;
    private ImageView mBtClose;
    private RecyclerView mChatListRv;
    private EditText mEdtContent;
    private ImageView mBtnSelectImg;

    /**
     * Held by reference, not copied, and null until setChatEntityList is called, so
     * notifyDataSetChanged and refreshImageUploadStatus rely on that call having happened first.
     */
    private List<TCChatEntity> mChatEntityList;
    private ChatListAdapter mChatListAdapter;
    /**
     * 为点击图片放大准备的集合
     */
    private ArrayList<ImageShowEntity> mImageShowList = new ArrayList<>();

    private OnTextSendListener mOnTextSendListener;
    @SuppressWarnings("all")
    private OnImageSendListener mOnImageSendListener;

    public interface OnTextSendListener {
        void onTextSend(String msg);
    }

    public interface OnImageSendListener {
        void onImageSend(String filePath);
    }

    public ChatListView(Context context) {
        this(context, null);
    }

    public ChatListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // Inflating with this view as parent attaches the layout's children directly, so initView
        // can look them up right after.
        inflate(context, R.layout.view_message_list, this);
        initView(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true consumes every touch that reaches this view, so taps on empty panel areas
        // do not fall through to views behind it.
        super.onTouchEvent(event);
        return true;
    }

    private void initView(View Root) {

        mViewBg = Root.findViewById(R.id.view_bg);
        mBtClose = Root.findViewById(R.id.bt_close);
        mBtCloseLine = Root.findViewById(R.id.layout_close_line);

        mChatListRv = Root.findViewById(R.id.rv_message_list);
        mEdtContent = Root.findViewById(R.id.edt_input);
        mBtnSelectImg = Root.findViewById(R.id.btn_select_img);
        mBtnSelectImg.setOnClickListener(this);
        mBtClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing only hides the panel; the list and any typed text are kept for when it
                // is shown again.
                if (ChatListView.this.getVisibility() == VISIBLE) {
                    ChatListView.this.setVisibility(GONE);
                }
            }
        });

        mChatListRv.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        mChatListAdapter = new ChatListAdapter(mContext);
        // mChatEntityList is still null here because construction runs before any setter; the real
        // list arrives later through setChatEntityList.
        mChatListAdapter.setChatList(mChatEntityList);
        mChatListAdapter.setOnItemClickListener(this);
        mChatListRv.setAdapter(mChatListAdapter);
        mChatListRv.setHasFixedSize(true);
        mEdtContent.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    if (mOnTextSendListener != null) {
                        // Completely empty input is ignored silently, while whitespace-only input
                        // becomes empty after trim and shows the empty-input toast.
                        if (!TextUtils.isEmpty(mEdtContent.getText())) {
                            String msg = mEdtContent.getText().toString().trim();
                            if (TextUtils.isEmpty(msg)) {
                                ToastUtils.showLong("输入不能为空");
                            } else if (msg.length() > 1000) {
                                ToastUtils.showLong("字数超过1000个了，请重新编辑后再发送");
                            } else {
                                // The field keeps its text here; emptying it takes a separate
                                // clearEditText call.
                                mOnTextSendListener.onTextSend(msg);
                            }

                        }
                    }
                }
                // Returning false lets the keyboard's default handling of the action run as well.
                return false;
            }
        });
    }

    /**
     * The same list object is shared by this view and the adapter, so caller changes to it are
     * seen by both once notified.
     */
    public void setChatEntityList(List<TCChatEntity> chatEntityList) {
        mChatEntityList = chatEntityList;
        if (mChatListAdapter != null) {
            mChatListAdapter.setChatList(chatEntityList);
        }

    }

    public void notifyDataSetChanged() {
        if (mChatListAdapter != null) {
            mChatListAdapter.notifyDataSetChanged();
            // Jumps to the last index so the newest entry is visible after each refresh.
            mChatListRv.scrollToPosition(mChatEntityList.size() - 1);
        }
    }

    public void setmOnTextSendListener(OnTextSendListener listener) {
        mOnTextSendListener = listener;
    }


    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        //横竖屏切换
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            ViewGroup.LayoutParams params = getLayoutParams();
            // Landscape makes the panel 48% of the display width, e.g. 2000 px gives 960 px, and
            // shows the close line.
            params.width = (int) (getResources().getDisplayMetrics().widthPixels * 0.48);
            setLayoutParams(params);
            mViewBg.setBackgroundResource(R.drawable.shape_livecourse_memberlist_bg_land);
            mBtCloseLine.setVisibility(VISIBLE);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            ViewGroup.LayoutParams params = getLayoutParams();
            // Portrait restores the full display width and hides the close line.
            params.width = getResources().getDisplayMetrics().widthPixels;
            setLayoutParams(params);
            mViewBg.setBackgroundResource(R.drawable.shape_livecourse_memberlist_bg);
            mBtCloseLine.setVisibility(GONE);
        }
    }

    public void clearEditText() {
        mEdtContent.setText("");
    }

    public void enableEdit() {
        mEdtContent.setEnabled(true);
        mBtnSelectImg.setEnabled(true);
    }

    public void disableEdit() {
        mEdtContent.setEnabled(false);
        mBtnSelectImg.setEnabled(false);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_select_img) {
            // The view's context is cast to Activity, so the selector can only start when this
            // view was created with an Activity context.
            ImageSelectorHelper.start((Activity) getContext());
        }
    }

    @Override
    public void onItemClick(TCChatEntity entity) {
        // Only entities whose type is 4 react to taps; taps on all others are ignored.
        if (entity.getType() == 4) {
            ImageDetialActivity.start(getContext(), entity.getImageShowEntity(), mImageShowList);
        }
    }

    public ArrayList<ImageShowEntity> getmImageShowList() {
        return mImageShowList;
    }

    public ChatListAdapter.onChatReSendListener getOnSendImgFailRetryListener() {
        // Both retry-listener accessors pass straight through to the adapter, which holds the
        // listener.
        return mChatListAdapter.getOnChatReSendListener();
    }

    public void setOnSendImgFailRetryListener(ChatListAdapter.onChatReSendListener mOnSendImgFailRetryListener) {
        mChatListAdapter.setOnChatReSendListener(mOnSendImgFailRetryListener);
    }

    private int getItemIndex(TCChatEntity chatEntity) {
        // Compares by reference, so an equal but separate entity object is not found; the first
        // matching position is returned, or -1 when there is none.
        int index = -1;
        for (int i = 0; i < mChatEntityList.size(); i++) {
            if (chatEntity == mChatEntityList.get(i)) {
                index = i;
                break;
            }
        }
        return index;
    }

    public void refreshImageUploadStatus(TCChatEntity chatEntity) {
        if (chatEntity == null) {
            return;
        }
        int index = getItemIndex(chatEntity);
        if(index>=0){
            // The upload-status payload lets the adapter update just that part of the row instead
            // of rebinding it fully; entities not in the list are skipped.
            mChatListAdapter.notifyItemChanged(index, ChatListAdapter.REFRESH_TYPE_UPLOAD_STATUS);
        }
    }
}
