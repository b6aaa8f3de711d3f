/*
 * Lists the device's image albums, hands a chosen album to PhotoImageGridActivity, and passes the
 * grid's OK result back to its own caller. onCreate reads the selection limit and loads the
 * buckets once into the buckets field. The adapter and the click handler both index into that same
 * list by position. A click sends the album's image list and the limit on to the grid under
 * REQUEST_IMAGE_GRID. Only an OK answer to that code finishes this screen, so backing out of the
 * grid returns to the album list.
 */
package com.prirator.mm.module.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.prirator.medical.R;
import com.prirator.mm.common.util.BitmapHelper;
import com.prirator.mm.common.util.BucketLoader;
import com.prirator.mm.module.BasicActivity;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.List;

/**
 * 相册目录：列出设备上有图片的相册，点开一个相册进入PhotoImageGridActivity选图。
 * 调用方传入"selectCount"(最多可选张数)，返回RESULT_OK后从Bimp.drr读取选中的图片路径。
 */
@ContentView(R.layout.activity_image_bucket)
public class PhotoPicDirActivity extends BasicActivity {

    /**
     * Request code that onActivityResult matches, to tell the grid's answer apart from any other
     * result.
     */
    private static final int REQUEST_IMAGE_GRID = 106;

    @ViewInject(R.id.bucket_list) private ListView listView;

    private List<BucketLoader.Bucket> buckets;
    private BitmapUtils bitmapUtils;
    private int maxCount;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);

        super.initTitleBar();
        titleText.setText("相册");

        // Defaults to 0 when the caller passes no limit; this screen only forwards the value to
        // the grid.
        maxCount = getIntent().getIntExtra("selectCount", 0);
        bitmapUtils = BitmapHelper.createBitmapCacheWithSize(this, R.drawable.default_picture);

        // init is called with the application context before getBuckets, on every creation of this
        // screen.
        BucketLoader loader = BucketLoader.getInstance();
        loader.init(getApplicationContext());
        buckets = loader.getBuckets(true);

        listView.setAdapter(new BucketAdapter());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // position indexes the same buckets list the adapter draws from, so the clicked row
            // and the forwarded album match.
            @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(PhotoPicDirActivity.this, PhotoImageGridActivity.class);
                intent.putParcelableArrayListExtra("imagelist", buckets.get(position).imageList);
                intent.putExtra("selectCount", maxCount);
                startActivityForResult(intent, REQUEST_IMAGE_GRID);
            }
        });
    }

    /**
     * 图片网格确认后(RESULT_OK)，选中的路径已在Bimp.drr中，把结果交回调用方。
     */
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_IMAGE_GRID && resultCode == Activity.RESULT_OK) {
            // No data intent is attached; the result code alone tells the caller that a selection
            // was confirmed.
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    @OnClick(R.id.img_title_back) private void onBackClick(View view) {
        finish();
    }

    /**
     * Every method reads the buckets field by position, so the row count and contents follow that
     * list.
     */
    class BucketAdapter extends BaseAdapter {

        @Override public int getCount() {
            return buckets.size();
        }

        @Override public Object getItem(int position) {
            return buckets.get(position);
        }

        @Override public long getItemId(int position) {
            return position;
        }

        @Override public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused as they are; only their cover image and two texts are
            // overwritten below.
            if (convertView == null) {
                convertView = View.inflate(PhotoPicDirActivity.this, R.layout.item_image_bucket, null);
            }
            BucketLoader.Bucket bucket = buckets.get(position);
            ImageView coverView = (ImageView) convertView.findViewById(R.id.bucket_image);
            TextView nameView = (TextView) convertView.findViewById(R.id.bucket_name);
            TextView countView = (TextView) convertView.findViewById(R.id.bucket_count);
            // 相册封面用其中第一张(最新的)图片
            bitmapUtils.display(coverView, bucket.imageList.get(0).getImagePath());
            nameView.setText(bucket.bucketName);
            // Shows the number of images in the album in parentheses, for example "(12)".
            countView.setText("(" + bucket.imageList.size() + ")");
            return convertView;
        }
    }
}
