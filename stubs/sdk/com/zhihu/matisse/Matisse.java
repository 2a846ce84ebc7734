/*
 * Stand-in for the Matisse image picker (com.zhihu.matisse), written for this project's runs and tests.
 * It starts the system's image picker (and, with capture on, offers the camera beside it) instead of
 * Matisse's own grid, and reads that picker's answer: the Uri in the result's data or clip data, or the
 * photo the camera wrote.
 */
package com.zhihu.matisse;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.zhihu.matisse.internal.entity.IncapableCause;
import com.zhihu.matisse.internal.entity.Item;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class Matisse {

    /** The selection last started; its rules (filters, maximum, camera file) apply to the answer. */
    private static SelectionCreator sSelection;
    private static Context sContext;
    private static boolean sResolved;
    private static Intent sData;
    private static List<Uri> sUris;
    private static List<String> sPaths;

    private final WeakReference<Activity> mActivity;
    private final WeakReference<Fragment> mFragment;

    private Matisse(Activity activity, Fragment fragment) {
        mActivity = new WeakReference<>(activity);
        mFragment = new WeakReference<>(fragment);
    }

    public static Matisse from(Activity activity) {
        return new Matisse(activity, null);
    }

    public static Matisse from(Fragment fragment) {
        return new Matisse(fragment.getActivity(), fragment);
    }

    /**
     * mediaTypeExclusive is ignored here; in Matisse it decides whether images and videos may be
     * picked together.
     */
    public SelectionCreator choose(Set<MimeType> mimeTypes, boolean mediaTypeExclusive) {
        return new SelectionCreator(this, mimeTypes);
    }

    Context context() {
        return mActivity.get();
    }

    synchronized void startForResult(SelectionCreator selection, Intent intent, int requestCode) {
        Activity activity = mActivity.get();
        if (activity == null) {
            return;
        }
        sSelection = selection;
        sContext = activity.getApplicationContext();
        sResolved = false;
        Fragment fragment = mFragment.get();
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * The answer comes from the selection last started in this process and the picker's own
     * result, not from extras that Matisse puts in the Intent; with no selection started, the list
     * is empty.
     */
    public static List<Uri> obtainResult(Intent data) {
        resolve(data);
        return new ArrayList<>(sUris);
    }

    /** File paths of the picked images, in the order of obtainResult. */
    public static List<String> obtainPathResult(Intent data) {
        resolve(data);
        return new ArrayList<>(sPaths);
    }

    /** The system picker offers no "original size" choice. */
    public static boolean obtainOriginalState(Intent data) {
        return false;
    }

    private static synchronized void resolve(Intent data) {
        if (sResolved && sData == data) {
            return;
        }
        sResolved = true;
        sData = data;
        sUris = new ArrayList<>();
        sPaths = new ArrayList<>();
        SelectionCreator selection = sSelection;
        if (selection == null) {
            return;
        }
        List<Uri> picked = new ArrayList<>();
        ClipData clip = data == null ? null : data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                picked.add(clip.getItemAt(i).getUri());
            }
        } else if (data != null && data.getData() != null) {
            picked.add(data.getData());
        } else if (selection.captureFile != null && selection.captureFile.length() > 0) {
            picked.add(selection.captureUri);
        }
        for (Uri uri : picked) {
            // Picks past maxSelectable are dropped here, after the picker has returned; Matisse's
            // grid stops the user from choosing more.
            if (sUris.size() == selection.maxSelectable) {
                break;
            }
            Item item = item(uri);
            IncapableCause cause = null;
            for (int i = 0; i < selection.filters.size() && cause == null; i++) {
                cause = selection.filters.get(i).filter(sContext, item);
            }
            if (cause != null) {
                // A filter's cause always shows as a toast once the picker has returned; Matisse
                // checks filters as each item is tapped in its grid.
                Toast.makeText(sContext, cause.message, Toast.LENGTH_SHORT).show();
                continue;
            }
            sUris.add(uri);
            sPaths.add(uri.equals(selection.captureUri) ? selection.captureFile.getPath() : path(item));
        }
        // Called once, with the final lists; Matisse calls this listener each time an item is
        // selected or unselected.
        if (selection.onSelectedListener != null) {
            selection.onSelectedListener.onSelected(new ArrayList<>(sUris), new ArrayList<>(sPaths));
        }
    }

    private static Item item(Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            File file = new File(uri.getPath());
            return new Item(uri, MimeType.typeOfName(file.getName()), file.length());
        }
        ContentResolver resolver = sContext.getContentResolver();
        String mime = resolver.getType(uri);
        long size = 0;
        try (Cursor c = resolver.query(uri, new String[]{OpenableColumns.SIZE}, null, null, null)) {
            if (c != null && c.moveToFirst()) {
                size = c.getLong(0);
            }
        } catch (RuntimeException e) {
            size = 0;
        }
        return new Item(uri, mime != null ? mime : MimeType.typeOfName(uri.getLastPathSegment()), size);
    }

    /** The file behind a picked Uri: its own path, the media store's, or else a copy in the cache. */
    private static String path(Item item) {
        Uri uri = item.uri;
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        try (Cursor c = sContext.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            String data = c != null && c.moveToFirst() ? c.getString(0) : null;
            if (data != null && new File(data).canRead()) {
                return data;
            }
        } catch (RuntimeException e) {
            // Not a media store Uri: copied below.
        }
        File dir = new File(sContext.getCacheDir(), "picked");
        dir.mkdirs();
        File copy = new File(dir, System.currentTimeMillis() + "." + MimeType.extensionOf(item.mimeType));
        try (InputStream in = sContext.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(copy)) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return copy.getPath();
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }
}
