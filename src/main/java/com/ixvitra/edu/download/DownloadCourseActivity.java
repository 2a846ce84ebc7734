/*
 * Shows the downloadable lessons of one course and lets the user start or pause them singly or all
 * at once. The lesson list, rpid and course come from Intent extras in initData. On every onStart,
 * refreshData rebuilds mDownLoadViewData, the list the adapter also holds, from lessons that are
 * ready to play. It pairs each lesson with a DownloadManager record found by schedule id, or with
 * a new record at status 0. The activity listens to DownloadManager from onCreate until onDestroy,
 * and each callback redraws only the matching row if it is on screen.
 */
package com.ixvitra.edu.download;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvitra.edu.R;
import com.ixvitra.edu.baselib.base.BaseActivity;
import com.ixvitra.edu.bean.Course;
import com.ixvitra.edu.bean.CourseItem;
import com.ixvitra.edu.download.common.CourseDBHelper;
import com.ixvitra.edu.download.common.DownloadInfo;
import com.ixvitra.edu.download.common.DownloadManager;
import com.ixvitra.edu.download.common.DownloadViewData;
import com.ixvitra.edu.util.StatusBarUtil;

import java.util.ArrayList;

public class DownloadCourseActivity extends BaseActivity implements View.OnClickListener, DownloadCourseRvAdapter.ItemClickListener, DownloadManager.DownloadListener {
    private static final String TAG = "download2";
    private RecyclerView mRvDownloadItem;
    private DownloadCourseRvAdapter mAdapter;
    /**
     * Filled once from the "DownLoadCourseSchedule" extra in initData, then walked again on each
     * onStart by refreshData.
     */
    ArrayList<CourseItem> mDownLoadCourseItem ;
    /**
     * The same list object is passed to the adapter in initView, so refreshData clears and refills
     * it in place; assigning a new list here would leave the adapter showing the old one.
     */
    ArrayList<DownloadViewData> mDownLoadViewData = new ArrayList<>();
    private View mLayoutDelete;
    private TextView mBtnDownloadAll;
    private View mBtnDownloadDetail;
    String rpid;
    LinearLayoutManager mLayoutManager;
    /**
     * True means the next press of the all button starts downloads; false means it pauses them. It
     * flips after every press.
     */
    boolean mAllButtonStatus=true;
    Course mCourseData;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_course);
        StatusBarUtil.setStatusBarDark(this, true);
        // Registered in onCreate and removed in onDestroy, so rows keep receiving progress while
        // the screen is stopped and restarted.
        DownloadManager.getInstance().addDownloadListener(this);
        initData();
        // initView must run before onStart, because refreshData ends with
        // mAdapter.notifyDataSetChanged and needs the adapter to exist.
        initView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Rebuilding on each start picks up records changed while another screen was in front, for
        // example after coming back from OfflineCourseActivity.
        refreshData();
    }

    private void refreshData() {

        DownloadManager.getInstance().loadRpidData(rpid);
        mDownLoadViewData.clear();
        for (int i = 0; i < mDownLoadCourseItem.size(); i++) {
            CourseItem courseItem = mDownLoadCourseItem.get(i);
            // Only lessons whose status and video_status are both "2" and that have a non-empty
            // play_url get a row; a lesson with video_status "1" is left out of the list.
            if("2".equals(courseItem.status) && "2".equals(courseItem.video_status) && !TextUtils.isEmpty(courseItem.play_url)){
                DownloadInfo downloadInfo = DownloadManager.getInstance().queryDownloadInfo(courseItem.getSchedule_id());
                // With no record for this schedule id, one is built from the lesson's fields at
                // status 0 and handed to DownloadManager. The click handlers look the record up
                // again by schedule id rather than keeping this object.
                if(downloadInfo == null){
                    downloadInfo = new DownloadInfo();
                    downloadInfo.setUrl(courseItem.getPlay_url());
                    downloadInfo.setRpid(rpid);
                    downloadInfo.setRpName(courseItem.getCourse_name());
                    downloadInfo.setName(courseItem.getTitle());
                    downloadInfo.setScheduleId(courseItem.getSchedule_id());
                    downloadInfo.setScheduleIndex(courseItem.getScheduleIndex());
                    downloadInfo.setStatus(0);

                    DownloadManager.getInstance().addDownloadInfo(downloadInfo);
                }
                mDownLoadViewData.add(new DownloadViewData(downloadInfo, courseItem, null));
            }
        }

        mAdapter.notifyDataSetChanged();
    }

    private void initData() {
        mDownLoadCourseItem = getIntent().getParcelableArrayListExtra("DownLoadCourseSchedule");
        rpid = getIntent().getStringExtra("rpid");
        mCourseData =(Course) getIntent().getSerializableExtra("courseData");

    }

    private void initView() {
        mRvDownloadItem = (RecyclerView)findViewById(R.id.rv_download_item);
        mLayoutDelete = (View)findViewById(R.id.layout_delete);
        mBtnDownloadAll = (TextView)findViewById(R.id.btn_download_all);
        mBtnDownloadDetail = findViewById(R.id.btn_download_detail);
        mAdapter = new DownloadCourseRvAdapter();
        mAdapter.setData(mDownLoadViewData);
        mLayoutManager = new LinearLayoutManager(this);
        mRvDownloadItem.setLayoutManager(mLayoutManager);
        mRvDownloadItem.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(this);
        mBtnDownloadAll.setOnClickListener(this);
        mBtnDownloadDetail.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_download_all:
                // Every row is visited. In start mode only records at status 0 or 2 are started,
                // so running and finished ones are left as they are. In pause mode stopDownload is
                // called on every row, whatever its status.
                for (int i = 0; i < mDownLoadViewData.size(); i++) {
                    DownloadViewData downloadViewData = mDownLoadViewData.get(i);
                    DownloadInfo downloadInfo = DownloadManager.getInstance().queryDownloadInfo(downloadViewData.courseData.getSchedule_id());
                    DownloadManager downloadManager = DownloadManager.getInstance();
                    if(mAllButtonStatus){
                        if (downloadInfo.getStatus() == 0|| downloadInfo.getStatus() == 2)
                            downloadManager.startDownload(downloadInfo);
                    }else {
                        downloadManager.stopDownload(downloadInfo);
                    }
                }
                // The mode and label flip after the loop whatever each call did. For example, one
                // press over three idle lessons starts all three and switches the button to its
                // pause text.
                mAllButtonStatus = !mAllButtonStatus;
                mBtnDownloadAll.setText(mAllButtonStatus?"全部下载":"全部暂停");
                break;
            case R.id.btn_download_detail:
                startActivity(new Intent(this, OfflineCourseActivity.class));
                break;
        }

    }

    @Override
    public void onItemClick(int position) {
        // The record's current status picks the action: 0 or 2 starts it, 1 stops it, and 3 does
        // nothing.
        DownloadViewData downloadViewData = mDownLoadViewData.get(position);
        DownloadInfo downloadInfo = DownloadManager.getInstance().queryDownloadInfo(downloadViewData.courseData.getSchedule_id());
        DownloadManager downloadManager = DownloadManager.getInstance();
        if (downloadInfo.getStatus() == 0)
            downloadManager.startDownload(downloadInfo);
        else if (downloadInfo.getStatus() == 1)
            downloadManager.stopDownload(downloadInfo);
        else if(downloadInfo.getStatus() == 2)
            downloadManager.startDownload(downloadInfo);
        else if(downloadInfo.getStatus() == 3){
        }
    }

    /**
     * Linear search by schedule id. It returns -1 when no row matches, for example a callback for
     * another course's download.
     */
    private int findDownloadInfoIndex(DownloadInfo downloadInfo) {
        int result = -1;
        for (int i = 0; i < mDownLoadViewData.size(); i++) {
            if (mDownLoadViewData.get(i).courseData.schedule_id.equals(downloadInfo.getScheduleId())){
                result = i;
                break;
            }
        }
        return result;
    }
    /**
     * Redraws one row in place instead of notifying the adapter, so frequent progress callbacks do
     * not rebind the whole list. Rows that are off screen show the new state when they are bound
     * again, because refreshView reads DownloadManager afresh.
     */
    private void updateRvView(DownloadInfo downloadInfo) {
        int first = mLayoutManager.findFirstVisibleItemPosition();
        int last = mLayoutManager.findLastVisibleItemPosition();
        int index = findDownloadInfoIndex(downloadInfo);
        if(index>=first&&index<=last){
            DownloadCourseRvAdapter.ViewHolder viewHolder = (DownloadCourseRvAdapter.ViewHolder) mRvDownloadItem.findViewHolderForAdapterPosition(index);
            // findViewHolderForAdapterPosition can return null even for a visible position, for
            // example while a layout pass is pending.
            if (viewHolder!=null){
                viewHolder.refreshView();
            }
        }
    }

    @Override
    public void onDownloadStart(DownloadInfo downloadInfo) {
        // The row is redrawn first, for every callback, before the course record step below, which
        // runs only for this screen's rpid.
        updateRvView(downloadInfo);
        // This screen's course is written to CourseDBHelper on the first download start for its
        // rpid. Later starts find that entry and skip the add; other courses' starts are skipped.
        if(TextUtils.equals(rpid, downloadInfo.getRpid()) && CourseDBHelper.getInstance().findByRpid(downloadInfo.getRpid()) == null){
            CourseDBHelper.getInstance().add(mCourseData);
        }
    }

    @Override
    public void onDownloadProgress(DownloadInfo downloadInfo) {
        updateRvView(downloadInfo);
    }

    @Override
    public void onDownloadStop(DownloadInfo downloadInfo) {
        updateRvView(downloadInfo);
    }

    @Override
    public void onDownloadFinish(DownloadInfo downloadInfo) {
        updateRvView(downloadInfo);
    }

    @Override
    public void onDownloadError(DownloadInfo downloadInfo, int errorCode, String errorMsg) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DownloadManager.getInstance().removeDownloadListener(this);
    }
}
