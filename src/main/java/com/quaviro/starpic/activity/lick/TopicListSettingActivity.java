/*
 * Edit page for a topic list's description and tags. It fills the views from the TopicListHeadInfo
 * passed under "head_info" and keeps an "n/200" character count in step with the description box.
 * The add button opens AddTagActivity, and the list it returns replaces the tags in the adapter.
 * The title bar's right button posts the id, the trimmed description and the tags to the update
 * endpoint and closes the page at once. The response is handled afterwards with toasts and an
 * UPDATE_TOPIC_SETTING event on EventBus.
 */
package com.quaviro.starpic.activity.lick;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.quaviro.starpic.HttpClients;
import com.quaviro.starpic.R;
import com.quaviro.starpic.activity.AddTagActivity;
import com.quaviro.starpic.activity.BaseActivity;
import com.quaviro.starpic.adapter.TagAdapter;
import com.quaviro.starpic.entity.lick.TopicListHeadInfo;
import com.quaviro.starpic.event.CommonEvents;
import de.greenrobot.event.EventBus;
import com.quaviro.starpic.utils.Loger;
import com.quaviro.starpic.utils.ToastUtils;
import com.quaviro.starpic.utils.UIUtils;
import com.quaviro.starpic.view.HorizontalListView;
import com.quaviro.starpic.view.YytStarpicTitle;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @package com.quaviro.starpic.activity.lick
 * @Description: 专辑设置页
 */
public class TopicListSettingActivity extends BaseActivity implements View.OnClickListener, TextWatcher {
    private static final String TAG = "TopicListSettingActivity";
    private TopicListHeadInfo headInfo;
    private TagAdapter mAdapter;

    /**
     * Request code that ties startActivityForResult in onClick to its branch in onActivityResult.
     */
    private static final int ADD_TAG = 1001;
    private EditText mEtTopicDesc;
    private TextView mTvTextNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
        initView();
    }

    private void init() {
        // 从上个页面传过来的数据对象
        headInfo = (TopicListHeadInfo) getIntent().getSerializableExtra("head_info");
    }

    private void initView() {
        setContentView(R.layout.activity_topic_list_setting);
        setTitleBar();
        TextView mTvTopicTitle = (TextView) findViewById(R.id.tv_topic_title); // 专辑名称
        HorizontalListView mHlvTagList = (HorizontalListView) findViewById(R.id.hlv_tag_list); // 横行选择列表
        ImageView mIvAddTag = (ImageView) findViewById(R.id.iv_add_tag); // 添加标签按钮
        mEtTopicDesc = (EditText) findViewById(R.id.et_topic_desc); // 专辑介绍编辑框
        mTvTextNum = (TextView) findViewById(R.id.tv_text_num);; // 字数提示

        if (mAdapter == null) {
            mAdapter = new TagAdapter(this);
            mHlvTagList.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }

        if (headInfo != null) {
            mTvTopicTitle.setText(headInfo.title);
            mEtTopicDesc.setText(headInfo.description);
            // The starting count is 0 for a null description and its length otherwise, so a
            // 12-character description shows "12/200".
            mTvTextNum.setText((headInfo.description == null ? 0 : headInfo.description.length()) + "/200");
        }

        assert headInfo != null;
        // Tags are set only when present; from then on the adapter's list is what gets sent to
        // AddTagActivity and to the server.
        if (headInfo != null && headInfo.tags != null) {
            mAdapter.setmDatas(headInfo.tags);
        }

        mIvAddTag.setOnClickListener(this);
        mEtTopicDesc.addTextChangedListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_add_tag: // 添加标签
                Loger.d(TAG, "添加标签被点击了");
                Intent intent = new Intent(this, AddTagActivity.class);
                // The current tags go out as "tag_init"; the cast needs the adapter's list to be
                // an ArrayList at runtime.
                intent.putExtra("tag_init", (ArrayList<String>)mAdapter.getmDatas());
                startActivityForResult(intent, ADD_TAG);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result changes anything, so a cancelled AddTagActivity leaves the tags as
        // they were.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case ADD_TAG:
                    mAdapter.setmDatas((List<String>) data.getSerializableExtra("tag_result"));
                    break;
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Counts the whole text after each change, so typing one character into an 11-character
        // text shows "12/200". The count is only displayed.
        mTvTextNum.setText(s.length() + "/200");
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    /**
     * 设置标题栏
     */
    private void setTitleBar() {
        final YytStarpicTitle titleBar = getTitleBar();
        titleBar.setTitleText(R.string.txt_topic_list_setting);
        titleBar.setLeftImageAndClick(R.drawable.login_back_icon, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        titleBar.setRightImageAndClick(R.drawable.right_selector, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Loger.d(TAG, "设置完成被点击了");
                // The request is sent and the page finishes without waiting, so its outcome shows
                // up later only as a toast and an event.
                sendPostRequestToUpdateTopic();
                finish();
            }
        });
    }

    /**
     * 发送请求修改专辑信息
     */
    private void sendPostRequestToUpdateTopic() {

        RequestParams params = new RequestParams();
        params.put("id", headInfo.id);
        params.put("description", mEtTopicDesc.getText().toString().trim());
        // An empty tag list is sent as an empty string. Otherwise the tags go as a HashSet, which
        // drops duplicates and does not keep their order.
        if (mAdapter.getmDatas().size() == 0) { // 说明没标签
            params.put("tags", "");
        } else {
            params.put("tags", new HashSet<String>(mAdapter.getmDatas()));
        }

        // Uses the application context; finish has already been called by the time this handler
        // runs.
        HttpClients.post(UIUtils.getContext(), "http://api.picapp.example/topic/update.json", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Loger.e(TAG, "on Failure responseString:" + responseString);
                ToastUtils.showToast(UIUtils.getString(R.string.request_failure));
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Loger.d(TAG, "responseString:" + responseString);
                try {
                    JSONObject response = new JSONObject(responseString);
                    boolean success;
                    // Counts as success when "success" is true or "rs" is 200. A response with
                    // neither shows the failure toast.
                    if (response.optBoolean("success") || response.optInt("rs") == 200) {
                        success = true;
                    } else {
                        success = false;
                    }
                    ToastUtils.showToast(success ? "设置成功" : "设置失败");
                    // Posted after any response that parses as JSON, whether it reports success or
                    // not. A body that is not JSON skips the event and shows the request-failure
                    // text.
                    EventBus.getDefault().post(new CommonEvents<>("UPDATE_TOPIC_SETTING", "UPDATE_TOPIC_SETTING"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.showToast(UIUtils.getString(R.string.request_failure));
                }
            }
        });
    }
}
