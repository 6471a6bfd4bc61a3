/*
 * Shows artist search results for one keyword. A header holds either a single exact-match artist
 * card or a grid of several matching artists, up to six related topics, and a hot tip. Below it
 * sits a two-column staggered list of pictures and albums that pages by offset. getData builds
 * each request from keyword and pageCount, and initRequestPageDatas spreads the parsed model over
 * the header views and the waterfall adapter. pageCount is shared state: it goes back to 0 for a
 * new search or refresh, up by one on load-more, and down by one when a later page fails. onResume
 * re-syncs keyword with the hosting SearchActivity.
 */
package com.quaviro.starpic.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.loopj.android.http.RequestParams;
import com.quaviro.starpic.HttpClients;
import com.quaviro.starpic.R;
import com.quaviro.starpic.StarpicApp;
import com.quaviro.starpic.activity.HomeStarActivity;
import com.quaviro.starpic.activity.HomeStarAlbumActivity;
import com.quaviro.starpic.activity.PicContentActivity;
import com.quaviro.starpic.activity.SearchActivity;
import com.quaviro.starpic.activity.lick.TopicListActivity;
import com.quaviro.starpic.adapter.CommonAdapter;
import com.quaviro.starpic.adapter.ViewHolder;
import com.quaviro.starpic.adapter.WaterFallNewAdapter;
import com.quaviro.starpic.constants.AppConstants;
import com.quaviro.starpic.entity.SearchStarInfo;
import com.quaviro.starpic.entity.SearchTopicInfo;
import com.quaviro.starpic.entity.SquareListEntity;
import com.quaviro.starpic.entity.search.SearchArtistModel;
import com.quaviro.starpic.utils.AbstractJsonResponseRequest;
import com.quaviro.starpic.utils.DeviceInfoUtils;
import com.quaviro.starpic.utils.Loger;
import com.quaviro.starpic.utils.SearchJsonParseUtil;
import com.quaviro.starpic.utils.ToastUtils;
import com.quaviro.starpic.utils.UIUtils;
import com.quaviro.starpic.utils.Utils;
import com.quaviro.starpic.view.CustomGridView;
import com.quaviro.starpic.view.EmptyPage;
import com.quaviro.starpic.view.NoNetPage;
import com.quaviro.starpic.view.dogrefreshlayout.DogRefreshLayout;
import com.quaviro.starpic.view.recycler.ExRecyclerView;
import com.quaviro.starpic.view.recycler.holder.RecyclerViewHolder;
import com.quaviro.starpic.view.recycler.layoutmanager.ExStaggeredGridLayoutManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Must be hosted by SearchActivity, since onResume casts getActivity() to it without a check.
 */
public class SearchPeopleStarFragment extends BaseFragment {

    public Context  mContext;
    public DogRefreshLayout mRefreshLayout;
    private ExRecyclerView  mSearch24HourExRecycleView;
    private WaterFallNewAdapter mSearch24HourHotWaterFlowAdapter;
    private CommonAdapter mSearchTopicAdapter;
    /**
     * Zero-based page index. getData sends offset = pageCount * pageSize, so with a pageSize of
     * 20, page 2 asks for offset 40. Page 0 replaces adapter data, and any later page appends to
     * it.
     */
    private int     pageCount = 0;
    private int     pageSize  = AppConstants.DATA_LOAD_SIZE;
    /**
     * Starts as "" rather than null, which lets onResume call keyword.equals safely. setKeyword
     * can still store null.
     */
    String           keyword                    = "";
    String tempKeyword = "";
    private NoNetPage       mNoNetPage;
    EmptyPage mEmptyPageView;
    private CommonAdapter   mAmbiguousAdapter;

    private CustomGridView mSearchTopicGv;

    private CustomGridView mAmbiguousGridview;

    private View   mSearchExact;
    private View                    mSearchAmbiguous;

    private View   mSearchStarHeaderView;
    private View   mRootView;

    private TextView                mExactFans;
    private TextView                mExactName;
    private TextView mTopicTipTv;

    private TextView                m24HourHotTipTv;
    private SimpleDraweeView       mExactHeadImg;

    private Button                  mSearchResultLikeBtn;

    private TextView                mArtistTipTv;

    private SearchArtistModel       mModle;

