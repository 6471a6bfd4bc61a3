/*
 * Base for fragments whose content sits inside a LoadingPage and is loaded lazily. onCreateView
 * creates or reuses the page and starts a load when the fragment is already visible; otherwise
 * setUserVisibleHint starts it through onVisible once the view is prepared. requestNet fetches
 * getUrl with getRequestParams and hands the raw text to the page's callback. onLoadMoreData and
 * onLoadMoreDataNotList fetch a given URL, parse the text off the main thread into the generic
 * type, and deliver it to processLoadMoreResult or processLoadMoreResultNotList. Paging is kept in
 * pageNum, and the offset sent is pageNum times getSize.
 */
package com.quaviro.starpic.fragment.lick;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.quaviro.starpic.HttpClients;
import com.quaviro.starpic.constants.AppConstants;
import com.quaviro.starpic.fragment.BaseFragment;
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
 * 适配LoadingPage的FragmentBase类
 */
public abstract class LoadingPageBaseFragment<Ts extends Serializable> extends BaseFragment implements
        LoadingPage.OnLoadingPageCallback
{
    /**
     * Public so subclasses can drive the page directly; null from onDestroyView until the next
     * onCreateView.
     */
    public LoadingPage       mLayout;
    /**
     * Count of pages received so far; subclasses advance it with increasePageNum and reset it with
     * initOffset.
     */
    private int              pageNum        = 0;
    /** 是否已经准备好显示View */
    private boolean          isPrepared;
    /** 表示Fragment是否可见 */
    protected boolean        isVisible;
    /** 用于解析泛型 */
    private final Class<Ts>  genericClass;

    @SuppressWarnings("unchecked")
    public LoadingPageBaseFragment()
    {
        genericClass = (Class<Ts>) GenericsUtils.getSuperClassGenricType(getClass(), 0);
    }

    public int getOffset()
    {
        // With pageNum 3 and a size of 20 this gives offset 60.
        return pageNum * getSize();
    }

    public int getSize()
    {
        return AppConstants.DATA_LOAD_SIZE;
    }

    public void initOffset()
    {
        pageNum = 0;
    }

    public void increasePageNum()
    {
        pageNum++;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The first call builds the page and registers this fragment as its callback. A page that
        // already exists is detached from its old parent first, because a View can have only one
        // parent.
        if (mLayout == null)
        {
            mLayout = new LoadingPage(UIUtils.getContext());
            mLayout.setOnLoadingPageCallback(this);
        }
        else
        {
            ViewUtils.removeSelfFromParent(mLayout);
        }

        /**
         * 这一行必须放在mLayout的初始化后面
         */
        if (isVisible)
        {
            // Loads right away only when the fragment is already visible; otherwise onVisible
            // loads it later, which works only because isPrepared is set below.
            mLayout.baseLoadResultToChangeStatusAndPage();
        }
        isPrepared = true;
        return mLayout;
    }

    @Override
    public final void requestNet(final OnRequestNetCallback onRequestNetCallback)
    {
        // Success and failure both pass the response text straight to the callback, so on failure
        // the callback gets whatever error body came back.
        HttpClients.get(UIUtils.getContext(), getUrl(), getRequestParams(), new TextHttpResponseHandler()
        {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
            {
                if (onRequestNetCallback != null)
                {
                    onRequestNetCallback.onRequestNetCallback(responseString);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString)
            {
                if (onRequestNetCallback != null)
                {
                    onRequestNetCallback.onRequestNetCallback(responseString);
                }
            }
        });
    }

    /** 请求网络：指定url和参数，及成功回调 */
    public final void requestNetAndDefaultProcessFailureEvent(final OnRequestNetCallback onRequestNetCallback,
            String url, RequestParams requestParams)
    {
        // Without a network no request is sent, and the callback gets an empty string at once.
        if (Utils.isNetValid(UIUtils.getContext()))
        {
            HttpClients.get(UIUtils.getContext(), url, requestParams, new AbstractJsonResponseRequest(false, mContext)
            {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
                {
                    // After the base handler the callback gets an empty string, as without a
                    // network, so a load-more still ends.
                    super.onFailure(statusCode, headers, responseString, throwable);
                    if (onRequestNetCallback != null)
                    {
                        onRequestNetCallback.onRequestNetCallback("");
                    }
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString)
                {
                    super.onSuccess(statusCode, headers, responseString);
                    if (onRequestNetCallback != null)
                    {
                        onRequestNetCallback.onRequestNetCallback(responseString);
                    }
                }
            });
        }
        else
        {
            if (onRequestNetCallback != null)
            {
                onRequestNetCallback.onRequestNetCallback("");
            }
        }
    }

    @Override
    public boolean checkInnerInfo()
    {
        return false;
    }

    public final void onLoadMoreData(String url, RequestParams params)
    {
        requestNetAndDefaultProcessFailureEvent(new OnRequestNetCallback()
        {
            @Override
            public void onRequestNetCallback(String responseString)
            {
                processResponse(responseString);
            }

        }, url, params);
    }

    /** 将JSON内容为List对象的数据异步解析 */
    private void processResponse(String responseString)
    {
        // Parsing runs on a background thread, and onPostExecute hands the list to
        // processLoadMoreResult on the main thread; no exception listener is passed to the parser.
        new AsyncTask<String, Void, List<Ts>>()
        {
            @Override
            protected List<Ts> doInBackground(String... params)
            {
                return Utils.parserListData(params[0], genericClass, null);
            }

            @Override
            protected void onPostExecute(List<Ts> infoList)
            {
                super.onPostExecute(infoList);
                processLoadMoreResult(infoList);
            }
        }.execute(responseString);
    }

    public final void onLoadMoreDataNotList(String url, RequestParams params)
    {
        requestNetAndDefaultProcessFailureEvent(new OnRequestNetCallback()
        {
            @Override
            public void onRequestNetCallback(String responseString)
            {
                processResponseNotList(responseString);
            }

        }, url, params);
    }

    private void processResponseNotList(String responseString)
    {
        // Same flow as processResponse, but for a single object, which goes to
        // processLoadMoreResultNotList.
        new AsyncTask<String, Void, Ts>()
        {

            @Override
            protected Ts doInBackground(String... params)
            {
                return Utils.parserData(params[0], genericClass, null);
            }

            @Override
            protected void onPostExecute(Ts infoList)
            {
                super.onPostExecute(infoList);
                processLoadMoreResultNotList(infoList);
            }
        }.execute(responseString);
    }

    /** 请求成功后的回调，对根据不同业务处理不同回调事件 */
    protected void processLoadMoreResult(List<Ts> infoList)
    {}

    protected void processLoadMoreResultNotList(Ts infoList)
    {}

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint is read back through getUserVisibleHint to set isVisible before the matching
        // hook runs.
        if (getUserVisibleHint())
        {
            isVisible = true;
            onVisible();
        }
        else
        {
            isVisible = false;
            onInvisible();
        }
    }

    protected void onVisible()
    {
        // 懒加载，要保证View已经创建完成
        if (isPrepared && isVisible)
        {
            // onDestroyView clears isPrepared together with mLayout, so becoming visible
            // between onDestroyView and the next onCreateView does not reach this throw.
            if (mLayout == null)
            {
                throw new RuntimeException("mLayout is must not null");
            }
            mLayout.baseLoadResultToChangeStatusAndPage();
        }
    }

    protected void onInvisible()
    { }

    protected abstract String getUrl();

    protected RequestParams getRequestParams()
    {
        // Default page request sends no parameters.
        return new RequestParams();
    }

    @Override
    public abstract View createSuccessView();

    @Override
    public abstract void refreshView();

    public <T> LoadingPage.LoadResult check(List<T> obj)
    {
        // Without a page, both check overloads report error.
        return mLayout != null ? mLayout.check(obj) : LoadingPage.LoadResult.error;
    }

    public <T> LoadingPage.LoadResult check(T obj)
    {
        return mLayout != null ? mLayout.check(obj) : LoadingPage.LoadResult.error;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // The page reference and isPrepared are cleared together, and the requests tied to
        // mContext are cancelled.
        mLayout = null;
        isPrepared = false;
        HttpClients.cancelCurrentRequest(mContext);
    }

    @Override
    public abstract LoadingPage.LoadResult onLoad(String result);

}
