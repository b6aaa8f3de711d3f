/*
 * Shows a list of any items at the bottom of the screen, each row a centered TextView holding the
 * item's toString(), and passes row taps to a replaceable listener. applyWindowStyle, called from
 * the constructor, inflates the layout, reads the screen height and wires the adapter. setItems
 * and showList then decide what is drawn and how tall the list is. Extra buttons from addButton
 * are appended to the layout's root.
 */
package com.prirator.mm.common.view.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.prirator.mm.common.util.StringUtils;
import com.prirator.mm_baseevent.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 底部变化弹出列表
 */
public class ListDialog<T extends Object> extends SimpleDialog implements OnItemClickListener {

    private ListView listView;
    private BaseAdapter adapter;
    /**
     * Taken from the second entry of StringUtils.getScreenSize, and used only by showList to cap
     * long lists.
     */
    private int listMaxHeight;
    private List<T> items = new ArrayList<T>();
    /**
     * A color resource id, resolved with getColor each time a row or button TextView is created.
     */
    private int itemTextColor = R.color.act_bar_main_bg;
    /**
     * Starts as a no-op, so taps before setItemClickListener do nothing; a null set later is also
     * handled by the check in onItemClick.
     */
    private OnItemClickListener itemClickListener = new OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        }
    };

    public ListDialog(Context context) {
        this(context, R.color.act_bar_main_bg);
    }

    public ListDialog(Context context, int itemTextColor) {
        super(context);
        this.itemTextColor = itemTextColor;
        applyWindowStyle();
    }

    @Override
    protected void applyWindowStyle() {
        super.applyWindowStyle();
        listMaxHeight = StringUtils.getScreenSize(getContext())[1];
        contentView = View.inflate(getContext(), R.layout.view_dia_listboutton, null);
        setContentView(contentView);

        listView = (ListView) contentView.findViewById(R.id.listView);
        adapter = new ItemAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(parent, view, position, id);
        }
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public List<T> getItems() {
        return items;
    }

    /**
     * A null list becomes an empty one. A non-null list is kept by reference, so later changes to
     * it show after the next notifyDataSetChanged.
     */
    public void setItems(List<T> items) {
        if (items == null) {
            this.items = new ArrayList<T>();
        } else {
            this.items = items;
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Each call adds a new centered white TextView after the existing children of the content
     * root, which must be a ViewGroup. The click listener is attached to the text directly, not
     * routed through itemClickListener.
     */
    public void addButton(String text, android.view.View.OnClickListener clickListener) {
        ViewGroup parent = (ViewGroup) contentView;
        TextItemHolder holder = new TextItemHolder(getContext());
        holder.textView.setText(text);
        holder.textView.setBackgroundResource(R.color.white);
        holder.textView.setOnClickListener(clickListener);
        parent.addView(holder.rootView);
    }

    @SuppressWarnings("deprecation")
    public void showList(boolean canceledOnTouchOutside) {
        // More than 10 items fix the height at two thirds of listMaxHeight, with the division done
        // first: for 1920 that is 1920 / 3 * 2 = 1280. Ten or fewer items wrap their content.
        LayoutParams params = listView.getLayoutParams();
        int len = items.size();
        if (len > 10) {
            params.height = listMaxHeight / 3 * 2;
        } else {
            params.height = LayoutParams.WRAP_CONTENT;
        }

        listView.setLayoutParams(params);
        adapter.notifyDataSetChanged();
        super.show();
        // Applied after super.show(), so each showList call decides again whether an outside tap
        // closes the dialog.
        setCanceledOnTouchOutside(canceledOnTouchOutside);
    }

    @Override
    public void show() {
        // A plain show() always lets an outside tap close the dialog.
        showList(true);
    }

    /**
     * Holds a single TextView that is both the root and the label, sized with AbsListView params
     * so it can serve as a list row.
     */
    class TextItemHolder {
        private View rootView;
        private TextView textView;

        public TextItemHolder(Context context) {
            textView = new TextView(context);
            rootView = textView;
            textView.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT));
            textView.setGravity(Gravity.CENTER);
            textView.setTextColor(context.getResources().getColor(itemTextColor));
            int padding = StringUtils.dip2px(context, 10);
            textView.setPadding(padding, padding, padding, padding);
            textView.setTextSize(16);
        }
    }

    class ItemAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are reused: a new holder is made only when convertView is null, and is found
            // again later through the view's tag.
            if (convertView == null) {
                TextItemHolder holder = new TextItemHolder(parent.getContext());
                convertView = holder.rootView;
                convertView.setTag(holder);
            }

            TextItemHolder holder = (TextItemHolder) convertView.getTag();

            Object item = getItem(position);

            holder.textView.setText(item.toString());

            return convertView;
        }
    }
}
