/*
 * Lets the user edit an album received through the intent extra "object-album-item", changing its
 * title, description, cover, tags and private flag, and then either saves those edits or deletes
 * the album with an HTTP post. onCreate reads the album, initView creates the views and listeners,
 * and initData copies the album's values into those views. The edits then live in the name and
 * description text views, the cover field, isPersonalFlag and the tag adapter until the title
 * bar's right button posts all of them together. After a successful save or delete, the activity
 * posts an EventBus event naming the action and finishes.
 */
package com.quaviro.starpic.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.quaviro.starpic.HttpClients;
import com.quaviro.starpic.R;
import com.quaviro.starpic.adapter.TagAdapter;
import com.quaviro.starpic.dialog.BaseDialog;
import com.quaviro.starpic.dialog.EditAlbumDescDialog;
import com.quaviro.starpic.dialog.SelectPicCoverDialog;
import com.quaviro.starpic.dialog.TipDialog;
import com.quaviro.starpic.entity.AlbumItem;
import com.quaviro.starpic.event.CommonEvents;
import de.greenrobot.event.EventBus;
import com.quaviro.starpic.utils.AbstractJsonResponseRequest;
import com.quaviro.starpic.utils.UIUtils;
import com.quaviro.starpic.view.HorizontalListView;
import com.quaviro.starpic.view.MySimpleDraweeView;
import com.quaviro.starpic.view.YytStarpicTitle;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;

import org.apache.http.Header;

public class EditAlbumActivity extends BaseActivity implements Serializable,OnClickListener,SelectPicCoverDialog.OnIClickListener
{
  
