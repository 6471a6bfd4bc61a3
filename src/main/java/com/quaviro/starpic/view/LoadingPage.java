/*
 * Switches a FrameLayout between loading, empty, error and content layers according to an integer
 * status, and runs the load cycle that sets that status. baseLoadResultToChangeStatusAndPage moves
 * the status to loading or refreshing and asks the OnLoadingPageCallback to fetch data, passing it
 * onRequestNetCallback. The response string then goes to processResponse, whose AsyncTask runs the
 * callback's onLoad off the main thread and stores the returned LoadResult's value as the new
 * status. changeShowPage reads currentStatus to set each layer's visibility, builds the content
 * view once through the callback, and asks the callback to refresh it on STATUS_REFRESH_VIEW.
 */
package com.quaviro.starpic.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quaviro.starpic.R;
import com.quaviro.starpic.interfacer.OnRequestNetCallback;
import com.quaviro.starpic.utils.UIUtils;
import com.quaviro.starpic.utils.Utils;

import java.util.List;

/**
 * 根据不同状态显示出不同的页面
 * 
 */
public class LoadingPage extends FrameLayout {
	/**
	 * Status codes held in currentStatus; 3 to 7 are also the values carried by LoadResult, so a
	 * parse result maps straight onto a status.
	 */
	public static final int STATUS_NONE = 1;
	public static final int STATUS_LOADING = 2;
	public static final int STATUS_EMPTY = 3;
	public static final int STATUS_ERROR = 4;
	public static final int STATUS_SUCCESS = 5;
	public static final int STATUS_REFRESHING = 6;
	public static final int STATUS_REFRESH_VIEW = 7;
    // 请求完成返回的内容
    private OnRequestNetCallback onRequestNetCallback = new OnRequestNetCallback() {

        @Override
        public void onRequestNetCallback(String response) {
            // Passes whatever string the callback's request delivers to the background parse step;
            // an empty string also goes there when no network is found.
            processResponse(response);
        }
    };

    /**
     * Supplies the request, the parsing and the content view; every private delegate below throws
     * a RuntimeException while this is null, so it must be set before the first load.
     */
    private OnLoadingPageCallback onLoadingPageCallback = null;


    /**
     * Outcome of parsing a response; getValue gives the status code that onPostExecute writes into
     * currentStatus, so for example refreshview becomes 7 and makes changeShowPage call
     * refreshView.
     */
    public enum LoadResult {
        /**empty对应的值为STATUS_EMPTY*/
        empty(STATUS_EMPTY),
        /**error对应的值为STATUS_ERROR*/
        error(STATUS_ERROR),
        /**success对应的值为STATUS_SUCCESS*/
        success(STATUS_SUCCESS),
        /**refreshing对应的值为STATUS_REFRESHING*/
        refreshing(STATUS_REFRESHING),
        /**refreshview对应的值为STATUS_REFRESH_VIEW*/
        refreshview(STATUS_REFRESH_VIEW);
        private int value = 0;

        LoadResult(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Starts at STATUS_NONE, which changeShowPage treats like loading, so a new page shows the
     * spinner until the first result arrives.
     */
    private int currentStatus = STATUS_NONE;

    public LoadingPage(Context context) {
        super(context);
        init();
    }

    public LoadingPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LoadingPage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void setOnLoadingPageCallback(OnLoadingPageCallback onLoadingPageCallback) {
        this.onLoadingPageCallback = onLoadingPageCallback;
    }

    /**
     * Runs from every constructor; because the status is still STATUS_NONE here, changeShowPage
     * does not reach the content branch and no callback is needed yet.
     */
    protected void init() {
        initShowView();
        changeShowPage();

    }

    private View loadingView;
    private View emptyView;
    private View errorView;
    // 成功的界面
    private View successView;
    /**
     * 显示错误的页面的文本输出
     */
    private TextView tv_error;
    private TextView tv_empty;

    public void initShowView() {
        // 加载页面
        loadingView = createLoadingView();
        // 错误页面
        errorView = createErrorView();
        // 空页面
        emptyView = createEmptyView();

        // FrameLayout draws later children on top, so the error layer sits above the empty and
        // loading layers, and the content view added later sits above all three.
        addView(loadingView);
        addView(emptyView);
        addView(errorView);
    }

    /**
     * 根据不同的状况显示出不同的页面
     */
    public void changeShowPage() {
        if (loadingView != null) {

            // 1.正在读取的状态
            loadingView.setVisibility(currentStatus == STATUS_NONE || currentStatus == STATUS_LOADING ? View.VISIBLE
                    : View.INVISIBLE);
            loadingView.findViewById(R.id.progress_image).setVisibility(currentStatus == STATUS_NONE || currentStatus == STATUS_LOADING ? View.VISIBLE
                    : View.INVISIBLE);
            // The spinner is a frame animation taken from the progress_image background; when it
            // is not running its start is posted through UIUtils, and this happens whatever the
            // current status is.
            AnimationDrawable background = (AnimationDrawable) findViewById(R.id.progress_image).getBackground();
            if (!background.isRunning()) {
                UIUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        AnimationDrawable background = (AnimationDrawable) findViewById(R.id.progress_image)
                                .getBackground();
                        background.start();
                    }
                });
            }
        }

