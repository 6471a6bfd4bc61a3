/*
 * Runs the search screen: an input box, a suggestion list under it, a type-picker dialog and a
 * container that shows one result fragment at a time. Each non-empty edit of the input sends a
 * suggest request for the chosen type and fills the list. Picking a suggestion, pressing a
 * search-style IME action or picking a type in the dialog calls searchByPageType. That method
 * stores the trimmed keyword in searchKey, maps pageType to a fragment slot and calls
 * switchFragment. switchFragment shows that slot, hides the others and passes the keyword on.
 * pageType, SEARCH_SO_TYPE, searchKey and mCurrentFragment are shared by the listeners and these
 * two methods.
 */
package com.quaviro.starpic.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.quaviro.starpic.HttpClients;
import com.quaviro.starpic.R;
import com.quaviro.starpic.StarpicApp;
import com.quaviro.starpic.adapter.CommonAdapter;
import com.quaviro.starpic.adapter.ViewHolder;
import com.quaviro.starpic.dialog.SearchTypeSelectDialog;
import com.quaviro.starpic.entity.search.SearchSuggestDataModel;
import com.quaviro.starpic.event.CommonEvents;
import de.greenrobot.event.EventBus;
import com.quaviro.starpic.fragment.SearchAllFragment;
import com.quaviro.starpic.fragment.SearchEntranceFragment;
import com.quaviro.starpic.fragment.SearchPeopleFragment;
import com.quaviro.starpic.fragment.SearchPeopleStarFragment;
import com.quaviro.starpic.fragment.SearchPeopleUserFragment;
import com.quaviro.starpic.fragment.SearchPeopleVipFragment;
import com.quaviro.starpic.fragment.SearchPhotoAlbumFragment;
import com.quaviro.starpic.fragment.SearchPhotoFragment;
import com.quaviro.starpic.fragment.SearchPhotoSinglePicFragment;
import com.quaviro.starpic.fragment.SearchTagsFragment;
import com.quaviro.starpic.fragment.SearchTopicsFragment;
import com.quaviro.starpic.utils.AbstractJsonResponseRequest;
import com.quaviro.starpic.utils.Loger;
import com.quaviro.starpic.utils.UIUtils;

import org.apache.http.Header;

public class SearchActivity extends BaseActivity implements View.OnClickListener, TextWatcher {
    /** 输入框 */
    private EditText mInputEt;
    /** 搜索的类型 pageType:0人 1话题 2全部 3标签 4照片 其他暂无*/
    private int pageType = 2;
    /** 接口的参数 */
    private String SEARCH_SO_TYPE = "all";

    /** 输入框的图标，点击的时候清除输入框 */
    private ImageView mImageDel;
    /** 搜索结果listview */
	private ListView mSearchResultListView;
    /** listview的适配器 */
    private CommonAdapter mSearchResultAdapter;

    /** fragment */
    private SearchPeopleFragment mSearchPeopleFragment;
    private SearchAllFragment mSearchAllFragment;
    private SearchTagsFragment mSearchTagsFragment;
    private SearchTopicsFragment mSearchTopicsFragment;
    private SearchEntranceFragment mSearchEntranceFragment;
    private SearchPhotoFragment mSearchPhotoFragment;

    /**
     * Slot order is fixed: 0 entrance, 1 all, 2 people, 3 tags, 4 photo, 5 topics. switchFragment
     * and the resetSearchKey branches index into it by these numbers.
     */
    private Fragment[] mFragments;
    /**
     * Used for every show/hide/add transaction into R.id.menu_frame_main.
     */
    private FragmentManager fm = getSupportFragmentManager();
    /**
     * Set by searchByPageType just before switchFragment; switchFragment reads only its runtime
     * type, to pick which slot gets resetSearchKey.
     */
    private Fragment mCurrentFragment;

    private ImageView mSpinnerImg;
    private TextView mSpinnerTv;
    /** 搜索结果加载图标 */
    private ProgressBar mProgressBar;
    /** 搜索结果listview 父容器 */
    private LinearLayout mSearchResultLayout;

    private SearchTypeSelectDialog mSearchTypeSelDilog;

