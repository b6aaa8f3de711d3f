/*
 * Shows hot-search tags and a list of recent search keywords, and passes a tapped tag or keyword
 * to the host SearchActivity2 through setKeyword. The history list is read from mDbEvent on first
 * build and on every resume. It is cut to ten entries, with the extras deleted from the store, and
 * it backs HistoryAdapter, whose rows can each delete one entry. Hot words come from two
 * mostSearchWords requests that differ only in their last argument and share one callback. A
 * counter lets the tags render only after both requests have answered.
 */
package com.prirator.mm.module.fragment.search;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.c.d;
import com.prirator.medical.R;
import com.prirator.mm.MmApplication;
import com.prirator.mm.common.util.StringUtils;
import com.prirator.mm.common.view.FlowLayout;
import com.prirator.mm.entity.historykey.HistoryKey;
import com.prirator.mm.entity.receiver.MostSearchWordsReceiver;
import com.prirator.mm.module.BasicFragment;
import com.prirator.mm.module.activity.SearchActivity2;
import com.prirator.mm.net.ApiRequests;
import com.prirator.mm.net.LoginStatusCallback;
import com.lidroid.xutils.exception.HttpException;

import java.util.ArrayList;
import java.util.List;

public class SearchHistaryFragment extends BasicFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    protected View rootView;
    private FlowLayout tagLayout;
    private RelativeLayout historyLayout;
    private ListView listView;
    private HistoryAdapter historyAdapter;

    /**
     * Both lists are cleared and refilled in place, never replaced; HistoryAdapter reads
     * historyKeys directly, so it must stay the same instance.
     */
    private List<String> hotWords = new ArrayList<>();
    private List<HistoryKey> historyKeys = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Built once; later calls detach the kept root from its old parent before reuse.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_search_histary, null);
            initViews(savedInstanceState);
        } else {
            ViewGroup p = (ViewGroup) rootView.getParent();
            if (p != null) {
                p.removeView(rootView);
            }
        }
        return rootView;
    }

    private void initViews(Bundle savedInstanceState) {
        tagLayout = (FlowLayout) rootView.findViewById(R.id.fl_hot_search_tags);
        historyLayout = (RelativeLayout) rootView.findViewById(R.id.rl_history_search);
        rootView.findViewById(R.id.iv_clear_history_search).setOnClickListener(this);
        listView = (ListView) rootView.findViewById(R.id.listView);
        // historyAdapter must be set before refreshHistory calls notifyDataSetChanged on it.
        listView.setAdapter(historyAdapter = new HistoryAdapter());
        listView.setOnItemClickListener(this);

        refreshHistory();
        loadHotWords();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the stored history each time the page returns, picking up keywords saved while
        // it was hidden.
        refreshHistory();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_clear_history_search:
                // Deletes every shown entry from the store; refreshHistory then reloads from the
                // store and hides the section when the result is empty.
                for (HistoryKey historyKey : historyKeys) {
                    mDbEvent.deleteHistory(historyKey);
                }
                refreshHistory();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The ListView has no headers, so position indexes historyKeys directly.
        HistoryKey history = historyKeys.get(position);
        ((SearchActivity2) getActivity()).setKeyword(history.getHistoryKey());
    }

    private void refreshHistory() {
        historyKeys.clear();
        // The loop below keeps indices 0 to 9 in the order the store returns them and deletes the
        // rest from the store. It walks from the end, so each removal leaves the lower indices in
        // place. With 13 entries, indices 12, 11 and 10 go, leaving 10.
        List<HistoryKey> historyKeys2 = mDbEvent.getHistoryKeys();
        // 只保留最近的10条记录
        for (int i = historyKeys2.size() - 1; i > 9; i--) {
            HistoryKey historyKey = historyKeys2.remove(i);
            mDbEvent.deleteHistory(historyKey);
        }
        historyKeys.addAll(historyKeys2);

        historyAdapter.notifyDataSetChanged();

        // The whole history section is hidden when there is nothing to show.
        if (historyKeys.size() == 0) {
            historyLayout.setVisibility(View.GONE);
        } else {
            historyLayout.setVisibility(View.VISIBLE);
        }
    }

    private void loadHotWords() {
        hotWords.clear();
        // Resets the counter so it counts only the replies to this pair of requests.
        loadCount = 0;
        // 加载请求
        hotWordsCallback.setSilent(true);
        // Both requests share hotWordsCallback, so their words land in the one hotWords list in
        // whichever order the replies arrive.
        mHttpEvent.send(new ApiRequests().mostSearchWords("23101", mLoginEvent.getCurrentUser().getIdNo(), "0"),
                MostSearchWordsReceiver.class, hotWordsCallback);
        mHttpEvent.send(new ApiRequests().mostSearchWords("23101", mLoginEvent.getCurrentUser().getIdNo(), "1"),
                MostSearchWordsReceiver.class, hotWordsCallback);
    }

    private Integer loadCount = 0;
    private LoginStatusCallback hotWordsCallback = new LoginStatusCallback() {
        @Override
        public void onOtherSuccess(Object result, int finalResult, String message) {
            // Each reply, success or failure, increments loadCount, and the second one triggers
            // the render. For example, if reply A succeeds with words, the count is 1 and nothing
            // is drawn; if reply B then fails, the count is 2, and the tags show A's words along
            // with the network error toast.
            synchronized (loadCount++) {
                if ((finalResult == 1) && (result != null)) {
                    ArrayList<String> words = ((MostSearchWordsReceiver) result).getWordsAry();
                    hotWords.addAll(words);
                }
                // 两个请求都返回后再显示
                if (loadCount >= 2) {
                    MmApplication.getInstance().dismissLoading();
                    // Only the second reply's finalResult decides whether its message is shown as
                    // a toast.
                    if (finalResult != 1) {
                        MmApplication.getInstance().showToast(message, 1);
                    }
                    renderHotWords();
                }
            }
        }

        @Override
        protected void onOtherFailure(HttpException error, String result) {
            synchronized (loadCount++) {
                // A failure adds no words but still counts, so a pair that fails still renders,
                // possibly with no tags.
                if (loadCount >= 2) {
                    d.a(MmApplication.getInstance(), R.string.net_error_msg);
                    renderHotWords();
                }
            }
        }
    };

    private void renderHotWords() {
        // Rebuilds the tag views from scratch out of hotWords.
        tagLayout.removeAllViews();

        int color = tagLayout.getResources().getColor(R.color.dark_tx_color);
        // p1 is StringUtils.dip2px of 5.0 for this context, and p2 doubles it. Each tag gets p2 of
        // left margin, p1 of top margin and p1 of padding on every side.
        int p1 = StringUtils.dip2px(tagLayout.getContext(), 5.0F);
        int p2 = p1 * 2;

        for (String word : hotWords) {
            TextView textView = new TextView(tagLayout.getContext());
            textView.setText(word);
            FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT, FlowLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(p2, p1, 0, 0);
            textView.setPadding(p1, p1, p1, p1);
            textView.setLayoutParams(params);
            textView.setBackgroundResource(R.drawable.selector_search_tag_bg);
            textView.setTextColor(color);
            textView.setTextSize(15);
            // The word rides in the view's tag so the one shared tagClickListener can read it
            // back.
            textView.setTag(word);
            textView.setOnClickListener(tagClickListener);
            tagLayout.addView(textView);
        }
    }

    private View.OnClickListener tagClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag's context is that of tagLayout, which must be a SearchActivity2 for the cast
            // below to hold.
            String text = (String) v.getTag();
            ((SearchActivity2) v.getContext()).setKeyword(text);
        }
    };

    /**
     * Adapter over historyKeys that reuses row views through a ViewHolder kept in each row's tag.
     */
    class HistoryAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return historyKeys.size();
        }

        @Override
        public Object getItem(int position) {
            return historyKeys.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder(parent.getContext(), R.layout.item_search_histary);
                convertView = holder.itemView;
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            HistoryKey history = historyKeys.get(position);
            holder.contentText.setText(history.getHistoryKey());
            // The position is rewritten on every bind because a recycled row can show a different
            // entry than before; deleteListener reads it back.
            holder.deleteButton.setTag(position);
            holder.deleteButton.setOnClickListener(deleteListener);
            return convertView;
        }

        private View.OnClickListener deleteListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (int) (Integer) v.getTag();
                // Removes the entry from both the list and the store, then updates the list and
                // the section's visibility the same way refreshHistory does.
                HistoryKey historyKey = historyKeys.remove(position);
                mDbEvent.deleteHistory(historyKey);
                historyAdapter.notifyDataSetChanged();
                if (historyKeys.size() == 0) {
                    historyLayout.setVisibility(View.GONE);
                } else {
                    historyLayout.setVisibility(View.VISIBLE);
                }
            }
        };

        private class ViewHolder {
            private View itemView;
            private TextView contentText;
            private TextView deleteButton;

            public ViewHolder(Context context, int resLayoutId) {
                // Inflated with no parent; the ListView attaches the row when getView returns it.
                itemView = View.inflate(context, resLayoutId, null);
                contentText = (TextView) itemView.findViewById(R.id.content);
                deleteButton = (TextView) itemView.findViewById(R.id.delete);
            }
        }
    }

}
