/*
 * Shows one picture album: a header with the owner's avatar, name, counts and a collapsible
 * description, above a two-column staggered grid of its pictures. onCreate reads the album id from
 * the intent, builds the views and calls initData, which sends two independent GET requests: one
 * for the album details, which fill the header and decide whether the owner's settings icon is
 * shown, and one for a page of pictures. Paging uses maxId as a cursor: 0 asks for the first page
 * and the response replaces the list, while any other value appends. Pull-to-refresh, the
 * no-network retry and matching EventBus events all reset the cursor and run initData again.
 */
package com.quaviro.starpic.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.facebook.drawee.view.SimpleDraweeView;
import com.loopj.android.http.RequestParams;
import com.quaviro.starpic.HttpClients;
import com.quaviro.starpic.R;
import com.quaviro.starpic.activity.uploadpic.SelectePicActivity;
import com.quaviro.starpic.adapter.WaterFallNewAdapter;
import com.quaviro.starpic.constants.AppConstants;
import com.quaviro.starpic.dialog.AlbumOptionDialog;
import com.quaviro.starpic.dialog.BaseOptionDialog;
import com.quaviro.starpic.entity.AlbumItem;
import com.quaviro.starpic.entity.SquareListEntity;
import com.quaviro.starpic.event.CommonEvents;
import de.greenrobot.event.EventBus;
import com.quaviro.starpic.utils.AbstractJsonResponseRequest;
import com.quaviro.starpic.utils.LoginUtils;
import com.quaviro.starpic.utils.StringUtils;
import com.quaviro.starpic.utils.ToastUtils;
import com.quaviro.starpic.utils.UIUtils;
import com.quaviro.starpic.utils.Utils;
import com.quaviro.starpic.view.EmptyPage;
import com.quaviro.starpic.view.NoNetPage;
import com.quaviro.starpic.view.YytStarpicTitle;
import com.quaviro.starpic.view.dogrefreshlayout.DogRefreshLayout;
import com.quaviro.starpic.view.recycler.ExRecyclerView;
import com.quaviro.starpic.view.recycler.adapter.CommonRecyclerAdapter;
import com.quaviro.starpic.view.recycler.holder.RecyclerViewHolder;
import com.quaviro.starpic.view.recycler.layoutmanager.ExStaggeredGridLayoutManager;

import java.util.ArrayList;

import org.apache.http.Header;

public class PublicAlbumActivity extends BaseActivity implements View.OnClickListener,BaseOptionDialog.OnOptionClickListener{

    /**
     * Request codes checked in onActivityResult: 1000 for the album edit screen and 1001 for the
     * batch-modify screen.
     */
    public static final int ACTIVITY_START_EDIT_PIC_FLAG = 1000;
    public static final int ACTIVITY_START_BATCHMODIFY_DEL_FLAG = ACTIVITY_START_EDIT_PIC_FLAG + 1;
    /**
     * Intent extra key read in onCreate and also used to pass the album id to the batch-modify
     * screen.
     */
    public static final String ALBUM_ID = "albumid";
    public static final String UID = "uid";

    public EmptyPage mEmptyView;
    private SimpleDraweeView mHeaderIcon;
    private TextView mAlbumNameTv, mAttentionCount, mVisitCount;
    private View mHeaderView, mDescView;
    private ImageView mTip, mAttentionImg, mBigVFlag;
    private BaseOptionDialog mDialog;

