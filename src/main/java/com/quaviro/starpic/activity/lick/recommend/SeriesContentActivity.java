/*
 * Shows one series: a header built from SeriesContentHead, then a paged list of comments, with an
 * input box for posting a new comment and a share action in the title bar. receiveExtraData reads
 * the series id, which getRequestParams, onLoad's series request, the comment-list request and the
 * comment post all send. createSuccessView wires the views, header and adapter, then immediately
 * requests the first comment page from a separate endpoint; each page arrives in
 * processLoadMoreResultNotList. A posted comment comes back through sendComment and
 * processSendCommentResult, which put it at the top of the list and raise the count shown in the
 * header.
 */
package com.quaviro.starpic.activity.lick.recommend;

import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.quaviro.starpic.HttpClients;
import com.quaviro.starpic.R;
import com.quaviro.starpic.activity.lick.MyBaseActivity;
import com.quaviro.starpic.adapter.SeriesContentRecAdapter;
import com.quaviro.starpic.entity.PicFormat;
import com.quaviro.starpic.entity.lick.Comment;
import com.quaviro.starpic.entity.lick.SeriesContentComment;
import com.quaviro.starpic.entity.lick.SeriesContentHead;
import com.quaviro.starpic.openshare.MenuUtils;
import com.quaviro.starpic.utils.AbstractJsonResponseRequest;
import com.quaviro.starpic.utils.ToastUtils;
import com.quaviro.starpic.utils.UIUtils;
import com.quaviro.starpic.utils.Utils;
import com.quaviro.starpic.view.LoadingPage;
import com.quaviro.starpic.view.SeriesContentHeadView;
import com.quaviro.starpic.view.YytStarpicTitle;
import com.quaviro.starpic.view.recycler.ExRecyclerView;
import com.quaviro.starpic.view.recycler.adapter.CommonRecyclerAdapter;

import java.util.List;

import org.apache.http.Header;

public class SeriesContentActivity extends MyBaseActivity<SeriesContentComment> {

    private ExRecyclerView mRecyclerView;
    private RelativeLayout mRlBottom;
    private EditText mEtComment;
    private TextView mTvSend;
    /**
     * The series id is parsed from the "id" string extra with Long.parseLong, so a missing or
     * non-numeric extra throws in receiveExtraData.
     */
    private long id;
    private YytStarpicTitle mTitleBar;
    private SeriesContentHeadView mHeadView;
    private SeriesContentHead mHeadInfo;
    private CommonRecyclerAdapter<Comment> mAdapter;
    /**
     * This flag blocks double submits: it is set when a post starts and cleared on empty input, on
     * failure and on success.
     */
    private boolean isSendCommenting;
    /**
     * The value -1 means the count is not known yet; the first comment page copies the server's
     * commentCount, later pages leave it alone, and each local post then adds one to it.
     */
    private int mCommentCount = -1;

    @Override
    public void receiveExtraData() {
        super.receiveExtraData();
        String idStr = getIntent().getStringExtra("id");
        id = Long.parseLong(idStr);
    }

    @Override
    public LoadingPage.LoadResult onLoad(String responseString) {

        mHeadInfo = Utils.parserData(responseString, SeriesContentHead.class, null);

        return check(mHeadInfo);
    }

    @Override
    public boolean checkInnerInfo() {
        // Returns true when the parsed head lacks basic or albums; createSuccessView reads
        // basic.title, and the header view receives the whole head.
        return mHeadInfo.basic == null || mHeadInfo.albums == null;
    }

    @Override
    public View createSuccessView() {
        View view = UIUtils.inflate(R.layout.activity_series_content);

        mRecyclerView = (ExRecyclerView) view.findViewById(R.id.recycler_view);
        mRlBottom = (RelativeLayout) view.findViewById(R.id.rl_bottom);
        mTvSend = (TextView) view.findViewById(R.id.tv_send);
        mEtComment = (EditText) view.findViewById(R.id.et_comment);

        // setTitleBar leaves the title blank until the head data has arrived; this line fills in
        // the series title.
        mTitleBar.setTitleText(mHeadInfo.basic.title);


        initRecyclerView();
        initListener();
        initAdapter();
        // The first comment page is requested right away, apart from the series data loaded
        // through getUrl.
        onLoadMore();
        return view;
    }

