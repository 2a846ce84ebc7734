/*
 * Screen with two tabs of offline courses: finished courses read from CourseDBHelper, and
 * unfinished downloads held by DownloadManager and shown through DownloadingRvAdapter. onCreate
 * builds the views and adapters before initData loads both lists and registers the activity as a
 * DownloadManager listener; onStart and tab switches reload them again. Download callbacks redraw
 * the affected row while the downloading tab is selected. The downloading tab also offers a
 * start-all/pause-all toggle, row taps that start or pause one download, and a manage mode whose
 * selected rows are cancelled and removed.
 */
package com.ixvitra.edu.download;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvitra.edu.R;
import com.ixvitra.edu.ViaxApplication;
import com.ixvitra.edu.baselib.base.BaseActivity;
import com.ixvitra.edu.bean.Course;
import com.ixvitra.edu.download.common.CourseDBHelper;
import com.ixvitra.edu.download.common.DownloadDBHelper;
import com.ixvitra.edu.download.common.DownloadInfo;
import com.ixvitra.edu.download.common.DownloadManager;
import com.ixvitra.edu.util.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;

public class OfflineCourseActivity extends BaseActivity implements View.OnClickListener, OfflineCourseTab.CheckedChangeListener, DownloadManager.DownloadListener {
    private OfflineCourseTab mTab;

    private RecyclerView mRvDownloaded;
    private RecyclerView mRvDownloading;

    private DownloadingRvAdapter mDownloadingAdapter;

    private DownloadedRvAdapter mDownloadedAdapter;


    private View mBtnManage;
    private TextView mTvManage;

    private View mBtnStopAll;
    private TextView mTvStopAll;

    private CheckBox mCheckBoxSelectAll;
    private TextView mTvDelete;
    private View mLayoutDelete;

    List<Course> mDownloadedData;


    /**
     * After refreshDownloadingData this is the very list the adapter holds, so the adapter's
     * deleteItem removes from it too and adapter positions index straight into it.
     */
    List<DownloadInfo> mLoadingInfo = new ArrayList();

    /**
     * Changed only by refreshDownloadingData, which can set it to true, and by the stop-all click,
     * which flips it.
     */
    boolean mAllButtonStatus = false;//true当前状态为全部下载 false当前状态为全部暂停


    /**
     * Kept so a download callback can ask which rows are on screen.
     */
    LinearLayoutManager mLoadingLayoutManager;


