/*
 * Shows a bottom-anchored dialog with three linked wheels for a country, province and city tree of
 * Area objects, with each level read from its parent's childrens list. Data can be set before or
 * after the dialog is created: setData stores the list, refreshView fills the wheels only once the
 * views exist, and initView in onCreate repeats the fill. Selecting a country or province reloads
 * the wheels below it. The confirm button maps the three wheel positions back into the same tree
 * and reports them to an AreaSelectListener, and both buttons then dismiss.
 */
package com.ixvitra.edu.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.aigestudio.wheelpicker.WheelPicker;
import com.ixvitra.edu.R;
import com.ixvitra.edu.bean.Area;

import java.util.ArrayList;
import java.util.List;

public class CityPickerDialog extends Dialog implements View.OnClickListener {
    WheelPicker mPickerCountry;
    WheelPicker mPickerProvice;
    WheelPicker mPickerCity;
    View mBtnCancel;
    View mBtnOk;
    /**
     * Root list of countries; confirm indexes into it, so the wheels must show these same objects.
     */
    List<Area> mAreaData;

    /**
     * Optional; when null, confirm only dismisses and does not read the wheels.
     */
    private AreaSelectListener onAreaSelectListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_city_picker);

        // A transparent window background, full width, wrapping height and bottom gravity together
        // make the layout appear as a sheet along the bottom edge.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.BOTTOM;
        getWindow().setAttributes(lp);
        initView();
    }

    private void initView() {
        mBtnCancel = findViewById(R.id.btn_cancel);
        mBtnOk = findViewById(R.id.btn_confirm);

        mBtnCancel.setOnClickListener(this);
        mBtnOk.setOnClickListener(this);

        mPickerCountry = (WheelPicker) findViewById(R.id.wheelpicker_country);
        mPickerProvice = (WheelPicker) findViewById(R.id.wheelpicker_provice);
        mPickerCity = (WheelPicker) findViewById(R.id.wheelpicker_city);

        mPickerCountry.setOnItemSelectedListener(mCountryListener);
        mPickerProvice.setOnItemSelectedListener(mProvinceListener);
        // Covers setData called before the dialog was first shown, when refreshView had returned
        // early because the wheels were still null.
        if (mAreaData != null)
            refreshView();
    }

    public List<Area> getData() {
        return mAreaData;
    }

    public void setData(List<Area> mData) {
        this.mAreaData = mData;
        refreshView();
    }

    private void refreshView() {
        // Before onCreate the wheels have not been looked up yet, so this returns and initView
        // fills them later.
        if (mAreaData == null || mPickerCountry == null)
            return;
        mPickerCountry.setData(mAreaData);
        // The initial view shows the first country's provinces and the first province's cities. A
        // null or empty childrens list empties the lower wheels instead.
        List<Area> prov = mAreaData.isEmpty() ? null : mAreaData.get(0).childrens;
        if (prov == null || prov.isEmpty()) {
            mPickerProvice.setData(new ArrayList<>());
            mPickerCity.setData(new ArrayList<>());
            return;
        }
        mPickerProvice.setData(prov);
        List<Area> cities = prov.get(0).childrens;
        if (cities == null) {
            mPickerCity.setData(new ArrayList<>());
            return;
        }
        mPickerCity.setData(cities);
    }

    /**
     * Only the country and province wheels get listeners; the city wheel is read only when confirm
     * is pressed.
     */
    WheelPicker.OnItemSelectedListener mCountryListener = new WheelPicker.OnItemSelectedListener() {
        @Override
        public void onItemSelected(WheelPicker picker, Object data, int position) {
            Area country = (Area) data;
            List<Area> provinces = country.childrens;
            if (provinces == null || provinces.isEmpty()) {
                mPickerProvice.setData(new ArrayList<>());
                mPickerCity.setData(new ArrayList<>());
                return;
            }
            mPickerProvice.setData(provinces);
            // The wheel keeps its old position over new data; the cities below are the first
            // province's.
            mPickerProvice.setSelectedItemPosition(0);
            List<Area> cities = provinces.get(0).childrens;
            if (cities == null) {
                mPickerCity.setData(new ArrayList<>());
                return;
            }
            mPickerCity.setData(cities);
        }
    };

    WheelPicker.OnItemSelectedListener mProvinceListener = new WheelPicker.OnItemSelectedListener() {
        @Override
        public void onItemSelected(WheelPicker picker, Object data, int position) {
            Area province = (Area) data;
            List<Area> cities = province.childrens;
            if (cities == null) {
                mPickerCity.setData(new ArrayList<>());
                return;
            }
            mPickerCity.setData(cities);
        }
    };

    public CityPickerDialog(@NonNull Context context) {
        super(context);
    }

    public CityPickerDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    protected CityPickerDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_confirm:
                if (onAreaSelectListener != null) {
                    // Positions are looked up in the same lists the wheels were given: country 1,
                    // province 2, city 0 yields mAreaData[1], then its childrens[2], then that
                    // province's childrens[0]. A negative position leaves that level null.
                    int indexCountry = mPickerCountry.getCurrentItemPosition();
                    int indexProvince = mPickerProvice.getCurrentItemPosition();
                    int indexCity = mPickerCity.getCurrentItemPosition();
                    Area country = null;
                    Area province = null;
                    Area city = null;
                    if (indexCountry >= 0)
                        country = mAreaData.get(indexCountry);

                    if (indexProvince >= 0)
                        province = country.childrens.get(indexProvince);

                    if (indexCity >= 0)
                        city = province.childrens.get(indexCity);

                    onAreaSelectListener.onAreaSelect(country, province, city);
                }
                // confirm also dismisses the dialog
            case R.id.btn_cancel:
                dismiss();
                break;
        }
    }


    @Override
    public void show() {
        super.show();
    }

    public AreaSelectListener getOnAreaSelectListener() {
        return onAreaSelectListener;
    }

    /**
     * The listener is read when the confirm button is pressed, so it can be set any time before
     * that.
     */
    public void setOnAreaSelectListener(AreaSelectListener onAreaSelectListener) {
        this.onAreaSelectListener = onAreaSelectListener;
    }

    /**
     * Receives the chosen levels; any of them may be null when its wheel reports a negative
     * position.
     */
    public interface AreaSelectListener {
        void onAreaSelect(Area country, Area province, Area city);
    }
}