    private void initRecyclerView() {
        mHeadView = new SeriesContentHeadView(UIUtils.getContext(), mHeadInfo);
        mRecyclerView.addHeaderView(mHeadView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mRecyclerView.setOnLoadingMoreListener(new ExRecyclerView.OnLoadingMoreListener() {
            @Override
            public void loadingMoreData() {
                onLoadMore();
            }
        });
    }

    private void initListener() {
        mTvSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                processSendCommentEvent();
            }
        });
    }

    private void processSendCommentEvent() {
        // A second tap while a post is in flight is ignored.
        if (!isSendCommenting) {
            isSendCommenting = true;
            //执行评论操作
            String comment = mEtComment.getText().toString().trim();
            // Input made only of whitespace trims to empty, shows a toast and clears the flag, so
            // the user can try again.
            if (TextUtils.isEmpty(comment)) {
                ToastUtils.showToast("评论不能为空!");
                isSendCommenting = false;
            } else {
                sendComment(comment);
            }
        }
    }

    private void initAdapter() {
        mAdapter = new SeriesContentRecAdapter(UIUtils.getContext(), R.layout.item_series_content_comment);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public RequestParams getRequestParams() {
        RequestParams params = new RequestParams();
        params.put("id", id);
        return params;
    }

    @Override
    public String getUrl() {
        return "http://api.picapp.example/operate/show/series.json";
    }

    @Override
    protected void onResume() {
        super.onResume();
        // mRlBottom stays null until createSuccessView runs; once it exists, focus is moved onto
        // the bottom bar container on every resume.
        if (mRlBottom != null) {
            mRlBottom.setFocusable(true);
            mRlBottom.setFocusableInTouchMode(true);
            mRlBottom.requestFocus();
        }
    }

    private void sendComment(String comment) {
        RequestParams params = new RequestParams();
        params.put("id", id);
        params.put("content", comment);
        // Posts the series id and the text to the comment-create endpoint; each callback clears
        // isSendCommenting so the send button works again.
        HttpClients.post(UIUtils.getContext(), "http://api.picapp.example/operate/comment/create.json", params, new AbstractJsonResponseRequest(false, this) {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                isSendCommenting = false;
                UIUtils.hideSoftKe(SeriesContentActivity.this);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                super.onSuccess(statusCode, headers, responseString);
                isSendCommenting = false;
                processSendCommentResult(responseString);
            }
        });
    }

    private void processSendCommentResult(String responseString) {
        try {
            // fastjson parses the reply as a single Comment; a parse exception lands in the catch
            // and shows an error toast, a null result shows nothing, and the keyboard is hidden in
            // every case.
            Comment model = JSON.parseObject(responseString, Comment.class);
            if (model != null) {
                ToastUtils.showToast("评论成功");
                mEtComment.setText("");
                // The new comment goes to the top of the adapter's list before the redraw; the
                // pre-increment updates mCommentCount before it is shown, so a count of 5 becomes
                // 6 in the header.
                mAdapter.getmDatas().add(0, model);
                mAdapter.notifyDataSetChanged();
                mHeadView.getmTvComment().setText("评论(" + (++mCommentCount) + ")");
            }
        } catch (Exception e) {
            ToastUtils.showToast("评论失败");
        }
        UIUtils.hideSoftKe(this);
    }

    //加载更多数据
    private void onLoadMore() {

        RequestParams params = new RequestParams();
        params.put("id", id);
        params.put("offset", getOffset());
        params.put("size", getSize());
        // The not-list variant is used because the response is a SeriesContentComment wrapper
        // holding comments and commentCount, not a bare list.
        onLoadMoreDataNotList("http://api.picapp.example/operate/comment/list.json", params);

    }

    @Override
    protected void processLoadMoreResultNotList(SeriesContentComment mInfoList) {
        super.processLoadMoreResultNotList(mInfoList);
        // A failed or offline request gives no result; only the loading state ends.
        if (mInfoList == null) {
            mRecyclerView.finishLoadingMore();
            return;
        }
        // Only the first successful page sets the count, so later pages don't undo increments from
        // local posts.
        if (mCommentCount == -1)
            mCommentCount = mInfoList.commentCount;
        List<Comment> infoList = mInfoList.comments;

        // While no comments are shown, the header count is refreshed from mCommentCount; a series
        // with no comments shows 0.
        if (mAdapter.getmDatas().size() == 0) {
            mHeadView.getmTvComment().setText("评论(" + mCommentCount + ")");
        }

        if (infoList != null && infoList.size() > 0) {
            // An offset of 0 means the first page, which replaces the adapter data; later pages
            // are appended.
            if (getOffset() == 0) {
                mAdapter.setmDatas(infoList, "id");
            } else {
                mAdapter.addmDatas(infoList, "id");
            }
            increasePageNum();
        } else {
            // An empty first page stays silent; only an empty later page shows the no-more-data
            // toast.
            if (getOffset() != 0) {
                ToastUtils.showToast("没有更多数据了!");
            }
        }
        mRecyclerView.finishLoadingMore();
    }

    @Override
    public void setTitleBar() {
        mTitleBar = getTitleBar();
        mTitleBar.setTitleText("");
        mTitleBar.setLeftImageAndClick(R.drawable.login_back_icon, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTitleBar.setRightImageAndClick(R.drawable.share_pic_selector, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden before the share popup opens.
                UIUtils.hideSoftKe(SeriesContentActivity.this);
                setShare();
            }
        });
    }

    private void setShare() {
        // Sharing needs basic; the image is the first album's cover, with a fixed fallback image
        // when there are no albums.
        if (mHeadInfo != null && mHeadInfo.basic != null) {
            String img = "";
            if (mHeadInfo.albums.size() > 0) {
                img = mHeadInfo.albums.get(0).cover;
            } else {
                img = "http://img.piccdn.example/img/artistApp/150710/0/-M-bc51c4c4bd39ecc70f2098cb3981a445_0x0.jpg";
            }
            String content = "";
            if (TextUtils.isEmpty(mHeadInfo.basic.content)) {
                content = "";
            } else {
                // A non-empty description gets a full-width comma appended, so the fixed tagline
                // follows it.
                content = mHeadInfo.basic.content + "，";
            }
            MenuUtils menuUtils = MenuUtils.getinstenes();
            // Passes the series title, the text, a share page link built from basic.id, a cover
            // rewritten by PicFormat, the new_content_series_content anchor view, a main-thread
            // Handler, the id as a string and the "tian-series" tag.
            menuUtils.initPopuWindows(this, mHeadInfo.basic.title,
                    content + "食色性也，千万不要跟自己的人性做斗争，来这里舔一舔吧！"
                    , "http://m.picapp.example/tian/seriesSharePagePC?id=" + mHeadInfo.basic.id,
                    PicFormat.replace0x0To640x0(img),
                    findViewById(R.id.new_content_series_content), new Handler(getMainLooper()),
                    mHeadInfo.basic.id + "", "tian-series");
        }
    }
}
