/*
 * Base activity that gives subclasses a LoadingPage-driven first load and paged load-more
 * requests. onCreate inflates the shared layout, calls receiveExtraData and then setTitleBar, and
 * places a LoadingPage in the fl_main frame with this activity as its callback; requestNet, onLoad
 * and createSuccessView are among the callback methods. Subclasses supply the URL, parameters,
 * parsing and success view. Load-more goes through onLoadMoreData or onLoadMoreDataNotList, which
 * parse off the main thread and pass results to the overridable processLoadMoreResult hooks.
 * pageNum is the paging counter that getOffset reads and that subclasses advance.
 */
package com.quaviro.starpic.activity.lick;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.quaviro.starpic.HttpClients;
import com.quaviro.starpic.R;
import com.quaviro.starpic.activity.BaseActivity;
import com.quaviro.starpic.constants.AppConstants;
import com.quaviro.starpic.interfacer.OnRequestNetCallback;
import com.quaviro.starpic.utils.AbstractJsonResponseRequest;
import com.quaviro.starpic.utils.GenericsUtils;
import com.quaviro.starpic.utils.UIUtils;
import com.quaviro.starpic.utils.Utils;
import com.quaviro.starpic.utils.ViewUtils;
import com.quaviro.starpic.view.LoadingPage;

import java.io.Serializable;
import java.util.List;

import org.apache.http.Header;

/**
 * @package com.quaviro.starpic.activity.lick
 * @Description: Activity基类, 直接继承这个基类即可拥有加载数据失败页面, 加载更多等方法
 */
public abstract class MyBaseActivity<Ts extends Serializable> extends BaseActivity implements LoadingPage.OnLoadingPageCallback {
    protected LoadingPage mLayout;
    /**
     * Element class handed to the parsers for load-more results; set once in the constructor from
     * GenericsUtils, using the runtime class and index 0.
     */
    private final Class<Ts> genericClass;
    /**
     * Pages loaded so far; starts at 0 and changes only through increasePageNum.
     */
    private int pageNum = 0; // 页码号



    public MyBaseActivity() {
        // 得到类的泛型
        genericClass = (Class<Ts>) GenericsUtils.getSuperClassGenricType(getClass(), 0);
    }

    /**
     * @return 获取偏移量
     */
    public int getOffset() {
        // Offset of the next page: with a page size of 20 and two pages loaded, 2 * 20 = 40.
        return pageNum * getSize();
    }

    /**
     * @return 一页数据大小
     */
    public int getSize() {
        return AppConstants.DATA_LOAD_SIZE;
    }

    /**
     * 页码+1
     */
    public void increasePageNum() {
        pageNum++;
    }

    @Override
    public void refreshView() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View mRootView = UIUtils.inflate(R.layout.activity_basic);
        setContentView(mRootView);

        // Extras are read before setTitleBar so that subclasses can use them for the title, as
        // CategoryDisplayActivity does with info.title.
        receiveExtraData();
        setTitleBar();

        FrameLayout mMainLayout = (FrameLayout) mRootView.findViewById(R.id.fl_main);
        // A LoadingPage that already exists is detached from its old parent before it is added
        // again, since an Android view can have only one parent.
        if (mLayout == null) {
            mLayout = new LoadingPage(UIUtils.getContext());
            mLayout.setOnLoadingPageCallback(this); // 请在LoadingPage的setOnLoadingPageCallback(...)设置 刷新刷新回调接口为 当前activity实例
        } else {
            ViewUtils.removeSelfFromParent(mLayout);
        }
        mMainLayout.addView(mLayout);

        // Runs after the LoadingPage is attached and before its status is evaluated, so subclass
        // changes apply to the first state shown.
        modifyLoadingPageInfo(); // 对加载数据失败页面的最后一些修改

