/*
 * Shows the comment thread for one hot event, identified by id, under a header that holds the
 * two-sided vote tally and two vote buttons. The host supplies id, the comment EditText and the
 * send Button through the setters before the view is created. onActivityCreated then loads the
 * first page, and scrolling to the end loads later pages through the same refreshPageViews call.
 * pageNum sets each request's offset and decides whether rows replace or append. Vote, comment and
 * like requests go through HttpClients, and their handlers update pkInfo, the adapter rows or
 * per-comment flags in place instead of reloading the list.
 */
package com.quaviro.starpic.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.quaviro.starpic.HttpClients;
import com.quaviro.starpic.R;
import com.quaviro.starpic.activity.HomeOtherActivity;
import com.quaviro.starpic.activity.lick.recommend.HotEventActivity;
import com.quaviro.starpic.constants.AppConstants;
import com.quaviro.starpic.entity.ErrorCodeInfoModel;
import com.quaviro.starpic.entity.PkInfo;
import com.quaviro.starpic.entity.lick.Comment;
import com.quaviro.starpic.entity.lick.SeriesContentComment;
import com.quaviro.starpic.utils.AbstractJsonResponseRequest;
import com.quaviro.starpic.utils.StringUtils;
import com.quaviro.starpic.utils.ToastUtils;
import com.quaviro.starpic.utils.UIUtils;
import com.quaviro.starpic.utils.Utils;
import com.quaviro.starpic.view.recycler.ExRecyclerView;
import com.quaviro.starpic.view.recycler.adapter.CommonRecyclerAdapter;
import com.quaviro.starpic.view.recycler.holder.RecyclerViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class HotEventCommontFragment extends BaseFragment implements View.OnClickListener {
    private Context mContext;
    private ExRecyclerView mRecyclerView;
    private CommonRecyclerAdapter mAdapter;
    private List<Comment> mInfoList;
    /**
     * Comments whose like or unlike request is still in flight. supportOrCancelSupportComment
     * skips any item already here, so repeated taps send one request per comment until a response
     * removes it.
     */
    private final List<Comment> mSupportingList = new ArrayList<Comment>();
    /**
     * Count of pages that came back non-empty. It is raised only after such a page is shown, so an
     * empty or failed response leaves the next request at the same offset.
     */
    private int pageNum = 0;
    private View mHeaderView; // 头部布局
    private View mRootView; // 根布局

    /** 图标view */
    private ImageView mDuBtn;
    private ImageView mTianBtn;

    /** 顶部投票比例 */
    private TextView mDuGravityTv; // 骂
    private TextView mTianGravityTv; // 舔

    /**
     * Offset of the next page: pages already loaded times the page size. It stays 0 until the
     * first non-empty page arrives, which is also how processListData tells a first load from a
     * later one.
     */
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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The callbacks below also cast this context to Activity and to HotEventActivity, so the
        // host must be a HotEventActivity.
        mContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_hot_event_commont, null);
        initView(mRootView);
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first page is requested once the host activity exists; the same method later serves
        // load-more.
        refreshPageViews(); // 请求评论列表
    }

    /**
     * Builds the header with the two vote buttons and tally labels, wires the list with its
     * load-more callback and row binder, and attaches the send handler. tvSend must already have
     * been set through setTvSend, since its listener is added here.
     */
    private void initView(View mRootView) {
        // 获取头部layout
        mHeaderView = LayoutInflater.from(mContext).inflate(R.layout.headerview_hot_event_comment_fragment, null,
                false);
        mDuBtn = (ImageView) mHeaderView.findViewById(R.id.cruel_tongue_btn);
        mTianBtn = (ImageView) mHeaderView.findViewById(R.id.praise_tongue_btn);
        mDuBtn.setOnClickListener(this);
        mTianBtn.setOnClickListener(this);

        // 顶部显示舔和堵的比例
        mDuGravityTv = (TextView) mHeaderView.findViewById(R.id.gravity_du_tv);
        mTianGravityTv = (TextView) mHeaderView.findViewById(R.id.gravity_tian_tv);

        // 设置自动加载更多
        mRecyclerView = (ExRecyclerView) mRootView.findViewById(R.id.recycler_view);
        mRecyclerView.addHeaderView(mHeaderView);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL); // 设置竖直方向
        mRecyclerView.setLayoutManager(layoutManager);// 设置布局
        mRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER); // 取消滚动边缘效果
        // Reaching the end reuses refreshPageViews; the offset taken from pageNum makes it fetch
        // the next page.
        mRecyclerView.setOnLoadingMoreListener(new ExRecyclerView.OnLoadingMoreListener() {

            @Override
            public void loadingMoreData() {
                refreshPageViews();
            }
        });

        // Binds one comment row: an avatar that opens that user's profile, the name, a level badge
        // only for levels above 0, the like icon and count, the time and the text.
        mAdapter = new CommonRecyclerAdapter<Comment>(R.layout.item_series_content_comment) {

            @Override
            public void convert(RecyclerViewHolder helper, final Comment item) {
                helper.setRoundImageByUrl(R.id.user_icon, item.headImg);
                helper.setOnClickListener(R.id.user_icon, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, HomeOtherActivity.class);
                        intent.putExtra("uid", item.userId);
                        startActivity(intent);
                    }
                });
                helper.setText(R.id.user_name, item.userName);
                // 显示等级
                if (item.level > 0) {
                    helper.setViewVisablity(R.id.tv_level, View.VISIBLE);
                    helper.setText(R.id.tv_level, UIUtils.getString(R.string.txt_level, item.level));
                } else {
                    helper.setViewVisablity(R.id.tv_level, View.INVISIBLE);
                }

                // 显示赞
                helper.setImageResource(R.id.zan_comment, item.supported ? (R.drawable.zan_down) : R.drawable.zan_up);
                // A count of 0 hides the number but keeps its space, since INVISIBLE is used
                // rather than GONE.
                if (item.totalSupports > 0) {
                    helper.setText(R.id.tv_zan_count, "" + item.totalSupports);
                    helper.setViewVisablity(R.id.tv_zan_count, View.VISIBLE);
                } else {
                    helper.setViewVisablity(R.id.tv_zan_count, View.INVISIBLE);
                }
                ((TextView) helper.getView(R.id.tv_zan_count)).setTextColor(item.supported ? (UIUtils
                        .getColor(R.color.ffe707)) : (UIUtils.getColor(R.color.c7b7b7b)));

                helper.setText(R.id.comment_time, Utils.getOverTime(item.dateCreated));
                helper.setText(R.id.comment_content, item.content);

                helper.setOnClickListener(R.id.zan_comment, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (item.supported) {
                            supportOrCancelSupportComment(item,
                                    "http://papi.example/operate/comment/cancelsupport.json", false);

                        } else {
                            supportOrCancelSupportComment(item, "http://papi.example/operate/comment/support.json",
                                    true);
                        }

                    }
                });

            }

        };

        mRecyclerView.setAdapter(mAdapter);

        // isSendCommenting blocks a second send while one is in flight. It is cleared on empty
        // input here and in both response callbacks of sendCommentRequest.
        tvSend.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!isSendCommenting) {
                    isSendCommenting = true;
                    String comment = etComment.getText().toString().trim();
                    if (TextUtils.isEmpty(comment)) {
                        ToastUtils.showToast("评论不能为空!");
                        isSendCommenting = false;
                    } else {
                        sendCommentRequest(comment);
                    }
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Requests the page at getOffset for event id. A failure only ends the loading indicator and
     * leaves pageNum unchanged, so the next load-more retries the same offset.
     */
    public void refreshPageViews() {
        RequestParams params = new RequestParams();
        params.put("id", id);
        params.put("offset", getOffset());
        params.put("size", getSize());
        HttpClients.get(UIUtils.getContext(), "http://papi.example/operate/comment/list.json", params,
                new AbstractJsonResponseRequest(false, mContext) {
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

    /**
     * Parses the JSON off the main thread and applies it in onPostExecute, which runs on the main
     * thread where the views and adapter may be touched.
     */
    private void processListData(String responseString) {
        new AsyncTask<String, Void, SeriesContentComment>() {

            @Override
            protected SeriesContentComment doInBackground(String... params) {
                return Utils.parserData(params[0], SeriesContentComment.class, null);
            }

            @Override
            protected void onPostExecute(SeriesContentComment mInfo) {
                super.onPostExecute(mInfo);
                mInfoList = mInfo.comments;
                // pkInfo is replaced by every page, so the header tally reflects the last list
                // response.
                pkInfo = mInfo.pk; // 更新PkInfo
                if (pkInfo != null) {
                    refreshTopDuAndTianViews(pkInfo);
                }
                if (mInfoList != null && mInfoList.size() > 0) {
                    // At offset 0 the page replaces the rows; otherwise it is appended. Both calls
                    // key on the id field.
                    if (getOffset() == 0) {
                        mAdapter.setmDatas(mInfoList, "id");
                    } else {
                        mAdapter.addmDatas(mInfoList, "id");
                    }
                    increasePageNum();
                } else {
                    // An empty first page shows nothing; only an empty later page tells the user
                    // there is no more data.
                    if (getOffset() != 0) {
                        ToastUtils.showToast("没有更多数据了!");
                    }
                }
                // Runs on both branches so the list can trigger the next load-more.
                mRecyclerView.finishLoadingMore();
            }

        }.execute(responseString);
    }

    /**
     * Handles the two header vote buttons. Each sends its vote and, on success, adds one to the
     * matching side of the local tally without fetching it again.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // 骂
        case R.id.cruel_tongue_btn:
            requestPk(true, new AbstractJsonResponseRequest(false, mContext) {

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                    // A failure body that parses into a non-empty error is shown as an
                    // already-cast vote; anything else shows the generic error text.
                    ErrorCodeInfoModel error = JSON.parseObject(responseString, ErrorCodeInfoModel.class);
                    if (error != null && !error.isEmpty()) {
                        ToastUtils.showToast("已经选择过一种舌头了");
                    } else {
                        ToastUtils.showToast(UIUtils.getString(R.string.prompt_error_no_know));
                    }
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    super.onSuccess(statusCode, headers, responseString);
                    // 刷新比例(刷新骂)
                    if (pkInfo != null) {
                        pkInfo.duCount += 1;
                        refreshTopDuAndTianViews(pkInfo);
                    }
                }
            });
            break;
        // 舔
        case R.id.praise_tongue_btn:
            requestPk(false, new AbstractJsonResponseRequest(false, mContext) {

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    ErrorCodeInfoModel error = JSON.parseObject(responseString, ErrorCodeInfoModel.class);
                    if (error != null && !error.isEmpty()) {
                        ToastUtils.showToast("已经选择过一种舌头了");
                    } else {
                        ToastUtils.showToast(UIUtils.getString(R.string.prompt_error_no_know));
                    }

                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    super.onSuccess(statusCode, headers, responseString);
                    // 刷新比例(刷新舔)
                    if (pkInfo != null) {
                        // Same as the du branch, applied to the tian side.
                        pkInfo.tianCount += 1;
                        refreshTopDuAndTianViews(pkInfo);
                    }
                }
            });
            break;

        default:
            break;
        }
    }

    /**
     * 刷新顶部堵和舔的比例
     *
     * @param pk
     */
    private void refreshTopDuAndTianViews(PkInfo pk) {
        // 骂(堵)
        mDuGravityTv.setText(StringUtils.getTruString(pk.duCount));
        LinearLayout.LayoutParams duLayout = (LinearLayout.LayoutParams) mDuGravityTv.getLayoutParams();
        // The weights only mark which side leads, not the real ratio. A tie gives both labels 1;
        // otherwise the leader gets 0.8 and the other 0.2. For duCount 10 and tianCount 3, the du
        // label weighs 0.8 and the tian label 0.2, four times less.
        duLayout.weight = pk.duCount == pk.tianCount ? 1 : pk.duCount > pk.tianCount ? 0.8f : 0.2f;
        // The params are set again so the changed weight takes effect in the layout.
        mDuGravityTv.setLayoutParams(duLayout);

        // 舔
        mTianGravityTv.setText(StringUtils.getTruString(pk.tianCount));
        LinearLayout.LayoutParams tianLayout = (LinearLayout.LayoutParams) mTianGravityTv.getLayoutParams();
        // Mirror of the du weight: for duCount 10 and tianCount 3, this gives 0.2.
        tianLayout.weight = pk.duCount == pk.tianCount ? 1 : pk.duCount > pk.tianCount ? 0.2f : 0.8f;
        mTianGravityTv.setLayoutParams(tianLayout);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Moves focus onto the input's parent layout so the comment box itself is not focused when
        // the screen returns. The cast requires that parent to be a RelativeLayout.
        if (etComment != null) {
            ((RelativeLayout) etComment.getParent()).setFocusable(true);
            ((RelativeLayout) etComment.getParent()).setFocusableInTouchMode(true);
            ((RelativeLayout) etComment.getParent()).requestFocus();
        }
    }

    /**
     * The input and the send button are supplied by the host through the setters rather than
     * inflated here.
     */
    private EditText etComment;
    private Button tvSend;
    private boolean isSendCommenting;

    /**
     * Posts a comment for event id. On success the parsed Comment goes to the top of the list and
     * the host's input is cleared. The finally block dismisses the dialog and hides the keyboard
     * whether or not parsing succeeds.
     */
    public void sendCommentRequest(String content) {
        RequestParams params = new RequestParams();
        params.put("id", id);
        params.put("content", content);
        HttpClients.post(mContext, "http://papi.example/operate/comment/create.json", params,
                new AbstractJsonResponseRequest(false, mContext) {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                super.onSuccess(statusCode, headers, responseString);
                // Cleared first, so a parse failure below still allows another send.
                isSendCommenting = false;
                try {
                    Comment model = JSON.parseObject(responseString, Comment.class);
                    if (model != null) {
                        ToastUtils.showToast("评论成功");
                        ((HotEventActivity) mContext).setInputEmpty();
                        updateCommentList(model);
                    }
                } catch (Exception e) {
                    ToastUtils.showToast("评论失败");
                } finally {
                    dismissDialog();
                    UIUtils.hideSoftKe((Activity) mContext);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                isSendCommenting = false;
                // A non-empty error body here is shown as not having picked a side yet; other
                // failures show the generic message.
                ErrorCodeInfoModel error = JSON.parseObject(responseString, ErrorCodeInfoModel.class);
                if (error != null && !error.isEmpty()) {
                    ToastUtils.showToast("还没有选择一种舌头");
                } else {
                    ToastUtils.showToast(UIUtils.getString(R.string.prompt_error_no_know));
                }
                UIUtils.hideSoftKe((Activity) mContext);
            }

        });
    }

    /**
     * 更新评论列表
     *
     * @param model
     */
    public void updateCommentList(Comment model) {
        // The new comment goes on top of the rows already shown, keyed by id so that a later page
        // repeating it does not show it twice.
        List<Comment> list = new ArrayList<Comment>(mAdapter.getmDatas());
        list.add(0, model);
        mAdapter.setmDatas(list, "id");
    }

    /**
     * Sends a like or an unlike for one comment; url picks the direction, and the request carries
     * the comment's belongId and id.
     */
    private void supportOrCancelSupportComment(final Comment item, String url, final boolean isSupport) {
        // Ignores taps on a comment whose earlier request has not answered yet.
        if (mSupportingList.contains(item)) {
            return;
        }
        mSupportingList.add(item);
        RequestParams params = new RequestParams();
        params.put("belongId", item.belongId);
        params.put("commentId", item.id);
        HttpClients.get(UIUtils.getContext(), url, params, new AbstractJsonResponseRequest(false, mContext) {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                // Removed on failure too, so the comment can be tapped again.
                mSupportingList.remove(item);

                ToastUtils.showToast("请先选择属于那种舌头");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                super.onSuccess(statusCode, headers, responseString);
                mSupportingList.remove(item);
                JSONObject object = JSON.parseObject(responseString);
                // Either a true success flag or an rs value of 200 counts as done. Only then is
                // the flag flipped and the count moved by one, for example 5 not liked becomes 6
                // liked.
                if (object.getBoolean("success") != null && object.getBoolean("success") || object.getBoolean("rs") != null
                        && object.getIntValue("rs") == 200) {
                    item.supported = !item.supported;
                    if (item.supported) {
                        item.totalSupports++;
                    } else {
                        item.totalSupports--;
                    }

                    // Rebinding the rows redraws this one from the updated flag and count.
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Event whose comments and tally are shown; it is sent as id in the list, create and vote
     * requests.
     */
    private long id;
    /**
     * Latest tally from the list response; the vote handlers edit it in place.
     */
    private PkInfo pkInfo;

    public void setId(long id) {
        this.id = id;
    }

    public void setEtComment(EditText etComment) {
        this.etComment = etComment;
    }

    public void setTvSend(Button tvSend) {
        this.tvSend = tvSend;
    }

    /**
     * Casts a vote on event id for one side: true goes to the du endpoint and false to the tian
     * endpoint. The caller's handler decides what to do with the result.
     */
    public void requestPk(boolean isDu, TextHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put("id", id);
        if (isDu) {
            HttpClients.get(mContext, "http://papi.example/operate/pk/du.json", params, handler);
        } else {
            HttpClients.get(mContext, "http://papi.example/operate/pk/tian.json", params, handler);
        }
    }

}