    /**
     * True while the description is collapsed to a single line; onClick flips it, and a successful
     * album load sets it to true.
     */
    boolean flag = false;
    private TextView mContentDescTv;
    /**
     * Paging cursor sent as "maxId"; 0 requests the first page, otherwise it holds the id of the
     * last loaded picture.
     */
    private long maxId = 0;
    private YytStarpicTitle mTitleBar;
    public CommonRecyclerAdapter mRecylerAdapter;
    public ExRecyclerView mExRecylerView;
    public DogRefreshLayout mRefreshLayout;
    private long albumId;
    private AlbumItem mAlbumItem;
    private int pageSize = AppConstants.DATA_LOAD_SIZE;
    public NoNetPage mNoNetView;
    /**
     * Owner id of the album, 0 until the album details arrive; the avatar click and the settings
     * icon both depend on it.
     */
    private long uid = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.public_album_activity);
        // Without extras albumId stays 0 and that value is still requested.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            albumId = bundle.getLong(ALBUM_ID,0);
        }
        // Registered before the first load so events posted while this screen is open reach
        // onEventMainThread; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        initView();
        initNoNetView();
        initEmptyView();
        initData(albumId);
    }

    private void initNoNetView() {
        mNoNetView = (NoNetPage) findViewById(R.id.public_album_nonet);
        // Retry runs only when the network is available again; otherwise the tap does nothing and
        // the no-network page stays.
        mNoNetView.setRefreshClick(v -> {
            if (Utils.isNetValid(UIUtils.getContext())) {
                mNoNetView.setVisibility(View.GONE);
                initData(albumId);
            }
        });
    }

    private void initEmptyView() {
        mEmptyView = (EmptyPage) findViewById(R.id.public_album_empty);
        mEmptyView.setTipImage(R.drawable.ic_empty_page_two);
    }

    private void initView() {
        initTopBar();
        mExRecylerView = (ExRecyclerView) findViewById(R.id.public_album_recylerview);
        mRefreshLayout = (DogRefreshLayout) findViewById(R.id.refresh_layout);
        mRefreshLayout.setIsCanRefresh(true);
        mRefreshLayout.setOnDogRefreshListener(new DogRefreshLayout.OnDogRefreshListener() {

            @Override
            public void refreshing() {
                // Resetting the cursor makes getPicsData replace the list instead of appending to
                // it.
                maxId = 0;
                initData(albumId);
            }

            @Override
            public void completeRefresh() {

            }
        });
        // Two columns, scrolling vertically.
        mExRecylerView.setLayoutManager(new ExStaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        mExRecylerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // The header is added as the first row of the recycler view, so adapter positions are
        // shifted by one relative to the data list.
        mHeaderView = LayoutInflater.from(this).inflate(R.layout.public_album_headerview, null);
        mAlbumNameTv = (TextView) mHeaderView.findViewById(R.id.pulic_album_name);
        mHeaderIcon = (SimpleDraweeView) mHeaderView.findViewById(R.id.header_icon);
        mHeaderIcon.setOnClickListener(v->{
            // Ignored before the album has loaded (uid 0) and when the album belongs to the
            // logged-in user.
            if (uid != 0 && uid != LoginUtils.getInstance().getUID()) {
                Intent intent = new Intent(this, HomeOtherActivity.class);
                intent.putExtra("uid", uid);
                intent.putExtra("home_flag", "1");
                UIUtils.startActivityWithAnimation(this, intent, 0);
            }
        });
        mDescView = mHeaderView.findViewById(R.id.show_or_zoom_click);
        mDescView.setOnClickListener(this);

        mContentDescTv = (TextView) mHeaderView.findViewById(R.id.desc_content);
        mTip = (ImageView) mHeaderView.findViewById(R.id.right_tip_click);
        mAttentionImg = (ImageView) mHeaderView.findViewById(R.id.attention_count_tip);
        mAttentionImg.setOnClickListener(this);

        mBigVFlag = (ImageView)mHeaderView.findViewById(R.id.big_v_flag);
        mAttentionCount = (TextView) mHeaderView.findViewById(R.id.attention_count);
        mVisitCount = (TextView) mHeaderView.findViewById(R.id.visit_count);
        mExRecylerView.addHeaderView(mHeaderView);
        mRecylerAdapter = new WaterFallNewAdapter(this, false);

        mExRecylerView.setComRecOnItemClickListener(new CommonRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerViewHolder viewHodler) {
                //点击跳转
                Intent intent = new Intent(PublicAlbumActivity.this, PicContentActivity.class);
                // Subtracts 1 for the header row: the first picture sits at adapter position 1 and
                // maps to data index 0.
                intent.putExtra("single_pic_id", ((SquareListEntity) mRecylerAdapter.getmDatas().get(viewHodler.getAdapterPosition()-1)).getId());
                intent.putExtra("ALBUM_ID", albumId);
                // False while the album details have not arrived yet, since mAlbumItem is still
                // null then.
                intent.putExtra("ALBUM_MY", mAlbumItem != null && mAlbumItem.getUser().getUid() == LoginUtils.getInstance().getUID());
                UIUtils.startActivity(intent);
            }
        });
        mExRecylerView.setOnLoadingMoreListener(() -> {
            int size = 0;
            if (mRecylerAdapter.getmDatas() == null) {
                size = 0;
            } else {
                size = mRecylerAdapter.getmDatas().size();
            }
            // With two or more items the cursor becomes the id of the last item, e.g. items with
            // ids 90, 85, 80 give maxId 80; with fewer the cursor falls back to 0, so that
            // response replaces the list.
            if (size > 1) {
                maxId = ((SquareListEntity) mRecylerAdapter.getmDatas().get(size-1)).getId();
            } else {
                maxId = 0;
            }
            getPicsData(albumId, false);
        });
        mExRecylerView.setAdapter(mRecylerAdapter);
    }

    /**
     * The two requests are not chained; the header and the picture list can finish in either
     * order.
     */
    private void initData(long albumId) {
        initAlbumBasicInfo(albumId);
        getPicsData(albumId, true);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    private void initTopBar() {
        mTitleBar = getTitleBar(R.id.m_title_bar);
        // Both title icons route to this activity's onClick, which tells them apart by view id.
        mTitleBar.setLeftImageAndClick(R.drawable.title_back_red_selector, this);
        mTitleBar.setRightImageAndClick(R.drawable.setting_black_selector, this);
        mTitleBar.setTitleText("图册详情");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.show_or_zoom_click:
                // When collapsed, expand to multiple lines and show the up arrow; otherwise
                // collapse and show the down arrow.
                if (flag) {
                    mContentDescTv.setSingleLine(false);
                    mTip.setImageResource(R.drawable.title_center_arrow_up);
                    flag = false;
                } else {
                    mContentDescTv.setSingleLine(true);
                    mTip.setImageResource(R.drawable.title_center_arrow_down);
                    flag = true;
                }
                break;
            case R.id.yyt_title_left_image:
                finish();
                break;
            case R.id.yyt_title_right_image:
                // The dialog is built once and reused on later taps; its listener is set again
                // before each show.
                if (mDialog == null) {
                    mDialog = new AlbumOptionDialog(this, R.style.my_tip_dialog, true, R.layout.dialog_activity_album_options, 1f, Gravity.BOTTOM, 0, 0, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                }
                mDialog.setmOnOptionClickListener(this);
                mDialog.show();
                break;
            default:
                break;
        }

    }

    @Override
    public void clickView(int id) {
        // The dialog is dismissed before handling any option, including ids not matched below.
        if (mDialog != null) {
            mDialog.dismiss();
        }
        switch (id) {
            case R.id.upload_pic_btn:
                Intent intent=new Intent(this,SelectePicActivity.class);
                // Passes the currently loaded album object, which is null if the details request
                // has not succeeded.
                intent.putExtra("ALBUM_OBJECT",mAlbumItem);
                startActivity(intent);
                break;
            case R.id.edit_pic_btn:
                // 编辑当前相册，完成后返回
                Intent editIntent = new Intent(this, EditAlbumActivity.class);
                editIntent.putExtra("object-album-item", mAlbumItem);
                startActivityForResult(editIntent, ACTIVITY_START_EDIT_PIC_FLAG);
                break;
            case R.id.batch_modify_pic_btn:
                // 批量修改，完成后返回
                Intent batchIntent = new Intent(this, BatchModifyPicActivity.class);
                batchIntent.putExtra(ALBUM_ID, albumId);
                startActivityForResult(batchIntent, ACTIVITY_START_BATCHMODIFY_DEL_FLAG);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are ignored for both request codes.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case ACTIVITY_START_EDIT_PIC_FLAG:
                    // 编辑图册成功
                    finish();
                    break;
                case ACTIVITY_START_BATCHMODIFY_DEL_FLAG:
                    // 批量修改成功，通知刷新
                    CommonEvents commonEvents = new CommonEvents("ACTIVITY_START_BATCHMODIFY_DEL_FLAG", "ACTIVITY_START_BATCHMODIFY_DEL_FLAG");
                    EventBus.getDefault().post(commonEvents);
                    break;
            }
        }
    }

    /**
     * 请求数据
     */
    private void initAlbumBasicInfo(long albumId) {
        RequestParams params = new RequestParams();
        params.put("albumId", albumId);
        // The first argument to the response handler is false here, while the picture request
        // passes its isMore value.
        HttpClients.get(this, "https://api.picalbum.example/picture/album/show.json", params, new AbstractJsonResponseRequest(false, this) {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                // On failure the network state picks which page to show: the empty page when the
                // network is up, the no-network page with its retry button when it is down.
                if (Utils.isNetValid(UIUtils.getContext())) {
                    mEmptyView.setVisibility(View.VISIBLE);
                    mNoNetView.setVisibility(View.GONE);
                } else {
                    mEmptyView.setVisibility(View.GONE);
                    mNoNetView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                super.onSuccess(statusCode, headers, responseString);
                // A null body or the literal text null is treated as an album that does not exist.
                if (responseString == null || responseString.equalsIgnoreCase("null")) {
                    mEmptyView.setVisibility(View.VISIBLE);
                    return;
                }
                mEmptyView.setVisibility(View.GONE);
                mAlbumItem = JSONObject.parseObject(responseString, AlbumItem.class);
                mHeaderIcon.setImageURI(Uri.parse(mAlbumItem.getUser().getBigAvatar()));
                mAlbumNameTv.setText(getResources().getString(R.string.hot_search_placeholder_topic_lv, mAlbumItem.getUser().getNickName(), mAlbumItem.getPicNum()));
                mAttentionCount.setText(StringUtils.getTruString(mAlbumItem.getCommendCount()));
                mVisitCount.setText(StringUtils.getTruString(mAlbumItem.getViewCount()));
                mContentDescTv.setText(mAlbumItem.getDescription());
                mBigVFlag.setVisibility(mAlbumItem.getUser().isVuser() ? View.VISIBLE : View.GONE);
                // With no description the toggle area becomes INVISIBLE, keeping its space, and
                // the arrow is removed; otherwise the description starts collapsed to one line,
                // matching flag = true.
                if (TextUtils.isEmpty(mAlbumItem.getDescription())) {
                    mDescView.setVisibility(View.INVISIBLE);
                    mTip.setVisibility(View.GONE);
                } else {
                    mTip.setVisibility(View.VISIBLE);
                    mDescView.setVisibility(View.VISIBLE);
                    mContentDescTv.setSingleLine(true);
                    flag = true;
                    mTip.setImageResource(R.drawable.title_center_arrow_down);
                }
                uid = mAlbumItem.getUser().getUid();
                mTitleBar.setTitleText(mAlbumItem.getTitle());
                // The settings icon, which opens the upload, edit and batch-modify options, is
                // shown only when the album owner is the logged-in user.
                if (uid == LoginUtils.getInstance().getUID()) {
                    mTitleBar.setRightImageVisible(R.id.yyt_title_right_image, true);
                } else {
                    mTitleBar.setRightImageVisible(R.id.yyt_title_right_image, false);
                }
            }
        });
    }

    /**
     * 请求当前相册列表
     * @param albumId
     */
    private void getPicsData(long albumId, final boolean isMore) {
        RequestParams params = new RequestParams();
        params.put("albumId", albumId);
        params.put("maxId", maxId);
        params.put("size", pageSize);
        // The cursor is captured at send time, so the response decides between replacing and
        // appending by the request it answers, even if maxId is changed by a refresh while it is
        // in flight.
        final long requestMaxId = maxId;

        // initData passes true for isMore and the load-more listener passes false.
        HttpClients.get(this, "https://api.picalbum.example/picture/list/album.json", params, new AbstractJsonResponseRequest(isMore, this) {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                super.onSuccess(statusCode, headers, responseString);
                if (!TextUtils.isEmpty(responseString)) {
                    ArrayList<SquareListEntity> mSquareListData = (ArrayList<SquareListEntity>) JSONArray.parseArray(responseString, SquareListEntity.class);
                    // A non-empty page replaces the list when it is the first page and is appended
                    // otherwise.
                    if (mSquareListData.size() > 0) {
                        if (requestMaxId == 0) {
                            mRecylerAdapter.setmDatas(mSquareListData);
                        } else {
                            mRecylerAdapter.addmDatas(mSquareListData);
                        }
                    } else if (mSquareListData.size() == 0) {
                        // An empty first page clears the list; an empty later page leaves the list
                        // as it is and shows a no-more-data toast.
                        if (requestMaxId == 0) {
                            mRecylerAdapter.setmDatas(mSquareListData);
                        } else {
                            ToastUtils.showToast("没有更多数据了");
                        }
                    }
                    // Both the load-more footer and the pull-to-refresh indicator are closed here,
                    // whichever of the two started the request.
                    mExRecylerView.finishLoadingMore();
                    mRefreshLayout.finishRefreshing();
                }
            }
        });
    }

    public void onEventMainThread(CommonEvents event) {
        // Concatenating with an empty string turns a null result into the text null, so equals
        // never sees null; both the batch-modify and the album-save results reset the cursor and
        // reload everything.
        if ("ACTIVITY_START_BATCHMODIFY_DEL_FLAG".equals("" + event.getEventsResult()) || "SAVE_ALBUM_MODIFY_INFO_FLAG".equals("" + event.getEventsResult())) {
            // 批量修改或相册信息保存后，刷新列表
            maxId = 0;
            initData(albumId);
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
