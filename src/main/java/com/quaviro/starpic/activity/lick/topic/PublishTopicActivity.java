/*
 * Lets the user write a description for a topic, choose images and publish both. The image list
 * always ends with an empty FileItem placeholder, which the grid draws as the add button. Tapping
 * it opens the picker, which comes back through onNewIntent; tapping an image opens a preview,
 * which comes back through onActivityResult. Publishing checks the input and hands the images,
 * without the placeholder, to the shared UploadManager. Each uploaded image is stored by its
 * index, and once every image has a result the topic id, description and image data are posted.
 * The activity then returns to the topic list.
 */
package com.quaviro.starpic.activity.lick.topic;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.quaviro.starpic.HttpClients;
import com.quaviro.starpic.R;
import com.quaviro.starpic.StarpicApp;
import com.quaviro.starpic.activity.BaseActivity;
import com.quaviro.starpic.activity.lick.TopicListActivity;
import com.quaviro.starpic.activity.uploadpic.SelectePicActivity;
import com.quaviro.starpic.activity.uploadpic.ShowSelectedPicActivity;
import com.quaviro.starpic.adapter.CommonAdapter;
import com.quaviro.starpic.adapter.ViewHolder;
import com.quaviro.starpic.dialog.BaseDialog;
import com.quaviro.starpic.dialog.DialogWait;
import com.quaviro.starpic.dialog.TipDialog;
import com.quaviro.starpic.entity.FileItem;
import com.quaviro.starpic.entity.UploadItem;
import com.quaviro.starpic.event.CommonEvents;
import de.greenrobot.event.EventBus;
import com.quaviro.starpic.upload.UploadManager;
import com.quaviro.starpic.utils.AbstractJsonResponseRequest;
import com.quaviro.starpic.utils.Loger;
import com.quaviro.starpic.utils.NotificationUtil;
import com.quaviro.starpic.utils.TextWatcherUtil;
import com.quaviro.starpic.utils.ToastUtils;
import com.quaviro.starpic.utils.UIUtils;
import com.quaviro.starpic.utils.Utils;
import com.quaviro.starpic.view.MySimpleDraweeView;
import com.quaviro.starpic.view.YytStarpicTitle;

import java.util.ArrayList;

import org.apache.http.Header;

public class PublishTopicActivity extends BaseActivity {
	private static final String TAG = "PublishTopicActivity";
	public static final String FLAG_PUBLISH_TOPIC_ADD_IMG = "FLAG_PUBLISH_TOPIC_ADD_IMG";
	public static final String FLAG_PUBLISH_TOPIC_PREVIEW = "FLAG_PUBLISH_TOPIC_PREVIEW";
	public static final String FLAG_PUBLISH_TOPIC_TOPIC_ID = "FLAG_PUBLISH_TOPIC_TOPIC_ID";
	public static final String FLAG_PUBLISH_TOPIC_DESC = "FLAG_PUBLISH_TOPIC_DESC";
	public static final String FLAG_PUBLISH_TOPIC_TITLE = "FLAG_PUBLISH_TOPIC_TITLE";

	/**
	 * Request code used by previewImage and matched in onActivityResult.
	 */
	public static final int PREVIEW = 0;
	/**
	 * Once configAdapter has run, and after each refresh, the last element is the placeholder, so
	 * position size()-1 always means the add cell.
	 */
	private ArrayList<FileItem> mDatas;
	private EditText mEtTopicDesc;
	private TextView mTvTextNum;
	private TextView mTvTopicTitle;
	private long topicId;
	private GridView mGvImg;
	private String title;
	/**
	 * Starts empty so desc.length() below works when no description extra was passed; validateInfo
	 * later overwrites it with the trimmed text that gets sent.
	 */
	private String desc = "";
	/**
	 * Screen width minus two dp5_5 and two dp3_5 margins, split into three columns; e.g. 1080 - 30
	 * - 20 = 1030, and 1030 / 3 = 343 with integer division.
	 */
	private int ImgWidth = (Utils.getScreenWidth() - UIUtils.getDimens(R.dimen.dp5_5) * 2 - UIUtils.getDimens(R.dimen.dp3_5) * 2) / 3;
	private CommonAdapter<FileItem> mAdapter;
	private DialogWait mWaitDialog;
	/**
	 * Set true by each per-image completion and false on error; processUploadCompleteEvent needs
	 * it true before posting.
	 */
	private boolean isUploadedSuccess;
	/**
	 * Set when back is pressed during an upload, so later upload callbacks return early.
	 */
	private boolean isCancelUploadTask;

