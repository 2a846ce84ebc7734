/*
 * Launches the Matisse image picker from an activity or a fragment and reads its result back. Both
 * start overloads pass a Matisse built from the caller to processStart, which applies one fixed
 * configuration and starts the picker under REQUEST_CODE_CHOOSE. The caller's own onActivityResult
 * must then forward requestCode, resultCode and the intent to getPathFromResult or
 * getUriFromResult. Both return null unless the code matches and the result is RESULT_OK.
 */
package com.ixvitra.edu.baselib.image;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.ixvitra.edu.baselib.R;
import com.ixvitra.edu.baselib.utils.ResourseUtil;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.GlideEngine;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import java.util.List;

public class ImageSelectorHelper {
    /**
     * The picker result comes back under this request code, and every result reader checks it so
     * that results of other requests are ignored.
     */
    public static final int REQUEST_CODE_CHOOSE = 1012;


    public static void start(Activity activity) {
        Matisse matisse = Matisse.from(activity);
        processStart(matisse);
    }

    public static void start(Fragment fragment) {
        Matisse matisse = Matisse.from(fragment);
        processStart(matisse);
    }

    private static void processStart(Matisse matisse) {
        if (matisse == null) {
            return;
        }
        // The configuration allows images only, up to nine of them with numbered checks, and
        // permits camera capture with the original-size option off. The grid cell size comes from
        // the grid_expected_size dimension.
        matisse.choose(MimeType.ofImage(), false)
                .theme(R.style.Matisse_Dracula)
                .countable(true)
                .capture(true)
                .captureStrategy(new CaptureStrategy(true, "com.ixvitra.edu.fileProvider", "ViaX"))
                .maxSelectable(9)
                .addFilter(new GifSizeFilter(320, 320, 5242880))
                .gridExpectedSize(ResourseUtil.getResources().getDimensionPixelSize(R.dimen.grid_expected_size))
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR)
                .thumbnailScale(0.85f)
                .imageEngine(new GlideEngine())
                .setOnSelectedListener((uriList, pathList) -> {
                    Log.e("onSelected", "onSelected: pathList=" + pathList);
                })
                .showSingleMediaType(true)
                .originalEnable(false)
                .maxOriginalSize(10)
                .autoHideToolbarOnSingleTap(true)
                .setOnCheckedListener(isChecked -> {
                    Log.e("isChecked", "onCheck: isChecked=" + isChecked);
                })
                .forResult(REQUEST_CODE_CHOOSE);
    }

    /**
     * Logs the original-image flag for a successful pick but returns nothing to the caller; use
     * the getters below to read the selection.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_CHOOSE && resultCode == Activity.RESULT_OK) {
            List<Uri> selected = Matisse.obtainResult(data);
            List<String> pathResult = Matisse.obtainPathResult(data);
            Log.e("OnActivityResult ", String.valueOf(Matisse.obtainOriginalState(data)));
        }
    }

    /**
     * Returns the file paths of the selected images as Matisse reports them, or null for another
     * request code or a cancelled pick.
     */
    public static List<String> getPathFromResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_CHOOSE && resultCode == Activity.RESULT_OK) {
            List<Uri> selected = Matisse.obtainResult(data);
            List<String> pathResult = Matisse.obtainPathResult(data);
            Log.e("OnActivityResult ", String.valueOf(Matisse.obtainOriginalState(data)));
            return pathResult;
        }
        return null;
    }

    /**
     * Applies the same checks and null result as getPathFromResult, but returns the selected
     * content Uris instead of paths.
     */
    public static List<Uri> getUriFromResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_CHOOSE && resultCode == Activity.RESULT_OK) {
            List<Uri> selected = Matisse.obtainResult(data);
            List<String> pathResult = Matisse.obtainPathResult(data);
            Log.e("OnActivityResult ", String.valueOf(Matisse.obtainOriginalState(data)));
            return selected;
        }
        return null;
    }
}
