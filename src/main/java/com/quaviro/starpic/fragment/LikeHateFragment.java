/*
 * Shows one paged three-column grid chosen by nowFlag: liked or hated stars (0 and 1), a user's
 * followers or friends (2), or the users tied to an artist (3). In each mode, isLeft picks which
 * of the two lists is shown. getInstance stores the flags, onCreate restores them, and
 * onCreateView builds the matching adapter and starts the first getData. getData checks the
 * network and then calls one of three loaders. Each loader requests the page at offset pagerSize *
 * DATA_LOAD_SIZE, replaces or appends adapter rows, and ends both the load-more and pull-refresh
 * indicators. Row buttons call StarInfo or UserInfo helpers and redraw only their own row on
 * success.
 */
package com.quaviro.starpic.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.quaviro.starpic.HttpClients;
import com.quaviro.starpic.R;
import com.quaviro.starpic.activity.HomeOtherActivity;
import com.quaviro.starpic.activity.HomeStarActivity;
import com.quaviro.starpic.constants.AppConstants;
import com.quaviro.starpic.entity.StarInfo;
import com.quaviro.starpic.entity.UserInfo;
import com.quaviro.starpic.utils.AbstractJsonResponseRequest;
import com.quaviro.starpic.utils.LoginUtils;
import com.quaviro.starpic.utils.ToastUtils;
import com.quaviro.starpic.utils.UIUtils;
import com.quaviro.starpic.utils.Utils;
import com.quaviro.starpic.view.DataNullLayoutBian;
import com.quaviro.starpic.view.dogrefreshlayout.DogRefreshLayout;
import com.quaviro.starpic.view.recycler.ExRecyclerView;
import com.quaviro.starpic.view.recycler.adapter.CommonRecyclerAdapter;
import com.quaviro.starpic.view.recycler.holder.RecyclerViewHolder;

import java.util.List;

import org.apache.http.Header;

/**
 * 喜欢厌恶
 */
public class LikeHateFragment extends BaseFragment {

	private ExRecyclerView mRecyclerView;
	/**
	 * Built only in onCreateView for modes 0 and 1; it stays null in the other modes.
	 */
	CommonRecyclerAdapter<StarInfo> likeHateAdapter;
	/**
	 * Built for modes 2 and 3; the broadcast receiver also writes into this adapter's list.
	 */
	CommonRecyclerAdapter<UserInfo> followFriendAdapter;
	/**
	 * Button text colours loaded in onCreateView: cslffffff goes with the gray "cancel" state and
	 * cslblack with the yellow action state.
	 */
	ColorStateList cslffffff, cslblack;
	private FragmentActivity mContext;
	int nowFlag; // 标志0、1:喜欢/厌恶的明星 2:关注/粉丝 3:明星的舔神/粉丝
	View view;
	/**
	 * Id whose lists are requested: sent as uid in modes 0–2 and as artistId in mode 3. It is also
	 * compared with the logged-in uid to choose empty-page texts.
	 */
	int star_id = 0;
	/**
	 * showEdit controls the delete overlay in mode 0; isLeft selects the first or second list of
	 * the current mode.
	 */
	boolean showEdit = false, isLeft;
	/**
	 * Number of non-empty pages loaded so far; zero means the next response replaces the rows.
	 * Example: if DATA_LOAD_SIZE were 20, after two loaded pages the next request asks for offset
	 * 40.
	 */
	int pagerSize = 0;
	private DogRefreshLayout mRefreshLayout;
	/**
	 * Broadcast action; the receiver listens for it only while nowFlag is 2.
	 */
	final String CHANGE_FOLLOW_LIST = "change_follow_list";

