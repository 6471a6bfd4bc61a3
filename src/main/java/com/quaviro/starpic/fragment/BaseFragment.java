package com.quaviro.starpic.fragment;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

/**
 * Fragment基类
 */
public abstract class BaseFragment extends Fragment {
    /**
     * The hosting activity, set when the fragment is attached.
     */
    protected FragmentActivity mContext;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = getActivity();
    }

    /**
     * 再次点击当前所在的底部tab时调用
     */
    public void reselect() {
    }

    /**
     * 列表回到顶部
     */
    public void scrollToTop() {
    }
}
