/*
 * Lets the signed-in user edit avatar, nickname, gender and area, and send the changes to the
 * server. Every edit is written into the working copy mUserInfoNew. refreshSaveButtonStatus then
 * compares that copy with the profile stored in LoginManager to enable or disable the save button.
 * Saving checks the nickname, uploads the locally saved avatar if there is one, then posts the
 * profile. On success the working copy becomes the stored profile and the screen closes. Area data
 * loads asynchronously and feeds the area picker.
 */
package com.ixvitra.edu.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.exifinterface.media.ExifInterface;

import com.blankj.utilcode.constant.PermissionConstants;
import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.ixvitra.edu.LoginManager;
import com.ixvitra.edu.R;
import com.ixvitra.edu.baselib.base.BaseActivity;
import com.ixvitra.edu.bean.Area;
import com.ixvitra.edu.bean.UserInfo;
import com.ixvitra.edu.network.API;
import com.ixvitra.edu.network.FileUploadUtil;
import com.ixvitra.edu.network.HttpResult;
import com.ixvitra.edu.network.RetrofitManager;
import com.ixvitra.edu.network.image.GlideCache;
import com.ixvitra.edu.ui.widget.CityPickerDialog;
import com.ixvitra.edu.ui.widget.MalePickerDialog;
import com.ixvitra.library.blurview.BlurringView;
import com.ixvitra.library.common.ViaxCallback;
import com.ixvitra.library.util.Uri2PathUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UserInfoActivity extends BaseActivity implements View.OnClickListener, TextWatcher, CityPickerDialog.AreaSelectListener, MalePickerDialog.MaleSelectListener {

    /**
     * Shows the picked bitmap as soon as it is decoded, before any upload.
     */
    ImageView mImgHeader;
    /**
     * Content URI of the last gallery pick, set for any pick that returns data, even when no file
     * path can be resolved from it.
     */
    Uri selectedImage;
    TextView mBtnSave;
    View mBtnDelNickName;
    TextView mTvRealName;
    EditText mEditNickName;
    TextView mTvMale;
    TextView mTvArea;

    CityPickerDialog mCityPickerDialog;
    MalePickerDialog mMalePickerDialog;

    /**
     * Absolute path of the rotated JPEG copy written in onActivityResult; while non-empty it
     * enables save and makes saveUserInfo upload before posting the profile.
     */
    String mSelectImagePath = null;
    /**
     * URL returned by a finished upload; it is sent as the avatar and, once set, counts as a
     * change in isInfoModify.
     */
    String mNewRemoteImagePath = null;
    /**
     * Working profile that every edit writes into; LoginManager's stored profile is the baseline
     * it is compared against, and it replaces that profile after a successful save.
     */
    UserInfo mUserInfoNew;
    private List<Area> mAreaData;
    /**
     * Areas from the last picker selection; modifyUserInfo sends the codes of the province and
     * city, not their names.
     */
    Area newCountry;
    Area newProvince;
    Area newCity;
    private static final String TAG = "UserInfoActivity";
    /**
     * Matched in onActivityResult to recognise the gallery result.
     */
    int REQUEST_CODE_CHOOSE = 23;

    BlurringView mBlurringView;

    /**
     * Binds the views, installs the nickname filter and the two picker dialogs, then starts the
     * area request and fills the views from the stored profile.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userinfo);

        mImgHeader = (ImageView) findViewById(R.id.img_header);
        mBtnSave = (TextView) findViewById(R.id.btn_save);

        findViewById(R.id.layout_male).setOnClickListener(this);
        findViewById(R.id.layout_area).setOnClickListener(this);
        findViewById(R.id.bt_close).setOnClickListener(this);

        mBtnSave.setOnClickListener(this);
        mBtnDelNickName = findViewById(R.id.btn_delete_nickname);
        mTvRealName = (TextView) findViewById(R.id.tv_real_name);
        mEditNickName = (EditText) findViewById(R.id.edit_nickname);
        mTvMale = (TextView) findViewById(R.id.tv_male);
        mTvArea = (TextView) findViewById(R.id.tv_area);
        mBtnDelNickName.setOnClickListener(this);
        mImgHeader.setOnClickListener(this);
        mEditNickName.addTextChangedListener(this);


        // 昵称只允许字母、数字和汉字
        InputFilter filter = (source, start, end, dest, dstart, dend) -> {
            Log.d(TAG, "filter: source:" + source + " start:" + start + " end:" + end + " dest:" + dest + " dstart:" + dstart + " dend:" + dend);

            Pattern pattern = Pattern.compile("[a-zA-Z0-9\u4E00-\u9FA5]+");
            Matcher matcher = pattern.matcher(source);
            // The whole inserted text must match, so pasting "ab c" rejects all four characters
            // because of the space. Returning "" replaces the insertion with nothing, while null
            // keeps it. On a deletion the source is empty and fails the + pattern, but "" is
            // exactly what a deletion inserts, so deleting still works.
            if (!matcher.matches()) {
                return "";
            }
            return null;
        };
        mEditNickName.setFilters(new InputFilter[]{filter});


        mCityPickerDialog = new CityPickerDialog(this);
        mMalePickerDialog = new MalePickerDialog(this);

        mCityPickerDialog.setOnAreaSelectListener(this);
        mMalePickerDialog.setOnMaleSelectListener(this);

        // This must come before initView, because setting the nickname text there fires
        // afterTextChanged, which writes into mUserInfoNew and calls refreshSaveButtonStatus.
        mUserInfoNew = new UserInfo(LoginManager.getUserInfo());

        requestAreaData();

        initView();
    }

    /**
     * Does nothing when no profile is stored, leaving the views at their layout values.
     */
    private void initView() {
        UserInfo userInfo = LoginManager.getUserInfo();
        if (userInfo == null) return;
        if (!TextUtils.isEmpty(userInfo.avatar)) {

            Glide.with(mImgHeader).load(userInfo.avatar)
                    .placeholder(R.mipmap.ic_header_student_normal)
                    .into(mImgHeader);
        }
        mTvRealName.setText(userInfo.name);
        mEditNickName.setText(userInfo.nickname);
        mTvMale.setText(userInfo.gender);

        // Joins country, province_id and city_id with commas and skips empty parts, so country
        // "A", an empty province and city "C" give "A,C"; when all three are empty the area text
        // keeps its layout value.
        StringBuilder areaSB = new StringBuilder();
        if (!TextUtils.isEmpty(userInfo.country)) {
            areaSB.append(userInfo.country);
        }
        if (!TextUtils.isEmpty(userInfo.province_id)) {
            if (!TextUtils.isEmpty(areaSB.toString())) {
                areaSB.append(",");
            }
            areaSB.append(userInfo.province_id);
        }
        if (!TextUtils.isEmpty(userInfo.city_id)) {
            if (!TextUtils.isEmpty(areaSB.toString())) {
                areaSB.append(",");
            }
            areaSB.append(userInfo.city_id);
        }
        if (!TextUtils.isEmpty(areaSB.toString())) {
            mTvArea.setText(areaSB.toString());
        }
    }

    private void requestAreaData() {
        API api = RetrofitManager.getRetrofit().create(API.class);
        // Only an HTTP 200 whose body code is "1000" hands the list to the picker; other responses
        // and failures are dropped without a message.
        api.getAreaMetaData().enqueue(new Callback<HttpResult<List<Area>>>() {
            @Override
            public void onResponse(Call<HttpResult<List<Area>>> call, Response<HttpResult<List<Area>>> response) {
                int code = response.code();
                if (code == 200) {
                    HttpResult<List<Area>> body = response.body();
                    if (body.code.equals("1000")) {
                        mAreaData = body.data;
                        mCityPickerDialog.setData(mAreaData);
                    }
                }
            }

            @Override
            public void onFailure(Call<HttpResult<List<Area>>> call, Throwable t) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_close:
                finish();
                break;
            case R.id.btn_delete_nickname:
                mEditNickName.setText("");
                break;
            case R.id.img_header:
                // The picker opens once storage access is granted, as the picked file is read from
                // storage.
                PermissionUtils.permission(PermissionConstants.STORAGE)
                        .callback(new PermissionUtils.SimpleCallback() {
                            @Override
                            public void onGranted() {
                                Intent photoPickerIntent = new Intent(Intent.ACTION_PICK,
                                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                photoPickerIntent.setType("image/*");
                                startActivityForResult(photoPickerIntent, REQUEST_CODE_CHOOSE);
                            }

                            @Override
                            public void onDenied() {
                            }
                        })
                        .request();
                break;
            case R.id.layout_area:
                // The area picker opens only once it reports data, which requestAreaData supplies
                // when its request succeeds.
                if (mCityPickerDialog.getData() != null) {
                    mCityPickerDialog.show();
                }
                break;
            case R.id.layout_male:
                mMalePickerDialog.show();
                break;
            case R.id.btn_save:
                saveUserInfo();
                break;
        }
    }

    /**
     * 获取旋转角度
     *
     * @param path 图片文件地址
     * @return 0 / 90 /180 / 270
     */
    public static int getExifOrientation(String path) {
        // Only the three rotation values map to 90, 180 or 270. Normal, mirrored and missing (-1)
        // orientations all yield 0, as does a file whose EXIF cannot be read.
        int degree = 0;
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(path);
        } catch (IOException e) {
            Log.d("fbb", "cannot read exif" + e);
        }
        if (exif != null) {
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
            if (orientation != -1) {
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        degree = 90;
                        break;

                    case ExifInterface.ORIENTATION_ROTATE_180:
                        degree = 180;
                        break;

                    case ExifInterface.ORIENTATION_ROTATE_270:
                        degree = 270;
                        break;
                    default:
                        break;
                }
            }
        }
        return degree;
    }

    /**
     * Turns a gallery pick into an avatar. It resolves a file path, decodes a downsampled bitmap,
     * rotates it by its EXIF angle, shows it, and saves it as a JPEG whose path saveUserInfo
     * uploads later.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_CHOOSE && resultCode == RESULT_OK) {

            if (data != null) {
                selectedImage = data.getData();

                String filePath = Uri2PathUtil.getRealPathFromUri(this, selectedImage);
                if (TextUtils.isEmpty(filePath)) return;
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true; // 只解析图片边沿，获取宽高
                Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
                // 根据图片分辨率 / 目标分辨率 得到 sample_size
                float scale_w = options.outWidth;
                float scale_h = options.outHeight;
                float scale = scale_w > scale_h ? scale_h : scale_w;
                scale = scale / 540.0f;
                // The sample size is the shorter side divided by 540, truncated, with a minimum of
                // 1. A 4000x3000 image gives 3000/540 = 5.55, so 5; the decoder may round this
                // down to a power of two. An 800x1000 image gives 1.48, so 1, and a 300x400 image
                // gives 0, which is raised to 1.
                int sample_size = (int) (scale);
                options.inSampleSize = sample_size < 1 ? 1 : sample_size;
                // The first decode only filled outWidth and outHeight and returned no bitmap;
                // clearing the flag makes this decode load pixels.
                options.inJustDecodeBounds = false;
                bitmap = BitmapFactory.decodeFile(filePath, options);
                // A file that cannot be decoded leaves the avatar as it was.
                if (bitmap == null) return;
                // 获取图片的旋转角度，有些系统把拍照的图片旋转了，需要纠正
                int degree = getExifOrientation(filePath);
                Log.d("fbb", "exifOrientation: " + degree);
                Matrix matrix = new Matrix();
                // With a 0 degree angle the matrix is the identity, so the copy keeps the decoded
                // orientation.
                matrix.postRotate(degree);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                mImgHeader.setImageBitmap(bitmap);


                File file;
                FileOutputStream out = null;
                //获取系统时间戳作为文件名
                long timestamp = System.currentTimeMillis();
                try {
                    // Each pick writes a new file named test_ plus the current milliseconds under
                    // the Glide cache storage directory, at JPEG quality 100.
                    file = new File(GlideCache.getStorageDirectory(this) + "/test_" + timestamp + ".jpg");
                    out = new FileOutputStream(file);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    out.close();
                    // This is set only after compress and close, so if the file cannot be
                    // written, any earlier path stays.
                    mSelectImagePath = file.getAbsolutePath();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }

        }
        // Runs for every result, including other request codes and cancelled picks, so the button
        // always reflects the current state.
        refreshSaveButtonStatus();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Hides the delete button when the field is empty, and copies the text into the working
     * profile before re-checking the save button.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (mEditNickName.getText().length() <= 0) {
            mBtnDelNickName.setVisibility(View.INVISIBLE);
        } else {
            mBtnDelNickName.setVisibility(View.VISIBLE);
        }
        mUserInfoNew.nickname = s.toString();
        refreshSaveButtonStatus();
    }

    /**
     * Writes each area's name into country, province_id and city_id, the same fields initView
     * reads back, and shows them joined as "X,Y,Z". The parameters shadow the fields, so the
     * selected areas are stored through this for modifyUserInfo.
     */
    @Override
    public void onAreaSelect(Area newCountry, Area newProvince, Area newCity) {
        StringBuilder stringBuilder = new StringBuilder();
        if (newCountry != null) {
            stringBuilder.append(newCountry.name);
            mUserInfoNew.country = newCountry.name;
        }

        if (newProvince != null) {
            stringBuilder.append("," + newProvince.name);
            mUserInfoNew.province_id = newProvince.name;
        }
        if (newCity != null) {
            stringBuilder.append("," + newCity.name);
            mUserInfoNew.city_id = newCity.name;
        }
        mTvArea.setText(stringBuilder.toString());
        this.newCountry = newCountry;
        this.newProvince = newProvince;
        this.newCity = newCity;
        refreshSaveButtonStatus();
    }

    /**
     * Stores the picked label as gender; modifyUserInfo later maps the label to a numeric code.
     */
    @Override
    public void onMaleSelect(String item) {
        mTvMale.setText(item);
        mUserInfoNew.gender = item;
        refreshSaveButtonStatus();
    }

    /**
     * Returns true at the first field that differs from the stored profile. Two values count as
     * equal when they are the same reference or when equals holds.
     */
    private boolean isInfoModify() {
        UserInfo ui = LoginManager.getUserInfo();

        if (!(mUserInfoNew.nickname == ui.nickname || mUserInfoNew.nickname.equals(ui.nickname))) return true;

        if (!(mUserInfoNew.gender == ui.gender || mUserInfoNew.gender.equals(ui.gender))) return true;

        if (!(mUserInfoNew.country == ui.country || mUserInfoNew.country.equals(ui.country))) return true;

        if (!(mUserInfoNew.province_id == ui.province_id || mUserInfoNew.province_id.equals(ui.province_id)))
            return true;

        if (!(mUserInfoNew.city_id == ui.city_id || mUserInfoNew.city_id.equals(ui.city_id))) return true;

        // An avatar counts here only after an upload has returned a URL. A picked image that is
        // not yet uploaded is covered by the mSelectImagePath check in refreshSaveButtonStatus.
        if (mNewRemoteImagePath != null) return true;
        return false;
    }

    private boolean isHeaderModify() {
        if (selectedImage != null) return true;
        return false;
    }

    /**
     * With a saved local image, the profile is posted only from the upload's success callback, so
     * the upload URL is in place before isInfoModify and updateUserInfo read it.
     */
    private void saveUserInfo() {
        if (!vertifyUserInfo()) return;
        if (!TextUtils.isEmpty(mSelectImagePath)) {
            this.uploadImage(mSelectImagePath);
        } else {
            modifyUserInfo();
        }
    }

    /**
     * The progress dialog stays up through the profile request that modifyUserInfo starts. It is
     * dismissed there, or here if the upload fails.
     */
    private void uploadImage(String imgPath) {
        showProgressDialog("", "上传图片中");
        FileUploadUtil.uploadImg(imgPath, new ViaxCallback<String>() {
            @Override
            public void onSuccess(String remoteFileUrl) {
                mNewRemoteImagePath = remoteFileUrl;
                mUserInfoNew.avatar = remoteFileUrl;
                modifyUserInfo();
            }

            @Override
            public void onFail(String code, String extra) {
                dismissProgressDialog();
                ToastUtils.showShort("保存失败");
            }
        });
    }

    /**
     * Only the nickname is required; other fields may stay empty.
     */
    private boolean vertifyUserInfo() {
        if (TextUtils.isEmpty(mUserInfoNew.nickname)) {
            ToastUtils.showShort("昵称不能为空");
            return false;
        }

        return true;
    }

    /**
     * Posts the working profile only when isInfoModify reports a change. Gender "男" is sent as
     * "1", "女" as "2", and any other value, including null, as "0".
     */
    private void modifyUserInfo() {
        if (!isInfoModify()) return;

        String gender = null;
        if ("男".equals(mUserInfoNew.gender)) {
            gender = "1";
        } else if ("女".equals(mUserInfoNew.gender)) {
            gender = "2";
        } else {
            gender = "0";
        }

        String provinceId = null;
        String cityId = null;

        // Province and city codes are sent only when chosen in the picker during this visit;
        // otherwise they go as null, as does the avatar when nothing was uploaded.
        if (newProvince != null) provinceId = "" + newProvince.code;
        if (newCity != null) cityId = "" + newCity.code;

        updateUserInfo(LoginManager.getToken(), mUserInfoNew.nickname, gender, provinceId, cityId, mNewRemoteImagePath);

    }

    /**
     * 上传用户信息到后台
     *
     * @param token
     * @param nickname
     * @param gender
     * @param provinceId
     * @param cityId
     * @param avatarPath
     */
    private void updateUserInfo(String token, String nickname, String gender, String provinceId, String cityId, String avatarPath) {
        // Every response or failure dismisses the progress dialog. Success needs HTTP 200 and a
        // body code of "1000"; any other 200 shows a failure toast, and a non-200 response shows
        // nothing.
        API api = RetrofitManager.getRetrofit().create(API.class);
        api.updateUserInfo(token, nickname, gender, provinceId, cityId, avatarPath).enqueue(new Callback<HttpResult>() {
            @Override
            public void onResponse(Call<HttpResult> call, Response<HttpResult> response) {
                dismissProgressDialog();
                int code = response.code();
                if (code == 200) {
                    HttpResult body = response.body();
                    if (body.code.equals("1000")) {
                        ToastUtils.showLong("保存成功");
                        // After this call the stored profile is the working copy, which becomes
                        // the new baseline for any later isInfoModify check.
                        LoginManager.setUserInfo(mUserInfoNew);
                        // finish is posted to the view's queue, so it runs after this callback has
                        // returned.
                        mImgHeader.post(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        });

                    } else {
                        ToastUtils.showLong("保存失败");
                    }
                }
            }

            @Override
            public void onFailure(Call<HttpResult> call, Throwable t) {
                dismissProgressDialog();
                ToastUtils.showLong("保存失败");
            }
        });
    }

    /**
     * A saved local image always enables save. Otherwise an empty nickname disables it, and a
     * non-empty one enables it only when isInfoModify finds a change.
     */
    public void refreshSaveButtonStatus() {
        if (!TextUtils.isEmpty(mSelectImagePath)) {
            mBtnSave.setEnabled(true);
        } else {
            if (TextUtils.isEmpty(mUserInfoNew.nickname)) {
                mBtnSave.setEnabled(false);
            } else {
                if (isInfoModify()) {
                    mBtnSave.setEnabled(true);
                } else {
                    mBtnSave.setEnabled(false);
                }
            }
        }
    }


}
