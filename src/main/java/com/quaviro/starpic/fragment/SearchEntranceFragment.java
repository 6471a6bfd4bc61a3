/*
 * Shows the search entry page by requesting recommended search data over HTTP when the view is
 * built and filling its tag, topic, star and user sections from the reply. Control runs from
 * onCreateView through initView and refreshPageDatas to SearchPageResponseHandler, whose onSuccess
 * parses the JSON and hands the model to initRequestPageDatas. That method binds every section and
 * keeps the model in mSearchInfoModel, which the tag click handler later indexes by position.
 * Until a reply succeeds, no section has data and clicks on tags or topics have nothing to act on.
 */
package com.quaviro.starpic.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.quaviro.starpic.HttpClients;
import com.quaviro.starpic.R;
import com.quaviro.starpic.activity.TagListActivity;
import com.quaviro.starpic.activity.lick.TopicListActivity;
import com.quaviro.starpic.adapter.CommonAdapter;
import com.quaviro.starpic.adapter.ViewHolder;
import com.quaviro.starpic.entity.SearchInfoModel;
import com.quaviro.starpic.entity.SearchStarInfo;
import com.quaviro.starpic.entity.SearchUserInfo;
import com.quaviro.starpic.entity.search.TopicOrTagModel;
import com.quaviro.starpic.utils.AbstractJsonResponseRequest;
import com.quaviro.starpic.utils.DeviceInfoUtils;
import com.quaviro.starpic.utils.SearchJsonParseUtil;
import com.quaviro.starpic.utils.Utils;
import com.quaviro.starpic.view.CommonViewPagerHView;
import com.quaviro.starpic.view.MultipleTextView;
import com.quaviro.starpic.view.dynamicviewpageritem.SearchEntranceViewpagerStarItemView;
import com.quaviro.starpic.view.dynamicviewpageritem.SearchEntranceViewpagerUserItemView;

import java.util.ArrayList;

import org.apache.http.Header;

/**
 * 搜索入口页fragment.
 */

public class SearchEntranceFragment extends Fragment implements MultipleTextView.OnMultipleTVItemClickListener {

    /**
     * Set to the host activity in onCreate, which runs before onCreateView, so initView's network
     * check and the topic adapter can rely on it.
     */
    public Context mContext;

    // 多文本控件
    private MultipleTextView mMultipleTextView;
    private GridView mGridViewTopic;

    private CommonViewPagerHView mViewPagerStarSearch;
    private CommonViewPagerHView mViewPagerUserSearch;
    private CommonAdapter<TopicOrTagModel> mTopicAdapter;
    private TextView mTopicTipTv, mTagTipTv;
    private View mRootView;

