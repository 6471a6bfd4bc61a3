/*
 * Shows the pictures of one album, chosen by the "albumid" extra, in a three-column pull-to-load
 * grid. Pictures are fetched in pages of 21 with a maxId cursor. The first load replaces the grid
 * data and a pull-up appends to it. Tapping a cell toggles its checkbox and adds or removes the
 * picture id in mTempStorageList, and the title shows how many are selected. The move button
 * passes the ids to MovePicActivity; when that returns OK, the grid reloads from the start and the
 * selection is cleared. The delete button asks for confirmation, posts the ids, and on success
 * sets RESULT_OK and finishes.
 */
package com.quaviro.starpic.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSONArray;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.quaviro.starpic.HttpClients;
import com.quaviro.starpic.R;
import com.quaviro.starpic.StarpicApp;
import com.quaviro.starpic.adapter.CommonAdapter;
import com.quaviro.starpic.adapter.ViewHolder;
import com.quaviro.starpic.dialog.BaseDialog;
import com.quaviro.starpic.dialog.TipDialog;
import com.quaviro.starpic.entity.SquareListEntity;
import com.quaviro.starpic.utils.AbstractJsonResponseRequest;
import com.quaviro.starpic.utils.UIUtils;
import com.quaviro.starpic.utils.Utils;
import com.quaviro.starpic.view.MySimpleDraweeView;
import com.quaviro.starpic.view.YytStarpicTitle;
import com.quaviro.starpic.view.pulltorefresh.PullToLoadBase;
import com.quaviro.starpic.view.pulltorefresh.PullToLoadGridView;

import java.util.ArrayList;
import java.util.HashSet;

import org.apache.http.Header;

/**
 * @Description: 批量修改图片入口活动
 */
