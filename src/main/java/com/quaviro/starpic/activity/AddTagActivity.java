/*
 * Lets the user pick up to five tags and returns them to the caller. The chosen tags live in the
 * tags list, mirrored by removable chips in nowTagFlowLayout and an "n/5" counter, and addNowTag
 * is the only path that adds to all three. Tags come from typed text, up to three server
 * suggestions fetched on each keystroke, a hot list and a used list each shown as at most ten
 * tappable labels, and an initial list passed in under TAG_INIT. The title's right button returns
 * the list under TAG_RESULT with RESULT_OK; the left button finishes with no result set.
 */
package com.quaviro.starpic.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.quaviro.starpic.HttpClients;
import com.quaviro.starpic.R;
import com.quaviro.starpic.StarpicApp;
import com.quaviro.starpic.utils.TextWatcherUtil;
import com.quaviro.starpic.utils.ToastUtils;
import com.quaviro.starpic.utils.UIUtils;
import com.quaviro.starpic.view.YytStarpicTitle;
import com.quaviro.starpic.view.flowlayout.FlowLayout;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class AddTagActivity extends BaseActivity
{
	/**
	 * Chosen tags in the order added; every add or remove must also update nowTagFlowLayout and
	 * tagNum so the chips and counter stay in step.
	 */
	ArrayList<String> tags = new ArrayList<String>();
	public static final String TAG_INIT = "tag_init";
	public static final String TAG_RESULT = "tag_result";
	int dp10 = UIUtils.dip2px(10);
	FlowLayout nowTagFlowLayout;
	FlowLayout hotTagFlowLayout;
	FlowLayout nomalFlowLayout;
	EditText tagNameEdit;
	/**
	 * Message 2 adds each TAG_INIT entry, trimmed, as a chip; addNowTag's checks apply, so
	 * duplicates and entries beyond five are turned away with a toast.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what){
				case 2:
					ArrayList<String> temp = (ArrayList<String>) getIntent().getSerializableExtra(TAG_INIT);
					for(int i = 0 ;i<temp.size();i++){
						addNowTag(temp.get(i).trim());
					}
					break;
				default:break;
			}
		}
	};
	TextView tagNum;
	LinearLayout initTagLayout;
	LinearLayout searchTagLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_tag);

		nowTagFlowLayout = (FlowLayout) findViewById(R.id.tag_flowlayout);
		hotTagFlowLayout = (FlowLayout) findViewById(R.id.hot_tag_layout);
		nomalFlowLayout = (FlowLayout) findViewById(R.id.nomal_tag_layout);
		tagNameEdit = (EditText) findViewById(R.id.tag_edit);
		tagNum = (TextView) findViewById(R.id.tag_num);
		initTagLayout = (LinearLayout) findViewById(R.id.init_tag_layout);
		searchTagLayout = (LinearLayout) findViewById(R.id.search_tag_layout);

		tagNameEdit.addTextChangedListener(new TextWatcherUtil() {
			@Override
			public void afterTextChanged(Editable s) {
				super.afterTextChanged(s);
				// Any non-empty text starts a suggestion request; empty text shows the hot and
				// used tag layouts again.
				if(s.length()>0) {
					searchTag(s.toString());
				}else {
					initTagLayout.setVisibility(View.VISIBLE);
					searchTagLayout.setVisibility(View.GONE);
				}
			}
		});
		initTitlBar();

		// addNowTag inflates chips with this field; it is reached only from clicks and from the
		// handler message, and both happen after this line has run.
		inflater = getLayoutInflater();
		findViewById(R.id.submit_tag).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Whitespace-only input trims to empty and is rejected with a toast instead of
				// being added.
				String tagName = tagNameEdit.getText().toString().trim();
				if(TextUtils.isEmpty(tagName)){
					StarpicApp.getInstance().showShortToast("请输入标签内容！");
				}else{
					addNowTag(tagName.trim());
					tagNameEdit.setText("");
				}
			}
		});
		if (getIntent().hasExtra(TAG_INIT)) {
			handler.sendEmptyMessage(2);
		}
		getHotTag();
		getUsedTag();
	}

	/**
	 * 搜索标签联想词
	 *
	 * @param keyWord 输入的关键字
	 */
	private void searchTag(String keyWord) {
		final RequestParams params = new RequestParams();
		params.put("keyword", keyWord);
		params.put("soType", "artist");
		HttpClients.get(this, "http://papi.service.example/search/suggest.json", params,
				new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int stateCode, Header[] headers, String jsonStr) {
						// Replies for text the user has since changed are dropped, so suggestions
						// always match the current box.
						if(!keyWord.equals(tagNameEdit.getText().toString())){
							return;
						}
						JSONObject jsonObject = JSONObject.parseObject(jsonStr);
						final ArrayList<String> tags = (ArrayList<String>) JSONArray.parseArray(jsonObject.getJSONArray("data").toJSONString(), String.class);
						if(tags.size()>0){
							initTagLayout.setVisibility(View.GONE);
							searchTagLayout.setVisibility(View.VISIBLE);
							// Fills the first three children of searchTagLayout, which are used as
							// TextViews: with two suggestions, children 0 and 1 show them and
							// child 2 is hidden and blanked; tapping a child adds suggestion i.
							for(int i=0;i<3;i++){
								TextView view = (TextView) searchTagLayout.getChildAt(i);
								if(tags.size()-1>=i){
									view.setVisibility(View.VISIBLE);
									view.setText(tags.get(i));
								}else{
									view.setVisibility(View.GONE);
									view.setText("");
								}
								final int finalI = i;
								view.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										addNowTag(tags.get(finalI).trim());
									}
								});
							}
						}else{
							initTagLayout.setVisibility(View.VISIBLE);
							searchTagLayout.setVisibility(View.GONE);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString,
					                      Throwable throwable) {

					}
				});
	}

	void initTitlBar() {
		YytStarpicTitle mTitleBar = getTitleBar(R.id.title_layout);
		mTitleBar.setTitleText(R.string.add_tag);
		mTitleBar.setLeftImageAndClick(R.drawable.title_back_red_selector, new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});

		mTitleBar.setRightImageAndClick(R.drawable.red_right_selecter, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Hands back the selected list itself, in the order the tags were added.
				intent.putExtra(TAG_RESULT, tags);
				AddTagActivity.this.setResult(Activity.RESULT_OK, intent);
				AddTagActivity.this.finish();
			}
		});
	}

	LayoutInflater inflater;
	void addNowTag(final String tagString) {
		// The size check comes before the duplicate check, so once five tags are chosen even a
		// repeat gets the "too many" toast.
		if (tags.size() < 5) {
			if(tags.contains(tagString)){
				ToastUtils.showToast("标签已存在！");
			}else {
				final View tagView = inflater.inflate(R.layout.item_add_tag, null);
				TextView tagName = (TextView) tagView.findViewById(R.id.tag_name);
				tagName.setText(tagString);
				ImageView delTag = (ImageView) tagView.findViewById(R.id.del_tag);
				delTag.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Removal is by value, and addNowTag never stores duplicates, so this
						// removes exactly this chip's tag.
						tags.remove(tagString);
						nowTagFlowLayout.removeView(tagView);
						// Counter shows the current count out of the limit of five, e.g. "3/5"
						// after removing one of four.
						tagNum.setText(tags.size() + "/5");
					}
				});
				FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT, FlowLayout.LayoutParams.WRAP_CONTENT);
				params.leftMargin = dp10;
				nowTagFlowLayout.addView(tagView, params);
				tags.add(tagString);
				tagNum.setText(tags.size()+"/5");
			}
		} else {
			ToastUtils.showToast("标签太多了，地球人都懂得！");
		}
	}

	void addTextTag(final String tagString, FlowLayout layout) {
		// Each source layout takes labels only while it has fewer than ten children; further tags
		// are skipped without notice.
		if(layout.getChildCount()<10) {
			TextView textView = new TextView(this);
			textView.setText(tagString);
			textView.setBackgroundResource(R.color.f8f8f8);
			textView.setSingleLine();
			textView.setGravity(Gravity.CENTER);
			textView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping a hot or used label adds its trimmed text as a chosen tag.
					addNowTag(tagString.trim());
				}
			});
			textView.setPadding(dp10, dp10, dp10, dp10);
			FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT, FlowLayout.LayoutParams.WRAP_CONTENT);
			params.leftMargin = dp10;
			params.bottomMargin = dp10;
			layout.addView(textView, params);
		}

	}

	/**
	 * 获取热门tag
	 */

	void getHotTag() {
		HttpClients.get(this, "http://papi.service.example/tags/hot/list.json", new RequestParams(), new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				// The hot list reply is a top-level JSON array of tag strings.
				List<String> tags = JSONArray.parseArray(responseString, String.class);
				for (String tag : tags) {
					addTextTag(tag, hotTagFlowLayout);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

			}
		});
	}

	/**
	 * 获取出现过的tag
	 */

	void getUsedTag() {
		RequestParams params = new RequestParams();
		// Asks for the first ten used tags; the reply is an object whose "tags" array is read
		// below.
		params.put("offset", 0);
		params.put("size", 10);
		HttpClients.get(this, "http://papi.service.example/picture/tags/used.json", params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				JSONObject jsonObject = JSONObject.parseObject(responseString);
				List<String> tags = JSONArray.parseArray(jsonObject.getJSONArray("tags").toJSONString(), String.class);
				for (String tag : tags) {
					addTextTag(tag, nomalFlowLayout);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

			}
		});
	}



}
