/*
 * Runs the app's main screen: it inflates the root layout by hand, publishes itself and that root
 * view through static and public fields, sets up a ViewPager with MainPagerAdapter, and switches
 * three tab fragments in R.id.fragment_container from ImageTab selection changes. Each tab's
 * fragment is created and added the first time its tab is chosen, and after that it is only hidden
 * and shown. A LogoutEvent delivered through EventBus clears the stored token and user id and
 * sends the user back to the SMS login screen. The EventBus registration made in onCreate is
 * removed in onDestroy. Back must be pressed twice within two seconds to close the screen.
 */
package com.ixvitra.edu.ui.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.blankj.utilcode.util.PermissionUtils;
import com.ixvitra.edu.LoginManager;
import com.ixvitra.edu.R;
import com.ixvitra.edu.baselib.base.BaseActivity;
import com.ixvitra.edu.event.LogoutEvent;
import com.ixvitra.edu.login.LoginSMSActivity;
import com.ixvitra.edu.ui.adapter.MainPagerAdapter;
import com.ixvitra.edu.ui.fragment.MainCourserFragment;
import com.ixvitra.edu.ui.fragment.MainMessageFragment;
import com.ixvitra.edu.ui.fragment.MainMyFragment;
import com.ixvitra.edu.util.StatusBarUtil;
import com.ixvitra.library.imagetab.ImageTab;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BaseActivity implements ImageTab.SelectChangeListener {

    /**
     * Set in onCreate and read by OrderActivity and PushMsgActivity for their blur backgrounds, so
     * those screens depend on this activity having been created first.
     */
    public static MainActivity mInstance;

    /**
     * The root view is inflated by hand so this reference can be handed to other screens as the
     * content their BlurringViews draw over.
     */
    public View mContentView;

    /**
     * Time in milliseconds of the last back press that showed the exit hint. Because it starts at
     * 0, the first press always shows the hint.
     */
    private long exitTime;

    ViewPager mMainViewPager = null;

    ImageTab mImageTab = null;

    /**
     * Written only by replaceFragment. onSelectChange does not update it.
     */
    Fragment mCurrentFragment = null;

    /**
     * Each tab fragment stays null until its tab is first selected. hideFragments and
     * onSelectChange rely on that null check to choose between add and show.
     */
    MainMessageFragment mMsgFragment = null;
    MainCourserFragment mCourseFragment = null;
    MainMyFragment mMyFragment = null;

    MainPagerAdapter mMainPagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mInstance = this;
        mContentView = LayoutInflater.from(this).inflate(R.layout.activity_main, null);
        setContentView(mContentView);

        StatusBarUtil.fullScreen(this);
        StatusBarUtil.setStatusBarDark(this, true);

        mMainPagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
        mMainViewPager = findViewById(R.id.view_pager);
        mMainViewPager.setAdapter(mMainPagerAdapter);

        mImageTab = findViewById(R.id.imagetab);
        // The listener is registered before setSelect(1), so any change callback raised by that
        // initial selection reaches onSelectChange and fills the container.
        mImageTab.setSelectChangeListener(this);
        mImageTab.setSelect(1);

        initPermission();
        // LogoutEvent is delivered only while this registration holds. It is undone in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(LogoutEvent logoutEvent) {
        // 1.清除本地token、userid
        LoginManager.setToken("");
        // Both credentials are overwritten with empty strings before the login screen is opened.
        LoginManager.setUserId("");
        // 2、退回到登录页
        Intent intent = new Intent(MainActivity.this, LoginSMSActivity.class);
        // With FLAG_ACTIVITY_CLEAR_TOP, activities above an existing LoginSMSActivity in the task
        // are closed. finish() then removes this screen as well.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Queues a hide for every tab fragment created so far, skipping null ones. It does not commit,
     * so the caller decides when the change takes effect.
     */
    public void hideFragments(FragmentTransaction transaction) {
        if (mMsgFragment != null) {
            transaction.hide(mMsgFragment);
        }

        if (mCourseFragment != null) {
            transaction.hide(mCourseFragment);
        }
        if (mMyFragment != null) {
            transaction.hide(mMyFragment);
        }
    }

    @Override
    public void onSelectChange(int oldSelect, int newSelect) {
        Log.d("fbb", "onSelectChange: newSelect:" + newSelect);
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = manager.beginTransaction();
        // All created fragments are hidden first, so only the newly selected one is visible after
        // the commit. For example, the first switch from tab 1 to tab 2 hides the course fragment
        // and adds a new MainMyFragment.
        hideFragments(fragmentTransaction);
        // A value outside 0 to 2 matches no case, so the transaction only hides everything and the
        // container shows nothing.
        switch (newSelect) {
            case 0:
                if (mMsgFragment == null) {
                    mMsgFragment = new MainMessageFragment();
                    fragmentTransaction.add(R.id.fragment_container, mMsgFragment);
                } else {
                    fragmentTransaction.show(mMsgFragment);
                }
                break;
            case 1:

                if (mCourseFragment == null) {
                    mCourseFragment = new MainCourserFragment();
                    fragmentTransaction.add(R.id.fragment_container, mCourseFragment);
                } else {
                    fragmentTransaction.show(mCourseFragment);
                }
                break;
            case 2:
                if (mMyFragment == null) {
                    mMyFragment = new MainMyFragment();
                    fragmentTransaction.add(R.id.fragment_container, mMyFragment);
                } else {
                    fragmentTransaction.show(mMyFragment);
                }
                break;
        }
        fragmentTransaction.commit();
    }

    public void replaceFragment(Fragment toFragment) {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = manager.beginTransaction();
        // replace removes every fragment currently added to R.id.fragment_container, including the
        // tab fragments, before adding toFragment.
        fragmentTransaction.replace(R.id.fragment_container, toFragment);
        fragmentTransaction.commit();

        mCurrentFragment = toFragment;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //当按下退出时
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //如果两次按下的时间大于2秒,就不退出
            if (System.currentTimeMillis() - exitTime > 2000) {
                // Example: with exitTime at 0, a press at 10000 ms gives a difference of 10000,
                // which is more than 2000, so the hint shows and exitTime becomes 10000. A press
                // at 11500 gives a difference of 1500, which falls in the else branch and finishes
                // the screen.
                Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                //如果两次时间相差小于2秒直接退出
                finish();
            }
            //返回false不执行下去
            return false;
        }
        // The back key never reaches super, so the default back handling does not run for it.
        // Every other key goes through the normal path.
        return super.onKeyDown(keyCode, event);
    }
    public void Jump() {}

    /**
     * 申请相关权限
     */
    private void initPermission() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Runtime permission requests exist only from API 23 (M) onward, so older devices skip
            // this request.
            PermissionUtils.permission("android.permission-group.STORAGE", "android.permission-group.MICROPHONE", "android.permission-group.CAMERA").request();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // LoginManager writes its state into the same bundle, so it can be read back in
        // onRestoreInstanceState.
        LoginManager.onSaveInstanceState(outState, null);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // This reads back what LoginManager.onSaveInstanceState wrote into the same bundle.
        LoginManager.onRestoreInstanceState(savedInstanceState);
    }
}
