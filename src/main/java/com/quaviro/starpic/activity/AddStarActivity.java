/*
 * Lets the user search for stars and toggle, per star, either a follow or a blacklist entry; the
 * mode comes from the "choose_like" intent extra. Each change to the search text asks the server
 * for up to 20 matches and lists their names. Picking a name or pressing the keyboard's search
 * action runs the search again and shows the results as a grid of cards. Each card's button posts
 * an add or remove request and, on success, flips the star's local flag and redraws that card. Any
 * successful toggle makes back navigation return RESULT_OK. In follow mode a recommended list is
 * loaded into the grid and shown again whenever the search text is cleared.
 */
package com.quaviro.starpic.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.quaviro.starpic.HttpClients;
import com.quaviro.starpic.R;
import com.quaviro.starpic.StarpicApp;
import com.quaviro.starpic.adapter.CommonAdapter;
import com.quaviro.starpic.adapter.ViewHolder;
import com.quaviro.starpic.entity.StarInfo;
import com.quaviro.starpic.utils.AbstractJsonResponseRequest;
import com.quaviro.starpic.utils.TextWatcherUtil;
import com.quaviro.starpic.utils.ToastUtils;
import com.quaviro.starpic.utils.UIUtils;
import com.quaviro.starpic.utils.Utils;
import com.quaviro.starpic.view.DataNullLayoutBian;
import com.quaviro.starpic.view.recycler.ExRecyclerView;
import com.quaviro.starpic.view.recycler.adapter.CommonRecyclerAdapter;
import com.quaviro.starpic.view.recycler.holder.RecyclerViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class AddStarActivity extends BaseActivity
{
	ExRecyclerView searchStarGv;
	ListView searchListView;
	/**
	 * Recommended stars from getGVData, put back into the grid when the search text is cleared;
	 * getGVData is only called in follow mode, so in blacklist mode this stays the empty list.
	 */
	List<StarInfo> initStars = new ArrayList<StarInfo>();
	EditText searchEdit;
	CommonAdapter<StarInfo> lvAdapter;
	CommonRecyclerAdapter<StarInfo> gvAdapter;
	//true：喜欢（关注）模式，false：黑名单模式
	boolean chooseLike;
	/**
	 * Assigned only in blacklist mode, and every use below sits behind a !chooseLike check, so it
	 * is never read in follow mode.
	 */
	DataNullLayoutBian dataNullLayoutBian;
	/**
	 * Set by any successful follow or blacklist toggle; onBackPressed turns it into RESULT_OK so
	 * the caller knows to reload.
	 */
	boolean hasDataChange;
	/**
	 * Raised around code-driven setText calls so the text watcher skips its suggestion search and
	 * does not reopen the name list over the grid.
	 */
	boolean suppressTextWatcher;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_star);
		chooseLike = getIntent().getBooleanExtra("choose_like", false);

		// Must run before the setAdapter calls below, because the two adapter fields are only
		// created inside initAdapter.
		initAdapter();
		searchStarGv = (ExRecyclerView) findViewById(R.id.search_star_gv);
		searchStarGv.setLayoutManager(new GridLayoutManager(this, 3));
		searchStarGv.setOverScrollMode(View.OVER_SCROLL_NEVER);
		searchStarGv.setAdapter(gvAdapter);
		searchListView = (ListView) findViewById(R.id.search_star_result_list);
		searchListView.setAdapter(lvAdapter);
		// Picking a suggested name copies it into the edit box with the watcher muted, then runs a
		// full search whose results replace the grid and close the keyboard.
		searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String starName = lvAdapter.getItem(position).getName();
				suppressTextWatcher = true;
				searchEdit.setText(starName);
				suppressTextWatcher = false;
				searchStar(starName, 20, new TextHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, String responseString) {
						gvAdapter.setmDatas(JSONArray.parseArray(responseString, StarInfo.class));
						searchListView.setVisibility(View.GONE);
						searchStarGv.setVisibility(View.VISIBLE);
						StarpicApp.hideInput(AddStarActivity.this);
						if (!chooseLike) {
							dataNullLayoutBian.setVisibility(View.GONE);
						}
					}
				});

			}
		});

		// The item-click listener above reads this field only when clicked, which is after
		// onCreate has assigned it here.
		searchEdit = (EditText) findViewById(R.id.search_edit);

		if (chooseLike) {
			searchEdit.setHint("搜一下我家的那谁");
		} else {
			searchEdit.setHint("JUST搜搜");
			// Blacklist mode has no recommended list, so the all_star area is hidden and a
			// placeholder is shown until a search returns.
			findViewById(R.id.all_star).setVisibility(View.GONE);
			dataNullLayoutBian = (DataNullLayoutBian) findViewById(R.id.data_null_layout);
			dataNullLayoutBian.setVisibility(View.VISIBLE);
			dataNullLayoutBian.setDataNullBtnVisable(View.GONE);
			dataNullLayoutBian.setDataNullIconRes(R.drawable.no_net_icon);
			dataNullLayoutBian.setDataNullTextString("扫一下雷");
		}
		searchEdit.addTextChangedListener(new TextWatcherUtil() {
			@Override
			public void afterTextChanged(Editable s) {
				super.afterTextChanged(s);
				if (suppressTextWatcher) {
					return;
				}
				// Non-empty text starts a suggestion search; empty text puts the recommended grid
				// back instead.
				if (s.toString().length() > 0) {
					final String keyWord = s.toString();
					searchStar(s.toString(), 20, new TextHttpResponseHandler() {
						@Override
						public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

						}

						@Override
						public void onSuccess(int statusCode, Header[] headers, String responseString) {
							// Replies can arrive out of order: after typing "a" then "ab", a late
							// reply for "a" no longer matches the box and is dropped, so the list
							// never shows stale matches.
							if (!keyWord.equals(searchEdit.getText().toString())) {
								return;
							}
							lvAdapter.setmDatas(JSONArray.parseArray(responseString, StarInfo.class));
							searchListView.setVisibility(View.VISIBLE);
							searchStarGv.setVisibility(View.GONE);
							if (!chooseLike) {
								dataNullLayoutBian.setVisibility(View.GONE);
							}
						}
					});
				} else {
					// Clearing the text shows initStars again, which holds the recommended list in
					// follow mode and is empty in blacklist mode.
					gvAdapter.setmDatas(initStars);
					searchListView.setVisibility(View.GONE);
					searchStarGv.setVisibility(View.VISIBLE);
				}

			}
		});
		searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handleResult = false;

				// Only the keyboard's search action is consumed; for any other action false is
				// returned so the default editor handling still runs.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					searchStar(searchEdit.getText().toString(), 20, new TextHttpResponseHandler() {
						@Override
						public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

						}

						@Override
						public void onSuccess(int statusCode, Header[] headers, String responseString) {
							gvAdapter.setmDatas(JSONArray.parseArray(responseString, StarInfo.class));
							searchListView.setVisibility(View.GONE);
							searchStarGv.setVisibility(View.VISIBLE);
							StarpicApp.hideInput(AddStarActivity.this);
							if (!chooseLike) {
								dataNullLayoutBian.setVisibility(View.GONE);
							}
						}
					});
					handleResult = true;
				}
				return handleResult;
			}
		});
		findViewById(R.id.close_search_icon).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		findViewById(R.id.icon_del).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the text fires the watcher's empty branch, which restores the grid;
				// only the placeholder needs showing here.
				searchEdit.setText("");
				if (!chooseLike) {
					dataNullLayoutBian.setVisibility(View.VISIBLE);
				}
			}
		});
		if (chooseLike) {
			getGVData();
		}
		// When offline at start, an overlay is shown; tapping it checks the network again and,
		// once online, hides it and loads recommendations in follow mode.
		if (!Utils.isNetValid(UIUtils.getContext())) {
			findViewById(R.id.no_net_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.no_net_layout).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (Utils.isNetValid(UIUtils.getContext())) {
						findViewById(R.id.no_net_layout).setVisibility(View.GONE);
						if (chooseLike) {
							getGVData();
						}
					}
				}
			});
		}

	}

	void initAdapter() {
		lvAdapter = new CommonAdapter<StarInfo>(this, R.layout.item_add_star_search) {
			@Override
			public void convert(ViewHolder helper, StarInfo item) {
				helper.setText(R.id.item_topic_text, item.getName());

			}
		};
		// Grid card: name, round avatar linking to the star's home page, fan count, and one button
		// whose colour, label and request depend on the mode and the star's current flag.
		gvAdapter = new CommonRecyclerAdapter<StarInfo>(R.layout.item_like_hate) {

			@Override
			public void convert(final RecyclerViewHolder helper, final StarInfo item) {
				helper.setText(R.id.star_name, item.getName());
				helper.setRoundImageByUrl(R.id.star_icon, item.getHeadImg());
				helper.setOnClickListener(R.id.star_icon, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent starHomeIntent = new Intent(AddStarActivity.this, HomeStarActivity.class);
						starHomeIntent.putExtra("uid", item.getId());
						startActivity(starHomeIntent);
					}
				});
				helper.setViewVisablity(R.id.star_count, View.VISIBLE);
				helper.setViewVisablity(R.id.star_btn, View.VISIBLE);
				helper.setText(R.id.star_count, "粉丝:" + item.getSubNum());
				// Yellow when the button would add (not yet followed or not yet blacklisted), gray
				// when it would remove.
				int bg = R.drawable.gray_selecter;
				if (chooseLike) {
					if (!item.isSubStatus()) {
						bg = R.drawable.yellow_selecter;
					}
				} else {
					if (!item.isBlack()) {
						bg = R.drawable.yellow_selecter;
					}
				}
				helper.setBackGround(R.id.star_btn, bg);
				// In follow mode the label is cancel_like for a followed star, else like; in
				// blacklist mode it is cancel_hate for a blacklisted star, else hate.
				helper.setText(R.id.star_btn, getResources().getText(chooseLike ? item.isSubStatus() ? R.string.cancel_like : R.string.like : item.isBlack() ? R.string.cancel_hate : R.string.hate).toString());
				helper.setOnClickListener(R.id.star_btn, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						RequestParams params = new RequestParams();
						String url;
						// Follow requests send artistId; blacklist removal sends "ids" and
						// blacklist addition sends "id", and both blacklist calls also send type
						// 1.
						if (chooseLike) {
							params.put("artistId", item.getId());
							if (item.isSubStatus()) {
								url = "http://papi.service.example/picture/sub/delete.json";
							} else {
								url = "http://papi.service.example/picture/sub/create.json";
							}
						} else {
							if (item.isBlack()) {
								params.put("ids", item.getId());
								url = "http://papi.service.example/public/blacklist/del.json";

							} else {
								params.put("id", item.getId());
								url = "http://papi.service.example/public/blacklist/add.json";
							}
							params.put("type", 1);
						}

						HttpClients.post(AddStarActivity.this, url, params, new TextHttpResponseHandler() {
							@Override
							public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
								JSONObject jsonObject;
								try {
									// A failure body that is not JSON is ignored; otherwise its
									// display_message, if present, is shown as a toast.
									jsonObject = JSONObject.parseObject(responseString);
								} catch (JSONException e) {
									return;
								}
								if (jsonObject != null && jsonObject.getString("display_message") != null) {
									ToastUtils.showToast(JSONObject.parseObject(responseString).getString("display_message"));
								}

							}

							@Override
							public void onSuccess(int statusCode, Header[] headers, String responseString) {
								JSONObject jsonObject = JSONObject.parseObject(responseString);
								// The server reply counts as success when "success" is true or
								// "rs" equals 200; only then is the local flag flipped, so the
								// card redraws with the opposite colour and label.
								if ((jsonObject.getBoolean("success") != null && jsonObject.getBoolean("success")) || (jsonObject.getBoolean("rs") != null && jsonObject.getIntValue("rs") == 200)) {
									hasDataChange = true;
									if (chooseLike) {
										item.setSubStatus(!item.isSubStatus());
									} else {
										item.setBlack(!item.isBlack());
									}
									// Uses the holder's current adapter position, which rebinds
									// this card through convert with the flipped flag.
									gvAdapter.notifyItemChanged(helper.getAdapterPosition());
								}
							}
						});

					}
				});
				helper.setViewVisablity(R.id.del_star, View.GONE);
			}
		};
	}

	/**
	 * 获取推荐明星列表
	 */
	private void getGVData() {
		// Requests the recommended list only when the network is up; the reply replaces initStars
		// as well as the grid data, so a later cleared search shows it again.
		if (Utils.isNetValid(UIUtils.getContext())) {
			HttpClients.get(this, "http://papi.service.example/picture/sub/list/recommend.json",
							null,
							new AbstractJsonResponseRequest(true, this) {
								@Override
								public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
									StarpicApp.getInstance().showShortToast("数据出错" + responseString);
								}

								@Override
								public void onSuccess(int statusCode, Header[] headers, String responseString) {
									super.onSuccess(statusCode, headers, responseString);
									initStars = JSONArray.parseArray(responseString, StarInfo.class);
									gvAdapter.setmDatas(initStars);
								}
							});
		} else {
			ToastUtils.showToast(UIUtils.getString(R.string.prompt_error_nonet));
		}

	}

	@Override
	public void onBackPressed() {
		// Without a change no result is set here, so the caller gets the default result.
		if (hasDataChange) {
			setResult(Activity.RESULT_OK, null);
		}
		super.onBackPressed();
	}

	/**
	 * Always starts at offset 0 with the caller's page size (20 at every call site); the handler
	 * passed in decides whether results go to the name list or the grid.
	 */
	void searchStar(String key, int size, TextHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("key", key);
		params.put("offset", 0);
		params.put("size", size);
		String url = "http://papi.service.example/picture/sub/list/search.json";
		HttpClients.get(this, url, params, responseHandler);

	}
}