    /**
     * Only stores the keyword and sends no request; use resetSearchKey to clear the list and fetch
     * again.
     */
    public void setKeyword(String mKey){
        keyword = mKey;
    }



    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mContext must be set here, before onCreateView, because initView and initData build
        // adapters and read resources through it.
        mContext = getActivity();
        tempKeyword =keyword;
        Loger.d("search-people-star","onCreate");


    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflated with a null parent; the view returned here becomes the fragment's root.
        mRootView = View.inflate(getActivity(), R.layout.fragment_search_people_star, null);

        // initView must run before initData, because initData fills the topic grid and tip views
        // that initView looks up in the header.
        initView(mRootView);

        initData();
        Loger.d("search-people-star","onCreateView");
        return mRootView;
    }


    /**
     * Attaches the topic adapter, then starts the first request for page 0 with isShow true. The
     * tip texts are set only when the fragment is attached and the network is reachable, so
     * getResources() is not called on a detached fragment.
     */
    public void initData() {
        mSearchTopicAdapter = new CommonAdapter<SearchTopicInfo>(mContext, R.layout.item_topic_gridview) {

            @Override
            public void convert(ViewHolder helper,SearchTopicInfo item) {
                // Each topic title is passed into a formatted string resource rather than shown
                // raw.
                helper.setText(R.id.item_topic_text, mContext.getResources().getString(R.string.hot_search_placeholder_topic,item.getTitle()));
            }

        };
        mSearchTopicGv.setAdapter(mSearchTopicAdapter);
        getData(keyword, true);
        if (isAdded() && Utils.isNetValid(UIUtils.getContext())) {
            mArtistTipTv.setText(getResources().getString(R.string.search_people_star_artist));
            mTopicTipTv.setText(getResources().getString(R.string.search_people_star_topic));
            m24HourHotTipTv.setText(getResources().getString(R.string.search_people_star_hot_24hour));
        }
    }

    /**
     * Clears the waterfall at once so stale results vanish before the reply arrives. With
     * pageCount at 0, the reply then replaces data through setmDatas instead of appending.
     */
    public void resetSearchKey(String keyword,boolean isShow){
        pageCount = 0;
        mSearch24HourHotWaterFlowAdapter.getmDatas().clear();
        mSearch24HourHotWaterFlowAdapter.notifyDataSetChanged();
        setKeyword(keyword);
        getData(keyword,isShow);

    }

    /**
     * Order matters. The header must be inflated first, because initWaterFallView adds it to the
     * recycler and initSearchAmbiguous looks up its cards inside it.
     */
    public void initView(View mRootView) {
        initHeaderView();

        initWaterFallView(mRootView);

        initNoNetPage(mRootView);
        initEmptyView();
        initSearchAmbiguous();
    }

    private void initEmptyView() {
        // Reads the mRootView field, not the parameter, so it relies on onCreateView having
        // assigned the field before initView runs.
        mEmptyPageView  = (EmptyPage)mRootView. findViewById(R.id.search_star_empty);
        mEmptyPageView.setmTipText("没有找到你搜索的内容\n图库君(●—●)等你反馈");
        // The report button sends the current keyword as the artist name to look into.
        mEmptyPageView.setReportBtn("去报告",v->{
            reportRequest();
        });
    }
    private void initNoNetPage(View mRootView) {
        mNoNetPage = (NoNetPage) mRootView.findViewById(R.id.search_star_nonet);
        // A retry only happens when the network is reachable; otherwise the no-network page stays
        // visible and nothing is sent.
        mNoNetPage.setRefreshClick(v -> {
            if (Utils.isNetValid(UIUtils.getContext())) {
                mNoNetPage.setVisibility(View.GONE);
                getData(keyword,true);
            }
        });
    }

    /**
     * Posts the current keyword as artistName and shows a short toast for success or failure. The
     * dialog is dismissed on both paths.
     */
    private void reportRequest() {
        RequestParams params = new RequestParams();
        params.put("artistName", keyword);
        HttpClients.post(getActivity(), "http://api.music-app.example/feedback/artist.json", params, new AbstractJsonResponseRequest(false,getActivity()) {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                dismissDialog();
                StarpicApp.getInstance().showShortToast("报告失败");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                super.onSuccess(statusCode, headers, responseString);
                try {
                    StarpicApp.getInstance().showShortToast("报告成功");
                } catch (Exception ex) {

                } finally {
                    // Placed in finally so the dialog closes even if showing the toast throws.
                    dismissDialog();
                }
            }
        });
    }
    private void initHeaderView(){
        mSearchStarHeaderView = LayoutInflater.from(getActivity()).inflate(R.layout.search_people_star_fragment_headerview, null);
        mArtistTipTv = (TextView)mSearchStarHeaderView.findViewById(R.id.search_people_star_ref_artist_tip);
        mTopicTipTv = (TextView)mSearchStarHeaderView.findViewById(R.id.search_people_star_ref_topic_tip);
        m24HourHotTipTv = (TextView)mSearchStarHeaderView.findViewById(R.id.search_people_star_ref_hot_tip);
        mSearchResultLikeBtn = (Button) mSearchStarHeaderView.findViewById(R.id.search_people_star_like_btn);
        mSearchTopicGv = (CustomGridView) mSearchStarHeaderView.findViewById(R.id.search_people_star_topic_gv);
        // The GridView position indexes the topic adapter directly, unlike the recycler, which is
        // shifted by its header. The topic id goes to TopicListActivity.
        mSearchTopicGv.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent(mContext, TopicListActivity.class);
            intent.putExtra("flag_topid_id", ((SearchTopicInfo) mSearchTopicAdapter.getItem(position)).getId());
            UIUtils.startActivity(intent);
        });
    }
    /**
     * Styles the exact-match like button: false shows the like label on the yellow selector, true
     * shows the cancel label on the gray selector.
     */
    public void setFollowUserUI(boolean follow) {
        if (!follow) {
            mSearchResultLikeBtn.setText("喜欢");
            mSearchResultLikeBtn.setTextColor(mContext.getResources().getColor(R.color.c4f242b));
            mSearchResultLikeBtn.setBackgroundResource(R.drawable.yellow_selecter);
        } else {
            mSearchResultLikeBtn.setText("取消喜欢");
            mSearchResultLikeBtn.setTextColor(mContext.getResources().getColor(R.color.ffffff));
            mSearchResultLikeBtn.setBackgroundResource(R.drawable.gray_selecter);
        }
    }
    private void initWaterFallView(View mRootView) {
        mSearch24HourExRecycleView = (ExRecyclerView) mRootView.findViewById(R.id.search_people_star_innerscrollview);
        mRefreshLayout = (DogRefreshLayout)mRootView.findViewById(R.id.refresh_layout);
        // Pull-to-refresh is turned off. The listener below still resets to page 0 if a refresh is
        // ever triggered.
        mRefreshLayout.setIsCanRefresh(false);
        mRefreshLayout.setOnDogRefreshListener(new DogRefreshLayout.OnDogRefreshListener(){

            @Override
            public void refreshing() {
                // A refresh reloads from the first page with isShow false, and the reply replaces
                // the current list.
                pageCount = 0;
                getData(keyword, false);
            }

            @Override
            public void completeRefresh() {

            }
        });;
        // two columns, vertical orientation
        mSearch24HourExRecycleView.setLayoutManager(new ExStaggeredGridLayoutManager(2, 1));
        mSearch24HourExRecycleView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mSearch24HourHotWaterFlowAdapter = new WaterFallNewAdapter(mContext,false,true);
        // The header is added before the adapter is set, so adapter position 0 is the header and
        // picture items start at 1.
        mSearch24HourExRecycleView.addHeaderView(mSearchStarHeaderView);

        mSearch24HourExRecycleView.setComRecOnItemClickListener((holder) -> onResultItemClick(holder));
        mSearch24HourExRecycleView.setOnLoadingMoreListener(() -> onLoadMore());
        mSearch24HourExRecycleView.setAdapter(mSearch24HourHotWaterFlowAdapter);
        // Starts with an empty list, so getmDatas().clear() in resetSearchKey has a list to clear
        // before the first reply.
        mSearch24HourHotWaterFlowAdapter.setmDatas(new ArrayList<>());

    }

    // adapter positions are shifted by one because of the header view
    final void onResultItemClick(RecyclerViewHolder holder){
        // Type 0 opens a single picture by id; any other type opens the album screen, which also
        // receives the type. For example, a tap at adapter position 1 reads item 0.
        if (mSearch24HourHotWaterFlowAdapter.getItem(holder.getAdapterPosition()-1).getType()==0) {
            Intent intent = new Intent(getActivity(), PicContentActivity.class);
            intent.putExtra("single_pic_id", mSearch24HourHotWaterFlowAdapter.getItem(holder.getAdapterPosition()-1).getId());
            UIUtils.startActivity(intent);
        } else {
            Intent intent = new Intent(getActivity(), HomeStarAlbumActivity.class);
            intent.putExtra("album_id", mSearch24HourHotWaterFlowAdapter.getItem(holder.getAdapterPosition()-1).getId());
            intent.putExtra("type", mSearch24HourHotWaterFlowAdapter.getItem(holder.getAdapterPosition()-1).getType());
            UIUtils.startActivity(intent);
        }
    }
    final void onLoadMore(){
        // The page number goes up before the request, and both failure paths in getData undo it so
        // a retry asks for the same page again.
        ++pageCount;
        getData(keyword, false);
    }

    /**
     * Looks up both the exact-match card and the multi-match grid in the header;
     * initRequestPageDatas then shows one of them per reply.
     */
    private void initSearchAmbiguous() {
        mSearchExact = mSearchStarHeaderView.findViewById(R.id.search_people_result_cell_layout);
        mExactFans = (TextView) mSearchStarHeaderView.findViewById(R.id.id_exact_fans);
        mExactName = (TextView) mSearchStarHeaderView.findViewById(R.id.id_exact_user_name);
        mExactHeadImg = (SimpleDraweeView) mSearchStarHeaderView.findViewById(R.id.search_people_star_result_photo);
        mSearchAmbiguous = mSearchStarHeaderView.findViewById(R.id.search_ambiguous_layout);
        mAmbiguousGridview = (CustomGridView) mSearchStarHeaderView.findViewById(R.id.search_ambiguous_gridview);
        mAmbiguousAdapter = new CommonAdapter<SearchStarInfo>(mContext, R.layout.item_search_ambiguous) {
                @Override
                public void convert(ViewHolder helper,SearchStarInfo item) {
                    // A liked artist always shows its fan count. An unliked one shows the count
                    // only when it is above 0, and the no-likes text otherwise.
                    if (item.isLike()) {
                        helper.setText(R.id.id_exact_fans, item.getFans()+"人喜欢");
                    } else {
                        if (item.getFans()>0){
                            helper.setText(R.id.id_exact_fans, item.getFans()+"人喜欢");
                        }else {
                            helper.setText(R.id.id_exact_fans,"暂无喜欢");
                        }
                    }
                    helper.setText(R.id.id_exact_user_name, item.getName());
                    helper.setUrl(R.id.search_people_star_result_photo,item.getHeadImg());
                    // Tapping anywhere on the cell opens that artist's home screen, passing uid in
                    // a Bundle.
                    helper.getConvertView().setOnClickListener(v->{
                        Bundle b = new Bundle();
                        b.putLong("uid", item.getId());
                        UIUtils.startActivity(mContext, HomeStarActivity.class, b);
                    });
                    Button mAmbigousFollowUserBtn =  helper.getView(R.id.id_exact_user_btn);
                    // The button's look comes from the item's current like state each time the
                    // cell is bound.
                    setFollowUserUI(item.isLike(),mAmbigousFollowUserBtn);
                    mAmbigousFollowUserBtn.setOnClickListener(v -> {
                        SearchStarInfo.changeLikeHate(mContext, item, new AbstractJsonResponseRequest(true, mContext) {
                            @Override
                            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                super.onFailure(statusCode, headers, responseString, throwable);
                            }

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                                super.onSuccess(statusCode, headers, responseString);
                                // The button is restyled from the old state negated, and only then
                                // is the item flipped. The fan text comes from item.getFans(),
                                // which is never updated here. If fans is 5 and the user likes, 6
                                // is shown; if fans is 1 and the user unlikes, the no-likes text
                                // is shown; if fans is 0 and the user unlikes, the text is left
                                // unchanged.
                                setFollowUserUI(!item.isLike(), v);
                                item.setLike(!item.isLike());
                                if (item.isLike()){
                                    if (item.getFans()>0) {
                                        long tempFs = item.getFans()+1;
                                        helper.setText(R.id.id_exact_fans, tempFs + "人喜欢");
                                    }else {
                                        long tempFs = 1;
                                        helper.setText(R.id.id_exact_fans, tempFs + "人喜欢");
                                    }
                                }else {
                                    if (item.getFans()>0) {
                                        if (item.getFans()==1){
                                            helper.setText(R.id.id_exact_fans, "暂无喜欢");

                                        }else{
                                            long tempFs = item.getFans()-1;
                                            helper.setText(R.id.id_exact_fans, tempFs + "人喜欢");
                                        }
                                    }
                                }
                            }
                        });
                    });

                }
            };
            mAmbiguousGridview.setAdapter(mAmbiguousAdapter);
    }
    /**
     * Same styling as the single-argument overload, for any button in the multi-match grid. v must
     * be a Button, or the casts throw ClassCastException.
     */
    public void setFollowUserUI(boolean follow,View v) {
        if (!follow) {
            ((Button)v).setText("喜欢");
            ((Button)v).setTextColor(mContext.getResources().getColor(R.color.c4f242b));
            v.setBackgroundResource(R.drawable.yellow_selecter);
        } else {
            ((Button)v).setText("取消喜欢");
            ((Button)v).setTextColor(mContext.getResources().getColor(R.color.ffffff));
            v.setBackgroundResource(R.drawable.gray_selecter);
        }
    }

    /**
     * Queries artist search results for the given keyword at the current pageCount offset. isShow
     * is passed through to the response handler, and the callbacks update the page state.
     */
    private void getData(String keyword,boolean isShow) {
        RequestParams params = new RequestParams();
        // substring(0, 5) throws StringIndexOutOfBoundsException if the app id is shorter than
        // five characters.
        params.put("prefixAppid", DeviceInfoUtils.getAppId().substring(0,5));
        params.put("keyword", keyword);
        params.put("soType", "artist");
        params.put("offset",pageCount*pageSize);
        params.put("size",pageSize);
        HttpClients.get(mContext, "http://api.music-app.example/search/so.json", params, new AbstractJsonResponseRequest(isShow,mContext) {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Stops both loading indicators and rolls back a load-more page so the next scroll
                // asks for it again. Page 0 is never decremented below zero.
                super.onFailure(statusCode, headers, responseString, throwable);
                mSearch24HourExRecycleView.finishLoadingMore();
                mRefreshLayout.finishRefreshing();
                if (pageCount>0){
                    pageCount--;
                }

            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                super.onSuccess(statusCode, headers, responseString);
                // Hidden first, and shown again below only for the empty cases.
                mEmptyPageView.setVisibility(View.GONE);
                try {
                    // An empty body or the literal text "null" means no results: page 0 shows the
                    // empty page, and a later page only shows a no-more toast.
                    if (TextUtils.isEmpty(responseString) || "null".equals(responseString)) {
                        if (pageCount==0) {
                            mEmptyPageView.setVisibility(View.VISIBLE);
                        }else {
                            ToastUtils.showToast(R.string.prompt_error_nomore);
                        }
                        return;
                    }
                    JSONObject response = new JSONObject(responseString);
                    // A JSONException or a failed cast lands in the catch below, like any other
                    // parse failure.
                    initRequestPageDatas((SearchArtistModel)SearchJsonParseUtil.getSearchPageInfo(response, SearchArtistModel.class.getName()));
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // A parse failure on a later page undoes the increment; on page 0 it shows the
                    // empty page instead.
                    if (pageCount>0){
                        pageCount--;
                    }else {
                        mEmptyPageView.setVisibility(View.VISIBLE);
                    }
                } finally {
                    // Runs on every success path, including the early return above, so the dialog
                    // and both indicators are always cleared.
                    dismissDialog();
                    mSearch24HourExRecycleView.finishLoadingMore();
                    mRefreshLayout.finishRefreshing();
                }
            }
        });
    }
    /**
     * Fills three header sections and the picture list from one reply. It reads pageCount to
     * decide between replacing and appending, so it must run before any other change to pageCount.
     */
    public void initRequestPageDatas(SearchArtistModel model){
        ArrayList<SquareListEntity> mSquareListData = model.getPics();
         List<SearchTopicInfo>mTopics = model.getTopics();
         ArrayList<SearchStarInfo>mArtists = model.getArtists();
        if (mSquareListData!=null&&mSquareListData.size()>0){
            // The first page replaces the list, and any later page appends to it.
            if (pageCount==0) {
                mSearch24HourHotWaterFlowAdapter.setmDatas(mSquareListData);
            }else {
                mSearch24HourHotWaterFlowAdapter.addmDatas(mSquareListData);
            }
            m24HourHotTipTv.setVisibility(View.VISIBLE);
        }else {
            m24HourHotTipTv.setVisibility(View.GONE);
            // A later page that brings no pictures tells the user there is nothing more to load.
            if (pageCount>0&&(mSquareListData==null||mSquareListData.size()==0)) {
                ToastUtils.showToast(R.string.prompt_error_nomore);
            }
        }

        if (mTopics!=null&&mTopics.size()!=0){
            mTopicTipTv.setVisibility(View.VISIBLE);
            // Topics are capped at six. With 9 topics, subList(0, 6) shows only the first six.
            if (mTopics.size()>=6){
                mSearchTopicAdapter.setmDatas(mTopics.subList(0, 6));
            }else{
                mSearchTopicAdapter.setmDatas(mTopics);
            }

        }else{
            mTopicTipTv.setVisibility(View.GONE);
        }

        // More than one artist shows the grid; exactly one shows the exact card; none hides only
        // the tip and leaves both cards as the previous reply set them.
        if (mArtists.size()>1){
            mArtistTipTv.setVisibility(View.VISIBLE);
            mSearchExact.setVisibility(View.GONE);
            mSearchAmbiguous.setVisibility(View.VISIBLE);
            if (pageCount==0) {
                // Artists follow the same paging as pictures: page 0 replaces the grid, and later
                // pages append.
                mAmbiguousAdapter.setmDatas(mArtists);
            }else{
                mAmbiguousAdapter.addmDatas(mArtists);
            }
        }else if (mArtists.size() == 1) {
            mArtistTipTv.setVisibility(View.VISIBLE);
            SearchStarInfo info = mArtists.get(0);
            // Here uid is sent as an Intent extra, while the grid cells send it in a Bundle.
            mExactHeadImg.setOnClickListener(v -> {
                Intent intent = new Intent(mContext, HomeStarActivity.class);
                intent.putExtra("uid", info.getId());
                UIUtils.startActivity(intent);
            });
            mSearchExact.setVisibility(View.VISIBLE);
            mSearchAmbiguous.setVisibility(View.GONE);
            // The fan count is formatted through a string resource, unlike the grid, which appends
            // text to the number.
            mExactFans.setText(getResources().getString(R.string.hot_search_placeholder_fans, info.getFans()));
            mExactName.setText(info.getName());
            mExactHeadImg.setImageURI(Uri.parse(info.getHeadImg()));
            setFollowUserUI(info.isLike());
            mSearchResultLikeBtn.setOnClickListener(v -> {
                SearchStarInfo.changeLikeHate(mContext, info, new AbstractJsonResponseRequest(true, mContext) {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString, throwable);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        super.onSuccess(statusCode, headers, responseString);
                        // Same order as the grid: restyle from the negated old state, then flip
                        // the stored flag. No fan count is changed here.
                        setFollowUserUI(!info.isLike());
                        info.setLike(!info.isLike());
                    }
                });
            });
        }else{
            mArtistTipTv.setVisibility(View.GONE);
        }
        // The empty page shows only for a first page where pictures, topics and artists are all
        // empty. Any content hides both the empty and no-network pages.
        if (pageCount==0&&(mSquareListData==null||mSquareListData.size()==0)&&(mTopics==null||mTopics.size()==0)&&(mArtists==null||mArtists.size()==0)) {
            mEmptyPageView.setVisibility(View.VISIBLE);
        }else {
            mEmptyPageView.setVisibility(View.GONE);
            mNoNetPage.setVisibility(View.GONE);
        }
    }




    @Override
    public void onResume() {
        // Called when the fragment returns to view. It compares the stored keyword with the host
        // activity's current input.
        super.onResume();
        Loger.d("search-people-star","onResume:"+keyword+":keyword,globalkey"+((SearchActivity)getActivity()).getInputKeyWord());
        // If the host's input changed while this fragment was away, the search restarts from page
        // 0 with isShow false.
        if (!keyword.equals(((SearchActivity)getActivity()).getInputKeyWord())) {
            setKeyword(((SearchActivity) getActivity()).getInputKeyWord());
            resetSearchKey(keyword,false);
        }



    }
}
