/*
 * Stand-in for the Matisse image picker's item filter, written for this project's runs and tests.
 * Each picked item is given to the selection's filters; one that answers a cause keeps it out.
 */
package com.zhihu.matisse.filter;

import android.content.Context;

import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.internal.entity.IncapableCause;
import com.zhihu.matisse.internal.entity.Item;

import java.util.Set;

public abstract class Filter {

    /** The types this filter judges. */
    protected abstract Set<MimeType> constraintTypes();

    /** Null to accept the item, else why it is refused. */
    public abstract IncapableCause filter(Context context, Item item);

    protected boolean needFiltering(Context context, Item item) {
        for (MimeType type : constraintTypes()) {
            if (type.getMimeType().equals(item.mimeType)) {
                return true;
            }
        }
        return false;
    }
}
