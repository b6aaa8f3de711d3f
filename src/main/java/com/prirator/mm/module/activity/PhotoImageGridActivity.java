/*
 * Shows a grid of images from the "imagelist" extra and lets the user pick up to the "selectCount"
 * limit, adding the chosen paths to the shared Bimp.drr list. ImageGridAdapter holds the selection
 * in its map and reports the count through TextCallback to the selected-count label; handler6 is
 * handed to the adapter and shows a limit toast on message 0. Confirm copies the selected values
 * into Bimp.drr and finishes with RESULT_OK, while the back arrow and the right title text finish
 * without setting a result.
 */
package com.prirator.mm.module.activity;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.prirator.medical.R;
import com.prirator.mm.common.adapter.ImageGridAdapter;
import com.prirator.mm.common.util.BucketLoader;
import com.prirator.mm.entity.picselect.Bimp;
import com.prirator.mm.entity.picselect.ImageItem;
import com.prirator.mm.module.BasicActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * 查看图片.
 */
@ContentView(R.layout.activity_image_grid)
public class PhotoImageGridActivity extends BasicActivity {

    @ViewInject(R.id.gridview) private GridView              gridView;

    private ImageGridAdapter adapter;
    private BucketLoader imageLoader;


    @ViewInject(R.id.confirm)   private TextView confirmButton;
    @ViewInject(R.id.count_tv)  private TextView countView;

    private List<ImageItem>     imageList;
    /**
     * Stays 0 when the intent has no selectCount, in which case confirm adds nothing to Bimp.drr.
     */
    private int                 maxCount;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);

        super.initTitleBar();
        titleText.setText("相册");
        rightTitleText.setText("取消");

        imageLoader = BucketLoader.getInstance();
        // The shared BucketLoader is initialized with the application context rather than with
        // this activity.
        imageLoader.init(getApplicationContext());

        imageList = getIntent().getParcelableArrayListExtra("imagelist");

        if(getIntent().hasExtra("selectCount")){
            maxCount = getIntent().getIntExtra("selectCount", 0);
        }
        // Must run after maxCount is read, since the adapter receives the limit when it is built.
        initGrid();

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                ArrayList<String> list = new ArrayList<String>();
                Collection<String> c = adapter.map.values();
                Iterator<String> it = c.iterator();
                for (; it.hasNext();) {
                    list.add(it.next());
                }

                // The cap applies to Bimp.drr's total size, not to this pick: e.g. maxCount 9 with
                // 7 paths already in drr and 4 selected adds only the first 2 in the map's
                // iteration order.
                for (int i = 0; i < list.size(); i++) {
                    if (Bimp.drr.size() < maxCount) {
                        Bimp.drr.add(list.get(i));
                    }
                }

                setResult(Activity.RESULT_OK);
                finish();
            }

        });
    }

    private void initGrid() {
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));

        adapter = new ImageGridAdapter(this, imageList, handler6, maxCount);
        gridView.setAdapter(adapter);
        adapter.setTextCallback(new ImageGridAdapter.TextCallback() {
            @Override public void onCountChanged(int count) {
                countView.setText("已选(" + count + ")");
            }

        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicks here only redraw the grid.
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Created while the activity is constructed, so it handles messages on that thread's looper.
     */
    Handler handler6 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Toast.makeText(PhotoImageGridActivity.this,
                            "最多可选择" + maxCount + "张图片", Toast.LENGTH_SHORT).show();
                default:
                    break;
            }
        }
    };


    @OnClick({R.id.img_title_back, R.id.reg_title_right_tx}) private void onCancelClick(View view) {
        switch (view.getId()) {
            case R.id.img_title_back:
            case R.id.reg_title_right_tx:
                finish();
                break;
            default:
                break;
        }
    }

}