    /**
     * Holds the last parsed reply; onMultipleTVItemClick reads its tag list by the clicked
     * position, so it must be the same model whose tags were passed to setTextViews.
     */
    private SearchInfoModel mSearchInfoModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated with no parent, so the container's layout parameters are not
        // applied to the root.
        mRootView = View.inflate(getActivity(), R.layout.fragment_search_entrance, null);
        initView(mRootView);
        return mRootView;
    }

    private void initData(boolean isShow) {
        refreshPageDatas(isShow);
    }
    

    /**
     * Looks up all section views and then starts the request, so every field used by
     * initRequestPageDatas is assigned before any reply can arrive.
     */
    private void initView(View mRootView) {

        mMultipleTextView = (MultipleTextView) mRootView.findViewById(R.id.hot_search_tags_view);
        mMultipleTextView.setOnMultipleTVItemClickListener(this);
        mGridViewTopic = (GridView) mRootView.findViewById(R.id.hot_search_topic_view);


        // The clicked position is looked up in mTopicAdapter, which only exists after a successful
        // reply; until then the grid has no adapter and raises no item clicks.
        mGridViewTopic.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), TopicListActivity.class);
                // 添加参数flag：列表类型>id
                
                intent.putExtra("flag_topid_id", ((TopicOrTagModel) mTopicAdapter.getItem(position)).id);
                startActivity(intent);
            }
        });
        mViewPagerStarSearch = (CommonViewPagerHView) mRootView.findViewById(R.id.hot_search_stars_view_hscroll);
        mViewPagerUserSearch = (CommonViewPagerHView) mRootView.findViewById(R.id.hot_search_users_view_hscroll);

        mTopicTipTv = (TextView) mRootView.findViewById(R.id.hot_search_topics_tip);
        mTagTipTv = (TextView) mRootView.findViewById(R.id.hot_search_tags_tip);
        // A request is sent in both branches; network state only decides the flag passed to the
        // response handler.
        if (Utils.isNetValid(mContext)) {
            initData(true);
        } else {
            initData(false);
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * The position is used directly as an index into the stored model's tags, and that tag's id
     * and title are passed to the tag list screen.
     */
    @Override
    public void onMultipleTVItemClick(View view, int position) {
        Intent intent = new Intent(getActivity(), TagListActivity.class);
        // 添加参数artistid=》 id
        intent.putExtra("taglist_artist_id", ((TopicOrTagModel) mSearchInfoModel.getTags().get(position)).id);
        // 添加参数title=》 item.title
        intent.putExtra("taglist_artist_tag", ((TopicOrTagModel) mSearchInfoModel.getTags().get(position)).title);
        startActivity(intent);
    }

    /**
     * Runs from the success callback with a freshly parsed model and rebuilds every section. A
     * null or empty list hides its section with INVISIBLE, which keeps its space in the layout
     * rather than collapsing it.
     */
    public void initRequestPageDatas(SearchInfoModel mSearchInfo) {
        mSearchInfoModel = mSearchInfo;
        if (mSearchInfo.getTags() == null || mSearchInfo.getTags().size() == 0) {
            mMultipleTextView.setVisibility(View.INVISIBLE);
            mTagTipTv.setVisibility(View.INVISIBLE);
        } else {
            mTagTipTv.setVisibility(View.VISIBLE);
            mMultipleTextView.setVisibility(View.VISIBLE);
            mMultipleTextView.setTextViews(mSearchInfo.getTags());
        }
        // A new adapter is created on each call, so a second reply replaces the topic grid's
        // contents instead of adding to them.
        mTopicAdapter = new CommonAdapter<TopicOrTagModel>(mContext, R.layout.item_topic_gridview) {

            @Override
            public void convert(ViewHolder helper, TopicOrTagModel item) {
                helper.setText(R.id.item_topic_text,
                        mContext.getResources().getString(R.string.hot_search_placeholder_topic, item.title));
            }
        };
        if (mSearchInfo.getTopics() != null && mSearchInfo.getTopics().size() != 0) {
            mTopicTipTv.setVisibility(View.VISIBLE);
        } else {
            mTopicTipTv.setVisibility(View.INVISIBLE);
        }
        // Topics are handed to the adapter even when null or empty; the check above only decides
        // whether the section label shows.
        mTopicAdapter.setmDatas(mSearchInfo.getTopics());
        mGridViewTopic.setAdapter(mTopicAdapter);

        
        ArrayList<SearchStarInfo> mStarList = mSearchInfo.getArtists();
        if (mStarList != null && mStarList.size() != 0) {
            
            mViewPagerStarSearch.setVisibility(View.VISIBLE);
            // Star and user strips are set up the same way: three items per page, with the item
            // view class passed by name.
            mViewPagerStarSearch.setmOnePageSize(3);
            mViewPagerStarSearch.setViewPagerList(mStarList, SearchEntranceViewpagerStarItemView.class.getName());
        } else {
            mViewPagerStarSearch.setVisibility(View.INVISIBLE);
        }

        ArrayList<SearchUserInfo> mUserList = mSearchInfo.getUsers();
        if (mUserList != null && mUserList.size() != 0) {
            mViewPagerUserSearch.setVisibility(View.VISIBLE);
            mViewPagerUserSearch.setmOnePageSize(3);
            mViewPagerUserSearch.setViewPagerList(mUserList, SearchEntranceViewpagerUserItemView.class.getName());
        } else {
            mViewPagerUserSearch.setVisibility(View.INVISIBLE);
        }

        // 增加判断fragment是否被添加到了activity
        if (isAdded()) {
            // getResources() on a Fragment throws IllegalStateException when it is not attached,
            // and the reply may arrive after the fragment has left its activity, so the label
            // texts are set only while it is added.
            mTopicTipTv.setText(getResources().getString(R.string.hot_search_topics));
            mViewPagerUserSearch.setTipText(getResources().getString(R.string.hot_search_users));
            mViewPagerStarSearch.setTipText(getResources().getString(R.string.hot_search_stars));
            mTagTipTv.setText(getResources().getString(R.string.hot_search_tags));
        }
       

    }
    
    

    /**
     * The app id must have at least five characters, or substring throws
     * StringIndexOutOfBoundsException before the request is made.
     */
    private void refreshPageDatas(boolean isShow) {
        RequestParams params = new RequestParams();
        // 取appId的前5位作为前缀参数
        params.put("prefixAppid", DeviceInfoUtils.getAppId().substring(0, 5));
        HttpClients.get(mContext, "http://papi.music.example/search/recommend.json", params,
                new SearchPageResponseHandler(isShow));
    }

    /**
     * 获取推荐搜索数据接口.
     * 
     */
    class SearchPageResponseHandler extends AbstractJsonResponseRequest {

        /**
         * Passes the display flag and the fragment's context to the base handler.
         */
        public SearchPageResponseHandler(boolean isShow) {
            super(isShow, mContext);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            super.onFailure(statusCode, headers, responseString, throwable);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            // The finally block dismisses the loading dialog in every outcome: a parsed reply, an
            // empty body that leaves the page unchanged, or a ClassNotFoundException from the
            // parser.
            try {
                //判断请求回来的数据
                if (!TextUtils.isEmpty(responseString)) {
                    // The parser is given the target class by name and its result is cast back to
                    // SearchInfoModel.
                    SearchInfoModel mSearchInfo = (SearchInfoModel) SearchJsonParseUtil.getSearchObjectByJsonString(
                            responseString, SearchInfoModel.class.getName());
                    initRequestPageDatas(mSearchInfo);
                }
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } finally {
                // 关闭加载对话框
                dismissDialog();
            }

        }
    }

 
}
