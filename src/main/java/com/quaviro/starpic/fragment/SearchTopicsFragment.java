/*
 * Searches topics by keyword and lists the results, each row showing a topic image, title, content
 * and the author's name and round avatar. onCreateView binds the list and the empty page, then
 * initData installs the adapter and click handler and starts the first search with the stored
 * keyword. Each search sends a paged GET request whose offset comes from pageNum and pageSize.
 * SearchTopicResponseHandler parses the reply into the shared mTopicsList and either replaces or
 * appends adapter rows depending on pageNum, showing the empty page when nothing is found. Tapping
 * a row opens the topic list screen for that topic's id.
 */
package com.quaviro.starpic.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.loopj.android.http.RequestParams;
import com.quaviro.starpic.HttpClients;
import com.quaviro.starpic.R;
import com.quaviro.starpic.activity.lick.TopicListActivity;
import com.quaviro.starpic.adapter.CommonAdapter;
import com.quaviro.starpic.adapter.ViewHolder;
import com.quaviro.starpic.constants.AppConstants;
import com.quaviro.starpic.entity.SearchTopicInfo;
import com.quaviro.starpic.utils.AbstractJsonResponseRequest;
import com.quaviro.starpic.utils.SearchJsonParseUtil;
import com.quaviro.starpic.utils.UIUtils;
import com.quaviro.starpic.view.EmptyPage;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class SearchTopicsFragment extends BaseFragment {
    private String TAG = SearchTopicsFragment.class.getName();
    private Context mContext;

    private EmptyPage mEmptyView;

    private ListView mTopicsLv;
    private CommonAdapter<SearchTopicInfo> mTopicsAdapter;
    private List mTopicsList;

    private View mRootView;
    /**
     * Search keyword, starting empty and replaced by setKeyword (which resetSearchKey also calls),
     * so the first search in initData uses whatever was set before the view was created.
     */
    String keyword = "";

    /**
     * Zero-based page index; 0 marks the first page, whose results replace the list rather than
     * extend it.
     */
    int pageNum = 0;
    int pageSize = AppConstants.DATA_LOAD_SIZE;

    public void setKeyword(String mKey) {
        keyword = mKey;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this.getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = View.inflate(getActivity(), R.layout.fragment_search_topics, null);
        // initView must run before initData, which attaches the adapter to mTopicsLv, and
        // initEmptyView must run before any response arrives because the handler toggles
        // mEmptyView.
        initView(mRootView);
        initEmptyView();
        initData();
        return mRootView;
    }

    private void initEmptyView() {
        mEmptyView = (EmptyPage) mRootView.findViewById(R.id.search_topic_empty);
        mEmptyView.setTipImage(R.drawable.ic_empty_page_two);
        mEmptyView.setmTipText("没有找到你搜索的内容\n图库君(●—●)等你反馈");
    }

    public void initData() {
        mTopicsAdapter = new CommonAdapter<SearchTopicInfo>(getActivity(), R.layout.item_topic_fragment_lv) {
            @Override
            public void convert(ViewHolder helper, SearchTopicInfo item) {
                helper.setImageByUrl(R.id.iv_default, item.getHeadImg());
                helper.setText(R.id.tv_title, item.getTitle());
                helper.setText(R.id.tv_content, item.getContent());
                helper.setText(R.id.id_head_name, item.getUserName());

                helper.setRoundImageByUrl(R.id.id_head_img, item.getUserHeadImg());
            }
        };

        mTopicsLv.setAdapter(mTopicsAdapter);

        mTopicsLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(mContext, TopicListActivity.class);
                // The adapter item at the clicked position is cast to SearchTopicInfo, and its id
                // is passed under the flag_topid_id key.
                intent.putExtra("flag_topid_id", ((SearchTopicInfo) mTopicsAdapter.getItem(position)).getId());
                UIUtils.startActivity(intent);
            }
        });

        // Requests the first page with isShow true.
        resetSearchKey(keyword, true);
    }

    public void initView(View mRootView) {
        mTopicsLv = (ListView) mRootView.findViewById(R.id.search_topics_lv);
    }

    /**
     * Restarting at page 0 makes the next reply replace the current rows instead of appending to
     * them.
     */
    public void resetSearchKey(String keyword, boolean isShow) {
        pageNum = 0;
        setKeyword(keyword);
        refreshPageDatas(keyword, isShow);
    }

    private void refreshPageDatas(String keyword, boolean isShow) {
        RequestParams params = new RequestParams();
        params.put("keyword", keyword);
        params.put("soType", "topic");
        // With pageNum 2 and a page size of 20, offset is 40, so the request asks for items 40
        // through 59.
        params.put("offset", pageNum * pageSize);
        params.put("size", pageSize);
        // isShow is handed to the response handler, which passes it with the context to its base
        // class.
        HttpClients.get(mContext, "http://api.example/search/so.json", params, new SearchTopicResponseHandler(isShow));
    }

    class SearchTopicResponseHandler extends AbstractJsonResponseRequest {

        SearchTopicResponseHandler(boolean flag) {
            super(flag, mContext);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            super.onFailure(statusCode, headers, responseString, throwable);
            // A failed request undoes a page advance so the same page is requested again, and the
            // index is never taken below 0.
            if (pageNum > 0) {
                pageNum--;
            }
        }


        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            try {
                // An empty body or the literal text null shows the empty page but leaves any rows
                // already in the adapter.
                if (TextUtils.isEmpty(responseString) || "null".equals(responseString)) {
                    mEmptyView.setVisibility(View.VISIBLE);
                } else {
                    mEmptyView.setVisibility(View.GONE);
                    mTopicsList = SearchJsonParseUtil.getSearchByList(responseString, SearchTopicInfo.class.getName());
                    // A null or empty parsed list keeps the rows already shown, except on the first
                    // page, where it clears them and shows the empty page.
                    if (null != mTopicsList && mTopicsList.size() > 0) {
                        if (pageNum <= 0) {
                            mTopicsAdapter.setmDatas(mTopicsList,"id");
                        } else {
                            mTopicsAdapter.addmDatas(mTopicsList,"id");
                        }
                    } else if (pageNum <= 0) {
                        mTopicsAdapter.setmDatas(new ArrayList<SearchTopicInfo>(), "id");
                        mEmptyView.setVisibility(View.VISIBLE);
                    }
                }
            } catch (Exception e) {
                // Any exception while parsing or binding also shows the empty page.
                mEmptyView.setVisibility(View.VISIBLE);
                e.printStackTrace();
            } finally {
                // dismissDialog runs whether the body was empty, parsed or threw.
                dismissDialog();
            }
        }
    }
}