public class BatchModifyPicActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * 我或者取消掉 当前界面的返回码
	 */
	public static final int ACTIVITY_CLOSE = 9999;

	/**
	 * Request code for MovePicActivity. onActivityResult uses it to decide to reload after a
	 * successful move.
	 */
	public static final int ACTIVITY_START_MOVE_PIC_FLAG = 9998;
	/**
	 * 自定义标题栏
	 */
	private YytStarpicTitle mTitleBar = null;
	/**
	 * 下拉刷新控件
	 */
	private PullToLoadGridView mPullToGridView;

	/**
	 * 主页列表数据适配器
	 */
	CommonAdapter<SquareListEntity> mAdapter;
	/**
	 * Paging cursor holding the id of the last picture in the latest page. It starts at 0 and is
	 * set back to 0 before a full reload.
	 */
	private long maxId = 0;

	/**
	 * Twenty-one items per request, which is seven full rows of the three-column grid.
	 */
	private int pageSize = 21;

	private ArrayList<SquareListEntity> mSquareListData = new ArrayList<SquareListEntity>();

	private long mAlbumId = 0;

	/**
	 * Ids of the ticked pictures, created on the first tick. It is raw, so the same list can be
	 * passed both to putCharSequenceArrayListExtra and to delAlbumChildPics.
	 */
	private ArrayList mTempStorageList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_batch_modify_pic);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// Without extras the album id stays 0.
			mAlbumId = bundle.getLong("albumid", 0);
		}
		initView();
		// isMore is false, so the first page replaces the adapter data instead of appending.
		getMoreData(false);
	}

	@Override public void onClick(View v) {
		switch (v.getId()) {
			case R.id.yyt_title_left_image:
				finish();
				break;
			case R.id.modify_pic_click:
				// With nothing selected, both the move and the delete branch only show a toast.
				if (mTempStorageList != null && mTempStorageList.size() > 0) {
					Intent intent = new Intent(this, MovePicActivity.class);
					intent.putExtra("albumid", mAlbumId);
					intent.putCharSequenceArrayListExtra("pids", mTempStorageList);
					startActivityForResult(intent, ACTIVITY_START_MOVE_PIC_FLAG);
				} else {
					StarpicApp.getInstance().showShortToast("您还没选择相片");
				}

				break;
			case R.id.remove_pic_click:
				if (mTempStorageList != null && mTempStorageList.size() > 0) {
					// The dialog's cancel button only closes it. Confirm dismisses the dialog
					// first and then sends the delete request for the current selection.
					final BaseDialog mTipDlg =
							new TipDialog(BatchModifyPicActivity.this, R.style.my_tip_dialog, null, "是否删除图片");
					mTipDlg.show();
					mTipDlg.setRightTv("确定");
					mTipDlg.setBtnLeftTv("取消");
					mTipDlg.setCancelable(true);

					mTipDlg.setOnCustomClickLsn(new View.OnClickListener() { // 取消按钮事件
						@Override public void onClick(View view) {
							mTipDlg.cancel();
						}
					});

					mTipDlg.setOnConfirmClickLsn(new View.OnClickListener() { // 确定按钮事件
						@Override
						public void onClick(View view) {
							mTipDlg.dismiss();
							//执行刪除相片命令
							delAlbumChildPics(mAlbumId, mTempStorageList,
									new AbstractJsonResponseRequest(true, BatchModifyPicActivity.this) {
										@Override
										public void onFailure(int statusCode, Header[] headers, String responseString,
												Throwable throwable) {
											super.onFailure(statusCode, headers, responseString, throwable);
										}

										@Override public void onSuccess(int statusCode, Header[] headers,
												String responseString) {
											super.onSuccess(statusCode, headers, responseString);
											// Shows the server reply, then reports RESULT_OK so
											// the opener can react to the deletion before this
											// screen closes.
											UIUtils.showSuccessMessage(responseString);
											Intent intent = new Intent();
											BatchModifyPicActivity.this.setResult(Activity.RESULT_OK, intent);
											BatchModifyPicActivity.this.finish();
										}
									});
						}
					});
				} else {
					StarpicApp.getInstance().showShortToast("没有选择要删除的图片");
				}

				break;
		}
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		mTitleBar = getTitleBar(R.id.m_title_batch_bar);
		mTitleBar.setLeftImageAndClick(R.drawable.title_back_red_selector, this);
		mTitleBar.setTitleText(getResources().getString(R.string.modify_pic_select_num_text, 0));

		mPullToGridView = (PullToLoadGridView) findViewById(R.id.select_remove_pic_alum_view);
		mPullToGridView.setOnRefreshListener(new PullToLoadBase.OnRefreshListener() {
			@Override public void onRefresh() {
				// 判断下拉还是上啦
				if (mPullToGridView.getScrollY() < 0) {
					mPullToGridView.onRefreshComplete();// 取消刷新
				} else {
					onLoadMore();
				}
			}
		});

		mAdapter = new CommonAdapter<SquareListEntity>(this, R.layout.item_album_browse) {
			@Override public void convert(ViewHolder helper, SquareListEntity item) {
				// The tick is drawn from the entity's flag, so recycled cells keep the right state
				// when scrolled back into view.
				helper.setCheckBox(R.id.cb_check_album, item.isUISelected());
				//设置图片框属性
				MySimpleDraweeView view = helper.getView(R.id.iv_video_img);
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
				// Three square cells share the screen width minus 18dp. For example, on a 1080px
				// screen at density 3, 18dp is 54px and each cell is (1080-54)/3 = 342px. The
				// image is decoded at that size.
				params.width = (Utils.getScreenWidth() - UIUtils.dip2px(18)) / 3;
				params.height = params.width;
				view.setLayoutParams(params);
				ResizeOptions options = new ResizeOptions(params.width, params.width);
				view.setHierarchy(UIUtils.getDefaultGenericDraweeHierarchy());
				view.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
				//设置网络图片处理
				ImageRequest request = UIUtils.getDefaultImageRequest(Uri.parse(item.getPicUrl()), options);
				AbstractDraweeController controller = UIUtils.getDefaultDraweeControllerBuilder(request, view);
				view.setController(controller);
			}
		};
		mPullToGridView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				CheckBox mCheckBox = (CheckBox) view.findViewById(R.id.cb_check_album);
				mCheckBox.toggle();
				if (mCheckBox.isChecked()) {
					// The entity flag is updated along with the checkbox so that later rebinds in
					// convert show the same state.
					mAdapter.getItem(position).setIsUISelected(true);
					if (mTempStorageList == null) {
						mTempStorageList = new ArrayList();
					}
					mTempStorageList.add(mAdapter.getItem(position).getId());
				} else {
					mAdapter.getItem(position).setIsUISelected(false);
					// The long id boxes to Long, so this calls remove(Object) and drops one
					// matching id rather than removing by index.
					if (mTempStorageList != null) mTempStorageList.remove(mAdapter.getItem(position).getId());
				}
				getTotalSelePics();
			}
		});
		mPullToGridView.getRefreshableView().setAdapter(mAdapter);

		// 设置按钮监听
		findViewById(R.id.modify_pic_click).setOnClickListener(this);
		findViewById(R.id.remove_pic_click).setOnClickListener(this);
	}

	public void getTotalSelePics() {
		// Refreshes the title with the current number of selected ids.
		mTitleBar.setTitleText(getResources().getString(R.string.modify_pic_select_num_text, mTempStorageList.size()));
	}

	//上啦加载
	public void onLoadMore() {
		getMoreData(true);
	}

	private void getMoreData(final boolean isMore) {
		RequestParams params = new RequestParams();
		params.put("albumId", mAlbumId);
		params.put("maxId", maxId);
		params.put("size", pageSize);
		HttpClients.get(this, "http://api.example/picture/list/album.json", params,
				new AbstractJsonResponseRequest(true, BatchModifyPicActivity.this) {
					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString, throwable);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, String responseString) {
						super.onSuccess(statusCode, headers, responseString);
						// An empty body ends the refresh and leaves both the data and the cursor
						// unchanged.
						if (TextUtils.isEmpty(responseString)) {
							mPullToGridView.onRefreshComplete();
							return;
						}
						// The parsed page replaces mSquareListData. The adapter then either
						// appends it or takes it as its whole data set.
						mSquareListData = (ArrayList<SquareListEntity>) JSONArray
								.parseArray(responseString, SquareListEntity.class);
						// The cursor moves to the id of the last item in this page. An empty page
						// keeps the previous cursor.
						if (mSquareListData.size() > 0) {
							maxId = mSquareListData.get(mSquareListData.size() - 1).getId();
						}
						if (isMore) {
							if (mAdapter != null) mAdapter.addmDatas(mSquareListData);
						} else {
							if (mAdapter != null) mAdapter.setmDatas(mSquareListData);
						}
						mPullToGridView.onRefreshComplete();
					}
				});
	}

	@Override protected void onDestroy() {
		super.onDestroy();
		// Clears the selection and the cursor when the screen is destroyed.
		if (mTempStorageList != null) {
			mTempStorageList.clear();
			mTempStorageList = null;
		}
		maxId = 0;
	}

	/**
	 * @param albumId 相册ID
	 * @param pids    要删除的图片ID
	 * @param handler 处理接口数据
	 */
	public void delAlbumChildPics(long albumId, ArrayList<Long> pids, TextHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		// A single id is sent as "pid". Several ids go as a "pids" set, which merges any
		// duplicates.
		if (pids.size() == 1) {
			params.put("pid", pids.get(0));
		} else {
			params.put("pids", new HashSet<Long>(pids));
		}
		params.put("albumId", albumId);
		HttpClients.post(this, "http://api.example/picture/delete.json", params, handler);
	}

	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results that are not OK are ignored, so the selection and the grid stay as they were.
		if (resultCode != RESULT_OK) return;
		switch (requestCode) {
			case ACTIVITY_START_MOVE_PIC_FLAG:
				// Resetting the cursor lets getMoreData(false) fetch from the start and replace
				// the grid, which brings in fresh entities with no ticks. Clearing the list and
				// the title count keeps the selection in line with that.
				maxId = 0;
				getMoreData(false);
				mTempStorageList.clear();
				mTitleBar.setTitleText(getResources().getString(R.string.modify_pic_select_num_text, 0));
				break;
			case ACTIVITY_CLOSE:
				//这里的直接关闭当前界面的
				finish();
				break;
		}
	}
}
