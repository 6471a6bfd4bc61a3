/*
 * Read-only detail page for a topic list. It reads the TopicListHeadInfo passed under "head_info"
 * and shows its title, its description and its tags, with the tags in a horizontal list whose
 * items hide their delete button.
 */
package com.quaviro.starpic.activity.lick;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quaviro.starpic.R;
import com.quaviro.starpic.activity.BaseActivity;
import com.quaviro.starpic.adapter.CommonAdapter;
import com.quaviro.starpic.adapter.ViewHolder;
import com.quaviro.starpic.entity.lick.TopicListHeadInfo;
import com.quaviro.starpic.utils.UIUtils;
import com.quaviro.starpic.view.HorizontalListView;
import com.quaviro.starpic.view.YytStarpicTitle;

/**
 * @package com.quaviro.starpic.activity.lick
 * @Description: 专辑详情页
 */
public class TopicListDetailActivity extends BaseActivity {

    private TopicListHeadInfo headInfo;
    private CommonAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
        initView();
    }

    private void init() {
        // Runs before initView, which reads headInfo.
        headInfo = (TopicListHeadInfo) getIntent().getSerializableExtra("head_info");
    }

    private void initView() {
        setContentView(R.layout.activity_topic_list_detail);
        setTitleBar();
        TextView tvTopicTitle = (TextView) findViewById(R.id.tv_topic_title); // 专题名称
        HorizontalListView hlvTagList = (HorizontalListView) findViewById(R.id.hlv_tag_list); // 横行选择列表
        TextView mTvTopicDesc = (TextView) findViewById(R.id.tv_topic_desc); // 专辑介绍

        // On a fresh create mAdapter is null, so a new adapter is built and attached; the else
        // branch only refreshes an existing one.
        if (mAdapter == null) {
            mAdapter = new CommonAdapter<String>(UIUtils.getContext(), R.layout.item_add_tag) {
                @Override
                public void convert(ViewHolder helper, String item) {
                    helper.setText(R.id.tag_name, item);
                    helper.setViewVisablity(R.id.del_tag, View.GONE);
                }
            };
            hlvTagList.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }

        if (headInfo != null) {
            tvTopicTitle.setText(headInfo.title);
            // An empty or null description is replaced by placeholder text. equals is called on
            // the literal, so a null description does not throw at that point.
            mTvTopicDesc.setText("".equals(headInfo.description) || headInfo.description == null ? "还木有描述呢~" : headInfo.description);
        }

        assert headInfo != null;
        // Tags are set only when both the info and its tag list are present; otherwise no data is
        // given to the adapter.
        if (headInfo != null && headInfo.tags != null) {
            mAdapter.setmDatas(headInfo.tags);
        }
    }


    /**
     * 设置标题栏
     */
    private void setTitleBar() {
        final YytStarpicTitle titleBar = getTitleBar();
        titleBar.setTitleText(R.string.txt_topic_list_detail);
        titleBar.setLeftImageAndClick(R.drawable.login_back_icon, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
