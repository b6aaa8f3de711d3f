/*
 * Forms a base for single-list choice screens. onCreate runs initBase for the layout and list,
 * initData for the subclass to fill choices, and initList for the empty-tip type, optional
 * pull-refresh, title, adapter and click listener, in that order; choices must be set before the
 * adapter is built. A click toggles the row's radio button, updates the shared selectedText,
 * redraws the list and reports the choice to onItemChosen. The inner adapter checks the row whose
 * text equals selectedText ignoring case, so the check state comes from selectedText rather than
 * being stored per row.
 */
package com.prirator.mm.module.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.prirator.medical.R;
import com.prirator.mm.common.util.StringUtils;
import com.prirator.mm.common.view.dialog.PopupDialog;
import com.prirator.mm.entity.ErrorTips;
import com.prirator.mm.module.BasicActivity;

import java.util.List;

/**
 * <p>
 * Description: [选择类抽象基类] </>
 */
public abstract class AbsListViewChooseActivity extends BasicActivity {
    protected ListView listView;
    /** 是否是复选框模式 */
    protected boolean checkBoxMode = false;
    protected PopDiaAdapter adapter;
    /**
     * Starts empty rather than null because getView calls equalsIgnoreCase on it; an empty
     * selection matches rows whose text is blank.
     */
    protected String selectedText = "";
    /**
     * Must be assigned by initData; a null list gives an adapter with zero rows.
     */
    protected List<String> choices;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initBase();
        // Runs before initList so the adapter receives the populated choices.
        initData();
        initList();
    }

    /** 设置布局并取得列表 */
    protected void initBase() {
        setContentView(R.layout.activity_mymedicineadd_choosemed);
        listView = (ListView) findViewById(R.id.listView);
    }

    protected void initList() {
        super.setNoDataTips(getEmptyTipType());
        // Both pull-refresh calls cast the ListView to ViewGroup and run only when isCheckBoxMode
        // returns true.
        if (isCheckBoxMode()) {
            super.initPullRefresh((ViewGroup) listView);
            super.initPullRefreshView();
        }
        initTitleView();
        // Copies the current checkBoxMode value, so a later change to the field does not change
        // whether radio buttons are shown.
        adapter = new PopDiaAdapter(choices, checkBoxMode);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> av, View view, int position,
                    long id) {
                onItemClicked(av, view, position, id);
            }
        });
    }

    private void onItemClicked(AdapterView<?> av, View view, int position,
            long id) {
        // 如果是编辑模式，设置选择的字体
        // 复选单选都将配置radioButton 看是否有该按钮和按钮是否选中
        RadioButton checkBox = (RadioButton) view.findViewById(R.id.choose_rb);
        // Toggles the clicked row's button directly; notifyDataSetChanged below then redraws every
        // row from selectedText, which decides the final checked state.
        checkBox.setChecked(!checkBox.isChecked());

        // In multi-choice mode, checking records the row text and unchecking clears it, so only
        // the last checked text is kept. In single mode every click selects the row's text.
        // Example: in single mode, clicking the already-selected row A unchecks its button,
        // selectedText stays A, and the redraw checks A again.
        if (checkBoxMode) {
            if (checkBox.isChecked()) {
                selectedText = ((TextView) view.findViewById(R.id.title_tv_left))
                        .getText().toString();
            } else {
                selectedText = "";
            }
        } else {
            selectedText = ((TextView) view.findViewById(R.id.title_tv_left))
                    .getText().toString();
        }
        adapter.notifyDataSetChanged();
        // Receives the updated text, which is empty after a multi-choice row was unchecked.
        onItemChosen(av, view, position, id, selectedText);
    }

    /**
     * 抽象功能
     */
    protected abstract void onItemChosen(AdapterView<?> av, View view, int position, long id, String selectedText);

    protected abstract void initTitleView();

    /** 子类实现获取数据的方法 */
    protected abstract void initData();

    protected abstract ErrorTips.Type getEmptyTipType();

    protected abstract boolean isCheckBoxMode();

    public class PopDiaAdapter extends BaseAdapter {
        boolean isCenter = false;
        private List<String> dataList;
        /** 决定是否显示 复选框 */
        private boolean needCheckBox = false;

        public PopDiaAdapter(List<String> dataList, boolean needCheckBox) {
            this.dataList = dataList;
            this.needCheckBox = needCheckBox;
        }

        public List<String> getDataList() {
            return dataList;
        }

        public void setDataList(List<String> dataList) {
            this.dataList = dataList;
        }

        @Override
        public int getCount() {
            // A null list reports zero rows, so no row is requested from getView or getItem.
            return dataList == null ? 0 : dataList.size();
        }

        @Override
        public Object getItem(int position) {
            return dataList == null ? null : dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so onItemChosen receives the same number for both.
            return position;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // Inflates only when no recycled view is given and caches the two child lookups in a
            // ViewHolder tag; reused views skip findViewById.
            if (convertView == null) {
                // 选择模式，都用这个布局，控制只是显示哪个控件而已
                convertView = getLayoutInflater().inflate(
                        R.layout.item_dialog_popup, null);
                holder = new ViewHolder();

                holder.titleView = (TextView) convertView
                        .findViewById(R.id.title_tv_left);
                holder.checkBox = (RadioButton) convertView
                        .findViewById(R.id.choose_rb);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Text comes through iopencloseOper, which turns null or empty entries into empty
            // strings; such rows hide both the title and the radio button but keep their space.
            if (!StringUtils
                    .isEmpty(iopencloseOper.getItemText(position))) {
                holder.titleView.setText(iopencloseOper
                        .getItemText(position));
                holder.titleView.setVisibility(View.VISIBLE);
                holder.checkBox.setVisibility(needCheckBox ? View.VISIBLE
                        : View.INVISIBLE);
            } else {
                holder.titleView.setText("");
                holder.titleView.setVisibility(View.INVISIBLE);
                holder.checkBox.setVisibility(View.INVISIBLE);
            }

            // Set on every bind because a recycled view still carries the previous row's checked
            // state.
            if (selectedText.equalsIgnoreCase(holder.titleView.getText().toString())) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }
            return convertView;
        }

        public final class ViewHolder {
            public TextView titleView;
            public RadioButton checkBox;
        }

        // 为适应弹出框UI，自己的回调
        PopupDialog.PopupCallback iopencloseOper = new PopupDialog.PopupCallback() {
            @Override
            public void onShown() {
            }

            @Override
            public void onItemSelected(Object item) {
            }

            @Override
            public void onItemDeselected(Object item) {
            }

            @Override
            public void onHidden() {
            }

            @Override
            public String getItemText(int position) {
                // Returns the entry, or an empty string for a null list or a null or empty entry;
                // position must be within the list, since get is called without a bounds check.
                return (dataList != null && dataList.get(position) != null && !StringUtils
                        .isEmpty(dataList.get(position))) ? dataList
                        .get(position) : "";
            }
        };
    }
}