    /**
     * Returns the trimmed input, or "" when the box is empty, so callers never get null.
     */
    public String getInputKeyWord() {
        return TextUtils.isEmpty(mInputEt.getText()) ? "" : mInputEt.getText().toString().trim();
    }
    /**
     * Last non-blank keyword accepted by searchByPageType. It stays "" until then, so the first
     * switchFragment(0) call hands "" to nothing and just shows the entrance slot.
     */
    private String searchKey = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_fragments_container);
        // initView calls findViewById, so it must run after setContentView.
        initView();
    }

    private void initView() {
        // The array takes the field values at this moment, which are all still null. Later
        // assignments to the fields do not change its slots, so switchFragment creates its own
        // instances for each slot.
        mFragments = new Fragment[]{mSearchEntranceFragment, mSearchAllFragment, mSearchPeopleFragment, mSearchTagsFragment, mSearchPhotoFragment, mSearchTopicsFragment};
        mSpinnerTv = (TextView) findViewById(R.id.spinner_sel_tv);
        mSpinnerImg = (ImageView) findViewById(R.id.spinner_sel_img);
        mSearchResultLayout = (LinearLayout) findViewById(R.id.search_result_layout);
        mProgressBar = (ProgressBar) findViewById(R.id.tip_result_progressbar);
        mSearchResultListView = (ListView) mSearchResultLayout.findViewById(R.id.search_popview_content);
        // Suggestion rows are plain strings, each bound to R.id.item_spinner_view.
        mSearchResultAdapter = new CommonAdapter<String>(this, R.layout.search_spiner_item_layout) {
            @Override
            public void convert(ViewHolder helper, String item) {
                helper.setText(R.id.item_spinner_view, item);
            }
        };
        mSearchResultListView.setAdapter(mSearchResultAdapter);
        mSearchResultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
                // A tapped suggestion becomes the input text and is searched at once, with the
                // empty-input toast allowed.
                String text = ((String) mSearchResultAdapter.getItem(position));
                if (!TextUtils.isEmpty(text)) {
                    mInputEt.setText(text);
                    // This must come after setText. setText fires afterTextChanged, which makes
                    // the panel visible and sends another suggest request, and this line hides the
                    // panel again.
                    mSearchResultLayout.setVisibility(View.GONE);
                    UIUtils.hideSoftKe(SearchActivity.this);
                    searchByPageType(true);
                }
            }
        });
        mInputEt = (EditText) findViewById(R.id.search_input_et);
        mInputEt.addTextChangedListener(this);
        mInputEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any of the four "submit" IME actions counts as a search. The panel is hidden
                // after the search so a pending suggestion response cannot leave it open.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || EditorInfo.IME_ACTION_DONE == actionId || EditorInfo.IME_ACTION_GO == actionId || actionId == EditorInfo.IME_ACTION_SEND) {
                    searchByPageType(true);
                    mSearchResultLayout.setVisibility(View.GONE);
                }
                // Returning false leaves the event unconsumed, so the IME's default handling for
                // the action still runs.
                return false;
            }
        });
        mImageDel = (ImageView) findViewById(R.id.del_btn);
        mImageDel.setOnClickListener(this);
        mSpinnerTv.setOnClickListener(this);
        mSpinnerImg.setOnClickListener(this);
        findViewById(R.id.close_page_btn).setOnClickListener(this);
        // The dialog is built once and reused; onClick only shows it when it is not already
        // showing.
        if (mSearchTypeSelDilog == null) {
            mSearchTypeSelDilog = new SearchTypeSelectDialog(this, R.style.Dialog_Fullscreen);
        }
        mSearchTypeSelDilog.setOnSearchItemSelLsn(new SearchTypeSelectDialog.OnSearchItemSelectLsn() {
            public void searchItemSel(String text, int pageType) {
                if (!TextUtils.isEmpty(text)) {
                    mSpinnerTv.setText(text);
                }
                // Each known type sets pageType and the matching soType for suggest requests, then
                // searches without the empty-input toast. For example, picking 3 sets "tag" and,
                // if the box holds text, shows slot 3. Any other value leaves the label change as
                // the only effect.
                switch (pageType) {
                    case 0:// 人
                        SearchActivity.this.pageType = 0;
                        SEARCH_SO_TYPE = "artist";
                        searchByPageType(false);
                        mSearchResultLayout.setVisibility(View.GONE);
                        break;
                    case 1:// 话题
                        SearchActivity.this.pageType = 1;
                        SEARCH_SO_TYPE = "topic";
                        searchByPageType(false);
                        mSearchResultLayout.setVisibility(View.GONE);
                        break;
                    case 2:// 全部
                        SearchActivity.this.pageType = 2;
                        SEARCH_SO_TYPE = "all";
                        searchByPageType(false);
                        mSearchResultLayout.setVisibility(View.GONE);
                        break;
                    case 3:// 标签
                        SearchActivity.this.pageType = 3;
                        SEARCH_SO_TYPE = "tag";
                        searchByPageType(false);
                        mSearchResultLayout.setVisibility(View.GONE);
                        break;
                    case 4:// 照片
                        SearchActivity.this.pageType = 4;
                        SEARCH_SO_TYPE = "pic";
                        searchByPageType(false);
                        mSearchResultLayout.setVisibility(View.GONE);
                        break;
                }
            }
        });
        // Shows the entrance slot on start, before any keyword exists.
        switchFragment(0);
    }

    /**
     * 根据选择的类型进行搜索
     * @param isShowTip 当搜索框没有输入内容时，是否提示用户搜索内容不能为空
     */
    public void searchByPageType(boolean isShowTip) {
        // Maps pageType to a slot: 0 to 2 (people), 1 to 5 (topics), 2 to 1 (all), 3 to 3 (tags),
        // 4 to 4 (photo). For blank or whitespace-only input nothing changes except an optional
        // toast, so searchKey and the visible fragment stay as they were.
        switch (pageType) {
            case 0:
                if (mSearchPeopleFragment == null) {
                    mSearchPeopleFragment = new SearchPeopleFragment();
                }
                // The field created above only serves as mCurrentFragment for the type check in
                // switchFragment. The slot shown is the one switchFragment holds in mFragments[2].
                if (!TextUtils.isEmpty(mInputEt.getText().toString().trim())) {
                    searchKey = mInputEt.getText().toString().trim();
                    mSearchPeopleFragment.setKeyword(getInputKeyWord());
                    mCurrentFragment = mSearchPeopleFragment;
                    switchFragment(2);
                }else{
                    if(isShowTip){
                        StarpicApp.getInstance().showShortToast("搜索内容不能为空!");
                    }
                }
                break;
            case 1:
                if (mSearchTopicsFragment == null) {
                    mSearchTopicsFragment = new SearchTopicsFragment();
                }
                if (!TextUtils.isEmpty(mInputEt.getText().toString().trim())) {
                    searchKey = mInputEt.getText().toString().trim();
                    mSearchTopicsFragment.setKeyword(searchKey.trim());
                    mCurrentFragment = mSearchTopicsFragment;
                    switchFragment(5);
                }else{
                    if(isShowTip){
                        StarpicApp.getInstance().showShortToast("搜索内容不能为空!");
                    }
                }
                break;
            case 2:
                if (mSearchAllFragment == null) {
                    mSearchAllFragment = new SearchAllFragment();
                }
                if (!TextUtils.isEmpty(mInputEt.getText().toString().trim())) {
                    searchKey = mInputEt.getText().toString().trim();
                    mSearchAllFragment.setKeyword(searchKey.trim());
                    mCurrentFragment = mSearchAllFragment;
                    switchFragment(1);
                }else{
                    if(isShowTip){
                        StarpicApp.getInstance().showShortToast("搜索内容不能为空!");
                    }
                }
                break;
            case 3:
                if (mSearchTagsFragment == null) {
                    mSearchTagsFragment = new SearchTagsFragment();
                }
                if (!TextUtils.isEmpty(mInputEt.getText().toString().trim())) {
                    // Only this branch stores the untrimmed text. Every later use trims it, so the
                    // keyword passed on is the same as in the other branches.
                    searchKey = mInputEt.getText().toString();
                    mSearchTagsFragment.setKeyword(searchKey.trim());
                    mCurrentFragment = mSearchTagsFragment;
                    switchFragment(3);
                }else{
                    if(isShowTip){
                        StarpicApp.getInstance().showShortToast("搜索内容不能为空!");
                    }
                }
                break;
            case 4:
                if (mSearchPhotoFragment == null) {
                    mSearchPhotoFragment = new SearchPhotoFragment();
                }
                if (!TextUtils.isEmpty(mInputEt.getText().toString().trim())) {
                    searchKey = mInputEt.getText().toString().trim();
                    mSearchPhotoFragment.setKeyword(searchKey.trim());
                    mCurrentFragment = mSearchPhotoFragment;
                    switchFragment(4);
                }else{
                    if(isShowTip){
                        StarpicApp.getInstance().showShortToast("搜索内容不能为空!");
                    }
                }
                break;
        }
    }

    /**
     * Both the spinner text and its arrow open the same type dialog.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_page_btn:// 关闭页面
                finish();
                break;
            case R.id.spinner_sel_tv:
                if (!mSearchTypeSelDilog.isShowing()) {
                    mSearchTypeSelDilog.show();
                }
                break;
            case R.id.spinner_sel_img:
                if (!mSearchTypeSelDilog.isShowing()) {
                    mSearchTypeSelDilog.show();
                }
                break;
            case R.id.del_btn:
                if (mInputEt != null) {
                    // Clearing the box fires afterTextChanged with empty text, which hides the
                    // suggestion panel.
                    mInputEt.setText("");
                }
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Empty text only hides the panel, and no request is sent.
        if (TextUtils.isEmpty(s)) {
            if (mSearchResultLayout != null) {
                mSearchResultLayout.setVisibility(View.GONE);
            }
        } else {
            if (s != null && s.length() > 0) {
                mSearchResultLayout.setVisibility(View.VISIBLE);
                // One suggest request goes out per non-empty edit, using the soType in force at
                // that moment. The false argument and this activity are handed to the response
                // handler's base class.
                searchKeys(s.toString(), SEARCH_SO_TYPE, new AbstractJsonResponseRequest( false ,this) {

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString, throwable);
                        mProgressBar.setVisibility(View.GONE);
                        mSearchResultLayout.setVisibility(View.GONE);
                        // Besides hiding the panel and spinner, a failure posts a CommonEvents
                        // named "SEARCH_DIAPATCH" on the default EventBus.
                        EventBus.getDefault().post(new CommonEvents<String>("SEARCH_DIAPATCH", "SEARCH_DIAPATCH"));
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        super.onSuccess(statusCode, headers, responseString);
                        // The response body is parsed with fastjson into SearchSuggestDataModel;
                        // its getData() list feeds the adapter.
                        SearchSuggestDataModel mDataModel = JSON.parseObject(responseString, SearchSuggestDataModel.class);
                        // A missing or empty list hides the panel, so the previous suggestions are not shown.
                        if (mDataModel != null && mDataModel.getData() != null && mDataModel.getData().size() > 0) {
                            mSearchResultAdapter.setmDatas(mDataModel.getData());
                        } else {
                            mSearchResultLayout.setVisibility(View.GONE);
                        }
                        // The progress bar is hidden on both success paths and on failure.
                        mProgressBar.setVisibility(View.GONE);
                    }
                });
            }
        }

    }

    // 切换fragment
    private void switchFragment(int selectItem) {
        // One transaction adds the chosen slot if it is empty, shows it and hides every other
        // non-null slot. For example, switchFragment(2) on a fresh screen adds and shows a new
        // people fragment and hides the entrance fragment.
        FragmentTransaction mTransaction = fm.beginTransaction();
        Fragment fragment;
        for (int i = 0; i < mFragments.length; i++) {
            fragment = mFragments[i];
            if (selectItem == i) {
                // Empty slots are filled lazily by index, so each slot is added to the container
                // at most once and later calls only show or hide it.
                if (mFragments[i] == null) {
                    switch (i) {
                        case 0:
                            fragment = new SearchEntranceFragment();
                            break;
                        case 1:
                            fragment = new SearchAllFragment();
                            break;
                        case 2:
                            fragment = new SearchPeopleFragment();
                            break;
                        case 3:
                            fragment = new SearchTagsFragment();
                            break;
                        case 4:
                            fragment = new SearchPhotoFragment();
                            break;
                        case 5:
                            fragment = new SearchTopicsFragment();
                            break;
                    }
                    mFragments[i] = fragment;
                    mTransaction.add(R.id.menu_frame_main, fragment);
                }
                mTransaction.show(fragment);
                // Every non-entrance type gets the trimmed keyword through setKeyword before the
                // commit runs.
                if (fragment instanceof SearchAllFragment) {
                    ((SearchAllFragment) fragment).setKeyword(searchKey.trim());
                    Loger.d("search", "searchKey-all:" + searchKey);
                } else if (fragment instanceof SearchPeopleFragment) {
                    ((SearchPeopleFragment) fragment).setKeyword(searchKey.trim());
                    Loger.d("search", "searchKey-people:" + searchKey);
                } else if (fragment instanceof SearchTagsFragment) {
                    ((SearchTagsFragment) fragment).setKeyword(searchKey.trim());
                    Loger.d("search", "searchKey-tags:" + searchKey);
                }else if (fragment instanceof SearchTopicsFragment) {
                    ((SearchTopicsFragment) fragment).setKeyword(searchKey.trim());
                    Loger.d("search", "searchKey-topics:" + searchKey);
                }else if (fragment instanceof SearchPhotoFragment) {
                    ((SearchPhotoFragment) fragment).setKeyword(searchKey.trim());
                    Loger.d("search", "searchKey-photo:" + searchKey);
                }
            } else {
                // Null slots were never added, so only existing ones are hidden.
                if (mFragments[i] != null) {
                    mTransaction.hide(fragment);
                }
            }
        }
        // The commit is allowed even after state has been saved. It is queued rather than run at
        // once, so a fragment added in this call usually is not yet added when the checks below
        // run.
        mTransaction.commitAllowingStateLoss();
        // Re-runs the search in the slot matching mCurrentFragment's type, and only if that
        // fragment is already added. A newly created one relies on the setKeyword above instead.
        if (mCurrentFragment instanceof SearchAllFragment) {
            if (mFragments[1].isAdded()) {
                ((SearchAllFragment) mFragments[1]).resetSearchKey(searchKey.trim(), true);
            }
        }else if (mCurrentFragment instanceof SearchTagsFragment) {
            if (mFragments[3].isAdded()) {
                ((SearchTagsFragment) mFragments[3]).resetSearchKey(searchKey.trim(), true);
            }
        }else if (mCurrentFragment instanceof SearchTopicsFragment) {
            if (mFragments[5].isAdded()) {
                ((SearchTopicsFragment) mFragments[5]).resetSearchKey(searchKey.trim(), true);
            }
        }else if (mCurrentFragment instanceof SearchPeopleFragment) {
            if (mFragments[2].isAdded()) {
                // People and photo slots hold nested pages; only the nested page currently shown
                // inside them gets resetSearchKey.
                if (((SearchPeopleFragment) mFragments[2]).mCurrentFragment instanceof SearchPeopleStarFragment) {
                    ((SearchPeopleFragment) mFragments[2]).mSearchPeopleStarFrag.resetSearchKey(searchKey.trim(), true);
                }else if (((SearchPeopleFragment) mFragments[2]).mCurrentFragment instanceof SearchPeopleVipFragment) {
                    ((SearchPeopleFragment) mFragments[2]).mSearchPeopleVipFrag.resetSearchKey(searchKey.trim(), true);
                }else if (((SearchPeopleFragment) mFragments[2]).mCurrentFragment instanceof SearchPeopleUserFragment) {
                    ((SearchPeopleFragment) mFragments[2]).mSearchPeopleUserFrag.resetSearchKey(searchKey.trim(), true);
                }
            }
        }else if (mCurrentFragment instanceof SearchPhotoFragment) {
            if (mFragments[4].isAdded()) {
                // Same pattern as the people branch: the nested single-picture or album page that
                // is current receives the keyword.
                if (((SearchPhotoFragment) mFragments[4]).mCurrentFragment instanceof SearchPhotoSinglePicFragment) {
                    ((SearchPhotoFragment) mFragments[4]).mSearchSinglePicFrag.resetSearchKey(searchKey.trim(), true);
                }else if (((SearchPhotoFragment) mFragments[4]).mCurrentFragment instanceof SearchPhotoAlbumFragment) {
                    ((SearchPhotoFragment) mFragments[4]).mSearchAlbumFrag.resetSearchKey(searchKey.trim(), true);
                }
            }
        }
    }

    /** 搜索下拉listview数据获取key */
    public void searchKeys(String keyword, String soType, TextHttpResponseHandler mRequest) {
        // The request carries the raw text as "keyword" and the type string as "soType".
        RequestParams mParams = new RequestParams();
        mParams.put("keyword", keyword);
        mParams.put("soType", soType);
        // Sent as a GET through HttpClients, with this activity as context and the caller's
        // handler receiving the response.
        HttpClients.get(this, "http://papi.musicsite.example/search/suggest.json", mParams, mRequest);
    }
}
