/*
 * Shows a featured picture feed: a header with the featured user's profile, medals, related albums
 * and a follow button, above a two-column staggered grid of pictures paged by offset. The id taken
 * from the launch extras is sent as the initial request, and onLoad parses that response into
 * mHeadInfo, which every later step reads. createSuccessView builds the header from mHeadInfo and
 * fetches the first picture page with mHeadInfo.basic.id. Each scroll to the end repeats that
 * fetch, and processLoadMoreResult replaces or appends rows depending on the current offset.
 */
package com.quaviro.starpic.activity.lick.recommend;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.quaviro.starpic.HttpClients;
import com.quaviro.starpic.R;
import com.quaviro.starpic.activity.HomeOtherActivity;
import com.quaviro.starpic.activity.PicContentActivity;
import com.quaviro.starpic.activity.lick.MyBaseActivity;
import com.quaviro.starpic.adapter.CommonAdapter;
import com.quaviro.starpic.adapter.ViewHolder;
import com.quaviro.starpic.adapter.VipBrocastAdapter;
import com.quaviro.starpic.entity.MedalModel;
import com.quaviro.starpic.entity.PicFormat;
import com.quaviro.starpic.entity.UserInfo;
import com.quaviro.starpic.entity.lick.Album;
import com.quaviro.starpic.entity.lick.Picture;
import com.quaviro.starpic.entity.lick.VipBrocastModel;
import com.quaviro.starpic.exception.OnParserDataExceptionListener;
import com.quaviro.starpic.openshare.MenuUtils;
import com.quaviro.starpic.utils.AbstractJsonResponseRequest;
import com.quaviro.starpic.utils.LoginUtils;
import com.quaviro.starpic.utils.ToastUtils;
import com.quaviro.starpic.utils.UIUtils;
import com.quaviro.starpic.utils.Utils;
import com.quaviro.starpic.view.CommonViewPagerHView;
import com.quaviro.starpic.view.HorizontalListView;
import com.quaviro.starpic.view.LoadingPage;
import com.quaviro.starpic.view.MySimpleDraweeView;
import com.quaviro.starpic.view.YytStarpicTitle;
import com.quaviro.starpic.view.dynamicviewpageritem.VipAblumItemView;
import com.quaviro.starpic.view.recycler.ExRecyclerView;
import com.quaviro.starpic.view.recycler.adapter.CommonRecyclerAdapter;
import com.quaviro.starpic.view.recycler.holder.RecyclerViewHolder;
import com.quaviro.starpic.view.recycler.layoutmanager.ExStaggeredGridLayoutManager;

import java.util.List;

import org.apache.http.Header;

public class VipBrocastActivity extends MyBaseActivity<Picture>
{
    private ExRecyclerView mRecyclerView;
    private YytStarpicTitle mTitle;
    private VipBrocastAdapter mAdapter;
    /**
     * Parsed header response, shared by the view builders, the picture request and the share
     * button; onLoad keeps the last good value when a later parse fails.
     */
    private VipBrocastModel mHeadInfo;
    /**
     * Id of the item to show, read from the launch extras and sent by getRequestParams; stays 0
     * when the activity starts without extras.
     */
    private long id;
    private HorizontalListView mHorizontalListView;
    private MySimpleDraweeView mHeadImg;
    private TextView mUserNameTv;
    private Button mAttentionBtn;
    private ImageView mImgBigV;
    private TextView mDescTv;
    private TextView mLevelTv;
    private CommonViewPagerHView mViewPager;
    private View mHeaderView;

    private CommonAdapter mHorizonListAdapter;

