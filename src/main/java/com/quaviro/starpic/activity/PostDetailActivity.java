/*
 * Shows one post with a header (author, text, images, the users who liked it) above a paged list
 * of comments, and offers like, comment, share, report, delete and pin actions. The base activity
 * fetches the post with getUrl and getRequestParams and passes the response to onLoad, which keeps
 * the parsed DetailTopicModel in mHeadInfo. createSuccessView then wires the comment bar, the
 * header view and the recycler view, fills the header from mHeadInfo and asks for the first
 * comment page. Comment pages arrive in processLoadMoreResult, and each later page is keyed by
 * maxId, the id of the last comment the adapter holds. mHeadInfo is shared state that the action
 * callbacks change and redraw from, and commentId with replyCommentNickName switches the send
 * button between a new comment and a reply.
 */
package com.quaviro.starpic.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.loopj.android.http.RequestParams;
import com.quaviro.starpic.HttpClients;
import com.quaviro.starpic.R;
import com.quaviro.starpic.StarpicApp;
import com.quaviro.starpic.activity.lick.MyBaseActivity;
import com.quaviro.starpic.adapter.PostDetailREcAdapter;
import com.quaviro.starpic.constants.AppConstants;
import com.quaviro.starpic.entity.CommentItem;
import com.quaviro.starpic.entity.SimpleUser;
import com.quaviro.starpic.entity.SquareListEntity;
import com.quaviro.starpic.entity.lick.DetailTopicModel;
import com.quaviro.starpic.event.CommonEvents;
import de.greenrobot.event.EventBus;
import com.quaviro.starpic.interfacer.MyHomeTalkClickInterface;
import com.quaviro.starpic.openshare.MenuUtils;
import com.quaviro.starpic.utils.AbstractJsonResponseRequest;
import com.quaviro.starpic.utils.Loger;
import com.quaviro.starpic.utils.LoginUtils;
import com.quaviro.starpic.utils.ToastUtils;
import com.quaviro.starpic.utils.UIUtils;
import com.quaviro.starpic.utils.Utils;
import com.quaviro.starpic.view.InputRelativeLayout;
import com.quaviro.starpic.view.LoadingPage;
import com.quaviro.starpic.view.MySimpleDraweeView;
import com.quaviro.starpic.view.YytStarpicTitle;
import com.quaviro.starpic.view.hackyview.Image;
import com.quaviro.starpic.view.hackyview.NineGridlayout;
import com.quaviro.starpic.view.recycler.ExRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * List items handled by the base activity's load-more path are CommentItem objects, which
 * processLoadMoreResult hands to the adapter.
 */
public class PostDetailActivity extends MyBaseActivity<CommentItem> {
	private static final String TAG = "PostDetailActivity";
	//评论
	public EditText mEtComment;
	private Button mSendBtn;
	private View mSendLayout;
	//其他人点赞处的头像
	private MySimpleDraweeView[] mIvParises = new MySimpleDraweeView[5];
	private ExRecyclerView mRecyclerView;
	private ImageView mIvPariseTopic;
	private TextView mTvCommentNum;
	private TextView mCommonUsresNumTv;
	private TextView mTvName;
	private TextView mTvLevel;
	private TextView mTvDesc;
	private NineGridlayout mNineGridLayout;
	private TextView mTvTime;
	private MySimpleDraweeView mHeadIcon;
	private ImageView mIvVipIcon;
	private MySimpleDraweeView mSinglePic;
	/**
	 * Topic id taken from the launch intent; it is sent only with the pin request.
	 */
	private long topicId;
	/**
	 * Post id from the launch intent; it keys the detail load, the comment list, likes and new
	 * comments.
	 */
	private long id;
	/**
	 * Paging cursor for the comment list: 0 asks for the first page, otherwise it holds the id of
	 * the last comment already shown.
	 */
	private long maxId;
	/**
	 * 0 means the send button posts a top-level comment; any other value is sent as the comment
	 * being replied to, and hiding the keyboard resets it to 0.
	 */
	public long commentId = 0;
	/**
	 * Prefixed to the typed text when commentId is not 0, so the reply carries the nickname it
	 * answers.
	 */
	public String replyCommentNickName;
	/**
	 * Last successfully parsed post; every header view and action reads and updates it, so it must
	 * be non-null before the success view is built.
	 */
	private DetailTopicModel mHeadInfo;
	private PostDetailREcAdapter mAdapter;
	/**
	 * Integer division runs before the multiply, e.g. a 1080 px screen with dp72 at 216 px gives
	 * (1080 - 216) / 3 * 2 = 288 * 2 = 576 px.
	 */
	private int oneImgMaxWidth = (Utils.getScreenWidth() - UIUtils.getDimens(R.dimen.dp72)) / 3 * 2;
	private long topicUid;
	private String topicTitle;
	
