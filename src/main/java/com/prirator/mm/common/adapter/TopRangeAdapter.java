/*
 * Fills a pedometer ranking list with one row per entry, showing rank, name, distance, steps and a
 * portrait. getView reuses or inflates the row view and passes the entry to TopRangeHolder.bind,
 * which writes every field. The id number given to the constructor marks the current user, and the
 * row whose trimmed id equals it gets the blue name colour. Portraits load through one BitmapUtils
 * instance created per adapter.
 */
package com.prirator.mm.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirator.medical.R;
import com.prirator.mm.common.util.BitmapHelper;
import com.prirator.mm.common.util.StringUtils;
import com.prirator.mm.common.util.Validator;
import com.prirator.mm.constant.UrlConstant;
import com.prirator.mm.entity.pedometer.PedometerTopRange;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class TopRangeAdapter extends BaseAdapter {

    private List<PedometerTopRange> topRangeList;
    
    private Context mContext;
    
    private BitmapUtils mBitmapUtils;
    
    private String curUserIdNo;
    
    public List<PedometerTopRange> getTopRangeList() {
        return topRangeList;
    }

    public void setTopRangeList(List<PedometerTopRange> topRangeList) {
        this.topRangeList = topRangeList;
    }

    public TopRangeAdapter(Context context, List<PedometerTopRange> topRangeList, String idNo) {
        super();
        this.mContext = context;
        this.topRangeList = topRangeList;
        // The image cache is built once with the male icon resource and shared by every row this
        // adapter binds.
        mBitmapUtils = BitmapHelper.createBitmapCacheWithSize(context, R.drawable.user_male_icon);
        curUserIdNo = idNo;
    }
    
    @Override
    public int getCount() {
        return  (topRangeList == null)? 0 : topRangeList.size();
    }

    @Override
    public Object getItem(int position) {
        return (topRangeList == null)? null : topRangeList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TopRangeHolder holder = null;
      
        // A recycled view that has no holder tag is inflated afresh instead of being cast.
        if(convertView == null || convertView.getTag() == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.view_item_top_range_lv, null);
            holder = new TopRangeHolder();
            ViewUtils.inject(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (TopRangeHolder)convertView.getTag();
        }
        
        PedometerTopRange range = topRangeList.get(position);
        holder.bind(range);
        return convertView;
    }

    /**
     * Top range holder.
     */
    public class TopRangeHolder {
        
        @ViewInject(R.id.top_range_num)
        private TextView numText;
        
        @ViewInject(R.id.top_range_icon)
        private ImageView iconImage;
        
        @ViewInject(R.id.top_range_name)
        private TextView nameText;
        
        @ViewInject(R.id.top_range_km)
        private TextView distanceText;
        
        @ViewInject(R.id.top_range_step)
        private TextView stepsText;
        
        /**
         * Every field is rewritten on each bind, including the name colour and the portrait,
         * because the holder's views may still show a previous entry.
         */
        public void bind(PedometerTopRange range) {
            numText.setText(range.getOrderNo());

            // getIdNo must not be null, since it is trimmed. Only the entry's id is trimmed before
            // it is compared with the stored id.
            String icardNo = range.getIdNo().trim();
            
            // The nickname is shown when present, otherwise the user name.
            nameText.setText(StringUtils.isEmpty(range.getNickName()) ? range.getUserName() : range.getNickName());
            if (icardNo.equals(curUserIdNo)) {
                nameText.setTextColor(mContext.getResources().getColor(R.color.blue_tx_color));
            } else {
                nameText.setTextColor(mContext.getResources().getColor(R.color.dark_tx_color));
            }
            
            distanceText.setText("行程 " + range.getTotalDistance() + "公里");
            stepsText.setText(range.getTotalSteps() + " 步");

            // With no portrait URI, a local icon is chosen from the id number: a result of 0 from
            // isFemaleIdNo gives the male icon, and any other value gives the female one.
            // Otherwise the URI is turned into a full image URL and loaded into the icon view.
            if(StringUtils.isEmpty(range.getUserPortraitUri())){
                iconImage.setImageResource(Validator.isFemaleIdNo(icardNo) == 0 ? R.drawable.user_male_icon : R.drawable.user_female_icon);
            } else {
                String imagePath = UrlConstant.buildCommonImageUrl(range.getUserPortraitUri());
                mBitmapUtils.display(iconImage, imagePath);
            }  
        }
    }
}
