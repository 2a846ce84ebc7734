/*
 * Shows a 133 dp wide popup offering screen or camera sharing; a tap reports 1 for screen or 2 for
 * camera to the optional listener, then dismisses. The codes match the ones listed on the listener
 * interface.
 */
package com.ixvitra.edu.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.ixvitra.edu.R;
import com.ixvitra.library.util.Utils;

public class LiveSharePop extends PopupWindow implements View.OnClickListener {
    private Context context;
    private View mContentView;
    View mBtnScreen,mBtnCamera;
    private ShareTypeSelectListener onSelectShareTypeListener;

    public LiveSharePop(Context context) {
        this.context = context;
        init();
    }

    private void init() {
        LayoutInflater layoutInflater = LayoutInflater.from(context);

        mContentView = layoutInflater.inflate(R.layout.popwindow_liveroom_share,null,false);
        setContentView(mContentView);
        setWidth(Utils.dp2px(133));
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(context.getDrawable(R.mipmap.bg_share_window));
        setFocusable(true);
        mBtnScreen = mContentView.findViewById(R.id.btn_share_screen);
        mBtnCamera = mContentView.findViewById(R.id.btn_share_camera);
        mBtnScreen.setOnClickListener(this);
        mBtnCamera.setOnClickListener(this);
    }

    public ShareTypeSelectListener getOnSelectShareTypeListener() {
        return onSelectShareTypeListener;
    }

    public void setOnSelectShareTypeListener(ShareTypeSelectListener onSelectShareTypeListener) {
        this.onSelectShareTypeListener = onSelectShareTypeListener;
    }

    @Override
    public void onClick(View v) {
        // The listener is looked up at tap time, and the popup closes whether or not one is set;
        // other ids are ignored.
        switch (v.getId()){
            case R.id.btn_share_screen:
                if (onSelectShareTypeListener!=null){
                    onSelectShareTypeListener.onSelectShareType(1);
                }
                dismiss();
                break;
            case R.id.btn_share_camera:
                if (onSelectShareTypeListener!=null){
                    onSelectShareTypeListener.onSelectShareType(2);
                }
                dismiss();
                break;
        }
    }

    /**
     * Receives only 1 or 2, the two codes onClick sends.
     */
    public interface ShareTypeSelectListener{
        /*** 1:屏幕 ；2：相机 */
        void onSelectShareType(int select);
    }
}
