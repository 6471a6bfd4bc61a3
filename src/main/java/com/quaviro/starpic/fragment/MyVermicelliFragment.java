/*
 * Fetches one user's archive record by uid from a JSON endpoint and shows it as rows built in code
 * inside a LinearLayout from the inflated layout. onCreateView inflates the layout, initView finds
 * the row container, and getData sends the request. ResponseHandler turns the reply into two lists
 * through VermicelliItem and passes them to initData, which clears the container and rebuilds
 * every row. Each overridden callback of the handler posts the same stop-refresh CommonEvents on
 * the default EventBus, whether or not data arrived. The uid is set by getInstance and read back
 * from the arguments in onCreate.
 */
package com.quaviro.starpic.fragment;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.quaviro.starpic.HttpClients;
import com.quaviro.starpic.R;
import com.quaviro.starpic.adapter.MyVermicelliFragmentAdapter;
import com.quaviro.starpic.entity.VermicelliImageBean;
import com.quaviro.starpic.entity.VermicelliItem;
import com.quaviro.starpic.event.CommonEvents;
import de.greenrobot.event.EventBus;
import com.quaviro.starpic.utils.Loger;
import com.quaviro.starpic.utils.UIUtils;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @des 我的粉丝
 */
public class MyVermicelliFragment extends BaseFragment {
    /**
     * User id sent as the request parameter; stays 0 if the fragment was created without
     * arguments.
     */
    private long uid;
    private Context mContext;
    private ScrollView homeMyVermicelliView;
    private View mRootView;
    private boolean topFlag;
    private LinearLayout id_home_vermicelli_scroll_view_ll;
    private MyVermicelliFragmentAdapter myVermicelliFragmentAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        if (getArguments() != null) {
            // The current field value is only the fallback; after the framework recreates the
            // fragment the field is reset, so the bundle written by getInstance is where the uid
            // survives.
            uid = getArguments().getLong("uid", uid);
        }
    }

    /**
     * Sets the uid both on the field and in the arguments bundle; only the bundle is kept when the
     * system rebuilds the fragment, and onCreate reads it back.
     */
    public static MyVermicelliFragment getInstance(long uid) {
        MyVermicelliFragment mVermicelliFragment = new MyVermicelliFragment();
        mVermicelliFragment.uid = uid;
        Bundle args = new Bundle();
        args.putLong("uid", uid);
        mVermicelliFragment.setArguments(args);
        return mVermicelliFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_home_my_vermicelli, container, false);
        // initView must run before getData so the row container is looked up before any reply can
        // reach initData; initData still checks for null in case it is not there.
        initView();
        getData();
        return mRootView;
    }

    private void initView() {
        // 获取ScrollView
        homeMyVermicelliView = (ScrollView) mRootView
                .findViewById(R.id.id_stickynavlayout_innerscrollview);
        id_home_vermicelli_scroll_view_ll = (LinearLayout) mRootView
                .findViewById(R.id.id_home_vermicelli_scroll_view_ll);

    }

    /**
     * Public, so it can be called again to reload; each successful reply replaces all rows because
     * initData removes existing views first.
     */
    public void getData() {
        RequestParams params = new RequestParams();
        params.put("uid", uid);
        String url = "http://papi.app.example/account/user/showArchives.json";

        HttpClients.get(mContext, url, params, new ResponseHandler());
    }

    /**
     * Rows follow list order by index: rows 0 to 7 are always drawn, and later rows are skipped
     * when their value is empty or null. Rows 2 and 8 get a 30 px top margin that visually opens a
     * new group. Rows 0 and 1 also show a counter taken from listToday at the same index. Each row
     * is followed by a 1 px divider.
     */
    private void initData(ArrayList list, ArrayList listToday) {
        if (id_home_vermicelli_scroll_view_ll == null) {
            Loger.d("布局尚未初始化，终止初始化数据操作！");
            return;
        }
        id_home_vermicelli_scroll_view_ll.removeAllViews();
        for (int i = 0; i < list.size(); i++) {

            VermicelliItem.VermicelliChild vermicelliChild = (VermicelliItem.VermicelliChild) list
                    .get(i);

            if (i > 7) {
                // Example: at index 9 a child whose value is "" or null produces no row and no
                // divider, so later rows move up.
                if ("".equals(vermicelliChild.getValue()) || vermicelliChild.getValue() == null) {
                    continue;
                }
            }

            Resources resource = UIUtils.getResources();
            ColorStateList csl = resource.getColorStateList(R.color.c595959);
            ColorStateList cslc7b7b7b = resource
                    .getColorStateList(R.color.c7b7b7b);

            LinearLayout layoutParent = new LinearLayout(mContext);
            layoutParent.setOrientation(LinearLayout.HORIZONTAL);

            // Only indexes 2 and 8 change this margin; for example row 8 sits 30 px below the
            // divider of row 7, while other rows touch the divider above them.
            LayoutParams lpParent = new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
            if (i == 2) {
                lpParent.topMargin = 30;
            } else if (i == 8) {
                lpParent.topMargin = 30;
            }

            layoutParent.setLayoutParams(lpParent);

            layoutParent.setBackgroundResource(R.color.ffffff);
            layoutParent.setGravity(Gravity.CENTER_VERTICAL);

            // **********************************分割线************************************************

            LinearLayout layout1 = new LinearLayout(mContext);
            layout1.setOrientation(LinearLayout.HORIZONTAL);
            // Weight 1.0 lets this inner layout take the width left over after tvCount, which
            // keeps the counter at the right end of the row.
            LayoutParams lp1 = new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT, 1.0f);
            lp1.topMargin = 30;
            lp1.bottomMargin = 30;

            layout1.setLayoutParams(lp1);

            layout1.setBackgroundResource(R.color.ffffff);
            layout1.setGravity(Gravity.CENTER_VERTICAL);

            ImageView iv = new ImageView(mContext);
            LayoutParams lp2 = new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            lp2.leftMargin = 20;
            lp2.gravity = Gravity.CENTER_VERTICAL;
            iv.setLayoutParams(lp2);

            // Rows past index 17 always use the generic icon; earlier rows look up an icon by the
            // child's name in vermicelliMap and fall back to the same generic icon when the name
            // has no entry.
            if (i > 17) {
                iv.setBackgroundResource(R.drawable.vermicelli_beizhu);

            } else if (VermicelliImageBean.vermicelliMap.get(vermicelliChild.getName()) == null) {
                iv.setBackgroundResource(R.drawable.vermicelli_beizhu);
            } else {
                iv.setBackgroundResource(VermicelliImageBean.vermicelliMap.get(vermicelliChild
                        .getName()));
            }

            ImageView ivline = new ImageView(mContext);
            LayoutParams lpivline2 = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
            ivline.setLayoutParams(lpivline2);
            ivline.setBackgroundResource(R.color.ffe707);

            TextView tvName = new TextView(mContext);
            LayoutParams lpName = new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            lpName.leftMargin = 50;
            lpName.gravity = Gravity.CENTER_VERTICAL;
            tvName.setLayoutParams(lpName);

            tvName.setText(vermicelliChild.getName());
            tvName.setTextColor(csl);

            TextView tv = new TextView(mContext);
            // Fixed 700 px width for the value text, placed 100 px after the name.
            LayoutParams lp3 = new LayoutParams(700, LayoutParams.WRAP_CONTENT);
            lp3.leftMargin = 100;
            lp3.gravity = Gravity.CENTER_VERTICAL;
            tv.setLayoutParams(lp3);
            tv.setText(vermicelliChild.getValue());
            tv.setTextColor(cslc7b7b7b);

            layout1.addView(iv);
            layout1.addView(tvName);
            layout1.addView(tv);

            // **********************************分割线************************************************

            TextView tvCount = new TextView(mContext);
            // Only the first two rows fill this counter, shown as the today entry's name, a plus
            // sign and its value, for example "name+3"; other rows add it empty with default
            // parameters.
            if (i == 0 || i == 1) {
                VermicelliItem.VermicelliChild vermicelliToday = (VermicelliItem.VermicelliChild) listToday
                        .get(i);
                LayoutParams lpCount = new LayoutParams(LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT);
                lpCount.rightMargin = 50;
                lpCount.gravity = Gravity.CENTER_VERTICAL;
                tvCount.setLayoutParams(lpCount);

                tvCount.setText(vermicelliToday.getName() + "+" + vermicelliToday.getValue());
                ColorStateList cslRed = resource.getColorStateList(R.color.fe3168);
                tvCount.setTextColor(cslRed);
            }
            // **********************************分割线************************************************

            layoutParent.addView(layout1);
            layoutParent.addView(tvCount);

            id_home_vermicelli_scroll_view_ll.addView(layoutParent);
            id_home_vermicelli_scroll_view_ll.addView(ivline);

        }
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

    /**
     * Non-static inner class so it can call initData on the enclosing fragment; every override
     * below ends by posting the stop-refresh event.
     */
    class ResponseHandler extends JsonHttpResponseHandler {
        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            super.onSuccess(statusCode, headers, response);
            // A null object skips the rebuild, so the existing rows stay, but the stop-refresh
            // event is still posted below.
            if (response != null) {
                VermicelliItem mVermicelliItem = new VermicelliItem();
                ArrayList<VermicelliItem.VermicelliChild> list = mVermicelliItem
                        .getVermicelliItem(response, true);
                ArrayList<VermicelliItem.VermicelliChild> listToday = mVermicelliItem
                        .getTodayInsert(response);

                initData(list, listToday);
            }

            EventBus.getDefault().post(
                    new CommonEvents<String>("ALL_HOMEPAGE_STOP_REFRESH_FLAG",
                            "ALL_HOMEPAGE_STOP_REFRESH_FLAG"));
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                JSONObject errorResponse) {
            super.onFailure(statusCode, headers, throwable, errorResponse);
            // The display message is read but not shown; only the event post below affects other
            // code.
            if (errorResponse != null) {
                errorResponse.optString("display_message");
            }
            EventBus.getDefault().post(
                    new CommonEvents<String>("ALL_HOMEPAGE_STOP_REFRESH_FLAG",
                            "ALL_HOMEPAGE_STOP_REFRESH_FLAG"));

        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                JSONArray errorResponse) {
            super.onFailure(statusCode, headers, throwable, errorResponse);
            EventBus.getDefault().post(
                    new CommonEvents<String>("ALL_HOMEPAGE_STOP_REFRESH_FLAG",
                            "ALL_HOMEPAGE_STOP_REFRESH_FLAG"));
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString,
                Throwable throwable) {
            super.onFailure(statusCode, headers, responseString, throwable);
            EventBus.getDefault().post(
                    new CommonEvents<String>("ALL_HOMEPAGE_STOP_REFRESH_FLAG",
                            "ALL_HOMEPAGE_STOP_REFRESH_FLAG"));
        }

        /**
         * An array reply carries no rows; it only ends the refresh through the event.
         */
        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
            super.onSuccess(statusCode, headers, response);
            EventBus.getDefault().post(
                    new CommonEvents<String>("ALL_HOMEPAGE_STOP_REFRESH_FLAG",
                            "ALL_HOMEPAGE_STOP_REFRESH_FLAG"));
        }
    }

}