	/**
	 * Sets the fields directly and also in the arguments Bundle, so onCreate can restore them when
	 * the system recreates the fragment without calling this factory.
	 */
	public static LikeHateFragment getInstance(boolean isLeft, int comeFlag, int star_id) {
		LikeHateFragment fragment = new LikeHateFragment();
		fragment.isLeft = isLeft;
		fragment.nowFlag = comeFlag;
		fragment.star_id = star_id;
		Bundle args = new Bundle();
		args.putBoolean("isLeft", isLeft);
		args.putInt("comeFlag", comeFlag);
		args.putInt("star_id", star_id);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Rebinds every row so convert re-reads showEdit for del_star. This needs likeHateAdapter, so
	 * it may only be called in mode 0 or 1 after onCreateView.
	 */
	public void setShowEdit(boolean showEdit) {
		this.showEdit = showEdit;
		likeHateAdapter.notifyDataSetChanged();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Argument values override the fields, so recreated instances get the same mode, list side
		// and id.
		Bundle args = getArguments();
		if (args != null) {
			isLeft = args.getBoolean("isLeft");
			nowFlag = args.getInt("comeFlag");
			star_id = args.getInt("star_id");
		}
		// Captured once; used later for requests, intents and unregistering the receiver.
		if (mContext == null) {
			mContext = getActivity();
		}
		// Registration and unregistration in onDestroy use the same nowFlag test. Android throws
		// when unregistering a receiver that was never registered, so the two checks must stay in
		// step.
		if(nowFlag == 2) {
			mContext.registerReceiver(receiver, new IntentFilter(CHANGE_FOLLOW_LIST));
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if(nowFlag == 2) {
			mContext.unregisterReceiver(receiver);
		}
	}

	/**
	 * Moves the broadcast "user" to the top of the follow list. An equal entry is removed first,
	 * so the user appears once whether or not it was already listed; the whole list is then
	 * redrawn.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			List<UserInfo> userInfos = followFriendAdapter.getmDatas();
			UserInfo user = (UserInfo) intent.getSerializableExtra("user");
			if(userInfos.contains(user)) {
				userInfos.remove(user);
			}
			userInfos.add(0, user);
			followFriendAdapter.notifyDataSetChanged();
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Kept in a field because getData and the loaders look up no_net_layout and
		// data_null_layout on it after onCreateView returns.
		view = inflater.inflate(R.layout.fragment_like_hate, container, false);
		mRecyclerView = (ExRecyclerView) view.findViewById(R.id.like_hate_gv);
		mRefreshLayout = (DogRefreshLayout) view.findViewById(R.id.refresh_layout);
		Resources resource = UIUtils.getResources();
		cslffffff = resource.getColorStateList(R.color.ffffff);
		cslblack = resource.getColorStateList(R.color.c4f242b);
		// Mode 1, second list, someone else's id: the grid is hidden and a fixed empty page is
		// shown. No listeners are set and getData is never called, so nothing is requested.
		if (star_id != LoginUtils.getInstance().getUID() && !isLeft && nowFlag == 1) {
			mRecyclerView.setVisibility(View.GONE);
			DataNullLayoutBian dataNullLayoutBian = (DataNullLayoutBian) view.findViewById(R.id.data_null_layout);
			dataNullLayoutBian.setVisibility(View.VISIBLE);
			dataNullLayoutBian.setDataNullBtnVisable(View.GONE);
			dataNullLayoutBian.setDataNullIconRes(R.drawable.ic_empty_page_third);
			dataNullLayoutBian.setDataNullTextString("这是一只善良汪，可以做朋友");
		} else {
			// Pull-to-refresh resets pagerSize so the response replaces the rows instead of
			// appending to them.
			mRefreshLayout.setOnDogRefreshListener(new DogRefreshLayout.OnDogRefreshListener() {
				
				@Override
				public void refreshing() {
					pagerSize = 0;
					getData();
				}
				
				@Override
				public void completeRefresh() {
					mRefreshLayout.finishRefreshing();
				}
			});
			mRecyclerView.setLayoutManager(new GridLayoutManager(mContext, 3));
			mRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
			// Load-more keeps pagerSize, so the offset continues after the pages already shown.
			mRecyclerView.setOnLoadingMoreListener(new ExRecyclerView.OnLoadingMoreListener() {

				@Override
				public void loadingMoreData() {
					getData();
				}
			});
			switch (nowFlag) {
			case 0:
			case 1:
				// Modes 0 and 1 share this adapter; convert branches on nowFlag for each row it
				// binds.
				likeHateAdapter = new CommonRecyclerAdapter<StarInfo>(R.layout.item_like_hate) {

					@Override
					public void convert(final RecyclerViewHolder helper, final StarInfo item) {
						helper.setText(R.id.star_name, item.getName());
						helper.setRoundImageByUrl(R.id.star_icon, item.getHeadImg());
						helper.setOnClickListener(R.id.star_icon, new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent(mContext, HomeStarActivity.class);
								intent.putExtra("uid", item.getId());
								startActivity(intent);
							}
						});

						switch (nowFlag) {
						case 0:
							helper.setViewVisablity(R.id.star_count, View.GONE);
							helper.setViewVisablity(R.id.star_btn, View.GONE);
							helper.setOnClickListener(R.id.del_star, new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// On success the star leaves the list, and removal is notified
									// at the holder's current adapter position, so rows below it
									// shift without a full rebind.
									StarInfo.changeLikeHate(mContext, isLeft, item, new TextHttpResponseHandler() {

										@Override
										public void onSuccess(int statusCode, Header[] headers, String responseString) {
											JSONObject object = JSONObject.parseObject(responseString);
											// Treated as success when "success" is true or when
											// "rs" is present and its integer value is 200; any
											// other body leaves the row unchanged.
											if ((object.getBoolean("success") != null && object.getBoolean("success")) || (object.getBoolean("rs") != null && object.getIntValue("rs") == 200)) {
												likeHateAdapter.getmDatas().remove(item);
												likeHateAdapter.notifyItemRemoved(helper.getAdapterPosition());
											}
										}

										@Override
										public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

										}
									});
								}
							});
							// Recomputed on every bind, which is why setShowEdit notifies the
							// whole adapter.
							if (showEdit) {
								helper.setViewVisablity(R.id.del_star, View.VISIBLE);
							} else {
								helper.setViewVisablity(R.id.del_star, View.GONE);
							}
							break;
						case 1:
							helper.setText(R.id.star_name, item.getName());
							helper.setViewVisablity(R.id.star_count, View.VISIBLE);
							helper.setViewVisablity(R.id.star_btn, View.VISIBLE);
							helper.setText(R.id.star_count, "粉丝:" + item.getSubNum());
							// For the like list, subStatus drives the button; for the hate list,
							// isBlack does. True gives a gray background, white text and a cancel
							// label; false gives yellow, dark text and the action label.
							helper.setBackGround(R.id.star_btn, isLeft ? (item.isSubStatus() ? R.drawable.gray_selecter : R.drawable.yellow_selecter)
									: (item.isBlack() ? R.drawable.gray_selecter : R.drawable.yellow_selecter));
							helper.setText(R.id.star_btn, getResources().getText(isLeft ? (item.isSubStatus() ? R.string.cancel_like : R.string.like) : (item.isBlack() ? R.string.cancel_hate : R.string.hate))
									.toString());
							helper.setTextColorStateList(R.id.star_btn, isLeft ? (item.isSubStatus() ? cslffffff : cslblack) : (item.isBlack() ? cslffffff : cslblack));
							helper.setOnClickListener(R.id.star_btn, new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									StarInfo.changeLikeHate(mContext, isLeft, item, new TextHttpResponseHandler() {

										@Override
										public void onSuccess(int statusCode, Header[] headers, String responseString) {
											JSONObject object = JSONObject.parseObject(responseString);
											if ((object.getBoolean("success") != null && object.getBoolean("success")) || (object.getBoolean("rs") != null && object.getIntValue("rs") == 200)) {
												// Flips the same flag the button was drawn from,
												// then rebinds only this row so the conditions above
												// pick the new look without reloading the page.
												if (isLeft) {
													item.setSubStatus(!item.isSubStatus() ? true : false);
												} else {
													item.setBlack(!item.isBlack() ? true : false);
												}
												likeHateAdapter.notifyItemRangeChanged(helper.getAdapterPosition(), 1);
											}
										}

										@Override
										public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

										}
									});
								}
							});

							// Mode 1 has no edit state, so the delete overlay stays hidden.
							helper.setViewVisablity(R.id.del_star, View.GONE);
							break;
						}
					}
				};
				mRecyclerView.setAdapter(likeHateAdapter);
				break;
			case 2:
				// Mode 2 rows show nickname, avatar, level, title and gender. iv_vip_icon appears
				// only when the user's type is 2.
				followFriendAdapter = new CommonRecyclerAdapter<UserInfo>(R.layout.item_like_hate) {

					@Override
					public void convert(final RecyclerViewHolder helper, final UserInfo item) {
						helper.setText(R.id.star_name, item.getNickName());
						helper.setRoundImageByUrl(R.id.star_icon, item.getSmallAvatar());
                        if(2 == item.getType()){
                            helper.setViewVisablity(R.id.iv_vip_icon,View.VISIBLE);
                        }else{
                            helper.setViewVisablity(R.id.iv_vip_icon,View.GONE);
                        }
						helper.setViewVisablity(R.id.star_count, View.GONE);
						helper.setViewVisablity(R.id.user_layout, View.VISIBLE);
						helper.setViewVisablity(R.id.star_btn, View.VISIBLE);
						// Both branches are the same, so in mode 2 the button reflects hasFollowed
						// for either list.
						if (isLeft) {
							helper.setBackGround(R.id.star_btn, item.isHasFollowed() ? R.drawable.gray_selecter : R.drawable.yellow_selecter);
							helper.setText(R.id.star_btn, getResources().getText(item.isHasFollowed() ? R.string.cancel_attention : R.string.attention).toString());
							helper.setTextColorStateList(R.id.star_btn, item.isHasFollowed() ? cslffffff : cslblack);
						} else {
							helper.setBackGround(R.id.star_btn, item.isHasFollowed() ? R.drawable.gray_selecter : R.drawable.yellow_selecter);
							helper.setText(R.id.star_btn, getResources().getText(item.isHasFollowed() ? R.string.cancel_attention : R.string.attention).toString());
							helper.setTextColorStateList(R.id.star_btn, item.isHasFollowed() ? cslffffff : cslblack);
						}
						helper.setText(R.id.user_lever, "Lv" + item.getLevel());
						helper.setText(R.id.user_lever_name, item.getTitle());
						// A gender of "boy" in any letter case picks the boy icon; any other value
						// picks the girl icon.
						helper.setImageResource(R.id.user_gender, item.getGender().equalsIgnoreCase("boy") ? R.drawable.boy : R.drawable.girl);
						helper.setOnClickListener(R.id.star_icon, new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// Tapping the logged-in user's own avatar does nothing. For other
								// users, home_flag is 1 for type 1 and 2 for any other type.
								if (item.getUid() != LoginUtils.getInstance().getUID()) {
									Intent intent = new Intent(mContext, HomeOtherActivity.class);
									if (item.getType() == 1) {
										intent.putExtra("home_flag", 1);
									} else {
										intent.putExtra("home_flag", 2);
									}
									if (3 == nowFlag) {
										intent.putExtra("uid", Long.valueOf(item.getUserId()));
									} else {
										intent.putExtra("uid", item.getUid());
									}
									startActivity(intent);
								}
							}
						});
						helper.setOnClickListener(R.id.star_btn, new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// On a successful follow toggle, hasFollowed is inverted locally
								// and only this row is rebound.
								UserInfo.changeFriendShip(mContext, item, new TextHttpResponseHandler() {

									@Override
									public void onSuccess(int statusCode, Header[] headers, String responseString) {
										JSONObject object = JSONObject.parseObject(responseString);
										if ((object.getBoolean("success") != null && object.getBoolean("success")) || (object.getBoolean("rs") != null && object.getIntValue("rs") == 200)) {
											item.setHasFollowed(!item.isHasFollowed());
											followFriendAdapter.notifyItemRangeChanged(helper.getAdapterPosition(), 1);
										}
									}

									@Override
									public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

									}
								});
							}
						});
					}
				};
				mRecyclerView.setAdapter(followFriendAdapter);
				break;
			case 3:
				// Mode 3 rows: the first list's button follows hasFollowed and the second list's
				// follows subStatus.
				followFriendAdapter = new CommonRecyclerAdapter<UserInfo>(R.layout.item_like_hate) {

					@Override
					public void convert(final RecyclerViewHolder helper, final UserInfo item) {
						helper.setText(R.id.star_name, item.getNickName());
						helper.setRoundImageByUrl(R.id.star_icon, item.getSmallAvatar());
                        if(2 == item.getType()){
                            helper.setViewVisablity(R.id.iv_vip_icon,View.VISIBLE);
                        }else{
                            helper.setViewVisablity(R.id.iv_vip_icon,View.GONE);
                        }
						helper.setViewVisablity(R.id.star_count, View.GONE);
						helper.setViewVisablity(R.id.user_layout, View.VISIBLE);
						helper.setViewVisablity(R.id.star_btn, View.VISIBLE);
						if (isLeft) {
							helper.setBackGround(R.id.star_btn, item.isHasFollowed() ? R.drawable.gray_selecter : R.drawable.yellow_selecter);
							helper.setText(R.id.star_btn, getResources().getText(item.isHasFollowed() ? R.string.cancel_attention : R.string.attention).toString());
						} else {
							helper.setBackGround(R.id.star_btn, item.isSubStatus() ? R.drawable.gray_selecter : R.drawable.yellow_selecter);
							helper.setText(R.id.star_btn, getResources().getText(item.isSubStatus() ? R.string.cancel_attention : R.string.attention).toString());
						}
						helper.setText(R.id.user_lever, "Lv" + item.getLevel());
						helper.setText(R.id.user_lever_name, item.getTitle());
						helper.setImageResource(R.id.user_gender, item.getGender().equalsIgnoreCase("boy") ? R.drawable.boy : R.drawable.girl);
						helper.setOnClickListener(R.id.star_icon, new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// Returns early when the row is the logged-in user, comparing
								// userId parsed as a Long in mode 3, or uid. In mode 3 the opened
								// profile also gets the parsed userId as its uid.
								if ((3 == nowFlag && Long.valueOf(item.getUserId()) == LoginUtils.getInstance().getUID()) || item.getUid() == LoginUtils.getInstance().getUID()) return;
								Intent intent = new Intent(mContext, HomeOtherActivity.class);
								if (item.getType() == 1) {
									intent.putExtra("home_flag", 1);
								} else {
									intent.putExtra("home_flag", 2);
								}
								if (3 == nowFlag) {
									intent.putExtra("uid", Long.valueOf(item.getUserId()));
								} else {
									intent.putExtra("uid", item.getUid());
								}
								startActivity(intent);
							}
						});
						helper.setOnClickListener(R.id.star_btn, new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// The helper receives isLeft, and on success flips the flag that
								// matches how the button was drawn: hasFollowed for the first
								// list, subStatus for the second.
								UserInfo.changeFriendShipStart(mContext, item, isLeft, new TextHttpResponseHandler() {

									@Override
									public void onSuccess(int statusCode, Header[] headers, String responseString) {
										JSONObject object = JSONObject.parseObject(responseString);
										if ((object.getBoolean("success") != null && object.getBoolean("success")) || (object.getBoolean("rs") != null && object.getIntValue("rs") == 200)) {
											if (isLeft) {
												item.setHasFollowed(!item.isHasFollowed() ? true : false);
											} else {
												item.setSubStatus(!item.isSubStatus() ? true : false);
											}
											followFriendAdapter.notifyItemRangeChanged(helper.getAdapterPosition(), 1);
										}
									}

									@Override
									public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

									}
								});
							}
						});
					}
				};
				mRecyclerView.setAdapter(followFriendAdapter);
				break;
			}
			// Runs only after an adapter exists, because every loader writes its results into one.
			getData();
		}
		return view;
	}

	/**
	 * Does not touch pagerSize; callers decide between a first page and the next one. When offline
	 * it shows no_net_layout, whose retry button calls this method again.
	 */
	void getData() {
		if (Utils.isNetValid(UIUtils.getContext())) {
			view.findViewById(R.id.no_net_layout).setVisibility(View.GONE);
			switch (nowFlag) {
			case 0:
			case 1:
				getLikeAndHate();
				break;
			case 2:
				getFriendAndFollow();
				break;
			case 3:
				getGodAndFans();
				break;
			}
		} else {
			view.findViewById(R.id.no_net_layout).setVisibility(View.VISIBLE);
			view.findViewById(R.id.btn_refresh).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					getData();
				}
			});
		}

	}

	/**
	 * The first list sends the offset as "offSet" and the second as "offset"; both use the same
	 * paging arithmetic.
	 */
	private void getGodAndFans() {
		RequestParams params = new RequestParams();
		params.put("size", AppConstants.DATA_LOAD_SIZE);
		params.put("artistId", star_id);
		String url;
		if (isLeft) {
			params.put("offSet", pagerSize * AppConstants.DATA_LOAD_SIZE);
			url = "http://papi.photo-service.example/picture/god/users.json";
		} else {
			params.put("offset", pagerSize * AppConstants.DATA_LOAD_SIZE);
			url = "http://papi.photo-service.example/picture/sub/list/fans.json";
		}
		HttpClients.get(mContext, url, params, new AbstractJsonResponseRequest(true, getActivity()) {

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				// Both indicators are finished on failure as well, so spinners do not stay on
				// after a failed request.
				dismissDialog();
				mRecyclerView.finishLoadingMore();
				mRefreshLayout.finishRefreshing();
			}

			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				super.onSuccess(statusCode, headers, responseString);
				// Both mode 3 lists read their rows from the "users" array of the response object.
				List<UserInfo> userInfos = JSONArray.parseArray(JSONObject.parseObject(responseString).getJSONArray("users").toJSONString(), UserInfo.class);
				DataNullLayoutBian dataNullLayoutBian = (DataNullLayoutBian) view.findViewById(R.id.data_null_layout);
				// pagerSize grows only on a non-empty page. An empty first page clears the rows
				// and shows the empty layout; an empty later page only shows a "no more" toast and
				// keeps the rows.
				if (userInfos.size() > 0) {
					dataNullLayoutBian.setVisibility(View.GONE);
					if (pagerSize == 0) {
						followFriendAdapter.setmDatas(userInfos);
					}else {
						followFriendAdapter.addmDatas(userInfos);
					}
					pagerSize++;
				} else {
					if (pagerSize > 0) {
						ToastUtils.showToast(R.string.prompt_error_nomore);
					} else {
						followFriendAdapter.setmDatas(userInfos);
						dataNullLayoutBian.setVisibility(View.VISIBLE);
						dataNullLayoutBian.setDataNullBtnVisable(View.GONE);
						dataNullLayoutBian.setDataNullIconRes(R.drawable.ic_empty_page_fourth);
						if (!isLeft) {
							dataNullLayoutBian.setDataNullTextString("还没有喜欢TA的粉丝！");
						} else {
							dataNullLayoutBian.setDataNullTextString("还没有喜欢TA的舔神！");
						}
					}
				}

				mRecyclerView.finishLoadingMore();
				mRefreshLayout.finishRefreshing();
			}
		});

	}
	
	/**
	 * Public entry point for hosts to reload from the first page.
	 */
	public void refreshData() {
		pagerSize = 0;
		getData();
	}

	void getFriendAndFollow() {
		RequestParams params = new RequestParams();
		params.put("uid", star_id);
		params.put("offset", pagerSize * AppConstants.DATA_LOAD_SIZE);
		params.put("size", AppConstants.DATA_LOAD_SIZE);
		String url;
		if (isLeft) {
			url = "http://papi.photo-service.example/friendships/followers.json";
		} else {
			url = "http://papi.photo-service.example/friendships/friends.json";
		}
		HttpClients.get(mContext, url, params, new AbstractJsonResponseRequest(true, getActivity()) {

			public void onFailure(int statusCode, org.apache.http.Header[] headers, String responseString, Throwable throwable) {
				dismissDialog();
				mRecyclerView.finishLoadingMore();
				mRefreshLayout.finishRefreshing();
			};

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				super.onSuccess(statusCode, headers, responseString);
				// Parsed the same way as in getGodAndFans: the "users" array of the response
				// object becomes the rows.
				List<UserInfo> userInfos = JSONArray.parseArray(JSONObject.parseObject(responseString).getJSONArray("users").toJSONString(), UserInfo.class);
				DataNullLayoutBian dataNullLayoutBian = (DataNullLayoutBian) view.findViewById(R.id.data_null_layout);
				if (userInfos.size() > 0) {
					dataNullLayoutBian.setVisibility(View.GONE);
					if (pagerSize == 0) {
						followFriendAdapter.setmDatas(userInfos);
					}
					else {
						followFriendAdapter.addmDatas(userInfos);
					}
					pagerSize++;
				} else {
					if (pagerSize > 0) {
						ToastUtils.showToast(R.string.prompt_error_nomore);
					} else {
						followFriendAdapter.setmDatas(userInfos);
						dataNullLayoutBian.setVisibility(View.VISIBLE);
						dataNullLayoutBian.setDataNullBtnVisable(View.GONE);
						dataNullLayoutBian.setDataNullIconRes(R.drawable.ic_empty_page);
						// Empty texts depend on whether star_id is the logged-in user and on which
						// list is shown, giving four possible messages.
						if (star_id == LoginUtils.getInstance().getUID()) {
							if (!isLeft) {
								dataNullLayoutBian.setDataNullTextString("呵呵我是一只公举汪");
							} else {
								dataNullLayoutBian.setDataNullTextString("要想火，少睡觉多传图");
							}
						} else {
							if (!isLeft) {
								dataNullLayoutBian.setDataNullTextString("你会是TA的第一个关注么？");
							} else {
								dataNullLayoutBian.setDataNullTextString("来成为TA的第一个粉丝吧");
							}
						}
					}
				}
				mRecyclerView.finishLoadingMore();
				mRefreshLayout.finishRefreshing();
			}
		});
	}

	/**
	 * Fills likeHateAdapter for modes 0 and 1, always sending star_id as uid; only the endpoint
	 * depends on isLeft.
	 */
	void getLikeAndHate() {
		RequestParams params = new RequestParams();
		params.put("uid", star_id);
		params.put("offset", pagerSize * AppConstants.DATA_LOAD_SIZE);
		params.put("size", AppConstants.DATA_LOAD_SIZE);
		String url;
		if (isLeft) {
			url = "http://papi.photo-service.example/picture/sub/list/mysub.json";
		} else {
			url = "http://papi.photo-service.example/picture/sub/blacklist.json";
		}
		HttpClients.get(mContext, url, params, new AbstractJsonResponseRequest(true, getActivity()) {

			@Override
			public void onFailure(int statusCode, org.apache.http.Header[] headers, String responseString, Throwable throwable) {
				dismissDialog();
				mRecyclerView.finishLoadingMore();
				mRefreshLayout.finishRefreshing();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				super.onSuccess(statusCode, headers, responseString);
				List<StarInfo> infos;
                DataNullLayoutBian dataNullLayoutBian = (DataNullLayoutBian) view.findViewById(R.id.data_null_layout);
				if (isLeft) {
					// The like list arrives wrapped in an object under "simpleArtistSubModels";
					// the hate list response is parsed as a bare JSON array.
					infos = JSONArray.parseArray(JSONObject.parseObject(responseString).getJSONArray("simpleArtistSubModels").toJSONString(), StarInfo.class);
				} else {
					infos = JSONArray.parseArray(responseString, StarInfo.class);
				}
				if (infos.size() > 0) {
	                dataNullLayoutBian.setVisibility(View.GONE);
					// The branch order is the reverse of the other loaders, but the effect is the
					// same: append after the first page, replace on it. Both calls pass the key
					// name "id".
					if (pagerSize > 0) {
						likeHateAdapter.addmDatas(infos, "id");
					} else{
						likeHateAdapter.setmDatas(infos, "id");
					}
					pagerSize++;
				} else {
					if (pagerSize > 0) {
						ToastUtils.showToast(R.string.prompt_error_nomore);
					} else {
						likeHateAdapter.setmDatas(infos, "id");
						dataNullLayoutBian.setVisibility(View.VISIBLE);
						dataNullLayoutBian.setDataNullBtnVisable(View.GONE);
	                    // On the user's own profile, nowFlag and isLeft choose the icon and text.
	                    // On another profile, only the like list sets them; the hate list leaves
	                    // the layout's defaults.
	                    if (star_id == LoginUtils.getInstance().getUID()) {
	    					if (nowFlag == 1) {
	    						if (isLeft) {
	    							dataNullLayoutBian.setDataNullIconRes(R.drawable.no_like_icon);
	    							dataNullLayoutBian.setDataNullTextString("我轻轻的划一划手指 没有留下一个喜欢");
	    							
	    						} else {
	    							dataNullLayoutBian.setDataNullIconRes(R.drawable.ic_empty_page_third);
	    							dataNullLayoutBian.setDataNullTextString("发你一张好汪卡");
	    						}
	    					} else if (nowFlag == 0) {
	    						if (isLeft) {
	    							dataNullLayoutBian.setDataNullIconRes(R.drawable.no_like_icon);
	    							dataNullLayoutBian.setDataNullTextString("本命墙头不错过！点击下面添加按钮喜欢明星爱不将就");
	    						} else {
	    							dataNullLayoutBian.setDataNullIconRes(R.drawable.ic_empty_page_third);
	    							dataNullLayoutBian.setDataNullTextString("有雷区？别害怕，点击下面添加按钮嫌弃明星不看见，就没有伤害");
	    						}
	    					}
	    				} else {
	    					if (isLeft) {
	    						dataNullLayoutBian.setDataNullIconRes(R.drawable.no_like_icon);
	    						dataNullLayoutBian.setDataNullTextString("谁会是TA的第一个喜欢呢？");
	    					}
	    				}
					}
				}
				// Reached on every success path, so both indicators stop whether rows were added
				// or not.
				mRecyclerView.finishLoadingMore();
				mRefreshLayout.finishRefreshing();
			}
		});
	}
}
