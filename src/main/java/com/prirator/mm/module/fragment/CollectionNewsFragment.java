/*
 * Shows the user's saved news articles in a pull-to-refresh list, drawing the in-memory cache
 * first and then asking the server. initViews runs once, on the first inflation: it draws any
 * non-empty cached body at once, or shows the loading indicator when there is none, and in both
 * cases calls requestCollections; a header pull calls it again. A successful fetch writes the
 * response back to cache slot 0 and passes its body to showCollections, which copies it into the
 * single collections list the adapter reads. Each row's delete label sends a cancel request and,
 * on success, removes that item and redraws; tapping a row opens the article's source URL in a
 * detail activity.
 */
package com.prirator.mm.module.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.util.AbToastUtil;
import com.ab.view.pullview.AbPullToRefreshView;
import com.prirator.medical.R;
import com.prirator.mm.MmApplication;
import com.prirator.mm.common.util.BitmapHelper;
import com.prirator.mm.entity.ErrorTips;
import com.prirator.mm.entity.NewsCollections;
import com.prirator.mm.entity.NullResult;
import com.prirator.mm.module.BasicFragment;
import com.prirator.mm.module.activity.NewsDetailActivity;
import com.prirator.mm.net.ApiRequests;
import com.prirator.mm.net.LoginStatusCallback;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述：收藏资讯列表
 */