	/**
	 * Request code for AddTagActivity, matched in onActivityResult to pick up the returned tag
	 * list.
	 */
	public static final int ACTIVITY_START_ADD_TAG_FLAG = 0x3E9;
	private TagAdapter adapter;
	private CheckBox privateCheck;
	private AlbumItem mAlbumItem;
	private EditAlbumDescDialog mAlbumDescDialog;
	/**
	 * Mirrors the private checkbox: initData seeds it from the album, and the checkbox listener
	 * updates it afterwards.
	 */
	private boolean isPersonalFlag = false;
	private SelectPicCoverDialog mPicDialog;
	private TextView mNameTv;
	private TextView mDescTv;
	/**
	 * Thumbnail URL picked in the cover dialog; while it is null, saving sends the album's
	 * original cover instead.
	 */
	private String cover;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_album_activity);
		// Requires the starting intent to carry extras; if the key is absent, mAlbumItem stays
		// null and initData leaves the views as laid out.
		mAlbumItem = (AlbumItem) getIntent().getExtras().getSerializable("object-album-item");
		// initView must run first, because initData writes into the text views, cover view,
		// adapter and checkbox that initView creates.
		initView();
		initData();
	}
	
	private void initData()
	{
		if (mAlbumItem != null)
		{
			// An empty title or description keeps the layout's existing text rather than blanking
			// the view.
			mNameTv.setText(TextUtils.isEmpty(mAlbumItem.getTitle())?mNameTv.getText():mAlbumItem.getTitle());
			mDescTv.setText(TextUtils.isEmpty(mAlbumItem.getDescription())?mDescTv.getText():mAlbumItem.getDescription());
			if (!TextUtils.isEmpty(mAlbumItem.getCover()))
			{
				mAlbumCoverCallBackImg.setDraweeViewUrl(mAlbumItem.getCover());
			}
			// The adapter data is replaced only when the album has at least one tag.
			if (mAlbumItem.getTags() != null && mAlbumItem.getTags().size() > 0)
			{
				adapter.setmDatas(mAlbumItem.getTags());
			}
			isPersonalFlag = mAlbumItem.isPersonal();
			// The checked-change listener fires only when the state actually changes, so the flag
			// is also assigned directly above.
			privateCheck.setChecked(isPersonalFlag);
		}
	}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.yyt_title_left_image:
				finish();
				break;
			case R.id.add_tag:
				Intent intent = new Intent(EditAlbumActivity.this, AddTagActivity.class);
				// Hands the current tags to AddTagActivity as its starting set; the cast requires
				// the adapter's list to be an ArrayList at runtime.
				intent.putExtra("tag_init", (ArrayList) adapter.getmDatas());
				startActivityForResult(intent, ACTIVITY_START_ADD_TAG_FLAG);
				break;
			case R.id.del_album:
				// Deleting needs confirmation: the left button only cancels the dialog, while
				// confirm dismisses it and then calls deleAlbum.
				final BaseDialog mTipDlg = new TipDialog(this, R.style.my_tip_dialog, null, "是否删除图册");
				mTipDlg.show();
				mTipDlg.setRightTv("确定");
				mTipDlg.setBtnLeftTv("取消");
				mTipDlg.setCancelable(true);
				mTipDlg.setOnCustomClickLsn(new OnClickListener()
				{
					
					@Override
					public void onClick(View v)
					{
						mTipDlg.cancel();
					}
				});
				mTipDlg.setOnConfirmClickLsn(new OnClickListener()
				{
					
					@Override
					public void onClick(View v)
					{
						mTipDlg.dismiss();
						deleAlbum();
					}
				});
				break;
			case R.id.change_album_cover_click:
				changeAlbumCover();
				break;
			case R.id.desc_click_layout:
				changeAlbumDesc();
				break;
			case R.id.album_name_click_layout:
				changeAlbumName();
				break;
			default:
				break;
		}
	}
	
	private void deleAlbum()
	{
		RequestParams params = new RequestParams();
		params.put("albumId", mAlbumItem.getId());
		params.put("delPics", true);
		HttpClients.post(this, "https://papi.app.example/picture/album/delete.json", params, new AbstractJsonResponseRequest(true, this) {
			
			@Override
			public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable)
			{
				super.onFailure(statusCode, headers, response, throwable);

			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String response)
			{
				// The base handler runs first, and then the response string is shown as the
				// success message.
				super.onSuccess(statusCode, headers, response);
				UIUtils.showSuccessMessage(response);
				Intent intent = new Intent();
				// RESULT_OK tells the caller the album is gone, and the event lets other listening
				// screens react before this one finishes.
				setResult(RESULT_OK, intent);
				EventBus.getDefault().post(new CommonEvents<String>("ACTIVITY_START_MOVEALBUM_ADD_FLAG", "ACTIVITY_START_MOVEALBUM_ADD_FLAG"));
				finish();
			}
		});
	}

	/**
	 * 修改相册封面
	 * 
	 */
	private void changeAlbumCover()
	{
		mPicDialog = new SelectPicCoverDialog(this, R.style.dialog_fullscreen, true, R.layout.dialog_change_album_cover, 1.0f, Gravity.TOP, 0, 0, -1,
			-1);
		// The picked cover returns through SelectPicCoverDialog_Click, because this activity
		// registers itself as the dialog's listener.
		mPicDialog.setAlbumId(mAlbumItem.getId());
		mPicDialog.show();
		mPicDialog.setOnIClickLsn(this);
	}

	private void changeAlbumDesc()
	{
		// The description and title editors share one dialog class and differ only in the numeric
		// argument, the heading and the target text view.
		mAlbumDescDialog = new EditAlbumDescDialog(this, 140, "相册描述", new EditAlbumDescDialog.OnIClickListener() {
			@Override
			public void editPicDesc_Click(String item)
			{
				
				// Only the view changes here; nothing goes to the server until the save button
				// posts the values.
				mDescTv.setText(item);
			}
		});
		// Prefills the dialog with the current text so the user edits it instead of retyping.
		if (!TextUtils.isEmpty(mDescTv.getText()))
		{
			mAlbumDescDialog.setValue(mDescTv.getText().toString());
		}
		mAlbumDescDialog.show();
	}

	private void changeAlbumName()
	{
		mAlbumDescDialog = new EditAlbumDescDialog(this, 30, "相册标题", new EditAlbumDescDialog.OnIClickListener() {
			@Override
			public void editPicDesc_Click(String item)
			{
				
				mNameTv.setText(item);
			}
		});
		if (!TextUtils.isEmpty(mNameTv.getText()))
		{
			mAlbumDescDialog.setValue(mNameTv.getText().toString());
		}
		mAlbumDescDialog.show();
	}
	
	// 初始化header
	private void initView()
	{
		YytStarpicTitle mTitleBar = getTitleBar(R.id.m_title);
		mTitleBar.setLeftImageAndClick(R.drawable.title_back_red_selector, this);
		mTitleBar.setTitleText("编辑图册");
		// The save handler reads every value at click time, so all unsaved edits made in dialogs
		// and the checkbox are included.
		mTitleBar.setRightImageAndClick(R.drawable.red_right_selecter, new OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				long id = mAlbumItem.getId();
				String desc = mDescTv.getText().toString();
				String name = mNameTv.getText().toString();
				RequestParams params = new RequestParams();
				params.put("albumId", id);
				params.put("description", desc);
				params.put("title", name);
				// Uses the newly picked cover if there is one, otherwise the cover the album
				// arrived with.
				params.put("cover", cover == null ? mAlbumItem.getCover() : cover);
				params.put("isPersonal", isPersonalFlag);
				// Wrapping the tags in a HashSet drops duplicate tags but does not keep their
				// order.
				params.put("tags", new HashSet(adapter.getmDatas()));
				HttpClients.post(EditAlbumActivity.this, "https://papi.app.example/picture/album/update.json", params, new AbstractJsonResponseRequest(true, EditAlbumActivity.this) {
					
					@Override
					public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable)
					{
						super.onFailure(statusCode, headers, response, throwable);

					}
					
					@Override
					public void onSuccess(int statusCode, Header[] headers, String response)
					{
						super.onSuccess(statusCode, headers, response);
						UIUtils.showSuccessMessage(response);
						// Saving posts a different event name than deleting, so listeners can tell
						// the two outcomes apart.
						EventBus.getDefault().post(new CommonEvents<String>("SAVE_ALBUM_MODIFY_INFO_FLAG", "SAVE_ALBUM_MODIFY_INFO_FLAG"));
						finish();
					}
				});

			}
		});

		privateCheck = (CheckBox) findViewById(R.id.is_private);
		privateCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				
				isPersonalFlag = isChecked;
			}
		});
		HorizontalListView listView = (HorizontalListView) findViewById(R.id.tag_list);
		adapter = new TagAdapter(this);
		listView.setAdapter(adapter);
		mNameTv = (TextView) findViewById(R.id.edit_album_name);
		mDescTv = (TextView)findViewById(R.id.edit_desc);
		findViewById(R.id.add_tag).setOnClickListener(this);
		findViewById(R.id.del_album).setOnClickListener(this);
		findViewById(R.id.change_album_cover_click).setOnClickListener(this);
		findViewById(R.id.desc_click_layout).setOnClickListener(this);
		findViewById(R.id.album_name_click_layout).setOnClickListener(this);
		// This view is declared among the fields further down; initData and the cover callback
		// both depend on this assignment.
		mAlbumCoverCallBackImg = (MySimpleDraweeView) findViewById(R.id.album_cover_callback);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled AddTagActivity leaves the tag list unchanged.
		if (resultCode == RESULT_OK)
		{
			switch (requestCode)
			{
				case ACTIVITY_START_ADD_TAG_FLAG:
					// Replaces the whole tag list with the one AddTagActivity returned.
					adapter.setmDatas((ArrayList) data.getSerializableExtra("tag_result"));
					break;
				default:
					break;
			}
		}
	}
	MySimpleDraweeView mAlbumCoverCallBackImg;

	@Override
	public void SelectPicCoverDialog_Click(AlbumItem item)
	{
		mPicDialog.dismiss();
		// Stores the URL for the next save and also shows the cover immediately.
		cover = item.getThumbnailPic();
		mAlbumCoverCallBackImg.setDraweeViewUrl(item.getThumbnailPic());
	}

}
