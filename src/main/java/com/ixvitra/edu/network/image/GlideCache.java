/*
 * Configures Glide's disk cache to live in a GlideDisk folder under the app's internal cache
 * directory, capped at MAX_CACHE_SIZE, and offers static helpers that measure that folder.
 * getStorageDirectory builds the path and creates it, and applyOptions hands that path to a
 * DiskLruCacheFactory. getTotalCacheSize resolves the same path through the application context,
 * walks it recursively with getFolderSize, and getTotalCacheSizeText turns the byte count into a
 * readable string.
 */
package com.ixvitra.edu.network.image;

import android.content.Context;
import android.os.Environment;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;
import com.bumptech.glide.module.AppGlideModule;
import com.ixvitra.edu.ViaxApplication;

import java.io.File;

@GlideModule
public class GlideCache extends AppGlideModule {

    /**
     * 500 * 1024 * 1024 = 524,288,000 bytes, which still fits in an int.
     */
    public static final int MAX_CACHE_SIZE = 500 * 1024 * 1024;

    private static String sdRootPath = Environment.getExternalStorageDirectory().getPath();

    /**
     * Each call also creates the directory and any missing parents, so callers get a path that has
     * already been set up.
     */
    public static String getStorageDirectory(Context context) {
        String cachePath = context.getCacheDir().getPath() + "/GlideDisk";
        File file = new File(cachePath);
        if (!file.exists()) {
            file.mkdirs();
        }
        return cachePath;
    }

    //获取glide磁盘缓存大小
    public static String getTotalCacheSizeText() {
        long totalCacheSize = getTotalCacheSize();
        String cacheSizeText = "";
        // Picks the first unit the size is below, dividing by 1024 per step; e.g. 1,572,864 bytes
        // is at least 1,048,576 but under 1,073,741,824, so it becomes 1,572,864 / 1,048,576 =
        // 1.5, formatted as "1.50MB".
        if (totalCacheSize < 1024) {
            cacheSizeText = totalCacheSize + "B";
        } else if (totalCacheSize < 1024 * 1024) {
            float kbSize = (float) totalCacheSize / 1024;
            cacheSizeText = String.format("%.2fKB", kbSize);
        } else if (totalCacheSize < 1024 * 1024 * 1024) {
            float mbSize = (float) totalCacheSize / (1024 * 1024);
            cacheSizeText = String.format("%.2fMB", mbSize);
        } else {
            float gbSize = (float) totalCacheSize / (1024 * 1024 * 1024);
            cacheSizeText = String.format("%.2fGB", gbSize);
        }
        return cacheSizeText;
    }

    //计算glide磁盘总缓存大小
    public static long getTotalCacheSize() {
        long cacheSize = 0;
        // Uses the application context, so it can be called from code that holds no Context of its
        // own.
        String cachePath = getStorageDirectory(ViaxApplication.getContext());
        File file = new File(cachePath);
        if (!file.exists()) {
            return 0;
        }
        try {
            cacheSize = getFolderSize(file);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cacheSize;
    }

    //获取缓存目录下内容的大小
    public static long getFolderSize(File file)  throws Exception{
        long cacheSize=0;
        try {
            File[] files=file.listFiles();
            for(File f:files){
                // Recurses into subdirectories, so files at any depth are counted; directory
                // entries themselves add nothing.
                cacheSize+=f.isDirectory() ? getFolderSize(f) : f.length();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cacheSize;
    }


    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        super.applyOptions(context, builder);
        //使用应用内部存储的缓存路径，设置缓存路径及容量
        builder.setDiskCache(new DiskLruCacheFactory(getStorageDirectory(context), MAX_CACHE_SIZE));
    }
}
