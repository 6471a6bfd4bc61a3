/*
 * Shows an artist's comments as a paged list and lets the user post a new comment through an input
 * field and send button supplied by the host. The host must call setTvSend before the view is
 * created, because initView attaches the click listener to it. It must also call setEtComment
 * before any comment is sent, and setId chooses whose comments are listed and where new ones go.
 * refreshPageViews fetches the page at the current offset and processListData parses it off the
 * main thread to fill the adapter. A successful post is inserted at the top and raises the shown
 * count by one, while isSendCommenting blocks overlapping posts.
 */
package com.quaviro.starpic.fragment.lick;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.quaviro.starpic.HttpClients;
import com.quaviro.starpic.R;
import com.quaviro.starpic.adapter.ArtistCommentRecAdapter;
import com.quaviro.starpic.constants.AppConstants;
import com.quaviro.starpic.entity.lick.Comment;
import com.quaviro.starpic.entity.lick.SeriesContentComment;
import com.quaviro.starpic.fragment.BaseFragment;
import com.quaviro.starpic.utils.AbstractJsonResponseRequest;
import com.quaviro.starpic.utils.ToastUtils;
import com.quaviro.starpic.utils.UIUtils;
import com.quaviro.starpic.utils.Utils;
import com.quaviro.starpic.view.recycler.ExRecyclerView;
import com.quaviro.starpic.view.recycler.adapter.CommonRecyclerAdapter;

import java.util.List;

import org.apache.http.Header;

/**
 * 明星评论界面
 */
public class ArtistCommentFragment extends BaseFragment {

    private static final String TAG = "ArtistCommentFragment";
    private ExRecyclerView mRecyclerView;
    /**
     * -1 means the total has not been read yet. The first parsed response fills it, and each
     * successful post increments it.
     */
    private int mCommentCount = -1;
    private TextView mTvComment;
    private long id;
    private EditText mEtComment;
    private CommonRecyclerAdapter mAdapter;
    private TextView mTvSend;
    private int pageNum = 0;
    /**
     * True while a post is in flight. processSendCommentEvent ignores taps until a success or
     * failure callback clears it.
     */
    private boolean isSendCommenting;

    public int getOffset() {
        return pageNum * getSize();
    }

    public int getSize() {
        return AppConstants.DATA_LOAD_SIZE;
    }