	/**
	 * The extra keys written here must match those read in receiveExtraData; the intent is built
	 * on the app context but started from the calling activity.
	 */
	public static void launch(Activity from, long id, long topicUid, long topicId, String topicTitle) {
		Intent intent = new Intent(UIUtils.getContext(), PostDetailActivity.class);
		intent.putExtra("id", id);
		intent.putExtra("topicUid", topicUid);
		intent.putExtra("topicId", topicId);
		intent.putExtra("topicTitle", topicTitle);
		from.startActivity(intent);
	}

	@Override
	public void receiveExtraData() {
		super.receiveExtraData();
		// Each missing numeric extra falls back to -1, which is then sent to the server as is.
		id = getIntent().getLongExtra("id", -1);
		topicUid = getIntent().getLongExtra("topicUid", -1);
		topicId = getIntent().getLongExtra("topicId", -1);
		topicTitle = getIntent().getStringExtra("topicTitle");
	}

	@Override
	public LoadingPage.LoadResult onLoad(String responseString) {
		DetailTopicModel parserData = Utils.parserData(responseString, DetailTopicModel.class, null);
		if (parserData != null || mHeadInfo == null) {
			mHeadInfo = parserData;
		}
		return check(mHeadInfo);
	}

	@Override
	public boolean checkInnerInfo() {
		return mHeadInfo == null;
	}

	@Override
	public View createSuccessView() {
		// The custom layout reports keyboard changes; only the hide event is used.
		InputRelativeLayout view = new InputRelativeLayout(this, R.layout.activity_detail_of_topic);
		view.setOnSizeChangedListener(new InputRelativeLayout.OnSizeChangedListener() {
			@Override
			public void onSizeChanged(int w, int h, int oldw, int oldh) {
			}
			@Override
			public void keyboardHide() {
				// Leaving the keyboard cancels reply mode so the next send is a top-level comment,
				// and the reply hint is cleared with it.
				if (commentId != 0) {
					commentId = 0;
					mEtComment.setHint("");
				}
			}
		});
		// Order matters: fillData needs the header views and mSendLayout found by the two config
		// calls, and the first comment request needs mAdapter, which configRecyclerView creates.
		configCommentView(view);
		View mHeaderView = configHeaderView();
		configRecyclerView(view, mHeaderView);
		fillData();
		getListDataFromNet();
		return view;
	}

	/**
	 * Assumes mHeadInfo and its user are non-null; it runs once, from createSuccessView.
	 */
	private void fillData() {
		mTvDesc.setText(mHeadInfo.getDescription());
		mTvTime.setText(Utils.getOverTime(mHeadInfo.getCreated()));
		mIvPariseTopic.setImageResource(mHeadInfo.commended ? R.drawable.zan_down : R.drawable.zan_up);
		mTvCommentNum.setText("评论(" + mHeadInfo.getCommentCount() + ")");
		mTvName.setText(mHeadInfo.getUser().getNickName());
		mTvLevel.setText("Lv" + mHeadInfo.getUser().getLevel());
		mTvLevel.setVisibility(View.VISIBLE);
		// User type 2 gets the VIP badge; the badge is never hidden here, so other types keep the
		// layout's default.
		if (2 == mHeadInfo.getUser().getType()) {
			mIvVipIcon.setVisibility(View.VISIBLE);
		}
		mHeadIcon.setRoundDraweeViewUrl(mHeadInfo.getUser().getBigAvatar());
		// Null images leave both image views as the layout has them; an empty list hides both, one
		// image uses the single view and two or more use the grid.
		if (mHeadInfo.getImages() != null) {
			if (mHeadInfo.getImages().isEmpty()) {
				mSinglePic.setVisibility(View.GONE);
				mNineGridLayout.setVisibility(View.GONE);
			} else if (mHeadInfo.getImages().size() == 1) {
				mSinglePic.setVisibility(View.VISIBLE);
				mNineGridLayout.setVisibility(View.GONE);
				handlerOneImage();
			} else {
				mSinglePic.setVisibility(View.GONE);
				mNineGridLayout.setVisibility(View.VISIBLE);
				handleMoreImage();
			}
		}
		refreshFavorites();
		mSendLayout.setVisibility(View.VISIBLE);
	}

