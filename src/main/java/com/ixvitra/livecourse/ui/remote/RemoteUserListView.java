/*
 * Builds, in code, a vertical panel with a title and a scrolling list of class members. Each row
 * shows the member's name with a self or teacher mark and a microphone icon. The adapter does not
 * copy members; it reads the list passed to setRemoteUser each time a row is bound. Callers change
 * that list in place and then call notifyDataSetChanged to redraw. Rows are plain TextViews
 * created in onCreateViewHolder, and all styling is set there, so onBindViewHolder sets only text
 * and icon.
 */
package com.ixvitra.livecourse.ui.remote;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvitra.library.util.Utils;
import com.ixvitra.livecourse.R;
import com.ixvitra.livecourse.ui.MemberEntity;

import java.util.List;

/**
 * Panel listing the members of the class: name, role and microphone.
 */
public class RemoteUserListView extends LinearLayout {
    /**
     * Created once in the constructor and kept so notifyDataSetChanged can reach it.
     */
    private final RecyclerView.Adapter<RecyclerView.ViewHolder> mAdapter;
    private List<MemberEntity> mMemberList;

    public RemoteUserListView(Context context) {
        this(context, null);
    }

    public RemoteUserListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // A clickable view consumes touches, so taps on the panel's empty parts do not fall
        // through to views below it.
        setClickable(true);
        setBackgroundResource(R.drawable.shape_livecourse_memberlist_bg);
        TextView titleTv = new TextView(context);
        titleTv.setText("成员列表");
        titleTv.setTextColor(Color.parseColor("#333333"));
        titleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        titleTv.setGravity(Gravity.CENTER);
        titleTv.setPadding(0, Utils.dp2px(12f), 0, Utils.dp2px(12f));
        addView(titleTv, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        RecyclerView recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        mAdapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                TextView row = new TextView(parent.getContext());
                row.setTextColor(Color.parseColor("#333333"));
                row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                row.setGravity(Gravity.CENTER_VERTICAL);
                row.setCompoundDrawablePadding(Utils.dp2px(8f));
                row.setPadding(Utils.dp2px(16f), Utils.dp2px(10f), Utils.dp2px(16f), Utils.dp2px(10f));
                row.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
                // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass is the row
                // holder.
                return new RecyclerView.ViewHolder(row) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                // The position indexes the shared list directly, so the list must not shrink
                // between notifyDataSetChanged and binding.
                MemberEntity entity = mMemberList.get(position);
                // An empty or null name falls back to the user id. For example a member with id
                // "u7" and no name is shown as "u7".
                String name = TextUtils.isEmpty(entity.getUserName()) ? entity.getUserId() : entity.getUserName();
                // The self mark is checked first, so a teacher viewing their own row gets "（我）"
                // and not "（导师）". A member with no video view can never be marked as self.
                if (entity.getMeetingVideoView() != null && entity.getMeetingVideoView().isSelfView()) {
                    name += "（我）";
                } else if (entity.isTeacher()) {
                    name += "（导师）";
                }
                TextView row = (TextView) holder.itemView;
                row.setText(name);
                // The mic shows as on only when audio is available and not muted. A member who
                // sends audio but is muted gets the off icon.
                boolean micOn = entity.isAudioAvailable() && !entity.isMuteAudio();
                // The icon is drawn to the right of the name; the zeros mean no drawable on the
                // other sides.
                row.setCompoundDrawablesWithIntrinsicBounds(0, 0, micOn ? R.mipmap.ic_live_mic_on : R.mipmap.ic_live_mic_off, 0);
            }

            @Override
            public int getItemCount() {
                // Gives an empty list while no member list is set, so the adapter can be attached
                // before setRemoteUser.
                return mMemberList == null ? 0 : mMemberList.size();
            }
        };
        recyclerView.setAdapter(mAdapter);
        // Height 0 with weight 1 lets the list fill everything under the title.
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
    }

    /** The list is kept, not copied: notifyDataSetChanged shows its changes. */
    public void setRemoteUser(List<MemberEntity> memberList) {
        mMemberList = memberList;
    }

    public void notifyDataSetChanged() {
        mAdapter.notifyDataSetChanged();
    }
}
