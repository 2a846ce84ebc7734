/*
 * Shows a bottom sheet of six playback speeds, 0.5x to 2x, reports the chosen rate and then closes
 * itself. Inflating the layout hands the views to initView, which looks up the radio buttons,
 * registers this dialog as the group's change listener and paints the current colors. The light
 * and dark mode setters swap a background color and a text color list that setColors pushes onto
 * the content view and every button. Picking a speed calls the VodMoreView.Callback set through
 * setCallback, if there is one, and then dismisses the dialog.
 */
package com.ixvitra.vodlib.ui.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ixvitra.edu.baselib.base.BaseBottomDialog;
import com.ixvitra.vodlib.R;

public class SpeedChangeDialog extends BaseBottomDialog implements RadioGroup.OnCheckedChangeListener {

    private int                                mCurStyleMode        = 0;
    private RadioGroup                         mRadioGroup;
    private RadioButton                        mRbSpeed05;
    private RadioButton                        mRbSpeed075;
    private RadioButton                        mRbSpeed1;
    private RadioButton                        mRbSpeed125;
    private RadioButton                        mRbSpeed15;
    private RadioButton                        mRbSpeed2;
    private VodMoreView.Callback mCallback;
    /**
     * The light palette is the default: an opaque white background paired with
     * superplayer_speed_text_color2, the same pair that setLightMode restores.
     */
    private int                                mBackGroundColor     = Color.parseColor("#FFFFFF");
    /**
     * Field initializers run after the super constructor returns, so getContext() already has the
     * context that was passed in here.
     */
    private ColorStateList                     mTextColorStateList  = getContext().getResources()
            .getColorStateList(R.color.superplayer_speed_text_color2);

    public SpeedChangeDialog(Context context) {
        super(context);
    }

    public SpeedChangeDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected SpeedChangeDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected int loadContentViewRes() {
        return R.layout.superplayer_speed_popup_view;
    }

    @Override
    protected void initView(View contentView) {
        // These lookups must come before setColors, which writes to every button without checking
        // for null.
        mRadioGroup = (RadioGroup) contentView.findViewById(R.id.superplayer_rg);
        mRbSpeed05 = (RadioButton) contentView.findViewById(R.id.superplayer_rb_speed05);
        mRbSpeed075 = (RadioButton) contentView.findViewById(R.id.superplayer_rb_speed075);
        mRbSpeed1 = (RadioButton) contentView.findViewById(R.id.superplayer_rb_speed1);
        mRbSpeed125 = (RadioButton) contentView.findViewById(R.id.superplayer_rb_speed125);
        mRbSpeed15 = (RadioButton) contentView.findViewById(R.id.superplayer_rb_speed15);
        mRbSpeed2 = (RadioButton) contentView.findViewById(R.id.superplayer_rb_speed2);

        mRadioGroup.setOnCheckedChangeListener(this);

        setColors();
    }

    public void setCallback(VodMoreView.Callback callback) {
        mCallback = callback;
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkId) {
        if (checkId == R.id.superplayer_rb_speed05) {
            if (mCallback != null) {
                mCallback.onSpeedChange(0.5f);
            }
        }
        else if (checkId == R.id.superplayer_rb_speed075) {
            if (mCallback != null) {
                mCallback.onSpeedChange(0.75f);
            }
        }
        else if (checkId == R.id.superplayer_rb_speed1) {
            if (mCallback != null) {
                mCallback.onSpeedChange(1.0f);
            }
        }
        else if (checkId == R.id.superplayer_rb_speed125) {
            if (mCallback != null) {
                mCallback.onSpeedChange(1.25f);
            }
        }
        else if (checkId == R.id.superplayer_rb_speed15) {
            if (mCallback != null) {
                mCallback.onSpeedChange(1.5f);
            }
        }
        else if (checkId == R.id.superplayer_rb_speed2) {
            if (mCallback != null) {
                mCallback.onSpeedChange(2f);
            }
        }

        dismiss();
    }

    public void setDarkMode() {
        // The CC alpha byte is 204 of 255, about 80% opacity, so the video behind stays faintly
        // visible through the black.
        mBackGroundColor = Color.parseColor("#CC000000");
        mTextColorStateList = getContext().getResources()
                .getColorStateList(R.color.superplayer_speed_text_color);
        // Calling this before the content view exists only stores the new colors, because
        // setColors does nothing while mContentView is null.
        setColors();
    }

    public void setLightMode() {
        mBackGroundColor = Color.parseColor("#FFFFFF");
        mTextColorStateList = getContext().getResources()
                .getColorStateList(R.color.superplayer_speed_text_color2);
        setColors();
    }

    /**
     * This is the single place that applies the stored palette, so initView and both mode setters
     * all call it after changing state.
     */
    private void setColors() {
        if (mContentView != null) {
            mContentView.setBackgroundColor(mBackGroundColor);
            mRbSpeed05.setTextColor(mTextColorStateList);
            mRbSpeed075.setTextColor(mTextColorStateList);
            mRbSpeed1.setTextColor(mTextColorStateList);
            mRbSpeed125.setTextColor(mTextColorStateList);
            mRbSpeed15.setTextColor(mTextColorStateList);
            mRbSpeed2.setTextColor(mTextColorStateList);
        }
    }
}