	@NonNull
	private View configHeaderView() {
		// Inflated without a parent because configRecyclerView attaches it as the list header.
		View mHeaderView = LayoutInflater.from(this).inflate(R.layout.headerview_detailoftopic, null);
		mIvParises[0] = (MySimpleDraweeView) mHeaderView.findViewById(R.id.iv_1);
		mIvParises[1] = (MySimpleDraweeView) mHeaderView.findViewById(R.id.iv_2);
		mIvParises[2] = (MySimpleDraweeView) mHeaderView.findViewById(R.id.iv_3);
		mIvParises[3] = (MySimpleDraweeView) mHeaderView.findViewById(R.id.iv_4);
		mIvParises[4] = (MySimpleDraweeView) mHeaderView.findViewById(R.id.iv_5);
		mTvDesc = (TextView) mHeaderView.findViewById(R.id.id_desc_tv);
		mIvPariseTopic = (ImageView) mHeaderView.findViewById(R.id.id_praise_tiplist_icon);
		mTvTime = (TextView) mHeaderView.findViewById(R.id.id_public_time);
		mTvLevel = (TextView) mHeaderView.findViewById(R.id.tv_level);
		mTvName = (TextView) mHeaderView.findViewById(R.id.id_name);
		mIvVipIcon = (ImageView) mHeaderView.findViewById(R.id.iv_vip_icon);
		mTvCommentNum = (TextView) mHeaderView.findViewById(R.id.id_comment_num_tv);
		mCommonUsresNumTv = (TextView) mHeaderView.findViewById(R.id.id_total_praise_num);
		mHeadIcon = (MySimpleDraweeView) mHeaderView.findViewById(R.id.id_head_icon);
		mNineGridLayout = (NineGridlayout) mHeaderView.findViewById(R.id.id_ngrid_layout);
		mSinglePic = (MySimpleDraweeView) mHeaderView.findViewById(R.id.id_iv_oneimage);
		
		mHeadIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping your own avatar does nothing; flag is 2 for type 2 users and 1 for all
				// others, the same mapping as isVip.
				if (mHeadInfo != null && LoginUtils.getInstance().getUID() != mHeadInfo.getUser().getUid()) {
					int flag = 2;
					if (2 != mHeadInfo.getUser().getType()) {
						flag = 1;
					}
					HomeOtherActivity.launch(PostDetailActivity.this, mHeadInfo.getUser().getUid(), flag);
				}
			}
		});
		mIvPariseTopic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The endpoint is chosen from the current like state; the state itself only flips
				// after the server answers, inside supportOrCancelSupportPost.
				if (mHeadInfo.commended) {
					supportOrCancelSupportPost("http://papi.example/topic/posts/commend/cancel.json");
				} else {
					supportOrCancelSupportPost("http://papi.example/topic/posts/commend.json");
				}
			}
		});
		return mHeaderView;
	}

	private void configCommentView(InputRelativeLayout view) {
		mSendLayout = view.findViewById(R.id.id_send_layout);
		mEtComment = (EditText) view.findViewById(R.id.comment_et);
		mSendBtn = (Button) view.findViewById(R.id.id_send_btn);
		mSendBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String comment = mEtComment.getText().toString();
				// Empty input is rejected with a toast and no request is sent.
				if (TextUtils.isEmpty(comment)) {
					StarpicApp.getInstance().showShortToast("输入内容不能为空！");
				} else {
					// In reply mode the stored nickname is prepended, e.g. a prefix "@Ann " plus
					// "hi" is sent as "@Ann hi".
					if (commentId != 0) {
						comment = replyCommentNickName + comment;
					}
					sendComment(comment);
				}
			}
		});
	}

	private void configRecyclerView(InputRelativeLayout view, View mHeaderView) {
		mRecyclerView = (ExRecyclerView) view.findViewById(R.id.recycler_view);
		mRecyclerView.addHeaderView(mHeaderView);
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		mRecyclerView.setLayoutManager(layoutManager);
		mRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		mRecyclerView.setOnLoadingMoreListener(new ExRecyclerView.OnLoadingMoreListener() {
			@Override
			public void loadingMoreData() {
				// An empty adapter resets the cursor to 0, which requests the first page again;
				// otherwise the last comment's id marks where the next page starts.
				if (mAdapter.getmDatas().size() == 0) {
					maxId = 0;
				} else {
					maxId = mAdapter.getmDatas().get(mAdapter.getmDatas().size() - 1).getId();
				}
				getListDataFromNet();
			}
		});
		// The listener reads mAdapter when it fires, so creating the adapter after registering it
		// is enough as long as no load-more fires first.
		mAdapter = new PostDetailREcAdapter(R.layout.item_topic_detail_comment);
		mAdapter.setTargetActivity(this);
		mRecyclerView.setAdapter(mAdapter);
	}

	/**
	 * Shows up to five liker avatars and hides the unused slots; the total count appears only when
	 * there are more likers than slots, e.g. 7 likers shows five avatars and "7", while 3 likers
	 * hides slots 4 and 5 and the count.
	 */
	private void refreshFavorites() {
		if (mHeadInfo.getCommendUsers() == null || mHeadInfo.getCommendUsers().size() == 0) {
			for (MySimpleDraweeView mIvParise : mIvParises) {
				mIvParise.setVisibility(View.GONE);
			}
		} else {
			// 更新赞我的人总数
			if (mHeadInfo.getCommendUsers().size() > mIvParises.length) {
				mCommonUsresNumTv.setText("" + mHeadInfo.getCommendUsers().size());
				mCommonUsresNumTv.setVisibility(View.VISIBLE);
			} else {
				mCommonUsresNumTv.setVisibility(View.GONE);
			}
			for (int index = 0, count = mIvParises.length; index < count; index++) {
				if (index >= mHeadInfo.getCommendUsers().size()) {
					mIvParises[index].setVisibility(View.GONE);
				} else {
					// Captured as final so each avatar's click opens its own user.
					final SimpleUser user = mHeadInfo.getCommendUsers().get(index);
					mIvParises[index].setVisibility(View.VISIBLE);
					mIvParises[index].setRoundDraweeViewUrl(user.getBigAvatar());
					mIvParises[index].setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (user.getUid() != LoginUtils.getInstance().getUID()) {
								// Uses isVip to pick 2 for VIP users and 1 otherwise, matching the
								// header avatar's flag.
								int type = isVip(user) ? 2 : 1;
								HomeOtherActivity.launch(PostDetailActivity.this, user.getUid(), type);
							}
						}
					});
				}
			}
		}
	}

	@Override
	public String getUrl() {
		// Post detail endpoint that the base activity calls with getRequestParams.
		return "http://papi.example/topic/posts/show.json";
	}

	@Override
	public RequestParams getRequestParams() {
		RequestParams params = new RequestParams();
		// The post id from the launch intent is the only parameter of the detail request.
		params.put("id", id);
		return params;
	}

	@Override
	public void setTitleBar() {
		YytStarpicTitle mTitleBar = getTitleBar();
		mTitleBar.setLeftImageAndClick(R.drawable.title_back_red_selector, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mTitleBar.setTitleText("话题详情");
		mTitleBar.setRightImageAndClick(R.drawable.share_pic_selector, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The keyboard is hidden first so the share popup is not covered, even when no
				// data has loaded yet.
				UIUtils.hideSoftKe(PostDetailActivity.this);
				// The default title is stored back into the field, so later shares reuse it.
				if (TextUtils.isEmpty(topicTitle)) topicTitle = "分享话题";
				// Nothing is shared until the post has loaded.
				if (mHeadInfo == null) return;
				String desc;
				// A non-empty description gets a trailing separator so it reads ahead of the fixed
				// share text added in processExtraMenuBtn.
				if (TextUtils.isEmpty(mHeadInfo.getDescription())) desc = "";
				else desc = mHeadInfo.getDescription() + "，";
				String img;
				// The first post image is shared when there is one; otherwise a fixed fallback
				// image URL is used.
				if (mHeadInfo.getImages() != null && mHeadInfo.getImages().size() > 0) {
					img = mHeadInfo.getImages().get(0).url;
				} else {
					img = "http://img.example/img/artistApp/150710/0/-M-bc51c4c4bd39ecc70f2098cb3981a445_0x0.jpg";
				}
				processExtraMenuBtn(desc, img);
			}
		});
	}

	/**
	 * Builds the share popup with title, text, link and image, then adds the extra buttons for the
	 * current user.
	 */
	private void processExtraMenuBtn(String desc, String img) {
		//			参数依次是  标题  文本   链接	图片url
		final MenuUtils menuUtils = MenuUtils.getinstenes();
		menuUtils.initPopuWindows(this,
				topicTitle,
				desc + "食色性也，千万不要跟自己的人性做斗争，来这里舔一舔吧！",
				"http://m.example/tian/topicDetailsPC?id=" + mHeadInfo.getId(),
				img, findViewById(R.id.new_content_topicOfDetail), new Handler(getMainLooper()),
				mHeadInfo.getId() + "", "tian-topic_detail");
		// When the launch-supplied topicUid equals the logged-in uid the menu offers pin and
		// delete; everyone else gets report.
		if (topicUid == LoginUtils.getInstance().getUID()) {
			menuUtils.addDigest();
			menuUtils.addDelete();
		} else {
			menuUtils.addInform();
		}
		// Each extra button closes the popup before its request starts, so the popup is gone when
		// the result toast appears.
		menuUtils.setOnExtraBtnClickListener(new MenuUtils.DefaultOnExtraBtnClickListener() {
			@Override
			public void onDegistClickListener() {
				super.onDegistClickListener();
				menuUtils.dismissPopup();
				processDegist();
			}
			@Override
			public void onDeleteClickListener() {
				super.onDeleteClickListener();
				menuUtils.dismissPopup();
				processDelete();
			}
			@Override
			public void onInformClickListener() {
				super.onInformClickListener();
				menuUtils.dismissPopup();
				processInform();
			}
		});
	}

	/**
	 * Sends a report for the current post; on failure the server's display_message is shown when
	 * the body parses as JSON, and a parse error is only printed.
	 */
	private void processInform() {
		RequestParams params = new RequestParams();
		params.put("postId", mHeadInfo.getId());
		HttpClients.post(UIUtils.getContext(), "http://papi.example/topic/posts/complaint.json", params, new AbstractJsonResponseRequest(false, this) {
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				Loger.e(TAG, "on Fileure responseString:" + responseString);
				super.onFailure(statusCode, headers, responseString, throwable);
				try {
					JSONObject jsonObject = new JSONObject(responseString);
					String display_message = jsonObject.optString("display_message");
					ToastUtils.showToast(display_message);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				Loger.d(TAG, "responseString:" + responseString);
				super.onSuccess(statusCode, headers, responseString);
				com.alibaba.fastjson.JSONObject object = JSON.parseObject(responseString);
				// The server counts as successful when success is true or rs reads as 200; any
				// other body shows no toast.
				if ((object.getBoolean("success") != null && object.getBoolean("success")) || (object.getBoolean("rs") != null && object.getIntValue("rs") == 200)) {
					ToastUtils.showToast("举报成功");
				}
			}
		});
	}

	/**
	 * Deletes the post; on success the other screens are told through the event bus, then this
	 * screen closes.
	 */
	private void processDelete() {
		RequestParams params = new RequestParams();
		params.put("postId", mHeadInfo.getId());
		HttpClients.post(UIUtils.getContext(), "http://papi.example/topic/posts/delete.json", params, new AbstractJsonResponseRequest(false, this) {
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				Loger.e(TAG, "on Fileure responseString:" + responseString);
				try {
					JSONObject jsonObject = new JSONObject(responseString);
					String display_message = jsonObject.optString("display_message");
					ToastUtils.showToast(display_message);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				Loger.d(TAG, "responseString:" + responseString);
				super.onSuccess(statusCode, headers, responseString);
				com.alibaba.fastjson.JSONObject object = com.alibaba.fastjson.JSONObject.parseObject(responseString);
				if ((object.getBoolean("success") != null && object.getBoolean("success")) || (object.getBoolean("rs") != null && object.getIntValue("rs") == 200)) {
					ToastUtils.showToast("删除成功");
					// Other subscribers get the event key and post id so they can drop the post
					// from their own lists.
					EventBus.getDefault().post(new CommonEvents<>("DELETE_POST", mHeadInfo.getId()));
					finish();
				}
			}
		});
	}

	//置顶
	private void processDegist() {
		// Pins the post within its topic by sending both topicId and postId; a success callback
		// shows a toast either way, while a network failure is only passed to the base handler.
		RequestParams params = new RequestParams();
		params.put("topicId", topicId);
		params.put("postId", mHeadInfo.getId());
		HttpClients.post(UIUtils.getContext(), "http://papi.example/topic/posts/top.json", params, new AbstractJsonResponseRequest(false, this) {
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				super.onSuccess(statusCode, headers, responseString);
				com.alibaba.fastjson.JSONObject object = com.alibaba.fastjson.JSONObject.parseObject(responseString);
				if ((object.getBoolean("success") != null && object.getBoolean("success")) || (object.getBoolean("rs") != null && object.getIntValue("rs") == 200)) {
					ToastUtils.showToast("置顶成功");
				} else {
					ToastUtils.showToast("置顶失败");
				}
			}
		});
	}

	/**
	 * The grid takes SquareListEntity items, so each Image is reduced to its URL; a tap opens the
	 * large viewer with the full Image list and the tapped position.
	 */
	private void handleMoreImage() {
		ArrayList<SquareListEntity> images = new ArrayList<>();
		for (Image image : mHeadInfo.images) {
			SquareListEntity entity = new SquareListEntity();
			entity.setPicUrl(image.getUrl());
			images.add(entity);
		}
		mNineGridLayout.setImagesData(images, "topic");
		mNineGridLayout.setMyHomeTalkClickInterface(new MyHomeTalkClickInterface() {
			@Override
			public void onHomeTalkClick(ArrayList<String> urls, int position) {
				Intent intent = new Intent(UIUtils.getContext(), PicBigPicActivity.class);
				intent.putExtra("images", mHeadInfo.images);
				intent.putExtra("position", position);
				UIUtils.startActivity(intent);
			}
		});
	}

	private void handlerOneImage() {
		// Only called when the list holds exactly one image, so index 0 always exists.
		Image image = mHeadInfo.images.get(0);
		mSinglePic.setAutoPlayAnimations(false);
		// The view gets the maximum width together with the image's own size; the decode is capped
		// at oneImgMaxWidth wide and the image's height.
		mSinglePic.setMaxWidthLayoutParams(oneImgMaxWidth, image.getWidth(), image.getHeight());
		mSinglePic.setResizeOptions(new ResizeOptions(oneImgMaxWidth, image.getHeight()));
		// The GIF badge depends only on a ".gif" URL suffix, and autoplay is off, so animations do
		// not start by themselves.
		mSinglePic.setIsShowGifIdentify(image.getUrl().endsWith(".gif"));
		mSinglePic.setDraweeViewUrl(image.getUrl());
		mSinglePic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UIUtils.getContext(), PicBigPicActivity.class);
				intent.putExtra("images", mHeadInfo.images);
				// The viewer gets the whole image list and starts at the only image.
				intent.putExtra("position", 0);
				UIUtils.startActivity(intent);
			}
		});
	}

	//	获取评论列表
	private void getListDataFromNet() {
		// Requests one page of comments for this post, starting after maxId and holding at most
		// AppConstants.DATA_LOAD_SIZE items.
		RequestParams params = new RequestParams();
		params.put("postId", id);
		params.put("maxId", maxId);
		params.put("size", AppConstants.DATA_LOAD_SIZE);
		onLoadMoreData("http://papi.example/topic/posts/comments/list.json", params);
	}

	@Override
	protected void processLoadMoreResult(List<CommentItem> infoList) {
		super.processLoadMoreResult(infoList);
		if (infoList != null && infoList.size() > 0) {
			if (mAdapter.getmDatas().size() == 0) {
				mAdapter.setmDatas(infoList);
			} else {
				mAdapter.addmDatas(infoList);
			}
		} else if (mAdapter.getmDatas() != null && mAdapter.getmDatas().size() != 0) {
			ToastUtils.showToast("没有更多数据了!");
		}
		mRecyclerView.finishLoadingMore();
	}

	private void supportOrCancelSupportPost(String url) {
		// The like state is captured when the request is sent, so the response can tell whether
		// the state was already changed.
		final boolean wasCommended = mHeadInfo.commended;
		RequestParams params = new RequestParams();
		params.put("postId", id);
		HttpClients.post(UIUtils.getContext(), url, params, new AbstractJsonResponseRequest(false, this) {
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				super.onSuccess(statusCode, headers, responseString);
				// If another response has already flipped the state since this request started,
				// this one is ignored so the like is not toggled twice.
				if (mHeadInfo.commended != wasCommended) {
					return;
				}
				mHeadInfo.commended = !mHeadInfo.commended;
				// A like puts the current user at the front of the likers; an unlike removes the
				// last entry whose uid matches the current user.
				if (mHeadInfo.commended && mHeadInfo.getCommendUsers() != null) {
					SimpleUser simpleUser = new SimpleUser();
					simpleUser.setUid(LoginUtils.getInstance().getUID());
					simpleUser.setBigAvatar(LoginUtils.getInstance().getUSpic());
					mHeadInfo.getCommendUsers().add(0, simpleUser);
				} else if (!mHeadInfo.commended && mHeadInfo.getCommendUsers() != null) {
					SimpleUser preDel = null;
					for (SimpleUser simpleUser : mHeadInfo.getCommendUsers()) {
						if (simpleUser.getUid() == LoginUtils.getInstance().getUID()) {
							preDel = simpleUser;
						}
					}
					mHeadInfo.getCommendUsers().remove(preDel);
				}
				// The avatars and the like icon are redrawn from the updated model.
				refreshFavorites();
				mIvPariseTopic.setImageResource(mHeadInfo.commended ? R.drawable.zan_down : R.drawable.zan_up);
			}
		});
	}

	/**
	 * commentId 0 posts a top-level comment, any other value posts a reply; the response body is
	 * parsed as the new CommentItem.
	 */
	private void sendComment(String comment) {
		RequestParams params = new RequestParams();
		params.put("postId", id);
		params.put("commentId", commentId);
		params.put("text", comment);
		HttpClients.post(UIUtils.getContext(), "http://papi.example/topic/posts/comments/post.json", params, new AbstractJsonResponseRequest(false, this) {
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				super.onSuccess(statusCode, headers, responseString);
				try {
					CommentItem model = JSON.parseObject(responseString, CommentItem.class);
				    if (model != null) {
				        // The new comment goes to the top of the list and the whole adapter is
				        // refreshed.
				        mAdapter.getmDatas().add(0, model);
				        mAdapter.notifyDataSetChanged();
				        ToastUtils.showToast("评论成功");
				        if (mEtComment != null) {
				            mEtComment.setText("");
				            mEtComment.setHint("");
				        }
				        // The local count is raised by one rather than reloaded, so the header
				        // matches the list without another request.
				        mHeadInfo.commentCount++;
						mTvCommentNum.setText("评论(" + mHeadInfo.getCommentCount() + ")");
				    }
				} catch (Exception e) {
					ToastUtils.showToast("评论失败");
				} finally {
					dismissDialog();
					UIUtils.hideSoftKe(PostDetailActivity.this);
				}
			}
		});
	}

	/**
	 * Throws when called with a null user; otherwise type 2 counts as VIP.
	 */
	private boolean isVip(SimpleUser user) {
		if (user == null) {
			throw new RuntimeException("数据还未初始化，不能调用");
		}
		return user.getType() == 2;
	}
}
