/*
 * Shows the album's ImageItems in a grid and toggles an item's selection when its image is tapped.
 * The selected flag is stored on the ImageItem itself, so recycled cells redraw it correctly. Each
 * successful toggle updates selectTotal and the insertion-ordered map together, then reports the
 * new count to the TextCallback.
 */
package com.prirator.mm.common.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.prirator.medical.R;
import com.prirator.mm.common.util.BitmapHelper;
import com.prirator.mm.entity.picselect.Bimp;
import com.prirator.mm.entity.picselect.ImageItem;
import com.lidroid.xutils.BitmapUtils;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 相册中图片的网格，点击图片选中或取消选中。选中的路径放在map中（按选中顺序）；
 * Bimp.drr中已有的张数加上本次选中的张数达到maxCount时，再选会给handler发消息0。
 */
public class ImageGridAdapter extends BaseAdapter {

    private Context context;
    private List<ImageItem> dataList;
    private Handler handler;
    private int maxCount;
    private BitmapUtils bitmapUtils;
    private TextCallback textCallback;
    /**
     * Number of items selected through this adapter's clicks; the click handler raises and lowers
     * it together with map.
     */
    private int selectTotal = 0;

    /**
     * 已选中的图片，图片路径 -> 图片路径
     */
    public Map<String, String> map = new LinkedHashMap<String, String>();

    public ImageGridAdapter(Context context, List<ImageItem> dataList, Handler handler, int maxCount) {
        this.context = context;
        this.dataList = dataList;
        this.handler = handler;
        this.maxCount = maxCount;
        bitmapUtils = BitmapHelper.createBitmapCacheWithSize(context, R.drawable.default_picture);
    }

    public void setTextCallback(TextCallback textCallback) {
        this.textCallback = textCallback;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_image_grid, null);
            holder = new ViewHolder();
            holder.imageView = (ImageView) convertView.findViewById(R.id.grid_image);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.grid_check);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final ImageItem item = dataList.get(position);
        bitmapUtils.display(holder.imageView, item.getImagePath());
        // The checked state is read from the item, not the view, because the same CheckBox is
        // reused for other positions.
        holder.checkBox.setChecked(item.isSelected());
        // Rebound on every getView so a recycled cell acts on the item now at its position.
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String path = item.getImagePath();
                // Deselecting is always allowed, even when the limit has been reached.
                if (item.isSelected()) {
                    item.setSelected(false);
                    selectTotal--;
                    map.remove(path);
                } else if (Bimp.drr.size() + selectTotal < maxCount) {
                    item.setSelected(true);
                    selectTotal++;
                    map.put(path, path);
                } else {
                    // At the limit nothing changes and the callback is not called; the handler's
                    // owner decides what to do on message what 0.
                    Message.obtain(handler, 0).sendToTarget();
                    return;
                }
                // The checkbox is set only after a real change, so the early return leaves it as
                // it was.
                holder.checkBox.setChecked(item.isSelected());
                if (textCallback != null) {
                    textCallback.onCountChanged(selectTotal);
                }
            }
        });
        return convertView;
    }

    class ViewHolder {
        private ImageView imageView;
        private CheckBox checkBox;
    }

    /**
     * 选中张数变化时回调
     */
    public interface TextCallback {
        void onCountChanged(int count);
    }
}
