/*
 * Shows one picture's detail page inside a host activity: a header with the image, author, album,
 * tags and up to five liker avatars, followed by the comment list. Building the view starts two
 * HTTP loads, one for the picture and one for its comments. The picture response fills the shared
 * picEntity field, which the share, like, favorite, move and delete actions later read and change.
 * The fragment talks to its host through broadcasts: it sends "send_to_content" intents and
 * answers "send_to_fragment" commands that carry its picture id. The receiver is registered in
 * onCreate and unregistered in onDestroy, so these two calls must stay paired.
 */
package com.quaviro.starpic.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnCreateContextMenuListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.quaviro.starpic.HttpClients;
import com.quaviro.starpic.R;
import com.quaviro.starpic.activity.HomeOtherActivity;
import com.quaviro.starpic.activity.MovePicActivity;
import com.quaviro.starpic.activity.PicBigPicActivity;
import com.quaviro.starpic.activity.PublicAlbumActivity;
import com.quaviro.starpic.adapter.CommonAdapter;
import com.quaviro.starpic.adapter.TagNewAdapter;
import com.quaviro.starpic.adapter.ViewHolder;
import com.quaviro.starpic.constants.AppConstants;
import com.quaviro.starpic.dialog.ConsumerDashangDialog;
import com.quaviro.starpic.entity.CommentItem;
import com.quaviro.starpic.entity.ErrorCodeInfoModel;
import com.quaviro.starpic.entity.PicFormat;
import com.quaviro.starpic.entity.SimpleUser;
import com.quaviro.starpic.entity.TimeBaseEntity;
import com.quaviro.starpic.event.CommonEvents;
import de.greenrobot.event.EventBus;
import com.quaviro.starpic.openshare.MenuUtils;
import com.quaviro.starpic.openshare.MenuUtils.DefaultOnExtraBtnClickListener;
import com.quaviro.starpic.utils.AbstractJsonResponseRequest;
import com.quaviro.starpic.utils.FileUtil;
import com.quaviro.starpic.utils.LoginUtils;
import com.quaviro.starpic.utils.ToastUtils;
import com.quaviro.starpic.utils.UIUtils;
import com.quaviro.starpic.utils.Utils;
import com.quaviro.starpic.view.HorizontalListView;
import com.quaviro.starpic.view.MySimpleDraweeView;
import com.quaviro.starpic.view.dogrefreshlayout.DogRefreshLayout;
import com.quaviro.starpic.view.dogrefreshlayout.DogRefreshLayout.OnDogRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class PicFragment extends BaseFragment implements OnClickListener {
	/**
	 * Id of the shown picture, sent as "pid" in every picture request; the image click treats 0
	 * and -1 as no picture.
	 */
	long entityId;
	View headView;
	TextView zanCount;
	ImageView shareIcon, zanPic;
	/**
	 * Set by the caller; it adds the delete entry to the share menu and, on the deleted-picture
	 * error, makes getPicContent send delPic before closing.
	 */
	boolean isMy;
	TextView commentCount, picContent, userName, timeText, folderName, userLever;
	MySimpleDraweeView draweeView, userIcon, picFolderIcon;
	Context context;
	HorizontalListView tagList;
	CommonAdapter<CommentItem> adapter;
	TagNewAdapter tagAdapter;
	View view;
	/**
	 * Album the caller opened the picture from; delPic sends it in place of the picture's own
	 * album id.
	 */
	long mAlbumId;

	/**
	 * Five avatar slots for users who liked the picture; refreshCollectList fills them in order,
	 * and its overflow count depends on this length.
	 */
	private MySimpleDraweeView[] mIvParises = new MySimpleDraweeView[5];
	ListView commentList;

	/**
	 * Sets the fields directly and also stores them as arguments, so onCreate restores the same
	 * values when the system recreates the fragment.
	 */
	public static PicFragment newInstance(long entityId, boolean isMy, long albumId) {
		PicFragment fragment = new PicFragment();
		fragment.entityId = entityId;
		fragment.isMy = isMy;
		fragment.mAlbumId = albumId;
		Bundle args = new Bundle();
		args.putLong("entityId", entityId);
		args.putBoolean("isMy", isMy);
		args.putLong("albumId", albumId);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Host activity, captured in onCreate; used to register the receiver, send broadcasts, hide
	 * the keyboard and finish after a delete.
	 */
	private FragmentActivity mContext;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			entityId = args.getLong("entityId");
			isMy = args.getBoolean("isMy");
			mAlbumId = args.getLong("albumId");
		}
		if (mContext == null) {
			mContext = getActivity();
		}
		// Starts listening for host commands; onDestroy must unregister this same receiver.
		mContext.registerReceiver(reciver, new IntentFilter("send_to_fragment"));
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with no parent; the view is later given its layout parameters by the fragment
		// container.
		view = inflater.inflate(R.layout.fragment_pic, null);
		commentList = (ListView) view.findViewById(R.id.comment_list);
		DogRefreshLayout mRefreshLayout = (DogRefreshLayout) view.findViewById(R.id.refresh_layout);
		// Both pull callbacks close the host activity instead of reloading, so the pull gesture
		// works as a way to leave the page.
		mRefreshLayout.setOnDogRefreshListener(new OnDogRefreshListener() {
			@Override
			public void refreshing() {
				if (getActivity() != null) {
					getActivity().finish();
				}
			}

			@Override
			public void completeRefresh() {
				getActivity().finish();
			}
		});
		// The header has to exist first, because the response callbacks write into its views and
		// tagList gets its adapter further down.
		initHeadView(inflater);
		// When offline, no request is sent and only the error view appears, but the header and
		// both adapters are still set up so the list stays usable.
		if (Utils.isNetValid(UIUtils.getContext())) {
			getPicContent(entityId);
			// A maxId of -1 leaves that parameter out, while a sinceId of 0 is still sent, because
			// only -1 skips it.
			getPicComment(entityId, -1, 0);
		} else {
			com.quaviro.starpic.utils.ToastUtils.showToast(UIUtils.getString(R.string.prompt_error_nonet));
			view.findViewById(R.id.net_error).setVisibility(View.VISIBLE);
		}
		// The header is added before setAdapter so that it becomes row 0 of the list.
		commentList.addHeaderView(headView);
		adapter = new CommonAdapter<CommentItem>(getActivity(), R.layout.item_pic_content_comment) {

			@Override
			public void convert(ViewHolder helper, final CommentItem item) {
				helper.setText(R.id.user_name, item.getUser().getNickName());
				helper.setRoundImageByUrl(R.id.user_icon, item.getUser().getBigAvatar());
				// A reply is shown as a fixed prefix, the replied-to author's nickname and a colon
				// ahead of the text; a plain comment shows its text alone.
				helper.setText(R.id.comment_content, item.getOriginalComment() == null ? item.getText() : "回复" + item.getOriginalComment().getUser().getNickName() + ":" + item.getText());
				helper.setText(R.id.comment_time, Utils.getOverTime(item.getCreatedAt()));
				helper.setText(R.id.user_lever, "Lv" + item.getUser().getLevel());
				// Icon and count colour both follow isZaned, so zanComment only has to flip the
				// item and notify the adapter.
				helper.setImageResource(R.id.zan_comment, item.isZaned() ? R.drawable.zan_down : R.drawable.zan_up);
				helper.setTextColor(R.id.comment_count, item.isZaned() ? R.color.ffe707 : R.color.c7b7b7b);
				// A count of zero shows an empty label instead of "0".
				if (item.getCommendCount() > 0) {
					helper.setText(R.id.comment_count, "" + item.getCommendCount());
				} else {
					helper.setText(R.id.comment_count, "");
				}
				helper.setOnClickListener(R.id.zan_comment, new OnClickListener() {
					public void onClick(View v) {
						zanComment(item);
					}
				});
				// User type 2 shows the badge icon; all other types hide it, which matters because
				// list rows are reused.
				if (item.getUser().getType() == 2) {
					helper.setViewVisablity(R.id.iv_vip_icon, View.VISIBLE);
				} else {
					helper.setViewVisablity(R.id.iv_vip_icon, View.GONE);
				}
				helper.setOnClickListener(R.id.user_icon, new OnClickListener() {
					public void onClick(View v) {
						// Tapping your own avatar does nothing; for others, type 1 sends home_flag
						// 1 and any other type sends 2.
						if (item.getUser().getUid() != LoginUtils.getInstance().getUID()) {
							Intent intent = new Intent(getActivity(), HomeOtherActivity.class);
							if (item.getUser().getType() == 1) {
								intent.putExtra("home_flag", 1);
							} else {
								intent.putExtra("home_flag", 2);
							}
							intent.putExtra("uid", item.getUser().getUid());
							startActivity(intent);
						}
					}
				});
				helper.getConvertView().setLongClickable(true);
				// Tapping another user's comment broadcasts "image_comment" with that user's
				// nickname and the comment id so the host can start a reply; taps on your own
				// comments are ignored.
				helper.getConvertView().setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (item.user.getUid() != LoginUtils.getInstance().getUID()) {
							sendBroadCast("image_comment", item.user.getNickName(), item.id);
						}
					}
				});
				helper.getConvertView().setOnLongClickListener(new OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						// Only your own comments get the delete menu. The menu item id is the
						// comment id cast to int, and onContextItemSelected sends that id back as
						// "cid". Returning false for other comments leaves the long press
						// unhandled.
						if (item.user.getUid() == LoginUtils.getInstance().getUID()) {
							v.setOnCreateContextMenuListener(new OnCreateContextMenuListener() {

								@Override
								public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
									menu.setHeaderTitle("提示：");
									menu.add(0, (int) item.getId(), 0, "删除评论");
								}
							});
							v.showContextMenu();
							return true;
						}
						return false;
					}
				});
			}
		};
		commentList.setAdapter(adapter);
		tagAdapter = new TagNewAdapter(getActivity());
		tagList.setAdapter(tagAdapter);

		return view;
	}

	/**
	 * Treats any selected context item as a comment delete, using the item id as the comment id;
	 * after a success the comments are reloaded from the start.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		HttpClients.post(getActivity(), "http://papi.example/picture/comments/delete.json", new RequestParams("cid", item.getItemId()), new AbstractJsonResponseRequest(true, getActivity()) {
			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
				super.onFailure(arg0, arg1, arg2, arg3);
				dismissDialog();
				Toast.makeText(getActivity(), "删除失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, String arg2) {
				super.onSuccess(arg0, arg1, arg2);
				dismissDialog();
				// A blank body skips the reload; otherwise the parsed "rs" field must equal 200.
				if (!TextUtils.isEmpty(arg2.trim()) && JSON.parseObject(arg2).getInteger("rs") == 200) {
					getPicComment(entityId, -1, 0);
				}
			}
		});
		return true;
	}

	/**
	 * Finds every header view and wires the image tap, like button and share button; it must run
	 * before any response callback touches these fields.
	 */
	private void initHeadView(LayoutInflater inflater) {
		headView = inflater.inflate(R.layout.pic_content_head_layout, null);
		draweeView = (MySimpleDraweeView) headView.findViewById(R.id.pic);
		draweeView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Opens the full-size viewer with a fade transition, but only for a real picture
				// id.
				if (entityId != 0 && entityId != -1) {
					Intent intent = new Intent(getActivity(), PicBigPicActivity.class);
					intent.putExtra("imageId", entityId);
					getActivity().startActivity(intent);
					getActivity().overridePendingTransition(R.anim.ac_transition_fade_in, R.anim.ac_transition_fade_out);

				}
			}
		});
		mIvParises[0] = (MySimpleDraweeView) headView.findViewById(R.id.iv_1);
		mIvParises[1] = (MySimpleDraweeView) headView.findViewById(R.id.iv_2);
		mIvParises[2] = (MySimpleDraweeView) headView.findViewById(R.id.iv_3);
		mIvParises[3] = (MySimpleDraweeView) headView.findViewById(R.id.iv_4);
		mIvParises[4] = (MySimpleDraweeView) headView.findViewById(R.id.iv_5);
		userName = (TextView) headView.findViewById(R.id.user_name_text);
		timeText = (TextView) headView.findViewById(R.id.time_text);
		picContent = (TextView) headView.findViewById(R.id.pic_content);
		tagList = (HorizontalListView) headView.findViewById(R.id.tag_list);
		zanCount = (TextView) headView.findViewById(R.id.zan_count);
		folderName = (TextView) headView.findViewById(R.id.folder_name);
		userIcon = (MySimpleDraweeView) headView.findViewById(R.id.user_icon);
		picFolderIcon = (MySimpleDraweeView) headView.findViewById(R.id.pic_folder_icon);
		commentCount = (TextView) headView.findViewById(R.id.comment_content);
		zanPic = (ImageView) headView.findViewById(R.id.zan_pic);
		zanPic.setOnClickListener(this);
		shareIcon = (ImageView) headView.findViewById(R.id.share_icon);
		userLever = (TextView) headView.findViewById(R.id.user_lever);

		shareIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nothing happens until getPicContent has filled picEntity.
				if (picEntity != null) {
					UIUtils.hideSoftKe(mContext);
					final MenuUtils menuUtils = MenuUtils.getinstenes();
					// The share text is the caption with CR, LF and tab removed, plus a comma if
					// anything is left, then a fixed slogan; the share link carries the picture
					// id, and the image URL goes through PicFormat.replace0x0To640x0.
					String des = picEntity.getText().replaceAll("\r|\n|\t", "");
					if (TextUtils.isEmpty(des)) {
						des = "";
					} else {
						des = des + "，";
					}
					menuUtils.initPopuWindows(getActivity(), "分享图片", des + "食色性也，千万不要跟自己的人性做斗争，来这里舔一舔吧!", "http://m.example/tian/pictureDetailsPC?pid="
							+ picEntity.getId(), PicFormat.replace0x0To640x0(picEntity.getPicUrl()), getActivity().findViewById(R.id.pic_content_layout), new Handler(getActivity()
							.getMainLooper()), picEntity.getId() + "", "tian-pic");
					// Delete is offered to the owner or when isMy is set; the owner also gets
					// move, and everyone else gets report and reward.
					if (isMy || picEntity.getUser().getUid() == LoginUtils.getInstance().getUID()) {
						menuUtils.addDelete();
					}
					if (picEntity.getUser().getUid() == LoginUtils.getInstance().getUID()) {
						menuUtils.addMove();
					} else {
						menuUtils.addInform();
						menuUtils.addDaShang();
					}

					menuUtils.setOnExtraBtnClickListener(new DefaultOnExtraBtnClickListener() {
						@Override
						public void onDeleteClickListener() {
							super.onDeleteClickListener();
							menuUtils.dismissPopup();
							// Any exception from delPic, such as one from a picture with no album,
							// is ignored, so the popup simply closes.
							try {
								delPic(picEntity.getId(), picEntity.getAlbum().getId());
							} catch (Exception e) {
							}
						}

						@Override
						public void onMoveClickListener() {
							super.onMoveClickListener();
							// false marks this as moving your own picture, while the receiver's
							// "move_pic" passes true.
							movePic(false);
							menuUtils.dismissPopup();
						}

						@Override
						public void onInformClickListener() {
							super.onInformClickListener();
								RequestParams params = new RequestParams();
								params.put("pid", picEntity.getId());
								HttpClients.post(getActivity(), "http://papi.example/picture/complaint.json", params, new TextHttpResponseHandler() {

									@Override
									public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
										// A server display_message is shown when the body has one;
										// with no body a fixed failure text is shown.
										if (s != null && JSONObject.parseObject(s).getString("display_message") != null) {
											ToastUtils.showToast(JSONObject.parseObject(s).getString("display_message"));
										} else {
											ToastUtils.showToast("举报失败！");
										}
										menuUtils.dismissPopup();
									}

									@Override
									public void onSuccess(int i, Header[] headers, String s) {
										ToastUtils.showToast("举报成功！");
										menuUtils.dismissPopup();
									}
								});
						}

						@Override
						public void onDaShangClickListener() {
							super.onDaShangClickListener();
							menuUtils.dismissPopup();
								final ConsumerDashangDialog dialog = new ConsumerDashangDialog(getActivity(), R.style.my_popwin_dialog);
								dialog.show();
								dialog.setDaShangClick(new OnClickListener() {
									@Override
									public void onClick(View v) {
										// An empty amount is refused; otherwise the amount is
										// capped, so 3000 is sent but 3001 only shows the limit
										// toast.
										if (TextUtils.isEmpty(dialog.getDashangEdit().getText().toString())) {
											ToastUtils.showToast("请输入打赏的金额");
										} else {
											int number = Integer.valueOf(dialog.getDashangEdit().getText().toString());
											if (number > 3000) {
												ToastUtils.showToast("最多打赏3000！");
											} else {
												RequestParams params = new RequestParams();
												params.put("pid", picEntity.getId());
												params.put("n", number);
												HttpClients.post(getActivity(), "http://papi.example/picture/award.json", params, new TextHttpResponseHandler() {
													@Override
													public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
														// The server message is shown only when the failure
														// body is non-empty, and the dialog closes either
														// way.
														if (!TextUtils.isEmpty(s)) {
															ToastUtils.showToast(JSONObject.parseObject(s).getString("display_message"));
														}
														dialog.dismiss();
													}

													@Override
													public void onSuccess(int i, Header[] headers, String s) {
														ToastUtils.showToast("打赏成功");
														dialog.dismiss();
													}
												});
											}
										}
									}
								});
						}
					});
				}
			}
		});
	}

	/**
	 * Posts the picture id and an album id. On success it fires two EventBus events so screens
	 * that list albums or uploads can refresh, and then closes the host activity.
	 */
	private void delPic(long picid, long id) {
		RequestParams params = new RequestParams();
		params.put("pid", picid);
		// the fragment's own album wins when the picture reports a different one
		params.put("albumId", id != mAlbumId ? mAlbumId : id);
		HttpClients.post(getActivity(), "http://papi.example//picture/delete.json", params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int i, Header[] headers, String s) {
				ToastUtils.showToast("删除图片成功");
				EventBus.getDefault().post(new CommonEvents("SAVE_ALBUM_MODIFY_INFO_FLAG", "SAVE_ALBUM_MODIFY_INFO_FLAG"));
				EventBus.getDefault().post(new CommonEvents("upload_pic", "upload_pic"));
				mContext.finish();
			}

			@Override
			public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
				ToastUtils.showToast("删除图片失败");
			}
		});
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (getUserVisibleHint() && picEntity != null) {
			sendBroadCast("image_shou", picEntity.isFavorited());
		}
	}

    /**
     * Null until getPicContent succeeds; every action method and the share button check it first.
     */
    TimeBaseEntity picEntity;
    /**
     * Loads the picture and fills the header; it also runs again when the host sends
     * "get_pic_content".
     */
    void getPicContent(long pid) {
        RequestParams params = new RequestParams();
        params.put("pid", pid);
        HttpClients.get(getActivity(), "http://papi.example/picture/show.json", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                try {
                    ErrorCodeInfoModel error = JSON.parseObject(s, ErrorCodeInfoModel.class);
                    // An unparsable error body lands in the catch below and shows a generic toast;
                    // an empty model shows the unknown-error string.
                    if (error == null || error.isEmpty()) {
                        ToastUtils.showToast(UIUtils.getString(R.string.prompt_error_no_know));
                    } else {
                        // For this error code the page always closes; when isMy is set, a delete
                        // for entityId and mAlbumId is sent first.
                        if (error.error_code.equals("30126")) {
                            if (isMy) {
                                delPic(entityId, mAlbumId);
                                getActivity().finish();
                            } else {
                                getActivity().finish();
                            }
                            ToastUtils.showToast("该图片已被删除，解除关联");
                        } else {
                            ToastUtils.showToast(error.display_message);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.showToast("服务器开小差了~");
                }
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                // Replaces picEntity completely, so any local like or favorite changes are dropped
                // by a reload.
                picEntity = JSONObject.parseObject(s, TimeBaseEntity.class);
                userName.setText(picEntity.getUser().getNickName());
                userLever.setText("Lv" + picEntity.getUser().getLevel());
                userLever.setVisibility(View.VISIBLE);
                // The badge is only ever turned on here, never hidden again.
                if (picEntity.getUser().getType() == 2) {
                    headView.findViewById(R.id.iv_vip_icon).setVisibility(View.VISIBLE);
                }
                if (TextUtils.isEmpty(picEntity.getText())) {
                    picContent.setVisibility(View.GONE);
                } else {
                    picContent.setText(picEntity.getText().replaceAll("\r|\n", ""));
                }
                zanCount.setText("" + picEntity.getCommendCount());
                // The like count shows only above 4, but refreshCollectList just below resets it:
                // it hides the count for one to five likers and shows the liker total above five.
                if (picEntity.getCommendCount() > 4) {
                    zanCount.setVisibility(View.VISIBLE);
                } else {
                    zanCount.setVisibility(View.INVISIBLE);
                }
                folderName.setText(picEntity.getAlbum() == null ? "" : picEntity.getAlbum().getTitle());
                // With no album or no cover, the whole album row and its divider are hidden, so
                // its click listener below cannot be reached.
                if (picEntity.getAlbum() == null || TextUtils.isEmpty(picEntity.getAlbum().getCover())) {
                    headView.findViewById(R.id.pic_folder_layout).setVisibility(View.GONE);
                    picFolderIcon.setVisibility(View.GONE);
                    headView.findViewById(R.id.folder_line).setVisibility(View.GONE);
                } else {
                    picFolderIcon.setDraweeViewUrl(picEntity.getAlbum().getCover());
                }
                userIcon.setRoundDraweeViewUrl(picEntity.getUser().getBigAvatar());
                tagAdapter.setmDatas(picEntity.getTagsNew());
                refreshCollectList();
                // Same rules as the comment avatar: your own avatar does nothing, and the type
                // picks home_flag.
                userIcon.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        if (picEntity.getUser().getUid() != LoginUtils.getInstance().getUID()) {
                            Intent intent = new Intent(getActivity(), HomeOtherActivity.class);
                            if (picEntity.getUser().getType() == 1) {
                                intent.putExtra("home_flag", 1);
                            } else {
                                intent.putExtra("home_flag", 2);
                            }
                            intent.putExtra("uid", picEntity.getUser().getUid());
                            startActivity(intent);
                        }
                    }
                });
                if (picEntity.isCommended()) {
                    zanPic.setImageResource(R.drawable.zan_down);
                } else {
                    zanPic.setImageResource(R.drawable.zan_up);
                }
                headView.findViewById(R.id.pic_folder_layout).setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), PublicAlbumActivity.class);
                        intent.putExtra("albumid", picEntity.getAlbum().getId());
                        intent.putExtra("uid", LoginUtils.getInstance().getUID());
                        startActivity(intent);
                    }
                });
                String entityUrl = picEntity.getPicUrl();
                timeText.setText(Utils.getOverTime(picEntity.getCreatedAt()));
                // Width is the screen width minus 20dp and height keeps the aspect ratio, capped
                // at 1.5. For example, with 1020px of width, a 800x1600 image has ratio 2.0,
                // capped to 1.5, giving 1530px, while a 1600x800 image gives 510px.
                LayoutParams params = (LayoutParams) draweeView.getLayoutParams();
                params.width = Utils.getScreenWidth() - UIUtils.dip2px(20);
                float ratio = picEntity.getHeight() * 1.0f / picEntity.getWidth();
                if (ratio > 1.5f) {
                    ratio = 1.5f;
                }
                params.height = (int) (params.width * ratio);
                draweeView.setLayoutParams(params);
                // For GIF URLs the _640x0 size segment is swapped for _0x0.
                if (entityUrl.toLowerCase().endsWith(".gif")) {
                    entityUrl = entityUrl.replace("_640x0", "_0x0");
                }
                draweeView.setDraweeViewUrl(entityUrl);
                // Covers a page that became visible before its data arrived, since
                // setUserVisibleHint skipped the broadcast while picEntity was null.
                if (getUserVisibleHint() && picEntity != null) {
                    sendBroadCast("image_shou", picEntity.isFavorited());
                }
            }
        });
    }

	/**
	 * Mirrors the liker list into the five slots. For example, 3 likers fill slots 0 to 2, hide 3
	 * and 4 and hide the count; 7 likers fill all five and show "7". An empty or null list hides
	 * every slot and leaves zanCount unchanged.
	 */
	private void refreshCollectList() {
		if (picEntity == null)
			return;
		if (picEntity.getCommendUsers() == null || picEntity.getCommendUsers().size() == 0) {
			for (ImageView collectIv : mIvParises) {
				collectIv.setVisibility(View.GONE);
			}
			return;
		}
		if (picEntity.getCommendUsers().size() > mIvParises.length) {
			zanCount.setText("" + picEntity.getCommendUsers().size());
			zanCount.setVisibility(View.VISIBLE);
		} else {
			zanCount.setVisibility(View.GONE);
		}
		for (int i = 0, len = mIvParises.length; i < len; i++) {
			if (i < picEntity.getCommendUsers().size()) {
				SimpleUser user = picEntity.getCommendUsers().get(i);
				mIvParises[i].setVisibility(View.VISIBLE);
				mIvParises[i].setRoundDraweeViewUrl(user.getBigAvatar());
			} else {
				mIvParises[i].setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Loads one page of comments; pass -1 to leave out maxId or sinceId. The page size comes from
	 * AppConstants.DATA_LOAD_SIZE.
	 */
	void getPicComment(long pid, int maxId, int sinceId) {
		RequestParams params = new RequestParams();
		params.put("pid", pid);
		if (maxId != -1) {
			params.put("maxId", maxId);
		}
		if (sinceId != -1) {
			params.put("sinceId", sinceId);
		}
		params.put("size", AppConstants.DATA_LOAD_SIZE);
		HttpClients.get(getActivity(), "http://papi.example/picture/comments/show.json", params, new TextHttpResponseHandler() {
			@Override
			public void onFailure(int i, Header[] headers, String s, Throwable throwable) {

			}

			@Override
			public void onSuccess(int i, Header[] headers, String s) {
				// The "comments" array replaces all adapter data, so each reload starts the list
				// over.
				List<CommentItem> commentItems = JSONArray.parseArray(JSONObject.parseObject(s).getJSONArray("comments").toJSONString(), CommentItem.class);
				if (commentItems.size() > 0) {
					// The header count is the size of this response's list.
					commentCount.setText("评论（" + commentItems.size() + "）");
					commentCount.setVisibility(View.VISIBLE);
				} else {
					commentCount.setVisibility(View.GONE);
					headView.findViewById(R.id.comment_line).setVisibility(View.GONE);
				}
				adapter.setmDatas(commentItems);
			}
		});

	}

	/**
	 * Chooses the cancel or add endpoint from the current like state, then changes the local state
	 * only after the server answers.
	 */
	void zanPicture() {
		if (picEntity != null) {
			RequestParams params = new RequestParams();
			params.put("pid", entityId);
			final boolean wasCommended = picEntity.isCommended();
			String url;
			if (picEntity.isCommended()) {
				url = "http://papi.example/picture/commend/cancel.json";
			} else {
				url = "http://papi.example/picture/commend.json";
			}
			HttpClients.post(getActivity(), url, params, new TextHttpResponseHandler() {
				@Override
				public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
				}

				@Override
				public void onSuccess(int i, Header[] headers, String s) {
					// an earlier tap's answer already brought the state this request asked for
					if (picEntity.isCommended() != wasCommended) {
						return;
					}
					// Undoing a like removes the current user from the likers by uid, keeping the
					// last match, then lowers the count by one.
					if (picEntity.isCommended()) {
						zanPic.setImageResource(R.drawable.zan_up);
						SimpleUser removeUser = null;
						for (SimpleUser user : picEntity.getCommendUsers()) {
							if (user.getUid() == LoginUtils.getInstance().getUID()) {
								removeUser = user;
							}
						}
						if (removeUser != null) {
							picEntity.getCommendUsers().remove(removeUser);
						}
						picEntity.setCommended(!picEntity.isCommended());
						picEntity.setCommendCount(picEntity.getCommendCount() - 1);
						refreshCollectList();
					} else {
						zanPic.setImageResource(R.drawable.zan_down);
						// A new like puts the current user's uid and avatar first, so their avatar
						// takes slot 0.
						picEntity.getCommendUsers().add(0, new SimpleUser(LoginUtils.getInstance().getUID(), LoginUtils.getInstance().getUSpic()));
						picEntity.setCommendCount(picEntity.getCommendCount() + 1);
						picEntity.setCommended(!picEntity.isCommended());
						refreshCollectList();
					}
					// Runs after refreshCollectList and overrides its zanCount visibility with the
					// count-above-4 rule.
					if (picEntity.getCommendCount() > 4) {
						zanCount.setVisibility(View.VISIBLE);
						zanCount.setText("" + picEntity.getCommendCount());
					} else {
						zanCount.setVisibility(View.INVISIBLE);
					}
				}
			});
		}
	}

	/**
	 * Opens the move screen for this single picture. A missing album is sent as 0, and the request
	 * code 9998 goes to the host activity, so the result arrives there rather than here.
	 */
	void movePic(boolean isOther) {
		if (picEntity != null) {
			ArrayList ids = new ArrayList<>();
			ids.add(picEntity.getId());
			Intent intent = new Intent(getActivity(), MovePicActivity.class);
			intent.putExtra("albumid", picEntity.getAlbum() == null ? 0L : picEntity.getAlbum().getId());
			intent.putCharSequenceArrayListExtra("pids", ids);
			intent.putExtra("ADD_OTHER_PIC", isOther);
			intent.putExtra("close", true);
			intent.putExtra("OTHER_PIC_ID", picEntity.getId());
			getActivity().startActivityForResult(intent, 9998);
		}
	}

	/**
	 * Likes or unlikes one comment, with the same stale-answer check as zanPicture. It waits until
	 * the picture has loaded and then rebinds rows so the icon, colour and count update.
	 */
	void zanComment(final CommentItem item) {
		if (picEntity != null) {
			RequestParams params = new RequestParams();
			final boolean wasZaned = item.isZaned();
			String url;
			if (item.isZaned()) {
				url = "http://papi.example/picture/comments/commend/cancel.json";
			} else {
				url = "http://papi.example/picture/comments/commend.json";
			}
			params.put("cid", item.getId());
			HttpClients.post(getActivity(), url, params, new TextHttpResponseHandler() {
				@Override
				public void onFailure(int i, Header[] headers, String s, Throwable throwable) {

				}

				@Override
				public void onSuccess(int i, Header[] headers, String s) {
					if (item.isZaned() != wasZaned) {
						return;
					}
					if (item.isZaned()) {
						ToastUtils.showToast(getString(R.string.comment_cancel_zan_ok));
						item.setZaned(false);
						item.setCommendCount(item.getCommendCount() - 1);
					} else {
						ToastUtils.showToast(getString(R.string.comment_zan_ok));
						item.setZaned(true);
						item.setCommendCount(item.getCommendCount() + 1);
					}
					adapter.notifyDataSetChanged();
				}
			});

		}
	}

	/**
	 * Toggles the favorite state; on success the toast is picked from the old state before it
	 * flips, and the new state is then broadcast to the host. A failure leaves the state
	 * unchanged.
	 */
	void shouPicture() {
		if (picEntity != null) {
			RequestParams params = new RequestParams();
			params.put("pid", entityId);
			String url;
			if (picEntity.isFavorited()) {
				url = "http://papi.example/picture/favorites/delete.json";
			} else {
				url = "http://papi.example/picture/favorites/add.json";
			}
			HttpClients.post(getActivity(), url, params, new AbstractJsonResponseRequest(false, getActivity()) {
				@Override
				public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
					super.onFailure(arg0, arg1, arg2, arg3);
				}

				@Override
				public void onSuccess(int arg0, Header[] arg1, String arg2) {
					super.onSuccess(arg0, arg1, arg2);
					if (picEntity.isFavorited()) {
						ToastUtils.showToast(getString(R.string.picture_cancel_shou_ok));
					} else {
						ToastUtils.showToast(getString(R.string.picture_shou_ok));
					}
					picEntity.setFavorited(!picEntity.isFavorited());
					sendBroadCast("image_shou", picEntity.isFavorited());
				}
			});

		}
	}

	// params: action first; for "image_comment" followed by user name and comment id
	void sendBroadCast(Object... params) {
		String action = (String) params[0];
		Intent intent = new Intent("send_to_content");
		intent.putExtra("action", action);
		// For "image_shou" the flag is read from picEntity, so picEntity must be loaded before
		// this action is sent.
		if (action.equalsIgnoreCase("image_shou")) {
			intent.putExtra("shou", picEntity.isFavorited());
		} else if (action.equalsIgnoreCase("image_comment")) {
			intent.putExtra("user_name", (String) params[1]);
			// params[2] must be a boxed Long, or the cast throws.
			intent.putExtra("comment_id", (Long) params[2]);
		}
		mContext.sendBroadcast(intent);
	}

	/**
	 * Host commands reach every registered fragment, but only the one whose entityId matches "pid"
	 * reacts. A missing pid reads as 0, and each matching intent must carry an "action" extra.
	 */
	BroadcastReceiver reciver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			long pid = intent.getLongExtra("pid", 0);
			if (pid == entityId) {
				if (intent.getStringExtra("action").equalsIgnoreCase("download_pic")) {
					if (picEntity != null) {
						FileUtil.downLoadFile(getActivity(), picEntity.getPicUrl(), false);
					}
				} else if (intent.getStringExtra("action").equalsIgnoreCase("get_pic_content")) {
					getPicContent(pid);
				} else if (intent.getStringExtra("action").equalsIgnoreCase("move_pic")) {
					// true marks this as a move started by the host, unlike the share menu's
					// own-picture move.
					movePic(true);
				} else if (intent.getStringExtra("action").equalsIgnoreCase("shou_pic")) {
					shouPicture();
				} else if (intent.getStringExtra("action").equalsIgnoreCase("image_commented")) {
					// Reloads the comments from the start after the host reports a new comment.
					getPicComment(entityId, -1, 0);
				}
			}
		}
	};

	@Override
	public void onClick(View v) {
		// Only the like button is registered with this listener.
		switch (v.getId()) {
			case R.id.zan_pic:
				zanPicture();
				break;
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate; without it the receiver would stay attached to
		// the activity.
		getActivity().unregisterReceiver(reciver);
	}
}