        // 判断加载数据失败页是否显示并且显示
        mLayout.baseLoadResultToChangeStatusAndPage(); // 判断加载数据失败页的状态, 修改根布局
    }

    /**
     * 加载数据失败页面的最后一些修改, 供子类复写
     */
    public void modifyLoadingPageInfo() {
    }

    /**
     * 接收从上一个activity传来的数据, 供子类复写
     */
    public void receiveExtraData() {

    }

    /**
     * 创建加载成功视图.
     */
    @Override
    abstract public View createSuccessView();

    /**
     * 获取该界面的url.
     */
    abstract public String getUrl();

    /**
     * 获取请求参数.
     */
    public RequestParams getRequestParams() {
        return new RequestParams();
    }

    /**
     * 加载数据, 后台去加载数据(原则上是: 耗时操作 一般放到后台去运行).
     */
    @Override
    abstract public LoadingPage.LoadResult onLoad(String responseString);

    /**
     * 判断数据是否为空或null.
     *
     * @param mList 传入的数据集合
     */
    public <T> LoadingPage.LoadResult check(List<T> mList) {
        // Once onDestroy has cleared mLayout, every result is reported as error.
        return mLayout != null ? mLayout.check(mList) : LoadingPage.LoadResult.error;
    }

    /**
     * 判断数据是否为空或null.
     *
     * @param t 传入的数据
     */
    public <T> LoadingPage.LoadResult check(T t) {
        return mLayout != null ? mLayout.check(t) : LoadingPage.LoadResult.error;
    }

    /**
     * 设置标题栏.
     */
    abstract public void setTitleBar();

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels requests tied to this activity through HttpClients; clearing mLayout afterwards
        // makes check report error from then on.
        HttpClients.cancelCurrentRequest(this);

        mLayout = null;
    }

    @Override
    public boolean checkInnerInfo() {
        return false;
    }

    /**
     * 请求数据(注意: 这里没有对网络请求失败进行处理), 成功或失败都会调用onRequestNetCallback对象的onRequestNetCallback方法,
     * 无网络时此方法的responseString参数为空字符串
     */
    @Override
    public final void requestNet(final OnRequestNetCallback onRequestNetCallback) {
        // Offline, the callback gets an empty string at once. Online, failure and success both
        // pass the server's response text, so on failure the text may be an error body rather than
        // data.
        if (Utils.isNetValid(UIUtils.getContext())) {
            HttpClients.get(this, getUrl(), getRequestParams(), new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    if (onRequestNetCallback != null) {
                        onRequestNetCallback.onRequestNetCallback(responseString);
                    }
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    if (onRequestNetCallback != null) {
                        onRequestNetCallback.onRequestNetCallback(responseString);
                    }
                }
            });
        } else {
            if (onRequestNetCallback != null) {
                onRequestNetCallback.onRequestNetCallback("");
            }
        }
    }

    /**
     * 请求数据(注意: 这里使用了AbstractJsonResponseRequest对请求进行了一轮封装, 请求失败交由其默认处理),
     * 会在onSuccess()方法中调用onRequestNetCallback对象的onRequestNetCallback方法, 请求失败或无网络时此方法的responseString参数为空字符串
     */
    public final void requestNetAndDefaultProcessFailureEvent(final OnRequestNetCallback onRequestNetCallback,
                                                              String url, RequestParams params) {
        if (Utils.isNetValid(UIUtils.getContext())) {
            // Failures get AbstractJsonResponseRequest's default handling, then the callback with an
            // empty string, as without a network, so a load-more still ends.
            HttpClients.get(this, url, params, new AbstractJsonResponseRequest(false, this) {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    // The parent handler runs first in both outcomes, and the callback comes after
                    // it.
                    super.onFailure(statusCode, headers, responseString, throwable);
                    if (onRequestNetCallback != null) {
                        onRequestNetCallback.onRequestNetCallback("");
                    }
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    super.onSuccess(statusCode, headers, responseString);
                    if (onRequestNetCallback != null) {
                        onRequestNetCallback.onRequestNetCallback(responseString);
                    }
                }
            });
        } else {
            if (onRequestNetCallback != null) {
                onRequestNetCallback.onRequestNetCallback("");
            }
        }
    }

    /**
     * 加载更多的方法
     */
    public final void onLoadMoreData(String url, RequestParams params) {
        requestNetAndDefaultProcessFailureEvent(new OnRequestNetCallback() {
            @Override
            public void onRequestNetCallback(String responseString) {
                // Reached on success, on failure and with no network, so processResponse runs and
                // the load-more hook is called for every completed request.
                processResponse(responseString);
            }
        }, url, params);
    }

    /**
     * 处理请求返回的结果.
     */
    private void processResponse(String responseString) {
        // doInBackground parses off the main thread, and onPostExecute runs back on the main
        // thread, where the hook may touch views.
        new AsyncTask<String, Void, List<Ts>>() {
            @Override
            protected List<Ts> doInBackground(String... params) {
                return Utils.parserListData(params[0], genericClass, null);
            }

            @Override
            protected void onPostExecute(List<Ts> infoList) {
                super.onPostExecute(infoList);
                processLoadMoreResult(infoList);
            }
        }.execute(responseString);
    }

    /**
     * 加载更多获取到结果后的处理.
     */
    protected void processLoadMoreResult(List<Ts> infoList) {

    }

    /**
     * 加载更多方法的封装. (加载进来的数据是一条非列表的数据)
     */
    public final void onLoadMoreDataNotList(String url, RequestParams params) {
        requestNetAndDefaultProcessFailureEvent(new OnRequestNetCallback() {
            @Override
            public void onRequestNetCallback(String responseString) {
                processResponseNotList(responseString);
            }
        }, url, params);
    }

    /**
     * 处理加载更多的非列表数据
     */
    private void processResponseNotList(String responseString) {
        // Same flow as processResponse, but it parses a single object of the element class instead
        // of a list.
        new AsyncTask<String, Void, Ts>() {

            @Override
            protected Ts doInBackground(String... params) {
                return (Ts) Utils.parserData(params[0], genericClass, null);
            }

            @Override
            protected void onPostExecute(Ts info) {
                super.onPostExecute(info);
                processLoadMoreResultNotList(info);
            }
        }.execute(responseString);
    }

    /**
     * 加载更多获取到结果后处理非列表数据的处理.
     */
    protected void processLoadMoreResultNotList(Ts info) {

    }
}