    @Override
    public void receiveExtraData()
    {
        super.receiveExtraData();
        Bundle bundle = getIntent().getExtras();

        if (bundle != null)
        {
            // The id arrives as a string extra and is parsed to a long here.
            id = Long.parseLong(bundle.getString("id"));

        }
    }
    @Override
    public LoadingPage.LoadResult onLoad(String resString)
    {
        VipBrocastModel infos = Utils.parserData(resString, VipBrocastModel.class, new OnParserDataExceptionListener()
        {
            @Override
            public void onParserDataException(String resString)
            {
                super.onParserDataException(resString);

            }
        });
        // A failed parse returns null; it replaces mHeadInfo only when nothing was loaded before,
        // so an earlier good header survives a bad response.
        if (infos != null || mHeadInfo == null)
        {
            mHeadInfo = infos;
        }

        return check(mHeadInfo);
    }

    @Override
    public boolean checkInnerInfo()
    {
        // True when the header, its basic block or its album list is missing; createSuccessView
        // dereferences basic and passes albums on, so all three are needed.
        return mHeadInfo == null||mHeadInfo.basic==null||mHeadInfo.albums==null;
    }


    @Override
    public View createSuccessView()
    {

        View view = UIUtils.inflate(R.layout.activity_vip_brocast);
        mRecyclerView = (ExRecyclerView) view.findViewById(R.id.recycler_view);
        // The header is inflated separately and added to the recycler, so it takes adapter
        // position 0 and every picture sits one position later.
        mHeaderView = LayoutInflater.from(this).inflate(R.layout.big_v_broacast_header_view, null);
        mHorizontalListView = (HorizontalListView) mHeaderView.findViewById(R.id.attention_user_headimg_list);
        mHeadImg = (MySimpleDraweeView) mHeaderView.findViewById(R.id.headimage_bigv_brocast);
        mUserNameTv = (TextView) mHeaderView.findViewById(R.id.tv_bigv_name);
        mAttentionBtn = (Button) mHeaderView.findViewById(R.id.btn_bigv_attention);
        mImgBigV = (ImageView) mHeaderView.findViewById(R.id.img_big_v);
        mDescTv = (TextView) mHeaderView.findViewById(R.id.tv_content);
        mLevelTv = (TextView) mHeaderView.findViewById(R.id.tv_level);
        mViewPager = (CommonViewPagerHView) mHeaderView.findViewById(R.id.hviewpager_hlistview_photo_view);
        mRecyclerView.addHeaderView(mHeaderView);
        mRecyclerView.setComRecOnItemClickListener(new CommonRecyclerAdapter.OnItemClickListener()
        {

            @Override
            public void onItemClick(RecyclerViewHolder holder)
            {
                // position 0 is the header view
                PicContentActivity.launch(VipBrocastActivity.this, ((Picture) mAdapter.getmDatas().get(holder.getAdapterPosition() - 1)).id);

            }
        });

        // Two columns of varying height, laid out vertically.
        mRecyclerView.setLayoutManager(new ExStaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));

        mRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mRecyclerView.setOnLoadingMoreListener(new ExRecyclerView.OnLoadingMoreListener()
        {

            @Override
            public void loadingMoreData()
            {
                getListDataFromNet();
            }
        });
        mAdapter = new VipBrocastAdapter(this, false);
        mRecyclerView.setAdapter(mAdapter);
        // mTitle is assigned in setTitleBar, and mHeadInfo.basic is read without a null check.
        mTitle.setTitleText(mHeadInfo.basic.title);
        mDescTv.setText("推荐理由:" + mHeadInfo.basic.content);

