/*
 * Lists courses with the same layout and adapter as the live list, but a tapped course opens a web
 * page in H5MainActivity. The fragment implements RcCourseView and calls getAllCourse on
 * TypeCoursePresenter with the login token on each resume. onGetRcCourseSuccess fills the adapter
 * when the list is non-empty and otherwise shows the no-course tip. The inflated view is cached,
 * so initViews runs once per fragment instance.
 */
package com.ixvitra.edu.ui.fragment;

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
import com.ixvitra.edu.presenter.RcCourseView;
import com.ixvitra.edu.presenter.TypeCoursePresenter;
import com.ixvitra.edu.ui.activity.H5MainActivity;
import com.ixvitra.edu.ui.adapter.LiveCourseAdapter;

import java.util.ArrayList;

public class CourserRcFragment extends BaseFragment implements RcCourseView, LiveCourseAdapter.OnItemClickListener {
    public static final String TAG = "CourserRcFragment";
    RecyclerView recyclerView;
    private TextView mTvNoCourseTips;
    private View mContentView;
    private TypeCoursePresenter presenter = new TypeCoursePresenter(this);

    /**
     * Uses the same adapter class as the live list, so rows look alike; only the click action
     * differs.
     */
    private LiveCourseAdapter adapter = new LiveCourseAdapter();
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates only on the first call and returns the cached view afterwards, so the adapter
        // and listener are not wired twice.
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
        // Requests the list on every resume, so the rows refresh whenever the fragment comes back
        // to the foreground.
        presenter.getAllCourse(LoginManager.getToken());
    }

    @Override
    public void onGetRcCourseSuccess(ArrayList<Course> courses) {
        // An empty or null result leaves the adapter's previous rows in place and only makes the
        // tip visible.
        if(courses!=null && courses.size()>0){
            adapter.setData(courses);
            mTvNoCourseTips.setVisibility(View.GONE);
        }else{
            mTvNoCourseTips.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onGetRcCourseFail() {

    }

    @Override
    public void onItemClick(int position, Course item) {
        // The page host comes from the ixvitra.page.host system property, falling back to the
        // built-in host when it is unset, with index appended. rpid and the login token go in as
        // the rpid and userid query parameters. The page title comes from the web page instead of
        // a native title bar.
        new H5MainActivity.Builder().setContext(getContext())
                .setUrl(System.getProperty("ixvitra.page.host", "https://appweb.learnhub.example/") + "index")
                .addUrlParam("rpid",item.rpid)
                .addUrlParam("userid", LoginManager.getToken())
                .useTitleBar(false)
                .useWebTitle(true)
                .buildAndGo();
    }
}