	/**
	 * Uses the lower-case extra keys that init reads first; the FLAG_ keys set when coming back
	 * from the picker override them.
	 */
	public static void launch(Activity context, long topicId, String title) {
		Intent intent = new Intent(UIUtils.getContext(), PublishTopicActivity.class);
		intent.putExtra("flag_topid_id", topicId);
		intent.putExtra("flag_topid_title", title);
		context.startActivity(intent);
	}

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
		initView();
	}

	/**
	 * The picker brings back this same instance with a new "file_item" list; the placeholder is
	 * appended again only when both the adapter and the list exist.
	 */
	@Override protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		mDatas = (ArrayList<FileItem>) intent.getSerializableExtra("file_item");
		if (null != mAdapter) {
			if (null != mDatas) {
				mDatas.add(new FileItem());
				mAdapter.setmDatas(mDatas);
			}
		}
	}

	/**
	 * Launch extras are read first, then overridden by the FLAG_ extras that addImage passes to
	 * the picker. An id of -1 or an empty string counts as absent.
	 */
	private void init() {
		topicId = getIntent().getLongExtra("flag_topid_id", -1);
		title = getIntent().getStringExtra("flag_topid_title");
		mDatas = (ArrayList<FileItem>) getIntent().getSerializableExtra("file_item");
		long tempTopicId = getIntent().getLongExtra(FLAG_PUBLISH_TOPIC_TOPIC_ID, -1);
		if (-1 != tempTopicId) {
			topicId = tempTopicId;
		}
		String tempTitle = getIntent().getStringExtra(FLAG_PUBLISH_TOPIC_TITLE);
		if (null != tempTitle && !"".equals(tempTitle)) {
			title = tempTitle;
		}
		String tempDesc = getIntent().getStringExtra(FLAG_PUBLISH_TOPIC_DESC);
		if (null != tempDesc && !"".equals(tempDesc)) {
			desc = tempDesc;
		}
	}

	/**
	 * findViews must run before the two config steps because they use the view fields, and init
	 * must run first because they display title and desc.
	 */
	private void initView() {
		setContentView(R.layout.activity_publish_topic);
		setTitleBar();
		findViews();
		configCommonViewEvent();
		configAdapter();
	}

	private void configAdapter() {
		if (null == mDatas) {
			mDatas = new ArrayList<>();
		}
		mDatas.add(new FileItem());
		mAdapter = new CommonAdapter<FileItem>(UIUtils.getContext(), R.layout.item_publish_topic_img) {
			@Override public void convert(ViewHolder helper, FileItem item) {
				String filePath;
				// Resets visibility, because a recycled cell may have been hidden by the branch
				// below.
				helper.setViewVisablity(R.id.iv_img, View.VISIBLE);
				// A size of 10 is nine images plus the placeholder; the add cell is then hidden so
				// no more can be added.
				if (mDatas.size() == 10) {
					if (mDatas.size() - 1 == helper.getPosition()) {
						helper.setViewVisablity(R.id.iv_img, View.GONE);
						return;
					}
				} else {
					// Below that size, the last cell shows the add drawable, loaded through a res:
					// URI built from its resource id.
					if (mDatas.size() - 1 == helper.getPosition()) {
						MySimpleDraweeView draweeImageView = helper.getView(R.id.iv_img);
						ViewGroup.LayoutParams params = draweeImageView.getLayoutParams();
						params.height = ImgWidth;
						params.width = ImgWidth;
						draweeImageView.setLayoutParams(params);
						draweeImageView.setIsShowGifIdentify(false);
						draweeImageView.setImageURI(
							new Uri.Builder().scheme("res").path(String.valueOf(R.drawable.add_gridlines)).build());
						return;
					}
				}
				if (TextUtils.isEmpty(item.getChangedFilePath())) {
					filePath = item.getFilePath();
				} else {
					filePath = "file://" + item.getChangedFilePath();
				}
				MySimpleDraweeView draweeImageView = helper.getView(R.id.iv_img);
				ViewGroup.LayoutParams params = draweeImageView.getLayoutParams();
				params.height = ImgWidth;
				params.width = ImgWidth;
				draweeImageView.setLayoutParams(params);
				draweeImageView.setHierarchy(UIUtils.getDefaultGenericDraweeHierarchy());
				// The gif marker depends only on the file extension.
				draweeImageView.setIsShowGifIdentify(filePath.endsWith(".gif"));
				draweeImageView.setImageURI(Uri.parse(filePath));
			}
		};

		mAdapter.setmDatas(mDatas);
		mGvImg.setAdapter(mAdapter);

	}

	private void configCommonViewEvent() {
		mTvTopicTitle.setText(UIUtils.getString(R.string.hot_search_placeholder_topic, title));
		mEtTopicDesc.setText(desc);
		mTvTextNum.setText(desc.length() + "/200");
		mEtTopicDesc.addTextChangedListener(new TextWatcherUtil() {
			@Override public void onTextChanged(CharSequence s, int start, int before, int count) {
				mTvTextNum.setText(s.length() + "/200");
			}
		});

		mGvImg.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				processGridItemClickEvent(position);
			}
		});
	}

	private void findViews() {
		mEtTopicDesc = (EditText) findViewById(R.id.et_topic_desc);
		mTvTextNum = (TextView) findViewById(R.id.tv_text_num);
		mTvTopicTitle = (TextView) findViewById(R.id.tv_topic_title);
		mGvImg = (GridView) findViewById(R.id.gv_img);
	}

	/**
	 * 处理网格项的点击事件
	 * @param position 当前点击的网格项在网格视图上的位置
	 */
	private void processGridItemClickEvent(int position) {
		// The last position is the placeholder; any other position is a real image.
		if (mDatas.size() - 1 == position) {
			Loger.d(TAG, "添加照片按钮被点击了");
			addImage();
		} else {
			previewImage();
		}
	}

	private void previewImage() {

		Intent intent = new Intent(this, ShowSelectedPicActivity.class);
		// Copies the list and drops the placeholder, so the preview gets only real images.
		ArrayList<FileItem> fileItems = new ArrayList<>(mDatas);
		fileItems.remove(fileItems.size() - 1);
		intent.putExtra("pics", fileItems);
		intent.putExtra(FLAG_PUBLISH_TOPIC_PREVIEW, FLAG_PUBLISH_TOPIC_PREVIEW);
		String desc = mEtTopicDesc.getText().toString().trim();
		if (!"".equals(desc)) {
			intent.putExtra(FLAG_PUBLISH_TOPIC_DESC, desc);
		}
		// The edited selection comes back as "select_file" in onActivityResult.
		startActivityForResult(intent, PREVIEW);
	}

	private void addImage() {
		Intent intent = new Intent(this, SelectePicActivity.class);
		// As in previewImage, only real images are passed. Topic id, title and typed description
		// go along so they survive the round trip through init or onNewIntent.
		ArrayList<FileItem> fileItems = new ArrayList<>(mDatas);
		fileItems.remove(fileItems.size() - 1);
		intent.putExtra("pics", fileItems);
		intent.putExtra(FLAG_PUBLISH_TOPIC_ADD_IMG, FLAG_PUBLISH_TOPIC_ADD_IMG);
		intent.putExtra(FLAG_PUBLISH_TOPIC_TOPIC_ID, topicId);
		intent.putExtra(FLAG_PUBLISH_TOPIC_TITLE, title);
		String desc = mEtTopicDesc.getText().toString().trim();
		if (!"".equals(desc)) {
			intent.putExtra(FLAG_PUBLISH_TOPIC_DESC, desc);
		}
		// Started without waiting for a result; the picker delivers its selection by relaunching
		// this activity.
		UIUtils.startActivity(intent);
	}

	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (Activity.RESULT_OK == resultCode) {
			switch (requestCode) {
			case PREVIEW:
				// Replaces the list with the previewed selection and restores the placeholder
				// before refreshing the grid.
				mDatas = (ArrayList<FileItem>) data.getSerializableExtra("select_file");
				mDatas.add(new FileItem());
				mAdapter.setmDatas(mDatas);
				break;
			default:
				break;
			}
		}
	}

	private void setTitleBar() {
		YytStarpicTitle titleBar = getTitleBar();
		titleBar.setTitleText(R.string.txt_publish_topic);
		titleBar.setLeftImageAndClick(R.drawable.login_back_icon, new View.OnClickListener() {
			@Override public void onClick(View v) {
				// The back arrow opens the topic list and closes this screen without the upload
				// check done in onBackPressed.
				UIUtils.startActivity(new Intent(PublishTopicActivity.this, TopicListActivity.class));
				finish();
			}
		});
		titleBar.setRightImageAndClick(R.drawable.right_selector, new View.OnClickListener() {
			@Override public void onClick(View v) {
				sendPostRequestToPublishTopic();
			}
		});
	}

	@Override public void onBackPressed() {
		super.onBackPressed();
		// Only when the manager has queued or waiting jobs: the wait dialog closes, jobs and
		// results are cleared and the cancel flag is set so callbacks do nothing.
		if (UploadManager.getInstance().getQueuedUploads().size() != 0 || UploadManager.getInstance().getQueueWaitUploads().size() != 0) {
			dismissDialog();
			clearUploadTask(UploadManager.getInstance());
			NotificationUtil.getInstance().showNomalNotification("上传终止");
			ToastUtils.showToast("发布终止");
			isCancelUploadTask = true;
		}
		UIUtils.startActivity(new Intent(this, TopicListActivity.class));
		finish();
	}

	/** 发布话题 */
	private void sendPostRequestToPublishTopic() {
		Loger.d(TAG, "发布话题被点击了");
		// validateInfo returns true when publishing must stop.
		if (validateInfo()) {
			return;
		}
		final ArrayList<FileItem> copyItems = new ArrayList<>(mDatas);
		// Index mDatas.size()-1 is also the copy's last index, so this drops the placeholder.
		copyItems.remove(mDatas.size() - 1);
		// A false return is treated as another upload already in progress: a tip dialog is shown
		// and nothing is started.
		if (UploadManager.getInstance().setUploadFileItems(copyItems)) {
			showDialog();
		} else {
			showUploadingDialog();
			return;
		}

		// 设置上传对象监听
		final UploadManager manager = UploadManager.getInstance();
		// Both listeners are attached to the singleton before uploadStarted, so no completion is
		// missed.
		manager.setOneListener(new UploadManager.UploadOneCompleteListener() {
			@Override public void onUploadComplete(Object object, int index) {
				if (isCancelUploadTask) {
					return;
				}
				// Results are keyed by index, so the request keeps the selection order whatever
				// order uploads finish in.
				manager.getUploadList().put(index, (UploadItem) object);
				NotificationUtil.getInstance().sendMessage(copyItems.size(), manager.getUploadList().size());
				isUploadedSuccess = true;
			}

			// Any single failure throws away all results and jobs, then closes the activity.
			@Override public void onUploadError(UploadManager manager) {
				if (isCancelUploadTask) {
					return;
				}
				manager.getUploadList().clear();
				manager.deleteAllJob();
				dismissDialog();
				NotificationUtil.getInstance().showNomalNotification("上传失败，请稍后再试");
				ToastUtils.showToast("上传失败");
				isUploadedSuccess = false;
				finish();
			}
		}).setListener(new UploadManager.UploadCompleteListener() {
			@Override public void onUploadComplete(UploadManager manager) {
				processUploadCompleteEvent(manager, copyItems);
			}
		}).uploadStarted();
		NotificationUtil.getInstance().showNomalNotification("开始上传");
	}

	/**
	 * 处理上传完成的事件
	 */
	private void processUploadCompleteEvent(final UploadManager manager, ArrayList<FileItem> copyItems) {

		// Posts only when every image has a result; with three images, the upload list must also
		// hold three entries.
		if (isUploadedSuccess && manager.getUploadList().size() == copyItems.size()) {
			sendPublishTopicRequest(manager);
		}
	}

	/**
	 * 发送发布话题请求
	 */
	private void sendPublishTopicRequest(final UploadManager manager) {
		// Both outcomes clear the manager's results and jobs, so a later publish does not reuse
		// stale uploads.
		HttpClients.post(StarpicApp.getInstance(), "http://papi.publisher.example/topic/posts/create.json", getRequestParams(), new AbstractJsonResponseRequest(false, this) {
			@Override public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				clearUploadTask(manager);
				PublishTopicActivity.this.dismissDialog();
			}

			@Override public void onSuccess(int statusCode, Header[] headers, String responseString) {
				Loger.d(TAG, "statusCode:" + statusCode + ",resonseString:" + responseString);
				super.onSuccess(statusCode, headers, responseString);
				clearUploadTask(manager);
				NotificationUtil.getInstance().showNomalNotification("上传成功");
				ToastUtils.showToast("发布完成");
				dismissDialog();
				// Posted on the default EventBus so subscribers can react to the new post.
				EventBus.getDefault().post(new CommonEvents<String>("PUBLISH_TOPIC_SUCCESS", "PUBLISH_TOPIC_SUCCESS"));
				UIUtils.startActivity(new Intent(PublishTopicActivity.this, TopicListActivity.class));
				finish();
			}
		});
	}

	@NonNull private RequestParams getRequestParams() {
		RequestParams params = new RequestParams();
		params.put("topicId", topicId);
		// desc holds the trimmed text stored by validateInfo, not the raw field.
		params.put("description", desc);
		SparseArray<UploadItem> items = UploadManager.getInstance().getUploadList();
		// Reads keys 0 to size-1, which matches the indexes stored by onUploadComplete; e.g. two
		// images give images[0].url, images[0].width, images[0].height and the same fields for
		// images[1].
		for (int i = 0; i < items.size(); i++) {
			params.put("images[" + i + "].url", items.get(i).path);
			params.put("images[" + i + "].width", items.get(i).width);
			params.put("images[" + i + "].height", items.get(i).height);
		}
		return params;
	}

	private void showUploadingDialog() {
		// Shown when the manager refuses new items; its single button only closes it.
		final BaseDialog mTipDlg = new TipDialog(this, R.style.my_tip_dialog, null, "还有其他上传任务，请稍后再发布哦！");
		mTipDlg.show();
		mTipDlg.setCancelable(true);
		mTipDlg.setSingleBtn(true);
		mTipDlg.setSingleTv("确定");
		mTipDlg.setTitle("注意");
		mTipDlg.setOnSingleClickLsn(new View.OnClickListener() {
			@Override public void onClick(View v) {
				mTipDlg.dismiss();
			}
		});
	}

	/**
	 * Checks run in order: network, then a non-empty description, then at least one image. A list
	 * of size 1 holds only the placeholder.
	 */
	private boolean validateInfo() {
		if (!Utils.isNetValid(UIUtils.getContext())) {
			ToastUtils.showToast(UIUtils.getString(R.string.prompt_error_nonet));
			return true;
		}
		desc = mEtTopicDesc.getText().toString().trim();
		if ("".equals(desc)) {
			ToastUtils.showToast("还没填写回复内容！");
			return true;
		}

		if (null == mDatas || mDatas.size() == 1) {
			ToastUtils.showToast("至少要包含一张图片哦!");
			return true;
		}
		return false;
	}

	/**
	 * Created once and reused on later publishes.
	 */
	public void showDialog() {
		if (null == mWaitDialog) {
			mWaitDialog = new DialogWait(this);
		}
		mWaitDialog.show();
	}

	public void dismissDialog() {
		if (null != mWaitDialog) {
			mWaitDialog.dismiss();
		}
	}

	/**
	 * Closes the wait dialog if it is still showing when the activity is destroyed.
	 */
	@Override protected void onDestroy() {
		super.onDestroy();
		if (null != mWaitDialog) {
			mWaitDialog.dismiss();
		}
	}

	/**
	 * Clears both the collected results and the pending jobs on the shared manager.
	 */
	private void clearUploadTask(UploadManager manager) {
		manager.getUploadList().clear();
		manager.deleteAllJob();
	}
}