        refreshHeadView(mHeadInfo.user);
        refreshAlubmsView(mHeadInfo.albums);
        refreshTagsView(mHeadInfo.user);
        // Requests the first picture page once the header is filled in.
        getListDataFromNet();
        return view;
    }

    private void refreshTagsView(UserInfo user)
    {
        // Each medal row shows only the medal image, rounded, loaded from its URL.
        mHorizonListAdapter = new CommonAdapter<MedalModel>(this, R.layout.item_bigv_brocast_horizonlistview)
        {
            @Override
            public void convert(ViewHolder helper, MedalModel item)
            {
                helper.setRoundImageByUrl(R.id.item_medal_pic, item.getImgUrl());

            }
        };

        mHorizontalListView.setAdapter(mHorizonListAdapter);
        // With no medals the adapter stays attached but empty, and the list height is left as it
        // is.
        if (user.getMedals() != null && user.getMedals().size() > 0)
        {
            mHorizonListAdapter.setmDatas(user.getMedals());
            mHorizonListAdapter.fixListViewHeight(mHorizontalListView);
        }

    }

    private void refreshHeadView(final UserInfo user)
    {
        mLevelTv.setVisibility(View.VISIBLE);
        // The level label is shown unconditionally, as "Lv" followed by the user's level.
        mLevelTv.setText("Lv" + user.getLevel());
        mImgBigV.setVisibility(user.isVuser() ? View.VISIBLE : View.GONE);
        mUserNameTv.setText(user.getUserName());
        mHeadImg.setRoundDraweeViewUrl(user.getHeadImg());
        mHeadImg.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {

                // The second argument is 2 for a V user and 1 otherwise.
                HomeOtherActivity.launch(VipBrocastActivity.this, Long.parseLong(user.getUserId()),
                        (user.isVuser() ? 2 : 1));
            }
        });

        // The button's first label and colours come from the follow flag in the loaded header.
        setFollowUserUI(user.isFollow(), mAttentionBtn);
        mAttentionBtn.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(final View v)
            {

                // Nothing happens when the shown user is the logged-in user, so nobody can follow
                // themselves.
                if (user.getUid() != LoginUtils.getInstance().getUID())
                {
                    RequestParams requestParams = new RequestParams();
                    requestParams.put("uid", user.getUserId());
                    String url;
                    // The current follow flag picks the endpoint: a followed user is unfollowed,
                    // any other user is followed.
                    if (user.isFollow())
                    {
                        url = "http://api.service.example/friendships/delete.json";
                    }
                    else
                    {
                        url = "http://api.service.example/friendships/create.json";
                    }

                    HttpClients.post(VipBrocastActivity.this, url, requestParams, new AbstractJsonResponseRequest(true,
                            VipBrocastActivity.this)
                    {

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
                        {

                            super.onFailure(statusCode, headers, responseBody, error);
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String response)
                        {
                            super.onSuccess(statusCode, headers, response);

                            // Both lines work from the flag as it was before the request. For a
                            // user not yet followed, the button switches to the followed look,
                            // then the flag becomes true, so the next tap posts the unfollow
                            // request.
                            setFollowUserUI(!user.isFollow(), v);

                            user.setFollow(!user.isFollow());

                        }
                    });
                }

            }
        });

    }

    /**
     * Two albums per page with the outer margins removed; when the list is null or empty the whole
     * pager is hidden.
     */
    private void refreshAlubmsView(List<Album> albums)
    {
        if (albums != null && albums.size() > 0)
        {
            mViewPager.setmOnePageSize(2);
            mViewPager.setViewPagerList(albums, VipAblumItemView.class.getName());
            mViewPager.setTipText("相关相册:");
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mViewPager.getRlRoot().getLayoutParams();
            params.setMargins(0, 0, 0, 0);
            mViewPager.getRlRoot().setLayoutParams(params);

        }
        else
        {
            mViewPager.setVisibility(View.GONE);
        }

    }

    /**
     * v must be a Button, because it is cast without a check. false gives the follow label on the
     * yellow background, and true gives the unfollow label on the gray background.
     */
    public void setFollowUserUI(boolean follow, View v)
    {

        if (follow == false)
        {

            ((Button) v).setText("关注");
            ((Button) v).setTextColor(getResources().getColor(R.color.c4f242b));
            v.setBackgroundResource(R.drawable.yellow_selecter);
        }
        else
        {
            ((Button) v).setText("取消关注");
            ((Button) v).setTextColor(getResources().getColor(R.color.ffffff));
            v.setBackgroundResource(R.drawable.gray_selecter);
        }
    }

    private void getListDataFromNet()
    {
        RequestParams requestParams = new RequestParams();
        // Pages are keyed by the broadcast's basic.id from the loaded header, not by the launch
        // id, and take the current offset and page size.
        requestParams.put("id", mHeadInfo.basic.id);
        requestParams.put("offset", getOffset());
        requestParams.put("size", getSize());
        onLoadMoreData("http://api.service.example/operate/show/pic.json", requestParams);

    }
    @Override
    protected void processLoadMoreResult(List<Picture> infoList)
    {
        super.processLoadMoreResult(infoList);
        if (infoList != null && infoList.size() > 0)
        {
            // At offset 0 the list is replaced, so a reload starts clean; later pages are
            // appended.
            if (getOffset() == 0)
            {
                mAdapter.setmDatas(infoList, "id");
            }
            else
            {
                mAdapter.addmDatas(infoList, "id");
            }
            // The page counter advances only when rows arrive, so an empty page asks for the same
            // offset again next time.
            increasePageNum();

        }
        else
        {
            // An empty first page shows no message; an empty later page shows a "no more data"
            // toast.
            if (getOffset() != 0)
            {
                ToastUtils.showToast("没有更多数据了!");
            }
        }
        // Runs on every path, so the recycler's loading state always ends, even after an empty
        // page.
        mRecyclerView.finishLoadingMore();

    }
    @Override
    public void setTitleBar()
    {
        mTitle = getTitleBar();
        mTitle.setLeftImageAndClick(R.drawable.login_back_icon, new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // The back icon closes the activity.
                finish();

            }
        });

        mTitle.setRightImageAndClick(R.drawable.share_pic_selector, new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                UIUtils.hideSoftKe(VipBrocastActivity.this);
                // Sharing needs the loaded basic block for the title and id; without it the tap
                // only hides the keyboard.
                if (mHeadInfo != null && mHeadInfo.basic != null)
                {
                    String img = "";
                    // The first picture of the header supplies the share image; with no pictures a
                    // fixed image URL is used instead.
                    if (mHeadInfo.pictures.size() > 0)
                    {
                        img = mHeadInfo.pictures.get(0).picUrl;
                    }
                    else
                    {
                        img =
                                "http://img.cdn.example/img/artistApp/150710/0/-M-bc51c4c4bd39ecc70f2098cb3981a445_0x0.jpg";
                    }
                    // A non-empty recommendation text gets a full-width comma so the fixed slogan
                    // follows it; an empty one adds nothing.
                    String content = TextUtils.isEmpty(mHeadInfo.basic.content) ? "" : mHeadInfo.basic.content + "，";
                    MenuUtils menuUtils = MenuUtils.getinstenes();
                    // The share link is built from basic.id, and the image URL is rewritten by
                    // replace0x0To640x0 before it is passed on.
                    menuUtils.initPopuWindows(VipBrocastActivity.this,
                            mHeadInfo.basic.title,
                            content + "食色性也，千万不要跟自己的人性做斗争，来这里舔一舔吧！",
                            "http://m.service.example/tian/vSharePagePC?id=" + mHeadInfo.basic.id,
                            PicFormat.replace0x0To640x0(img), findViewById(R.id.new_content_vip_brocast),
                            new Handler(getMainLooper()), mHeadInfo.basic.id + "",
                            "tian-v");

                }
            }
        });
    }

    @Override
    public String getUrl()
    {
        // Endpoint for the header data parsed in onLoad.
        return "http://api.service.example/operate/show/vuser.json";
    }

    @Override
    public RequestParams getRequestParams()
    {
        RequestParams requestParams = new RequestParams();
        // Sends the launch id read in receiveExtraData.
        requestParams.put("id", id);
        return requestParams;
    }
}
