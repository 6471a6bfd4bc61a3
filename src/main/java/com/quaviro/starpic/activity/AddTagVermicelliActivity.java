/*
 * Lets the user build a list of at most five tag strings and hands it back to the calling screen.
 * Each non-empty edit of the text field sends a suggestion request, and the submit button turns
 * the typed text into a removable tag view in the flow layout. The `tags` list and the flow
 * layout's children change together: adding inserts into both, and a delete click takes the tag
 * out of both. The counter text shows the list size out of five. The right title button puts the
 * list into the result intent and finishes.
 */
package com.quaviro.starpic.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.quaviro.starpic.HttpClients;
import com.quaviro.starpic.R;
import com.quaviro.starpic.StarpicApp;
import com.quaviro.starpic.utils.TextWatcherUtil;
import com.quaviro.starpic.utils.UIUtils;
import com.quaviro.starpic.view.YytStarpicTitle;
import com.quaviro.starpic.view.flowlayout.FlowLayout;

import java.util.ArrayList;

import org.apache.http.Header;

/**
 * 添加粉丝标签
 */
public class AddTagVermicelliActivity extends BaseActivity {
	public static final String TAG_INIT = "tag_init";
	/**
	 * Extra key under which the confirm handler in the title bar returns the chosen tag list.
	 */
	public static final String TAG_RESULT = "tag_result";
	FlowLayout nowTagFlowLayout;
	EditText tagNameEdit;
	TextView tagNum;
	/**
	 * Tags chosen so far, in the order they were added. Duplicates are allowed, because nothing
	 * checks for an existing equal string.
	 */
	ArrayList<String> tags = new ArrayList<String>();
	/**
	 * Ten dp converted to pixels once, then reused as the margin and padding of tag views.
	 */
	int dp10 = UIUtils.dip2px(10);
	LayoutInflater inflater;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_vermicelli_tag);
		nowTagFlowLayout = (FlowLayout) findViewById(R.id.tag_flowlayout);
		tagNameEdit = (EditText) findViewById(R.id.tag_edit);
		tagNum = (TextView) findViewById(R.id.tag_num);

		tagNameEdit.addTextChangedListener(new TextWatcherUtil() {
			@Override
			public void afterTextChanged(Editable s) {
				super.afterTextChanged(s);
				// Empty text sends no request, so clearing the field after a submit causes no
				// lookup.
				if (s.length() > 0) {
					searchTag(s.toString());
				}
			}
		});
		initTitlBar();
		// addNowTag inflates tag views with this, so it is set here, before any submit click can
		// happen.
		inflater = getLayoutInflater();
		findViewById(R.id.submit_tag).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String tagName = tagNameEdit.getText().toString();
				// Only a zero-length field is rejected. Whitespace-only text passes this check and
				// becomes a tag.
				if (TextUtils.isEmpty(tagName)) {
					StarpicApp.getInstance().showShortToast("请输入标签内容！");
				} else {
					addNowTag(tagName);
					tagNameEdit.setText("");
				}
			}
		});
	}

	private void searchTag(final String s) {
		TextHttpResponseHandler response = new TextHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				JSONObject json = JSONObject.parseObject(responseString);
				ArrayList<String> list = (ArrayList<String>) com.alibaba.fastjson.JSONArray.parseArray(json.getJSONArray("data").toJSONString(), String.class);
			}
		};
		RequestParams params = new RequestParams();
		params.put("keyword", s);
		params.put("soType", "tag");
		HttpClients.get(this, "http://api.example/search/suggest.json", params, response);

	}

	void initTitlBar() {
		YytStarpicTitle mTitleBar = getTitleBar(R.id.title_layout);
		mTitleBar.setTitleText(R.string.add_tag);
		mTitleBar.setLeftImageAndClick(R.drawable.title_back_red_selector, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AddTagVermicelliActivity.this.finish();
			}
		});
		// Confirm returns RESULT_OK with the list. The back button finishes without setting a
		// result, so the caller then gets the default cancelled result.
		mTitleBar.setRightImageAndClick(R.drawable.red_right_selecter, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent data = new Intent();
				data.putExtra(TAG_RESULT, tags);
				setResult(Activity.RESULT_OK, data);
				AddTagVermicelliActivity.this.finish();
			}
		});
	}

	void addNowTag(final String tagString) {
		// The check runs before adding, so the cap is five. For example, with four tags a submit
		// adds one and shows "5/5", and the next submit only shows the limit toast.
		if (tags.size() < 5) {
			final View tagView = inflater.inflate(R.layout.item_add_tag, null);
			TextView tagName = (TextView) tagView.findViewById(R.id.tag_name);
			tagName.setText(tagString);
			ImageView delTag = (ImageView) tagView.findViewById(R.id.del_tag);
			delTag.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// remove(Object) drops the first equal string. With two identical tags, the
					// list loses one entry while the clicked view goes, so the count still matches
					// the views.
					tags.remove(tagString);
					nowTagFlowLayout.removeView(tagView);
					tagNum.setText(tags.size() + "/5");
				}
			});
			FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT, FlowLayout.LayoutParams.WRAP_CONTENT);
			params.leftMargin = dp10;
			nowTagFlowLayout.addView(tagView, params);
			// The list grows only after the view is attached, so the counter below reflects the
			// new tag.
			tags.add(tagString);
			tagNum.setText(tags.size() + "/5");
		} else {
			StarpicApp.getInstance().showShortToast("最多只能选择5个标签!");
		}
	}

	void addTextTag(final String tagString, final FlowLayout flowLayout) {
		// Suggestion chips go into the given layout, ten at most. Clicking one goes through
		// addNowTag, so the five-tag cap still applies.
		if (flowLayout.getChildCount() < 10) {
			TextView textView = new TextView(this);
			textView.setText(tagString);
			textView.setBackgroundResource(R.color.ffffff);
			textView.setSingleLine();
			textView.setGravity(Gravity.CENTER);
			textView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					addNowTag(tagString);
				}
			});
			textView.setPadding(dp10, dp10, dp10, dp10);
			FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT, FlowLayout.LayoutParams.WRAP_CONTENT);
			params.leftMargin = dp10;
			params.bottomMargin = dp10;
			flowLayout.addView(textView, params);
		}
	}

}
