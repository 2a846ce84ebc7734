/*
 * A Matisse filter that looks only at GIF items. For each one it reads the pixel size without
 * decoding the image and refuses the item, with a message, when it is too narrow, too short or too
 * large in bytes. Returning null lets the item be picked.
 */
package com.ixvitra.edu.baselib.image;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.ixvitra.edu.baselib.R;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.filter.Filter;
import com.zhihu.matisse.internal.entity.IncapableCause;
import com.zhihu.matisse.internal.entity.Item;

import java.io.IOException;
import java.io.InputStream;
import java.util.EnumSet;
import java.util.Set;

/**
 * Refuses a GIF smaller than minWidth x minHeight or larger than maxSizeInBytes.
 */
public class GifSizeFilter extends Filter {

    private final int mMinWidth;
    private final int mMinHeight;
    private final int mMaxSize;

    public GifSizeFilter(int minWidth, int minHeight, int maxSizeInBytes) {
        mMinWidth = minWidth;
        mMinHeight = minHeight;
        mMaxSize = maxSizeInBytes;
    }

    @Override
    protected Set<MimeType> constraintTypes() {
        return EnumSet.of(MimeType.GIF);
    }

    @Override
    public IncapableCause filter(Context context, Item item) {
        // Items outside constraintTypes, i.e. anything but GIF, are accepted unchecked.
        if (!needFiltering(context, item)) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Fills only outWidth and outHeight, with no pixel memory allocated.
        options.inJustDecodeBounds = true;
        try (InputStream in = context.getContentResolver().openInputStream(item.getContentUri())) {
            BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (options.outWidth < mMinWidth || options.outHeight < mMinHeight || item.size > mMaxSize) {
            // The limit is shown in whole megabytes by integer division: 5,242,880 bytes shows as
            // 5, and anything under 1 MB shows as 0.
            return new IncapableCause(context.getString(R.string.error_gif, mMinWidth, mMinHeight, mMaxSize / 1024 / 1024));
        }
        return null;
    }
}
