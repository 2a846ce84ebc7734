/*
 * Shows the download entries of one course, whose name and rpid arrive as Intent extras, through
 * an OfflineCourseItemRvAdapter. onCreate creates the views and adapter first; initData then reads
 * the extras, loads the rows from DownloadDBHelper and wires the selection listeners. The manage
 * button toggles edit mode together with the delete bar, and the delete button cancels each
 * selected entry through DownloadManager, removing only those it reports as cancelled.
 */
package com.ixvitra.edu.download;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvitra.edu.R;
import com.ixvitra.edu.ViaxApplication;
import com.ixvitra.edu.baselib.base.BaseActivity;
import com.ixvitra.edu.download.common.DownloadDBHelper;
import com.ixvitra.edu.download.common.DownloadInfo;
import com.ixvitra.edu.download.common.DownloadManager;
import com.ixvitra.edu.util.StatusBarUtil;

import java.util.List;

public class OfflineCourseItemActivity extends BaseActivity implements View.OnClickListener {
    private TextView mTvTitle;

    private RecyclerView mRvDownloaded;
    private OfflineCourseItemRvAdapter mAdapter;


    private View mBtnManage;
    private TextView mTvManage;

    private CheckBox mCheckBoxSelectAll;
    private TextView mTvDelete;
    private View mLayoutDelete;

    List<DownloadInfo> mDownloadInfoList;
    String mCourseName;

    String mRpid;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline_course_item);

        StatusBarUtil.setStatusBarDark(this, true);

        initView();
        initData();

    }


    /**
     * Needs initView to have run, since it fills mAdapter and mTvTitle; an extra that is missing
     * comes back null from getStringExtra and is passed on as such.
     */
    private void initData() {
        mCourseName = getIntent().getStringExtra("CourseName");
        mRpid = getIntent().getStringExtra("rpid");
        mDownloadInfoList = DownloadDBHelper.getInstance(ViaxApplication.getContext()).find(mRpid, 3);
        mTvTitle.setText(mCourseName);
        mAdapter.setData(mDownloadInfoList);

        // Keeps the delete label's count in step with single ticks and with select-all.
        mAdapter.setOnCheckedItemChangeListener(new OfflineCourseItemRvAdapter.CheckedItemChangeListener() {
            @Override
            public void onCheckedChange(int checkedCount) {
                mTvDelete.setText("删除(" + checkedCount + ")");
            }
        });
        mCheckBoxSelectAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Ticks or clears every row in the adapter, not only those on screen.
                mAdapter.checkedAllItem(isChecked);
            }
        });
    }


    private void initView() {
        mTvTitle = findViewById(R.id.tv_couse_content);

        //管理按钮
        mBtnManage = findViewById(R.id.btn_manage);
        mTvManage = (TextView) findViewById(R.id.tv_manage);
        mRvDownloaded = (RecyclerView) findViewById(R.id.rv_downloaded_course);

        mLayoutDelete = findViewById(R.id.layout_delete);
        mCheckBoxSelectAll = findViewById(R.id.checkbox_select_all);
        mTvDelete = (TextView) findViewById(R.id.tv_del_select);


        mAdapter = new OfflineCourseItemRvAdapter();
        mRvDownloaded.setLayoutManager(new LinearLayoutManager(this));
        mRvDownloaded.setAdapter(mAdapter);


        mBtnManage.setOnClickListener(this);
        // Manage and delete share onClick below, which dispatches on the view id.
        mTvDelete.setOnClickListener(this);


    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_manage:

                mAdapter.setEditAble(!mAdapter.isEditAble());

                mTvManage.setText(mAdapter.isEditAble() ? "取消" : "管理");

                mLayoutDelete.setVisibility(mAdapter.isEditAble() ? View.VISIBLE : View.GONE);
                break;


            case R.id.tv_del_select:
                // Only entries the manager reports as cancelled are removed; the label counts the
                // rows still selected.
                List<DownloadInfo> selectItemList = mAdapter.getCheckedItemList();
                // A null list skips both the removal loop and the label update.
                if (selectItemList != null) {
                    for (int i = 0; i < selectItemList.size(); i++) {
                        DownloadInfo downloadInfo = selectItemList.get(i);

                        if (DownloadManager.getInstance().cancelDownload(downloadInfo)) {
                            mAdapter.deleteItem(downloadInfo);
                        }
                    }
                    mTvDelete.setText("删除(" + mAdapter.getCheckedItemCount() + ")");
                }
                break;


        }

    }


}
