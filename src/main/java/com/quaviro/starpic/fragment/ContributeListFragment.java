/*
 * Shows a paged list of contribution entries for one artist, each with name, value, level, avatar
 * and rank. onCreateView builds the list, its adapter and its listeners, then requests the first
 * page. Scrolling to the end advances pageCount and requests the next page. Each request asks for
 * pageSize entries starting at pageCount * pageSize. ResponseHandler replaces the list on page 0
 * and appends on later pages. It rolls pageCount back when a request fails or a later page comes
 * back empty. The list's loading-more state ends after every outcome.
 */
package com.quaviro.starpic.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONArray;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.quaviro.starpic.HttpClients;
import com.quaviro.starpic.R;
import com.quaviro.starpic.activity.HomeOtherActivity;
import com.quaviro.starpic.entity.ContributeItem;
import com.quaviro.starpic.utils.LoginUtils;
import com.quaviro.starpic.utils.ToastUtils;
import com.quaviro.starpic.utils.Utils;
import com.quaviro.starpic.view.MySimpleDraweeView;
import com.quaviro.starpic.view.recycler.ExRecyclerView;
import com.quaviro.starpic.view.recycler.adapter.CommonRecyclerAdapter;
import com.quaviro.starpic.view.recycler.holder.RecyclerViewHolder;

import java.util.ArrayList;

import org.apache.http.Header;

public class ContributeListFragment extends BaseFragment {

    private View mRootView;
    private Context mContext;
    
    private ExRecyclerView mListView;
    private CommonRecyclerAdapter lvAdapter;
    /**
     * getInstance sets both the field and the arguments. onCreate reads it back from the
     * arguments, so a fragment the system rebuilds, which starts with the default 0, still knows
     * the artist.
     */
    private long artistId;

    int[] images = new int[]{R.drawable.vip_medal_icon, R.drawable.vip_medal_icon, R.drawable.vip_medal_icon, R.drawable.vip_medal_icon,
            R.drawable.vip_medal_icon, R.drawable.vip_medal_icon, R.drawable.vip_medal_icon, R.drawable.vip_medal_icon, R.drawable.vip_medal_icon,
            R.drawable.vip_medal_icon, R.drawable.vip_medal_icon, R.drawable.vip_medal_icon, R.drawable.vip_medal_icon, R.drawable.vip_medal_icon,
            R.drawable.vip_medal_icon, R.drawable.vip_medal_icon, R.drawable.vip_medal_icon, R.drawable.vip_medal_icon,};
    
    private ArrayList<ContributeItem> mContributeItem = new ArrayList<ContributeItem>();
    /**
     * The offset is derived as pageCount * pageSize. For example, page 2 with size 3 asks for the
     * entries at offsets 6 to 8.
     */
    private int pageSize = 3;  //每页个数
    private int pageCount = 0;  //页数
    
    public static ContributeListFragment getInstance (long artistId){
        ContributeListFragment fragment = new ContributeListFragment();
        fragment.artistId = artistId;
        Bundle args = new Bundle();
        args.putLong("artistId", artistId);
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        // The field's current value is used only as a fallback when the key is absent.
        if (getArguments() != null) {
            artistId = getArguments().getLong("artistId", artistId);
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_home_contribute_list, container, false);
        initView();
        initAdapter();
        initData();
        return mRootView;
    }
    
    private void initView() {
        mListView = (ExRecyclerView) mRootView.findViewById(R.id.id_stickynavlayout_innerscrollview);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(mContext);
        mListView.setLayoutManager(layoutManager);
    }
    