        // 2.数据为空的状态
        if (emptyView != null) {
            // The empty message is rewritten on every call, choosing between two texts by the
            // result of Utils.isNetValid().
            emptyView.setVisibility(currentStatus == STATUS_EMPTY ? View.VISIBLE : View.INVISIBLE);
            if (Utils.isNetValid()) {
                getTvEmpty().setText("数据不知道去哪里了~");
            } else {
                getTvEmpty().setText("网络异常......");
            }

        }
        // 3.显示网络失败的状态
        if (errorView != null && emptyView != null) {
            // Same text choice as the empty layer, applied to the error label.
            errorView.setVisibility(currentStatus == STATUS_ERROR ? View.VISIBLE : View.INVISIBLE);
            if (Utils.isNetValid()) {
                getTvError().setText("服务器开小差了~");
            } else {
                getTvError().setText("网络异常......");
            }
        }

        // 4.显示读取成功的状态
        if (currentStatus == STATUS_SUCCESS) {
            // The content view is built once, on the first STATUS_SUCCESS, and then kept; later
            // successes only change its visibility.
            if (successView == null) {
                successView = createSuccessView();
                addView(successView);
                successView.setVisibility(View.VISIBLE);
            }

        } else if (currentStatus == STATUS_REFRESH_VIEW) {// 如果是需要刷新view的时候，刷新view
            // Lets the callback update the existing content view in place rather than building a
            // new one.
            refreshView();
        }
        // Content stays visible while refreshing, so a refresh does not blank the page; it is
        // hidden for none, loading, empty and error.
        if (successView != null) {
            successView.setVisibility(currentStatus == STATUS_SUCCESS || currentStatus == STATUS_REFRESHING
                    || currentStatus == STATUS_REFRESH_VIEW ? View.VISIBLE : View.INVISIBLE);
        }

    }

    /**
     * 做所有事件产生之后的加载
     */
    public void baseLoadResultToChangeStatusAndPage() {
        // 1)为请求数据做准备
        if (currentStatus == STATUS_EMPTY || currentStatus == STATUS_ERROR
                || currentStatus == STATUS_NONE) {
            // Empty, error and the initial state become loading, which shows the spinner; content
            // states become refreshing, which keeps the content on screen. Example: after a
            // success (5) the status becomes 6, while a call made at 2 or 6 keeps that status and
            // requests again.
            currentStatus = STATUS_LOADING;
        }
        if (currentStatus == STATUS_REFRESH_VIEW || currentStatus == STATUS_SUCCESS) {
            currentStatus = STATUS_REFRESHING;
        }
        // 2)请求数据
        if (currentStatus == STATUS_LOADING || currentStatus == STATUS_REFRESHING) {
            // With a network the callback fetches and later reports through onRequestNetCallback;
            // without one the parse step runs at once on an empty string, leaving onLoad to pick
            // the result.
            if (Utils.isNetValid(UIUtils.getContext())) {
                requestNet(onRequestNetCallback);
            } else {
                processResponse("");
            }
        }
        // 3)修改界面的显示
        changeShowPage();
    }


    // 加载数据
    private void processResponse(String response) {
        // onLoad runs on an AsyncTask worker thread, so the callback's parsing must not touch
        // views; the status change and page update happen in onPostExecute on the main thread.
        new AsyncTask<String, Void, LoadResult>() {

            @Override
            protected LoadResult doInBackground(String... params) {
                return onLoad(params[0]);
            }

            @Override
            protected void onPostExecute(LoadResult result) {
                super.onPostExecute(result);
                // onLoad must return a non-null LoadResult, since its value is read here.
                currentStatus = result.getValue();
                changeShowPage();
            }
        }.execute(response);
    }



    /**
     * 1.和布局相关的东西需要提供出去，便于后期更新或者修改
     **/
    // 错误
    private View createErrorView() {
        View errorView = UIUtils.inflate(R.layout.loading_page_error);
        tv_error = (TextView) errorView.findViewById(R.id.tv_error);
        TextView btn_retry = (TextView) errorView.findViewById(R.id.btn_refresh);
        // Retry restarts the full cycle; from the error status it moves back to loading and shows
        // the spinner.
        btn_retry.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                baseLoadResultToChangeStatusAndPage();
            }
        });
        return errorView;
    }

    // 空数据
    private View createEmptyView() {
        // 相应的布局文件
        View emptyView = UIUtils.inflate(R.layout.loading_page_empty);
        tv_empty = (TextView) emptyView.findViewById(R.id.tv_empty);
        return emptyView;
    }

    // 读取数据
    private View createLoadingView() {
        return UIUtils.inflate(R.layout.loading_page_loading);
    }

    /**
     * 2.数据和逻辑相关的东西
     **/
    private void refreshView() {
        // Each callback delegate checks for null first and fails with this message.
        if (onLoadingPageCallback == null) {
            throw new RuntimeException("onLoadingPageCallBack must be set");
        }
        onLoadingPageCallback.refreshView();
    }

    private LoadResult onLoad(String response) {
        if (onLoadingPageCallback == null) {
            throw new RuntimeException("onLoadingPageCallBack must be set");
        }
        return onLoadingPageCallback.onLoad(response);
    }

    private View createSuccessView() {
        if (onLoadingPageCallback == null) {
            throw new RuntimeException("onLoadingPageCallBack must be set");
        }
        return onLoadingPageCallback.createSuccessView();
    }

    /**
     * 单条数据请求中判断数据是否为空
     *
     * @return true则视为空数据
     */
    private boolean checkInnerInfo() {
        if (onLoadingPageCallback == null) {
            throw new RuntimeException("onLoadingPageCallBack must be set");
        }
        return onLoadingPageCallback.checkInnerInfo();
    }

    private void requestNet(OnRequestNetCallback onRequestNetCallBack) {
        if (onLoadingPageCallback == null) {
            throw new RuntimeException("onLoadingPageCallBack must be set");
        }
        onLoadingPageCallback.requestNet(onRequestNetCallBack);
    }

    /**
     * 加载页面的回调，适用于一些模板操作
     */
    public interface OnLoadingPageCallback {

        /**
         * 从网络中请求响应的数据
         */
        void requestNet(OnRequestNetCallback onRequestNetCallback);

        LoadResult onLoad(String response);

        /**
         * @return 当继承的时候需要实现的界面
         */
        View createSuccessView();

        /**
         * 刷新时调用的方法，可以进行自定义刷新
         */
        void refreshView();

        /**
         * 单条数据请求中判断数据是否为空
         *
         * @return true则视为空数据
         */
        boolean checkInnerInfo();
    }

    /**
     * ****************************对外暴露的方法******************************
     */
    public TextView getTvError() {
        return tv_error;
    }

    public TextView getTvEmpty() {
        return tv_empty;
    }

    /**
     * @return 获取当前的加载状态
     */
    public int getCurrentStatus() {
        return currentStatus;
    }

    /**
     * 检查数据状态，空，错误,刷新view
     *
     * @param list 要处理的数据
     * @return 枚举，操作结果
     */
    public <T> LoadResult check(List<T> list) {
        // Maps a parsed list to a result: null gives error, an empty list gives empty, otherwise
        // refreshview when the load was a refresh and success when it was a first load. Example: a
        // three-item list while the status is 6 returns refreshview.
        if (list == null)
            return LoadResult.error;
        if (list.size() == 0)
            return LoadResult.empty;
        return LoadingPage.this.getCurrentStatus() == LoadingPage.STATUS_REFRESHING ? LoadResult.refreshview : LoadResult.success;
    }


    /**
     * 检查数据状态，空，错误,刷新view
     *
     * @param t 要处理的数据
     * @return 枚举，操作结果
     */
    public <T> LoadResult check(T t) {
        // Single-object variant: null gives error, and the callback's checkInnerInfo decides
        // emptiness, since a non-null object can still hold no data; otherwise the same refresh
        // rule as the list version applies.
        if (t == null)
            return LoadResult.error;
        if (checkInnerInfo())
            return LoadResult.empty;
        return LoadingPage.this.getCurrentStatus() == LoadingPage.STATUS_REFRESHING ? LoadResult.refreshview : LoadResult.success;
    }

}