public class CollectionNewsFragment extends BasicFragment implements
        AdapterView.OnItemClickListener {
    @ViewInject(R.id.lv_doc_favorite)
    private ListView listView;
    @ViewInject(R.id.mPullRefreshView)
    private AbPullToRefreshView pullRefreshView;

    /**
     * Kept across onCreateView calls on this instance: the inflated view and the injected fields
     * are reused instead of inflated again.
     */
    private View rootView;
    /**
     * Created by the first showCollections call; later calls only notify it that the data changed.
     */
    private BaseAdapter adapter;
    /**
     * The one list behind the adapter. showCollections copies new data into it instead of swapping
     * the reference, so the adapter and the delete callback always see the same object.
     */
    private List<NewsCollections.Collections> collections = new ArrayList<NewsCollections.Collections>();
    /**
     * Set in onCreate; setUserVisibleHint returns early while it is still false.
     */
    protected boolean created = false;

    public static CollectionNewsFragment newInstance() {
        return new CollectionNewsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance is not retained, so rootView and collections go with the host activity
        // when it is recreated.
        setRetainInstance(false);
        created = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflation, injection and initViews happen only on the first call, so the first load and
        // request run once per instance.
        if (rootView == null) {
            super.onCreateView(inflater, container, savedInstanceState);
            rootView = inflater.inflate(R.layout.fragment_doc_favorite, null);
            ViewUtils.inject(this, rootView);
            initViews(rootView);
        }

        // A reused rootView may still be attached to the container it was added to before;
        // detaching it avoids the exception a ViewGroup throws when a child that already has a
        // parent is added again.
        ViewGroup vgParent = (ViewGroup) rootView.getParent();
        if (vgParent != null) {
            vgParent.removeView(rootView);
        }
        return rootView;
    }

    private void initViews(View view) {
        // The error tip is set up first because loadLocalCollections may call showCollections,
        // which hands errorTip to showNoData.
        super.initErrorTip(ErrorTips.Type.FAVOURITE_INFO_NULL);
        errorTip.setErrorTipDescp("您还没有收藏资讯哦");
        super.bindPullRefreshView(listView, view);
        listView.setOnItemClickListener(this);
        loadLocalCollections();
    }

    private void loadLocalCollections() {
        // Reads cache slot 0 for NewsCollections, the same slot requestCollections writes after a
        // successful fetch.
        NewsCollections collectionsData = (NewsCollections) getDataFromMemo(
                NewsCollections.class, 0);
        if (collectionsData == null || collectionsData.getBody() == null
                || collectionsData.getBody().size() == 0) {
            MmApplication.getInstance().showLoadingIfOnline(getActivity());
        } else {
            showCollections(collectionsData.getBody());
        }
        requestCollections();
    }

    @Override
    protected void onBaseHeaderRefresh(AbPullToRefreshView pullToRefreshView) {
        super.onBaseHeaderRefresh(pullToRefreshView);
        requestCollections();
    }

    /**
     * A null body counts as empty, so a response without a body shows the no-data tip and an empty
     * list.
     */
    private void showCollections(List<NewsCollections.Collections> body) {
        if (body == null) {
            body = new ArrayList<NewsCollections.Collections>();
        }
        // The failure and delete callbacks pass collections itself; the copy is skipped then,
        // because clear() would first empty the source. Example: with body == collections holding
        // 3 items, clear() then addAll(body) would leave 0.
        if (body != collections) {
            collections.clear();
            collections.addAll(body);
        }

        if (collections.size() == 0) {
            super.showNoData(errorTip);
        } else {
            super.hideNoData();
        }

        // The adapter is made lazily because its bitmap cache is built from getActivity(), so it
        // needs the fragment attached.
        if (adapter == null) {
            listView.setAdapter(adapter = new NewsAdapter());
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!created) {
            return;
        }
    }

    /**
     * Reads rows straight from the outer collections list, so any change to it appears after
     * notifyDataSetChanged; item ids are just the positions.
     */
    class NewsAdapter extends BaseAdapter {
        /**
         * One bitmap cache per adapter, built from the activity with the default picture resource.
         */
        private BitmapUtils bitmapUtils = BitmapHelper
                .createBitmapCacheWithSize(getActivity(),
                        R.drawable.default_picture);

        /**
         * Shared by every row. The position comes from the delete view's tag, which getView sets
         * anew each time a row is bound, so a recycled row deletes the item it now shows.
         */
        private View.OnClickListener deleteClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (Integer) v.getTag();
                removeCollection(position);
            }
        };

        @Override
        public int getCount() {
            return collections.size();
        }

        @Override
        public Object getItem(int position) {
            return collections.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Inflates one row and keeps its child views, so recycled rows skip findViewById.
         */
        class ItemHolder {
            private View rootView;
            private ImageView imageView;
            private TextView titleView, timeView;
            private TextView deleteView;

            public ItemHolder(Context context, int resId) {
                rootView = View.inflate(context, resId, null);
                imageView = (ImageView) rootView.findViewById(R.id.imageView1);
                titleView = (TextView) rootView.findViewById(R.id.textView1);
                timeView = (TextView) rootView.findViewById(R.id.textView2);
                deleteView = (TextView) rootView
                        .findViewById(R.id.tv_my_collection);
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemHolder holder = null;
            // New rows store their holder as the view's tag; recycled rows read it back.
            if (convertView == null) {
                holder = new ItemHolder(parent.getContext(),
                        R.layout.fragment_collection_news);
                convertView = holder.rootView;
                convertView.setTag(holder);
            } else {
                holder = (ItemHolder) convertView.getTag();
            }

            NewsCollections.Collections col = collections.get(position);
            holder.titleView.setText(col.getCltTitle());
            holder.timeView.setText(col.getCltTimeStr());
            bitmapUtils.display(holder.imageView, col.getImgUrl());
            holder.deleteView.setTag(position);
            holder.deleteView.setOnClickListener(deleteClickListener);
            return convertView;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // The article's source URL goes under the HTML_URL key. Request code 545 is passed, and
        // onActivityResult compares the result code, not the request code, with the same number.
        Intent intent = new Intent(getActivity(), NewsDetailActivity.class);
        intent.putExtra("HTML_URL", collections.get(position)
                .getSrcUrl());
        startActivityForResult(intent, 545);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result code of 545 from the started activity leads to the refresh view call.
        if (resultCode == 545) {
            pullRefreshView.b();
        }
    }

    /**
     * 请求资讯收藏
     */
    private void requestCollections() {
        // Sent with the current user's session id. On result code 1 the response is cached before
        // it is shown, so the next loadLocalCollections can draw it at once; any other code only
        // shows the server's message. Both branches end with the same pullRefreshView call.
        String sessionId = mLoginEvent.getCurrentUser().getSessionId();
        ApiRequests apiRequests = new ApiRequests();
        mHttpEvent.send(apiRequests.findCollections(sessionId),
                NewsCollections.class, new LoginStatusCallback() {
                    @Override
                    public void onOtherSuccess(Object result, int resultCode,
                            String message) {
                        if (resultCode == 1) {
                            List<NewsCollections.Collections> findings = ((NewsCollections) result)
                                    .getBody();
                            setDataToMemo(NewsCollections.class, 0,
                                    (NewsCollections) result);
                            showCollections(findings);
                        } else {
                            AbToastUtil.showToast(MmApplication.getInstance(),
                                    message);
                        }
                        pullRefreshView.c();
                    }
                    @Override
                    public void onFailure(HttpException e, String s) {
                        AbToastUtil.showToast(MmApplication.getInstance(),
                                MmApplication.getInstance().getString(R.string.net_error_msg));
                        pullRefreshView.c();

                        // 从网络加载失败时，显示本地数据，如果有的话
                        if (getActivity() != null) {
                            // The getActivity() check matters because the reply can arrive after
                            // the fragment is detached.
                            showCollections(collections);
                        }
                    }
                });
    }

    /**
     * 删除收藏的资讯
     */
    private void removeCollection(final int position) {
        // The item is taken before the request is sent, and on success it is removed with
        // remove(Object), not by index. That way a change in positions while the request runs does
        // not remove a different row.
        MmApplication.getInstance().showLoadingIfOnline(getActivity());
        String sessionId = mLoginEvent.getCurrentUser().getSessionId();
        ApiRequests apiRequests = new ApiRequests();
        // position comes from the delete view's tag and must still be a valid index into
        // collections when this runs.
        final NewsCollections.Collections collection = collections.get(position);
        mHttpEvent.send(
                apiRequests.cancelCollection(collection.getArticleId(),
                        sessionId), NullResult.class, new LoginStatusCallback() {
                    @Override
                    public void onOtherSuccess(Object result, int resultCode,
                            String message) {
                        if (resultCode == 1) {
                            collections.remove(collection);
                            showCollections(collections);
                        } else {
                            MmApplication.getInstance().showToast(
                                    "" + message, Toast.LENGTH_LONG);
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        MmApplication.getInstance().showToast(
                                MmApplication.getInstance().getString(R.string.net_error_msg),
                                Toast.LENGTH_LONG);
                    }
                });
    }
}