    private void initAdapter() {
        // Binds one ContributeItem per row. The star badge is visible only for items whose isV()
        // is true.
        lvAdapter = new CommonRecyclerAdapter<ContributeItem>(R.layout.item_fragment_contribute) {

            @Override
            public void convert(RecyclerViewHolder helper, final ContributeItem item) {
                helper.setText(R.id.id_contribute_name, item.getNickName());
                helper.setText(R.id.id_contribute_value, "" + item.getPrestigeValue());
                helper.setText(R.id.id_my_grade, "lv" + item.getLevel());
                if(item.isV()){
                    helper.setViewVisablity(R.id.id_star_contribute_f, View.VISIBLE);
                }else {
                    helper.setViewVisablity(R.id.id_star_contribute_f, View.GONE);
                }
                MySimpleDraweeView draweeView = helper.getView(R.id.id_contribute_image);
                draweeView.setIsProcessPNG2TargetColor(true);
                if (Utils.isEmpty(item.getSmallAvatar()) && !item.getSmallAvatar().endsWith("20x20.jpg")) {
					draweeView.setRoundDraweeViewUrl(item.getSmallAvatar());
				} else {
				    draweeView.setRoundDraweeViewUrl(item.getSmallAvatar().replace("20x20.jpg", "0x0.jpg"));
				}
                
                helper.setText(R.id.id_contribute_ranking, "" + item.getRanking());
            }
        };
        // The page is advanced before the request so that getContributeData builds the next
        // offset. Every failure path decrements it again.
        mListView.setOnLoadingMoreListener(new ExRecyclerView.OnLoadingMoreListener() {
            @Override
            public void loadingMoreData() {
                pageCount ++;
                getContributeData();
            }
        });
        
        mListView.setComRecOnItemClickListener(new CommonRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerViewHolder holder) {
                // Subtracting one maps the holder's adapter position to the data index, so the row
                // at position 1 reads item 0.
                ContributeItem mContributeItem = (ContributeItem) lvAdapter.getItem(holder
                        .getAdapterPosition() - 1);
                // Tapping one's own entry does nothing. Any other entry opens HomeOtherActivity,
                // passing 2 when isV() is true and 1 otherwise.
                if (getActivity() != null && mContributeItem != null && mContributeItem.getUid() != LoginUtils.getInstance().getUID()) {
                    HomeOtherActivity.launch(getActivity(), mContributeItem.getUid(),
                            mContributeItem.isV()?2:1);
                }
            }
        });
        mListView.setAdapter(lvAdapter);
    }
    
    private void initData() {
        getContributeData();
    }
    
    private void getContributeData() {
        if (!Utils.isNetValid()) {
            ToastUtils.showToast(R.string.network_error);
            // As on a failed request: the page advance is undone and the loading state ends.
            pageCount --;
            mListView.finishLoadingMore();
        } else {
            RequestParams params = new RequestParams();
            params.put("artistId", artistId);
            params.put("offset", pageCount * pageSize);
            params.put("size", pageSize);
            String url = "http://api.example/charts/contribution/list.json";
            // The request is asynchronous. ResponseHandler reads pageCount when the response
            // arrives, not the value used to build this request.
            HttpClients.get(getActivity(), url, params, new ResponseHandler());
        }
    }
    
    class ResponseHandler extends TextHttpResponseHandler {
        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString,
                Throwable throwable) {
            pageCount --;
            mListView.finishLoadingMore();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            // fastjson parses the body as a JSON array of ContributeItem.
            ArrayList<ContributeItem> mAlbumItemData = (ArrayList<ContributeItem>) JSONArray.parseArray(responseString, ContributeItem.class);
            if (mAlbumItemData.size() > 0) {
                mListView.setVisibility(View.VISIBLE);
                mRootView.findViewById(R.id.no_picture_layout).setVisibility(View.GONE);
                // Page 0 replaces the adapter's data and later pages append. Both calls pass "uid"
                // as a key name to the adapter.
                if (pageCount == 0) {
                    lvAdapter.setmDatas(mAlbumItemData,"uid");
                } else {
                    lvAdapter.addmDatas(mAlbumItemData,"uid");
                }
                mRootView.findViewById(R.id.no_picture_layout).setVisibility(View.GONE);
            } else {
                // An empty first page hides the list and shows the empty-state layout. An empty
                // later page undoes the page advance, so the next load-more asks for the same
                // offset again, and it tells the user there is no more data.
                if (pageCount == 0) {
                    mListView.setVisibility(View.GONE);
                    mRootView.findViewById(R.id.no_picture_layout).setVisibility(View.VISIBLE);
                } else {
                    pageCount--;
                    ToastUtils.showToast("没有更多数据了");
                }
            }
            // Ends the loading state on every success path, including the empty ones.
            mListView.finishLoadingMore();
        }
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    @Override
    public void onPause() {
        super.onPause();
    }
    @Override
    public void onResume() {
        super.onResume();
    }
    @Override
    public void onStart() {
        super.onStart();
    }
}
