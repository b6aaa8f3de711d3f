/*
 * Builds a map from bucket id to Bucket out of one MediaStore query, on the first request or when
 * a refresh is asked for, and caches it in a process-wide singleton. init must run before the
 * first getBuckets, because loadBuckets queries through the stored ContentResolver. The results
 * stay cached until a caller passes refresh as true.
 */
package com.prirator.mm.common.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.prirator.mm.entity.picselect.ImageItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 相册读取：从系统媒体库(MediaStore)查出所有图片，按所在相册(bucket)分组
 */
public class BucketLoader {

    private static BucketLoader instance;

    private ContentResolver resolver;

    /**
     * 相册id -> 相册，按最新图片所在相册在前的顺序
     */
    private LinkedHashMap<String, Bucket> bucketMap = new LinkedHashMap<String, Bucket>();

    private boolean loaded = false;

    private BucketLoader() {
    }

    public static BucketLoader getInstance() {
        if (instance == null) {
            instance = new BucketLoader();
        }
        return instance;
    }

    public void init(Context context) {
        // Only the first context's resolver is kept; later calls do nothing.
        if (resolver == null) {
            resolver = context.getContentResolver();
        }
    }

    /**
     * 返回相册列表，refresh为true时重新查询媒体库
     */
    public List<Bucket> getBuckets(boolean refresh) {
        if (refresh || !loaded) {
            loadBuckets();
        }
        // A new list is returned on each call, but the Bucket objects and their image lists are
        // the shared cached ones.
        return new ArrayList<Bucket>(bucketMap.values());
    }

    private void loadBuckets() {
        bucketMap.clear();
        String[] columns = new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME };
        // Rows are sorted newest-modified first, so each bucket's imageList is also newest first.
        Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null,
                MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        // 没有媒体库时query返回null，相册列表为空
        if (cursor == null) {
            return;
        }
        try {
            while (cursor.moveToNext()) {
                String bucketId = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID));
                Bucket bucket = bucketMap.get(bucketId);
                // The first row seen for a bucket creates it and fixes both its name and its place
                // in the map order.
                if (bucket == null) {
                    bucket = new Bucket();
                    bucket.bucketName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
                    bucketMap.put(bucketId, bucket);
                }
                ImageItem item = new ImageItem();
                item.setImageId(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media._ID)));
                item.setImagePath(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)));
                bucket.imageList.add(item);
            }
        } finally {
            cursor.close();
        }
        // This is set only after a query that returned a cursor; a null cursor leaves loaded
        // false, so the next call queries again.
        loaded = true;
    }

    /**
     * 一个相册：名称和其中的图片
     */
    public static class Bucket {
        public String bucketName;
        public ArrayList<ImageItem> imageList = new ArrayList<ImageItem>();
    }
}
