/*
 * Lists a user's medals. Each row shows a name and a description, plus an image loaded from its
 * URL with the PNG-recolour option set. The data comes from setUserInfoData, which may be called
 * before or after the view exists. initData fills the adapter only when both the user list and the
 * adapter are present, and onCreateView calls it again after building the adapter so earlier data
 * is shown. Only the first user in the list is used.
 */
package com.quaviro.starpic.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.quaviro.starpic.R;
import com.quaviro.starpic.adapter.CommonAdapter;
import com.quaviro.starpic.adapter.ViewHolder;
import com.quaviro.starpic.entity.HonoursInfo;
import com.quaviro.starpic.entity.UserInfo;
import com.quaviro.starpic.view.MySimpleDraweeView;

import java.util.ArrayList;

/**
 * 功能：    个人中心勋章页面
 */
public class VipMedalFragment extends BaseFragment {
    private Context mContext;
    private View mRootView;
    private ListView mListView;
    private CommonAdapter lvAdapter;
    int[] images = {R.drawable.vip_medal_icon, R.drawable.vip_medal_icon, R.drawable.vip_medal_icon, R.drawable.vip_medal_icon, R.drawable.vip_medal_icon, R.drawable.vip_medal_icon, R.drawable.vip_medal_icon, R.drawable.vip_medal_icon, R.drawable.vip_medal_icon, R.drawable.vip_medal_icon, R.drawable.vip_medal_icon, R.drawable.vip_medal_icon, R.drawable.vip_medal_icon, R.drawable.vip_medal_icon, R.drawable.vip_medal_icon, R.drawable.vip_medal_icon, R.drawable.vip_medal_icon, R.drawable.vip_medal_icon};

    private ArrayList<HonoursInfo> albumItem = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_home_my_medal, container, false);
        initView();
        initAdapter();
        // Must follow initAdapter, since initData does nothing while lvAdapter is null.
        initData();
        return mRootView;
    }


    /**
     * 初始化各种控件
     **/
    private void initView() {
        mListView = (ListView) mRootView.findViewById(R.id.id_stickynavlayout_innerscrollview);
    }


    private void initAdapter() {
        lvAdapter = new CommonAdapter<HonoursInfo>(mContext, R.layout.item_fragment_medal) {
            @Override
            public void convert(ViewHolder helper, HonoursInfo item) {
                helper.setText(R.id.id_vip_medal_name, item.getName());
                helper.setText(R.id.id_vip_medal_value, item.getDepict());
                MySimpleDraweeView draweeView = helper.getView(R.id.id_vip_medal_image);
                draweeView.setIsProcessPNG2TargetColor(true);
                draweeView.setDraweeViewUrl(item.getImgUrl());
            }
        };
        mListView.setAdapter(lvAdapter);
    }

    public void initData() {
        // With no user data there is nothing to show, and the list is left as it is.
        if (mUserInfoListData == null || mUserInfoListData.size() == 0) return;
        UserInfo mUserInfo = mUserInfoListData.get(0);
        ArrayList<HonoursInfo> mHonoursInfoData = mUserInfo.getHonours();
        // A null or empty honours list leaves any rows already in the adapter unchanged.
        if (mHonoursInfoData != null && mHonoursInfoData.size() > 0) {
            if (lvAdapter != null) {
                lvAdapter.setmDatas(mHonoursInfoData);
            }
        }
    }

    /**
     * Kept so data supplied before the view is built can be applied once the adapter exists.
     */
    private ArrayList<UserInfo> mUserInfoListData;

    /**
     * Stores the list and applies it at once if the adapter exists; otherwise onCreateView applies
     * it when the view is created.
     */
    public void setUserInfoData(ArrayList<UserInfo> mUserInfoListData) {
        this.mUserInfoListData = mUserInfoListData;
        initData();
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
