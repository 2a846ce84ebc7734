/*
 * Lists live courses in a vertical RecyclerView and opens the detail screen for a tapped course.
 * Each onResume asks TypeCoursePresenter for courses with the login token, and results arrive in
 * onGetLiveCourseSuccess. A non-empty list there goes to LiveCourseAdapter, while an empty or null
 * one only shows the no-course tip. The inflated layout is cached, so the adapter and click
 * listener are wired once per fragment instance.
 */
package com.ixvitra.edu.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvitra.edu.LoginManager;
import com.ixvitra.edu.R;
import com.ixvitra.edu.baselib.base.BaseFragment;
import com.ixvitra.edu.bean.Course;
import com.ixvitra.edu.presenter.LiveCourseView;
import com.ixvitra.edu.presenter.TypeCoursePresenter;
import com.ixvitra.edu.ui.activity.CourseDetailActivity;
import com.ixvitra.edu.ui.adapter.LiveCourseAdapter;

import java.util.ArrayList;

public class CourserLiveFragment extends BaseFragment implements LiveCourseView,
                                    LiveCourseAdapter.OnItemClickListener{
    public static final String TAG="CourserLiveFragment";
    RecyclerView recyclerView;
    private TextView mTvNoCourseTips;
    private View mContentView;
    /**
     * Given this fragment, which implements LiveCourseView, as the receiver of its results.
     */
    private TypeCoursePresenter presenter=new TypeCoursePresenter(this);

    private LiveCourseAdapter adapter=new LiveCourseAdapter();
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates only on the first call; later calls return the same view, so initViews and the
        // adapter wiring do not run again.
        if (mContentView == null) {
            mContentView = inflater.inflate(R.layout.course_live_fragment, container, false);
            initViews(mContentView);
        }
        return mContentView;
    }

    private void initViews(@NonNull View view) {
        mTvNoCourseTips=view.findViewById(R.id.tv_no_course_tips);
        recyclerView=view.findViewById(R.id.recyclerView_live);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(),RecyclerView.VERTICAL,false));
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(this);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from the detail screen requests the list again.
        presenter.getAllCourse(LoginManager.getToken());
    }

    @Override
    public void onGetLiveCourseSuccess(ArrayList<Course> courses) {
        // On an empty or null result the adapter keeps whatever it showed before, and only the tip
        // becomes visible.
        if(courses!=null && courses.size()>0){
            adapter.setData(courses);
            mTvNoCourseTips.setVisibility(View.GONE);
        }else{
            mTvNoCourseTips.setVisibility(View.VISIBLE);
        }



    }

    @Override
    public void onGetLiveCourseFail() {

    }

    @Override
    public void onItemClick(int position, Course item) {
        // rpid is passed on its own and the whole Course goes in as CourseData, so Course has to
        // be a type that putExtra accepts.
        Intent intent=new Intent(getContext(), CourseDetailActivity.class);
        intent.putExtra("rpid",item.rpid);
        intent.putExtra("CourseData",item);
        getContext().startActivity(intent);
    }
}
