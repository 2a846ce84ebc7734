/*
 * Builds a row of CODE_LENGTH digit boxes and lays a transparent, number-only EditText over them,
 * so taps and the keyboard go to the field while the boxes show its text. Each text change runs
 * showCode to redraw the boxes. If a listener is set, it also calls onInput and, at full length,
 * onSucess. Changes made before setOnInputListener is called are not reported.
 */
package com.ixvitra.edu.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvitra.edu.R;
import com.ixvitra.library.util.Utils;

/**
 * SMS code input: one box per digit over a hidden number field. The listener hears every edit,
 * and gets the code once all boxes are filled.
 */
public class SmsVertifyCode extends FrameLayout {

    /** The backend's codes have four digits. */
    private static final int CODE_LENGTH = 4;

    private final TextView[] mBoxes = new TextView[CODE_LENGTH];
    private EditText mEditCode;
    private OnInputListener mOnInputListener;

    public SmsVertifyCode(Context context) {
        super(context);
        init();
    }

    public SmsVertifyCode(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SmsVertifyCode(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LinearLayout boxes = new LinearLayout(getContext());
        // Sizes are fixed in dp: four boxes take 4 x (52 + 8 + 8) = 272 dp wide, whatever the
        // parent's width.
        int size = Utils.dp2px(52);
        int margin = Utils.dp2px(8);
        for (int i = 0; i < CODE_LENGTH; i++) {
            TextView box = new TextView(getContext());
            box.setGravity(Gravity.CENTER);
            box.setTextSize(24);
            box.setTextColor(Color.parseColor("#333333"));
            box.setBackgroundResource(R.drawable.shape_sms_code_box);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.setMargins(margin, 0, margin, 0);
            boxes.addView(box, lp);
            mBoxes[i] = box;
        }
        addView(boxes, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        // The field takes the digits and the taps; the boxes show them.
        mEditCode = new EditText(getContext());
        mEditCode.setInputType(InputType.TYPE_CLASS_NUMBER);
        // LengthFilter cuts typed or pasted text at CODE_LENGTH, so the length stays between 0 and
        // 4 and showCode never reads past the boxes.
        mEditCode.setFilters(new InputFilter[]{new InputFilter.LengthFilter(CODE_LENGTH)});
        mEditCode.setCursorVisible(false);
        // Transparent text and background hide the field's own digits so the boxes underneath show
        // through.
        mEditCode.setTextColor(Color.TRANSPARENT);
        mEditCode.setBackgroundColor(Color.TRANSPARENT);
        mEditCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String code = s.toString();
                showCode(code);
                if (mOnInputListener != null) {
                    mOnInputListener.onInput();
                    // This fires each time an edit leaves four digits, not just once: deleting the
                    // last digit and typing it again reports the code again.
                    if (code.length() == CODE_LENGTH) {
                        mOnInputListener.onSucess(code);
                    }
                }
            }
        });
        // Added after the boxes and filling the whole view, the field sits on top and gets every
        // touch.
        addView(mEditCode, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Focus goes to the field at once so keystrokes land in it without a tap.
        mEditCode.requestFocus();
        // Starts with every box empty and the first box marked selected.
        showCode("");
    }

    /** Fills the boxes; the box of the next digit is marked selected. */
    private void showCode(String code) {
        for (int i = 0; i < CODE_LENGTH; i++) {
            // Box i shows character i of the code or stays empty; for example, code "27" fills
            // boxes 0 and 1.
            mBoxes[i].setText(i < code.length() ? String.valueOf(code.charAt(i)) : "");
            // The selected box is the next one to fill, capped at the last: with 2 digits box 2 is
            // selected, and with 4 digits box 3 stays selected.
            mBoxes[i].setSelected(i == Math.min(code.length(), CODE_LENGTH - 1));
        }
    }

    public void setOnInputListener(OnInputListener onInputListener) {
        mOnInputListener = onInputListener;
    }

    public interface OnInputListener {
        /** Called on every change of the typed digits. */
        void onInput();

        /** Called with the code once every box holds a digit. */
        void onSucess(String code);
    }
}