    private String TAG = OfflineCourseActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline_course);

        StatusBarUtil.setStatusBarDark(this, true);


        initView();
        initData();


    }

    /**
     * Reloads both lists each time the screen becomes visible, so on first launch they are loaded
     * here again after initData.
     */
    @Override
    protected void onStart() {
        super.onStart();
        refreshDownloadedData();
        refreshDownloadingData();


    }


    private void refreshDownloadedData() {
        mDownloadedData = CourseDBHelper.getInstance().findScheduleDownloadFinishCourse();
        mDownloadedAdapter.setData(mDownloadedData);
    }

    private void refreshDownloadingData() {
        //先从数据库中取出所有未完成数据，DownloadManager中没有的添加进去
        List<DownloadInfo> unfinishedDownloadList = DownloadDBHelper.getInstance(ViaxApplication.getContext()).findUnFinishDownload();
        if (null != unfinishedDownloadList) {
            for (int i = 0; i < unfinishedDownloadList.size(); i++) {
                DownloadInfo info = unfinishedDownloadList.get(i);
                // Matched by schedule id, so an entry the manager already tracks is not added a
                // second time.
                if (DownloadManager.getInstance().queryDownloadInfo(info.getScheduleId()) == null) {
                    DownloadManager.getInstance().addDownloadInfo(info);
                }
            }

        }

        //取出DownloadManager中所有未完成数据展示
        mLoadingInfo = DownloadManager.getInstance().getAllUnfinishDownload();

        // The adapter keeps this exact list object; later row deletions remove from mLoadingInfo
        // as well.
        mDownloadingAdapter.setData(mLoadingInfo);

        // Any paused entry switches the button to offer start-all.
        if (mLoadingInfo != null) {
            for (int i = 0; i < mLoadingInfo.size(); i++) {
                if (mLoadingInfo.get(i).getStatus() == 2) {
                    mAllButtonStatus = true;
                    break;
                }
            }
        }
        mTvStopAll.setText(mAllButtonStatus ? "全部下载" : "全部暂停");

    }

    /**
     * Runs once from onCreate, after initView has created the adapters that both refresh methods
     * fill.
     */
    private void initData() {
        refreshDownloadedData();
        refreshDownloadingData();
        // Registered after the first load, so callbacks find rows to update. Removed in onDestroy.
        DownloadManager.getInstance().addDownloadListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters so the manager stops calling into this screen once it is destroyed.
        DownloadManager.getInstance().removeDownloadListener(this);
    }


    private void initView() {
        mTab = findViewById(R.id.tab_offline_course);
        //管理按钮
        mBtnManage = findViewById(R.id.btn_manage);
        mTvManage = (TextView) findViewById(R.id.tv_manage);
        //全部暂停按钮
        mBtnStopAll = findViewById(R.id.btn_stop_all);
        mTvStopAll = (TextView) findViewById(R.id.tv_stop_all);
        mRvDownloaded = (RecyclerView) findViewById(R.id.rv_downloaded_course);
        mRvDownloading = (RecyclerView) findViewById(R.id.rv_downloading_course);

        mLayoutDelete = findViewById(R.id.layout_delete);
        mCheckBoxSelectAll = findViewById(R.id.checkbox_select_all);
        mTvDelete = (TextView) findViewById(R.id.tv_del_select);
        mTvDelete.setOnClickListener(this);


        mDownloadingAdapter = new DownloadingRvAdapter();
        mLoadingLayoutManager = new LinearLayoutManager(this);
        mRvDownloading.setLayoutManager(mLoadingLayoutManager);
        mRvDownloading.setAdapter(mDownloadingAdapter);
        mDownloadingAdapter.setOnItemClickListener(mLoadingItemClickListener);


        mDownloadedAdapter = new DownloadedRvAdapter();
        mRvDownloaded.setLayoutManager(new LinearLayoutManager(this));
        mRvDownloaded.setAdapter(mDownloadedAdapter);


        mTab.setOnCheckedChangeListener(this);
        mBtnManage.setOnClickListener(this);
        mBtnStopAll.setOnClickListener(this);


        // Keeps the delete label's count in step with single ticks and with select-all.
        mDownloadingAdapter.setOnCheckedItemChangeListener(new DownloadingRvAdapter.CheckedItemChangeListener() {
            @Override
            public void onCheckedChange(int checkedCount) {
                mTvDelete.setText("删除(" + checkedCount + ")");
            }
        });
        // Ticks or clears every entry, including rows not on screen.
        mCheckBoxSelectAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                mDownloadingAdapter.checkedAllItem(isChecked);
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_manage:

                // The label and delete bar below read the adapter's state back after this toggle.
                mDownloadingAdapter.setEditAble(!mDownloadingAdapter.isEditAble());

                mTvManage.setText(mDownloadingAdapter.isEditAble() ? "取消" : "管理");

                mLayoutDelete.setVisibility(mDownloadingAdapter.isEditAble() ? View.VISIBLE : View.GONE);
                break;
            case R.id.btn_stop_all:

                // Start-all starts only entries with status 0 or 2; pause-all calls stopDownload
                // on every entry whatever its status. With a downloading and a paused entry and
                // start-all showing, only the paused one is started. The flag flips afterwards
                // however many entries were touched.
                for (int i = 0; i < mLoadingInfo.size(); i++) {
                    DownloadInfo downloadInfo = mLoadingInfo.get(i);
                    DownloadManager downloadManager = DownloadManager.getInstance();
                    if (mAllButtonStatus) {
                        if (downloadInfo.getStatus() == 0 || downloadInfo.getStatus() == 2) {
                            Log.d(TAG, "--全部下载: " + downloadInfo.getName());

                            downloadManager.startDownload(downloadInfo);
                        }
                    } else {
                        Log.d(TAG, "--全部暂停: " + downloadInfo.getName());
                        downloadManager.stopDownload(downloadInfo);
                    }
                }
                mAllButtonStatus = !mAllButtonStatus;
                mTvStopAll.setText(mAllButtonStatus ? "全部下载" : "全部暂停");
                break;
            case R.id.tv_del_select:
                // Null when the adapter has no list. Only entries the manager reports as cancelled
                // leave the list; the others stay selected and the label counts them.
                List<DownloadInfo> selectItemList = mDownloadingAdapter.getCheckedItemList();
                if (selectItemList != null) {
                    for (int i = 0; i < selectItemList.size(); i++) {
                        DownloadInfo downloadInfo = selectItemList.get(i);

                        if (DownloadManager.getInstance().cancelDownload(downloadInfo)) {
                            mDownloadingAdapter.deleteItem(downloadInfo);
                        }
                    }
                    mTvDelete.setText("删除(" + mDownloadingAdapter.getCheckedItemCount() + ")");
                }
                break;


        }

    }

    /**
     * position comes from the row's binding and indexes mLoadingInfo, which works because the
     * adapter holds the same list. A status 3 entry is left alone.
     */
    DownloadingRvAdapter.ItemClickListener mLoadingItemClickListener = new DownloadingRvAdapter.ItemClickListener() {
        @Override
        public void onItemClick(int position) {
            DownloadInfo downloadInfo = mLoadingInfo.get(position);
            DownloadManager downloadManager = DownloadManager.getInstance();
            // 状态：0 未下载，1 正在下载，2 暂停，3 已下载
            if (downloadInfo.getStatus() == 0) {

                downloadManager.startDownload(downloadInfo);
            } else if (downloadInfo.getStatus() == 1) {

                downloadManager.stopDownload(downloadInfo);
            } else if (downloadInfo.getStatus() == 2) {
                downloadManager.startDownload(downloadInfo);
            } else if (downloadInfo.getStatus() == 3) {
            }
        }
    };

    /**
     * Only the downloading tab shows the stop-all and manage buttons; each switch reloads the list
     * of the tab being shown.
     */
    @Override
    public void onCheckedChange(int checkedId) {
        switch (checkedId) {
            case R.id.tab_downloaded:
                mRvDownloaded.setVisibility(View.VISIBLE);
                mRvDownloading.setVisibility(View.GONE);

                mBtnStopAll.setVisibility(View.GONE);
                mBtnManage.setVisibility(View.GONE);

                refreshDownloadedData();
                break;
            case R.id.tab_downloading:
                mRvDownloaded.setVisibility(View.GONE);
                mRvDownloading.setVisibility(View.VISIBLE);

                mBtnStopAll.setVisibility(View.VISIBLE);
                mBtnManage.setVisibility(View.VISIBLE);

                refreshDownloadingData();
                break;
        }
    }

    /**
     * All five download callbacks just redraw the row for the reported entry.
     */
    @Override
    public void onDownloadStart(DownloadInfo info) {
        updateLoadingRvView(info);
    }

    @Override
    public void onDownloadProgress(DownloadInfo info) {

        updateLoadingRvView(info);
    }

    @Override
    public void onDownloadStop(DownloadInfo info) {

        updateLoadingRvView(info);
    }

    @Override
    public void onDownloadFinish(DownloadInfo info) {
        updateLoadingRvView(info);
    }

    @Override
    public void onDownloadError(DownloadInfo info, int errCode, String errInfo) {
        updateLoadingRvView(info);
    }

    /**
     * Matches with List.indexOf, so by DownloadInfo's equals; gives -1 when the entry is not in
     * the list or no list is loaded.
     */
    private int findDownloadingInfoIndex(DownloadInfo downloadInfo) {
        if (mLoadingInfo == null) {
            return -1;
        }
        return mLoadingInfo.indexOf(downloadInfo);
    }

    /**
     * Does nothing unless the downloading tab is selected. A row inside the visible range is
     * redrawn at once through its holder, and notifyItemChanged then has RecyclerView rebind that
     * position as well.
     */
    private void updateLoadingRvView(DownloadInfo info) {
        if (R.id.tab_downloading != mTab.getmCurCheckedId()) {
            return;
        }
        int firstIndex = mLoadingLayoutManager.findFirstVisibleItemPosition();
        int lastIndex = mLoadingLayoutManager.findLastVisibleItemPosition();
        int index = findDownloadingInfoIndex(info);

        if (index >= firstIndex && index <= lastIndex) {
            DownloadingRvAdapter.ViewHolder viewHolder = (DownloadingRvAdapter.ViewHolder) mRvDownloading.findViewHolderForAdapterPosition(index);
            if (viewHolder != null) {
                viewHolder.refreshView();
            }
        }
        mDownloadingAdapter.notifyItemChanged(index);
    }
}
