/*
 * Drives the "all" search results screen: a header (top artist, related topics, users and albums)
 * sits above a two-column staggered picture grid. onCreateView builds the header, grid and empty
 * page, and the grid setup starts a first request through resetSearchKey. refreshPageDatas fetches
 * the combined result, and initRequestPageDatas fills the header and the first page of pictures.
 * Pull-to-refresh and load-more use getPicData instead, which reloads only pictures;
 * initSinglePicRequestPageDatas then replaces or appends them depending on pageCount. Both
 * requests share pageCount and pageSize to compute the offset, and failed or empty pages roll
 * pageCount back.
 */
package com.quaviro.starpic.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.facebook.drawee.view.SimpleDraweeView;
import com.loopj.android.http.RequestParams;
import com.quaviro.starpic.HttpClients;
import com.quaviro.starpic.R;
import com.quaviro.starpic.activity.HomeStarActivity;
import com.quaviro.starpic.activity.PicContentActivity;
import com.quaviro.starpic.activity.lick.TopicListActivity;
import com.quaviro.starpic.adapter.CommonAdapter;
import com.quaviro.starpic.adapter.ViewHolder;
import com.quaviro.starpic.adapter.WaterFallNewAdapter;
import com.quaviro.starpic.constants.AppConstants;
import com.quaviro.starpic.entity.SearchStarInfo;
import com.quaviro.starpic.entity.SearchTopicInfo;
import com.quaviro.starpic.entity.SquareListEntity;
import com.quaviro.starpic.entity.search.SearchAlbumInfo;
import com.quaviro.starpic.entity.search.SearchAllModel;
import com.quaviro.starpic.entity.search.SearchSinglePicModel;
import com.quaviro.starpic.utils.AbstractJsonResponseRequest;
import com.quaviro.starpic.utils.DeviceInfoUtils;
import com.quaviro.starpic.utils.SearchJsonParseUtil;
import com.quaviro.starpic.utils.UIUtils;
import com.quaviro.starpic.view.CommonViewPagerHView;
import com.quaviro.starpic.view.CustomGridView;
import com.quaviro.starpic.view.EmptyPage;
import com.quaviro.starpic.view.dogrefreshlayout.DogRefreshLayout;
import com.quaviro.starpic.view.dynamicviewpageritem.SearchAllViewpagerAlbumItemView;
import com.quaviro.starpic.view.dynamicviewpageritem.SearchAllViewpagerUserItemView;
import com.quaviro.starpic.view.recycler.ExRecyclerView;
import com.quaviro.starpic.view.recycler.layoutmanager.ExStaggeredGridLayoutManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class SearchAllFragment extends BaseFragment {

    /**
     * Starts empty, and refreshPageDatas skips the request for an empty keyword, so the first load
     * in initWaterFallLayout fetches nothing unless setKeyword ran before the view was created.
     */
    String keyword = "";
    private Context mContext;
    private View mRootView;
    /**
     * Zero-based page index shared by every request; offset is pageCount * pageSize, so with a
     * pageSize of 20 the third page (pageCount 2) asks for offset 40.
     */
    private int pageCount = 0;
    private int pageSize = AppConstants.DATA_LOAD_SIZE;

    //Header Views
    private View mSearchAllHeaderView;
    private CustomGridView mSearchAllTopicsGv;
    private CommonViewPagerHView mSearchAllUserViewPager;
    private CommonViewPagerHView mSearchAllPhotoAlumViewPager;
    private TextView mPicTipTv;
    private TextView mSearchAllTopicsGvTipTv;
    private TextView mResultHeadName;
    private SimpleDraweeView mResultHeadImg;
    private Button mResultFollowBtn;
    private View mTopResultLayout;

    public ExRecyclerView mSearchAllExRecylerView;
    public DogRefreshLayout mRefreshLayout;
    private WaterFallNewAdapter mWaterflowAdapter;

    private CommonAdapter mTopicAdapter;
    /**
     * Raw list for the grid's first page; initPicData later replaces it with the list returned by
     * the server rather than copying into it.
     */
    private ArrayList mSinglePics;
    private EmptyPage mEmptyPageView;

    public void setKeyword(String mKey) {
        this.keyword = mKey;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so layout params on the root of fragment_search_all are not
        // applied from a container.
        mRootView = View.inflate(getActivity(), R.layout.fragment_search_all, null);
        initView(mRootView);
        return mRootView;
    }

    /**
     * The header must be inflated first because initWaterFallLayout attaches mSearchAllHeaderView
     * to the recycler view.
     */
    public void initView(View mRootView) {
        initHeader();
        initWaterFallLayout();
        initEmptyView();
    }

    private void initEmptyView() {
        mEmptyPageView = (EmptyPage) mRootView.findViewById(R.id.search_all_empty);
        mEmptyPageView.setmTipText("没有找到你搜索的内容\n图库君(●—●)等你反馈");
    }

    private void initHeader() {
        mSearchAllHeaderView = LayoutInflater.from(getActivity()).inflate(R.layout.search_all_fragment_headerview, null);
        mPicTipTv = (TextView) mSearchAllHeaderView.findViewById(R.id.search_all_pics_tip_tv);

        mResultFollowBtn = (Button) mSearchAllHeaderView.findViewById(R.id.search_all_result_like);
        mResultHeadImg = (SimpleDraweeView) mSearchAllHeaderView.findViewById(R.id.search_all_result_head_img);
        mResultHeadName = (TextView) mSearchAllHeaderView.findViewById(R.id.search_all_result_name);
        mTopResultLayout = mSearchAllHeaderView.findViewById(R.id.search_all_result_top_layout);

        mSearchAllUserViewPager = (CommonViewPagerHView) mSearchAllHeaderView.findViewById(R.id.fragment_search_all_reference_user);
        mSearchAllPhotoAlumViewPager = (CommonViewPagerHView) mSearchAllHeaderView.findViewById(R.id.fragment_search_all_photo_album_customhview);

        mSearchAllTopicsGv = (CustomGridView) mSearchAllHeaderView.findViewById(R.id.fragment_search_all_ref_topics_view);
        mSearchAllTopicsGvTipTv = (TextView) mSearchAllHeaderView.findViewById(R.id.search_all_topic_tip_tv);
        // Items are read from mTopicAdapter, which is only created in initRequestPageDatas, so the
        // grid has nothing to click until a combined result has arrived.
        mSearchAllTopicsGv.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent(mContext, TopicListActivity.class);
            intent.putExtra("flag_topid_id", ((SearchTopicInfo) mTopicAdapter.getItem(position)).getId());
            intent.putExtra("flag_topid_title", ((SearchTopicInfo) mTopicAdapter.getItem(position)).getTitle());
            UIUtils.startActivity(intent);
        });
    }

    private void initWaterFallLayout() {
        mSearchAllExRecylerView = (ExRecyclerView) mRootView.findViewById(R.id.search_all_innerscrollview);
        mRefreshLayout = (DogRefreshLayout) mRootView.findViewById(R.id.refresh_layout);
        mRefreshLayout.setIsCanRefresh(true);
        mRefreshLayout.setOnDogRefreshListener(new DogRefreshLayout.OnDogRefreshListener() {
            @Override
            public void completeRefresh() {

            }

            @Override
            public void refreshing() {
                // Resetting to page 0 makes initSinglePicRequestPageDatas replace the grid instead
                // of appending; only pictures are reloaded, and the header keeps its previous
                // content.
                pageCount = 0;
                getPicData(keyword, false);

            }
        });
        // two columns, vertical orientation
        mSearchAllExRecylerView.setLayoutManager(new ExStaggeredGridLayoutManager(2, 1));
        mSearchAllExRecylerView.setOverScrollMode(ExRecyclerView.OVER_SCROLL_NEVER);
        mWaterflowAdapter = new WaterFallNewAdapter(mContext, false, true);
        // The header takes adapter position 0, so every picture sits one position after its index
        // in the adapter's data.
        mSearchAllExRecylerView.addHeaderView(mSearchAllHeaderView);
        mSearchAllExRecylerView.setAdapter(mWaterflowAdapter);
        mSearchAllExRecylerView.setComRecOnItemClickListener((holder) -> {
            Intent intent = new Intent(getActivity(), PicContentActivity.class);
            // Subtracts the header slot: the first picture at adapter position 1 maps to data item
            // 0.
            intent.putExtra("single_pic_id", mWaterflowAdapter.getItem(holder.getAdapterPosition() - 1).getId());
            UIUtils.startActivity(intent);
        });
        mSearchAllExRecylerView.setOnLoadingMoreListener(() -> {
            // Advances the page before requesting; getPicData's failure handler and an empty
            // result in initSinglePicRequestPageDatas move it back so the same offset is retried.
            pageCount += 1;
            getPicData(keyword, false);
        });

        //请求初次相关数据
        mSearchAllExRecylerView.setAdapter(mWaterflowAdapter);
        // Shows the loading dialog (isShow true) for this first combined request.
        resetSearchKey(keyword, true);
    }


    /**
     * Rebuilds the whole header from one combined response and sets the first page of pictures; a
     * new topic adapter is created on every call.
     */
    public void initRequestPageDatas(SearchAllModel model) {
        //点击顶部艺人进入明星行为
        mResultHeadImg.setOnClickListener((v) -> {
            Intent intent = new Intent(mContext, HomeStarActivity.class);
            intent.putExtra("uid", model.getArtist().getId());
            startActivity(intent);
        });

        //设置相关topic
        mTopicAdapter = new CommonAdapter<SearchTopicInfo>(mContext, R.layout.item_topic_gridview) {
            @Override
            public void convert(ViewHolder helper, SearchTopicInfo item) {
                helper.setText(R.id.item_topic_text, mContext.getResources().getString(R.string.hot_search_placeholder_topic, item.getTitle()));
            }
        };
        mSearchAllTopicsGv.setAdapter(mTopicAdapter);
        if (model.getTopics() != null && model.getTopics().size() > 0) {
            mSearchAllTopicsGv.setVisibility(View.VISIBLE);
            mSearchAllTopicsGvTipTv.setVisibility(View.VISIBLE);
            // Caps topics at six; subList returns a view backed by the model's list.
            if (model.getTopics().size() >= 6) {
                mTopicAdapter.setmDatas(model.getTopics().subList(0, 6), "id");
            } else {
                mTopicAdapter.setmDatas(model.getTopics(), "id");
            }
        } else {
            mSearchAllTopicsGv.setVisibility(View.GONE);
            mSearchAllTopicsGvTipTv.setVisibility(View.GONE);
        }

        if (model.getArtist() == null) {
            mTopResultLayout.setVisibility(View.GONE);
        } else {
            mTopResultLayout.setVisibility(View.VISIBLE);
        }
        // Called even for a null artist; refreshArtistUI then leaves the old name, image and
        // button listener in place behind the hidden layout.
        refreshArtistUI(model.getArtist());

        //显示相关用户
        List mUserList = model.getUsers();
        // The users row appears only with at least two users, and at most nine are kept, which
        // fills three pages of three items.
        if (mUserList != null && mUserList.size() > 1) {
            if (mUserList.size() > 9) {
                mUserList = mUserList.subList(0, 9);
            }

            mSearchAllUserViewPager.setmOnePageSize(3);
            mSearchAllUserViewPager.setTipText("相关用户:");
            mSearchAllUserViewPager.setViewPagerList(mUserList, SearchAllViewpagerUserItemView.class.getName());
            mSearchAllUserViewPager.setVisibility(View.VISIBLE);
        } else {
            mSearchAllUserViewPager.setVisibility(View.GONE);
        }

        //显示相关图册
        ArrayList<SearchAlbumInfo> mAlbumList = model.getAlbums();
        if (mAlbumList != null && mAlbumList.size() > 0) {
            // Albums are paged two per page with no upper cap on the count.
            mSearchAllPhotoAlumViewPager.setmOnePageSize(2);
            mSearchAllPhotoAlumViewPager.setTipText("相关图册:");
            mSearchAllPhotoAlumViewPager.setViewPagerList(mAlbumList, SearchAllViewpagerAlbumItemView.class.getName());
            mSearchAllPhotoAlumViewPager.setVisibility(View.VISIBLE);
        } else {
            mSearchAllPhotoAlumViewPager.setVisibility(View.GONE);
        }

        //显示瀑布流图片
        ArrayList<SquareListEntity> pics = model.getPics();
        // A non-empty list replaces the grid through initPicData; otherwise the grid is emptied
        // and paging restarts at 0.
        if (pics != null && pics.size() != 0) {
            mPicTipTv.setVisibility(View.VISIBLE);
            initPicData(pics);

        } else {
            mPicTipTv.setVisibility(View.GONE);

            if (mSinglePics == null) {
                mSinglePics = new ArrayList();
            } else {
                mSinglePics.clear();
            }
            mWaterflowAdapter.setmDatas(mSinglePics);
            pageCount = 0;
        }
    }

    private void refreshArtistUI(SearchStarInfo artist) {
        if (artist != null) {
            setFollowUserUI(artist.isLike());
            mResultFollowBtn.setOnClickListener((v) -> {
                // The like/unlike request is sent with a dialog, and the UI only changes after a
                // successful response.
                SearchStarInfo.changeLikeHate(mContext, artist, new AbstractJsonResponseRequest(true, mContext) {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString, throwable);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        super.onSuccess(statusCode, headers, responseString);
                        // Both lines read the flag before it is flipped, so the button shows the
                        // new state, and then the model is updated to match; swapping them would
                        // show the old state.
                        setFollowUserUI(!artist.isLike());
                        artist.setLike(!artist.isLike());
                    }
                });
            });
            mResultHeadName.setText(artist.getName());
            mResultHeadImg.setImageURI(Uri.parse(artist.getHeadImg()));
        }
    }

    /**
     * false shows the yellow "like" button, true shows the gray "cancel like" button.
     */
    public void setFollowUserUI(boolean follow) {
        if (!follow) {
            mResultFollowBtn.setText("喜欢");
            mResultFollowBtn.setTextColor(getResources().getColor(R.color.c4f242b));
            mResultFollowBtn.setBackgroundResource(R.drawable.yellow_selecter);
        } else {
            mResultFollowBtn.setText("取消喜欢");
            mResultFollowBtn.setTextColor(getResources().getColor(R.color.ffffff));
            mResultFollowBtn.setBackgroundResource(R.drawable.gray_selecter);
        }
    }

    /**
     * Clears the grid and paging before storing the new keyword and asking for the combined
     * result, so old pictures never mix with a new search.
     */
    public void resetSearchKey(String keyword, boolean isShow) {
        pageCount = 0;
        mWaterflowAdapter.getmDatas().clear();
        mWaterflowAdapter.notifyDataSetChanged();
        setKeyword(keyword);
        refreshPageDatas(keyword, isShow);
    }

    private void refreshPageDatas(String keyword, boolean isShow) {
        // With an empty keyword no request is made and the grid stays cleared.
        if (!TextUtils.isEmpty(keyword)) {
            RequestParams params = new RequestParams();
            params.put("keyword", keyword);
            params.put("soType", "all");
            // Always 0 in practice, since resetSearchKey zeroes pageCount before calling this.
            params.put("offset", pageCount * pageSize);
            params.put("size", pageSize);

            HttpClients.get(mContext, "http://papi.search.example/search/so.json", params, new AbstractJsonResponseRequest(isShow, mContext) {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    // Keeps pageCount from going negative while undoing a page that did not load.
                    if (pageCount > 0)
                        pageCount -= 1;
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    super.onSuccess(statusCode, headers, responseString);
                    // isNull stays false, so the empty page is shown only when pageCount is 0.
                    boolean isNull = false;
                    try {
                        mEmptyPageView.setVisibility(View.GONE);
                        // A body of the literal text "null" is treated like an empty body.
                        if (!TextUtils.isEmpty(responseString) && !"null".equals(responseString)) {
                            SearchAllModel model = (SearchAllModel) SearchJsonParseUtil.getSearchObjectByJsonString(responseString, SearchAllModel.class.getName());
                            initRequestPageDatas(model);

                        } else {
                            if (pageCount > 0 || isNull) {
                                // 此处不显示
                            } else {
                                mEmptyPageView.setVisibility(View.VISIBLE);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // The dialog is dismissed even when parsing or filling the header throws.
                        dismissDialog();
                    }
                }
            });
        }
    }


    /**
     * The incoming list is ignored when null or empty; the callers already check for that before
     * calling.
     */
    private void initPicData(ArrayList<SquareListEntity> pics) {
        if (pics != null && pics.size() > 0) {
            if (mSinglePics == null) {
                mSinglePics = new ArrayList();
            } else {
                mSinglePics.clear();
            }
            // The cleared list is dropped, and from here mSinglePics is the same list object as
            // pics.
            mSinglePics = pics;
            mWaterflowAdapter.setmDatas(mSinglePics, "id");
        }

    }

    private void getPicData(String keyword, boolean isShow) {
        RequestParams params = new RequestParams();
        // Requires the app id to have at least five characters, or substring throws before the
        // request is sent.
        params.put("prefixAppid", DeviceInfoUtils.getAppId().substring(0, 5));
        params.put("keyword", keyword);
        params.put("soType", "all");
        params.put("offset", pageCount * pageSize);
        params.put("size", pageSize);

        // Same endpoint as the combined search, but only the "pics" field of the response is used
        // here.
        HttpClients.get(mContext, "http://papi.search.example/search/so.json", params, new AbstractJsonResponseRequest(isShow, mContext) {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                if (pageCount > 0)
                    pageCount -= 1;

                // Both indicators are stopped because this request serves both pull-to-refresh and
                // load-more.
                mSearchAllExRecylerView.finishLoadingMore();
                mRefreshLayout.finishRefreshing();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                super.onSuccess(statusCode, headers, responseString);
                try {
                    String parseStr = "";
                    if (!TextUtils.isEmpty(responseString)) {
                        // optString yields an empty string when "pics" is missing, which skips
                        // parsing entirely.
                        parseStr = new JSONObject(responseString).optString("pics", "");
                        if (!TextUtils.isEmpty(parseStr)) {
                            // Wraps the pictures array under a data key so fastjson can bind it to
                            // SearchSinglePicModel, for example turning [...] into {data:[...]}.
                            parseStr = "{data:" + parseStr + "}";
                            SearchSinglePicModel model = JSON.parseObject(parseStr, SearchSinglePicModel.class);
                            initSinglePicRequestPageDatas(model);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Stopping the indicators in finally means they stop even when the JSON
                    // parsing throws.
                    dismissDialog();
                    mSearchAllExRecylerView.finishLoadingMore();
                    mRefreshLayout.finishRefreshing();
                }
            }
        });
    }

    /**
     * On page 0 the grid is replaced and on later pages the items are appended; an empty page
     * moves pageCount back so the next load-more asks for the same offset.
     */
    public void initSinglePicRequestPageDatas(SearchSinglePicModel model) {
        if (model == null) {
            mSearchAllExRecylerView.finishLoadingMore();
            mRefreshLayout.finishRefreshing();
        } else {
            try {
                ArrayList<SquareListEntity> mList = model.getData();
                if (mList == null) {
                    // Returning here still runs the finally block, so the indicators are stopped.
                    return;
                } else if (mList.size() > 0) {
                    if (pageCount == 0) {
                        mWaterflowAdapter.setmDatas(mList);
                    } else {
                        mWaterflowAdapter.addmDatas(mList);
                    }

                } else {
                    // For example, if page 3 comes back empty, pageCount returns to 2 and the next
                    // load-more requests page 3 again.
                    if (pageCount > 0) {
                        pageCount -= 1;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                mSearchAllExRecylerView.finishLoadingMore();
                mRefreshLayout.finishRefreshing();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