    public void increasePageNum() {
        pageNum++;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_artist_comment, null);
        initView(rootView);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        refreshPageViews();
    }

    private void initView(View mRootView) {
        mRecyclerView = (ExRecyclerView) mRootView.findViewById(R.id.recycler_view);
        mTvComment = (TextView) mRootView.findViewById(R.id.tv_comment);
        initRecyclerView();
        mTvSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                processSendCommentEvent();
            }
        });
        // An adapter kept from an earlier view creation is reattached, so its loaded comments
        // stay.
        if (mAdapter == null) {
            mAdapter = new ArtistCommentRecAdapter(UIUtils.getContext(), R.layout.item_series_content_comment);
            mRecyclerView.setAdapter(mAdapter);
        } else {
            mRecyclerView.setAdapter(mAdapter);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 处理发送评论事件
     */
    private void processSendCommentEvent() {
        if (!isSendCommenting) {
            isSendCommenting = true;
            // The text is trimmed first, so input of only spaces counts as empty: it shows a toast
            // and clears the flag without sending any request.
            String comment = mEtComment.getText().toString().trim();
            if (TextUtils.isEmpty(comment)) {
                ToastUtils.showToast("评论不能为空!");
                isSendCommenting = false;
            } else {
                sendComment(comment);
            }
        }
    }

    private void initRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // Load-more calls refreshPageViews, which requests the page at the current offset. pageNum
        // only moves after a non-empty page arrives.
        mRecyclerView.setOnLoadingMoreListener(new ExRecyclerView.OnLoadingMoreListener() {
            @Override
            public void loadingMoreData() {
                refreshPageViews();
            }
        });
    }

    /**
     * 给后台发送评论
     *
     * @param comment
     */
    private void sendComment(String comment) {
        RequestParams params = new RequestParams();
        params.put("id", id);
        params.put("content", comment);
        // The failure branch does not call the parent handler. Both branches clear the in-flight
        // flag and hide the keyboard.
        HttpClients.post(UIUtils.getContext(), "http://api.vendor.example/operate/comment/create.json", params, new AbstractJsonResponseRequest(false, mContext) {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                ToastUtils.showToast("评论失败！");
                isSendCommenting = false;
                UIUtils.hideSoftKe(mContext);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                super.onSuccess(statusCode, headers, responseString);
                isSendCommenting = false;
                processSendCommentResult(responseString);
                UIUtils.hideSoftKe(mContext);
            }
        });
    }

    /**
     * 处理评论结果
     *
     * @param responseString
     */
    private void processSendCommentResult(String responseString) {
        try {
            // A parse exception shows a failure toast. On success, the count text shows the
            // incremented total (12 becomes 13), the input is cleared and the new comment is
            // inserted at index 0.
            Comment model = JSON.parseObject(responseString, Comment.class);
            if (model != null) {
                ToastUtils.showToast("评论成功");
                mTvComment.setText("评论(" + (++mCommentCount) + ")");
                mEtComment.setText("");
                mAdapter.getmDatas().add(0, model);
                mAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            ToastUtils.showToast("评论失败");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The cast requires the input field to sit directly inside a RelativeLayout. That parent
        // is made focusable in touch mode.
        if (mEtComment != null) {
            ((RelativeLayout) mEtComment.getParent()).setFocusable(true);
            ((RelativeLayout) mEtComment.getParent()).setFocusableInTouchMode(true);
        }
    }

    public void refreshPageViews() {
        RequestParams params = new RequestParams();
        params.put("id", id);
        params.put("offset", getOffset());
        params.put("size", getSize());
        HttpClients.get(UIUtils.getContext(), "http://api.vendor.example/operate/comment/list.json", params, new AbstractJsonResponseRequest(false, mContext) {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                mRecyclerView.finishLoadingMore();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                super.onSuccess(statusCode, headers, responseString);
                processListData(responseString);
            }
        });
    }

    //处理请求到的数据
    private void processListData(String responseString) {
        new AsyncTask<String, Void, SeriesContentComment>() {
            @Override
            protected SeriesContentComment doInBackground(String... params) {
                return Utils.parserData(params[0], SeriesContentComment.class, null);
            }

            @Override
            protected void onPostExecute(SeriesContentComment mInfo) {
                super.onPostExecute(mInfo);
                // Only the first response sets the total, so later pages do not overwrite a count
                // that local posts have already raised.
                if (mCommentCount == -1)
                    mCommentCount = mInfo.commentCount;
                List<Comment> infoList = mInfo.comments;
                // The count text is written only while the adapter is still empty, that is, from
                // the first loaded page.
                if (mAdapter.getCount() == 0) {
                    mTvComment.setText("评论(" + mCommentCount + ")");
                }
                if (infoList != null && infoList.size() > 0) {
                    // The first page replaces the list and later pages are appended; both calls
                    // pass "id" to the adapter along with the list.
                    if (getOffset() == 0) {
                        mAdapter.setmDatas(infoList, "id");
                    } else {
                        mAdapter.addmDatas(infoList, "id");
                    }
                    increasePageNum();
                } else {
                    // An empty page warns the user only when it is not the first page.
                    if (getOffset() != 0)
                        ToastUtils.showToast("没有更多数据了!");
                }
                // Always releases the loading-more state, whether or not comments arrived.
                mRecyclerView.finishLoadingMore();
            }
        }.execute(responseString);
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setEtComment(EditText etComment) {
        this.mEtComment = etComment;
    }

    public void setTvSend(TextView tvSend) {
        this.mTvSend = tvSend;
    }

}
