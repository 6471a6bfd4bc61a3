/*
 * Loads the signed-in user's profile archive from the showArchives endpoint, lets the user edit it
 * row by row, and posts every field back to updateArchives. Each row of mMessageItems stands for a
 * fixed field: 0 avatar, 1 nickname, 2 gender, 3 age, 4 star, 5 province and city, 6 qingGan, 7
 * brief, and any later rows are custom tags. Rows are edited through wheel dialogs, sub-activities
 * or a gallery pick followed by a crop. Each edit updates both the visible row through the adapter
 * and the shared model list. If a new avatar was cropped, the confirm button first uploads the
 * file through UploadManager and then sends the uploaded path. On success the avatar is saved to
 * preferences, EventBus events are posted and the screen closes.
 */
package com.quaviro.starpic.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.quaviro.starpic.HttpClients;
import com.quaviro.starpic.R;
import com.quaviro.starpic.StarpicApp;
import com.quaviro.starpic.adapter.MyVermicelliEditAdapter;
import com.quaviro.starpic.dialog.DialogWait;
import com.quaviro.starpic.dialog.WheelViewAddressDialog;
import com.quaviro.starpic.dialog.WheelViewDateDialog;
import com.quaviro.starpic.dialog.WheelViewDialog;
import com.quaviro.starpic.entity.FileItem;
import com.quaviro.starpic.entity.UploadItem;
import com.quaviro.starpic.entity.VermicelliItem;
import com.quaviro.starpic.event.CommonEvents;
import de.greenrobot.event.EventBus;
import com.quaviro.starpic.upload.UploadManager;
import com.quaviro.starpic.utils.LoginUtils;
import com.quaviro.starpic.utils.SharedPreferencesHelper;
import com.quaviro.starpic.utils.ToastUtils;
import com.quaviro.starpic.utils.UIUtils;
import com.quaviro.starpic.utils.Utils;
import com.quaviro.starpic.view.YytStarpicTitle;
import com.quaviro.starpic.view.slidelistview.ListViewCompat;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的粉丝信息编辑
 */
public class MyVermicelliActivity extends BaseActivity implements
		View.OnClickListener,AdapterView.OnItemClickListener {
	private static final int GET_HEAD_IMG = 1041;
	/**
	 * Request codes for the edit screen, reused as the result switch keys: REQUSET is used for row
	 * 1, REQUSETSING for row 7 (the signature text), and REQUSETDINGYISING for rows 8 and above.
	 */
	public static final int REQUSET = 1002;
	public static final int REQUSETSING = 1003;
	public static final int REQUSETDINGYISING = 1004;
	
	private ListViewCompat mListView;
	private MyVermicelliEditAdapter adapter;
	/**
	 * Replaced by the server list in initData, so the adapter and this field share one list; the
	 * meaning of each entry depends only on its index.
	 */
	private List<VermicelliItem.VermicelliChild> mMessageItems = new ArrayList<VermicelliItem.VermicelliChild>();
	private RelativeLayout homeMyPersonality;
	private WheelViewDialog mWheelViewDialog;
	private WheelViewAddressDialog mWheelViewAddressDialog;
	private WheelViewDateDialog mWheelViewDateDialog;
	private YytStarpicTitle mTitleBar = null;
	private String[] datelist;
	/**
	 * Target of the crop intent and source of the avatar upload; its name is fixed once in
	 * initView, so repeated crops overwrite the same file.
	 */
	private File sdcardTempFile;
	private List<String> tagList;
	public DialogWait mWaitDialog;
	private int crop = UIUtils.dip2px(119);
	/**
	 * Set only after a crop returns OK; it makes the confirm button upload the avatar before
	 * saving instead of saving straight away.
	 */
	private boolean uploadFlag = false;
	private List<FileItem> listItem;
	/**
	 * Written by the per-file upload listener and read by the completion listener, which saves
	 * only when it is true.
	 */
	private boolean isUploadedSuccess;
	String nameUrl;
	String name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_my_vermicelli_list);
		setTitleBar();
		initView();
		// The adapter is created only when the fetch response arrives, so the dialog listeners and
		// result handlers rely on that response having come back first.
		getData();
	}

	private void setTitleBar() {
		mTitleBar = getTitleBar();
		mTitleBar.setTitleText(R.string.home_my_vermicelli_title);
		mTitleBar.setLeftImageAndClick(R.drawable.title_back_red_selector,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();

					}
				});

		mTitleBar.setRightImageAndClick(R.drawable.red_right_selecter, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With a new avatar the save waits for the upload; otherwise row 0's current value
				// is sent as headImg, and nothing is sent while the list is empty.
				if(uploadFlag){
					updateUserImageData();
				}else{
					if(mMessageItems.size()>0){
						updateData(mMessageItems.get(0).getValue());
					}
				}
			}
		});
	}

	public void initView() {
		mListView = (ListViewCompat) findViewById(R.id.list);
		View v = LayoutInflater.from(this)
				.inflate(
						R.layout.activity_home_my_vermicelli_personality, null);
		homeMyPersonality = (RelativeLayout) v
				.findViewById(R.id.home_my_personality);
		// The footer row opens the tag picker with request code 1001; the tags it returns are
		// appended as new custom rows.
		mListView.addFooterView(v);

		homeMyPersonality.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyVermicelliActivity.this,
						AddTagVermicelliActivity.class);
				startActivityForResult(intent, 1001);

			}
		});
		
		
		// Each dialog is created once and reused; the row index is passed with setPositon before
		// each show, so one instance serves several rows.
		if(mWheelViewDialog==null){
			mWheelViewDialog = new WheelViewDialog(this,R.style.Dialog_Fullscreen);
		}
		if(mWheelViewAddressDialog==null){
			mWheelViewAddressDialog = new WheelViewAddressDialog(this,R.style.Dialog_Fullscreen);
		}
		if(mWheelViewDateDialog==null){
			mWheelViewDateDialog = new WheelViewDateDialog(this,R.style.Dialog_Fullscreen);
		}

		mWheelViewDialog.setOnItemSelLsn(new WheelViewDialog.OnItemSelectLsn() {
			@Override
			public void onItemSel(String text,int position) {
				// position is the row that was set with setPositon before show, so the chosen text
				// lands in both the visible row and the matching model entry.
				adapter.updateProgressPartly(
						mListView,position, text);
				VermicelliItem.VermicelliChild map=mMessageItems.get(position);
				map.value=text;

			}
		});
		
		mWheelViewDateDialog.setOnItemSelLsn(new WheelViewDateDialog.OnItemSelectLsn() {
			@Override
			public void onItemSel(String text,int position) {
				// The dialog returns a birthday, and age is what gets stored: the model keeps its
				// old value when the text is empty, but the row is still redrawn with the computed
				// age.
				VermicelliItem.VermicelliChild map=mMessageItems.get(position);
				if(!Utils.isEmpty(text)){
					map.value=Utils.getAgeByBirthday(text)+"";
				}
				adapter.updateProgressPartly(mListView, position, Utils.getAgeByBirthday(text)+"");
			}
		});
		
		mWheelViewAddressDialog.setOnItemSelLsn(new WheelViewAddressDialog.OnItemSelectLsn() {
					@Override
					public void onItemSel(String text, int position) {
						adapter.updateProgressPartly(mListView, position, text);
						VermicelliItem.VermicelliChild map=mMessageItems.get(position);
						map.value=text;
					}
				});

		mListView.setOnItemClickListener(this);
		// The name uses SystemClock.currentThreadTimeMillis, the time the current thread has been
		// running, in milliseconds.
		sdcardTempFile = new File(Environment.getExternalStorageDirectory()
				.getPath(), "tmp_pic_" + SystemClock.currentThreadTimeMillis()
				+ ".jpg");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
	 selectType(position);

	}
	
	/**
	 * Maps a row index to its editor. Row 0 needs the network and starts a gallery pick (code 1 →
	 * crop → code 2); rows 2, 4 and 6 use the shared wheel; row 3 uses the date wheel; row 5 uses
	 * the address wheel; the remaining rows open the text edit screen.
	 */
	public void selectType(int position) {
		 
		switch (position) {
			case 0:
				
				if(!Utils.isNetValid(this)){
					ToastUtils.showToast("网络未连接");
					return;
				}
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				startActivityForResult(intent, 1);
				break;
	
			case 1:
				startMyVermicelliEditDataActivity(position,REQUSET);
				break;
	
			case 2:
				onVermicelliEditDefault(R.array.sex, position);
				break;
	
			case 3:
				// The isShowing check stops a second tap from showing a dialog that is already
				// open.
				if (!mWheelViewDateDialog.isShowing()) {
					mWheelViewDateDialog.setPositon(position);
					mWheelViewDateDialog.show();
				}
				break;
			case 4:
				onVermicelliEditDefault(R.array.constellation, position);
				
				break;
			case 5:
				if (!mWheelViewAddressDialog.isShowing()) {
					mWheelViewAddressDialog.setPositon(position);
					mWheelViewAddressDialog.show();
				}
				break;
			case 6:
				onVermicelliEditDefault(R.array.feeling, position);
				
				break;
			case 7:
				startMyVermicelliEditDataActivity(position,REQUSETSING);
				break;
			default:
				startMyVermicelliEditDataActivity(position,REQUSETDINGYISING);
				break;
		}
	
	}
	
	
	/**
	 * The string array is loaded into the shared wheel dialog before it is shown, so the list
	 * always matches the tapped row; the position is stored for the selection callback.
	 */
	private void onVermicelliEditDefault(int arrays,int position){
		datelist = getResources().getStringArray(arrays);
		mWheelViewDialog.setPositon(position);
		mWheelViewDialog.updateDatas(datelist);
		if(!mWheelViewDialog.isShowing()){
			mWheelViewDialog.show();
		}
		
	}

	private void initData(ArrayList<VermicelliItem.VermicelliChild> list) {
			// The reference is replaced, not copied into, so later appends such as new tags go
			// into the same list the adapter shows.
			this.mMessageItems = list;
			adapter = new MyVermicelliEditAdapter(this, mMessageItems, mListView);
			mListView.setAdapter(adapter);
	}

	private void getData() {
		// With no network no request is made and no message is shown, so the list stays empty.
		if(Utils.isNetValid()){
			RequestParams params = new RequestParams();
			params.put("uid",LoginUtils.getInstance().getUID());
			String url = "https://papi.service.example/account/user/showArchives.json";
			HttpClients.get(this, url, params, new ResponseHandler());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}
	
	 
	private void updateUserImageData() {
		// A single FileItem is built for the cropped temp file; setUploadFileItems returns false
		// while another upload is pending, and that shows the wait toast.
		listItem = new ArrayList<FileItem>();

		FileItem fileItem = new FileItem();
		fileItem.setFilePath(sdcardTempFile.getAbsolutePath());
		fileItem.setTruePath(sdcardTempFile.getAbsolutePath());
		listItem.add(fileItem);
		
		boolean sign = UploadManager.getInstance().setUploadFileItems((ArrayList<FileItem>) listItem, true);

		if (sign) {
			UploadManager
					.getInstance()
					.setOneListener(
							new UploadManager.UploadOneCompleteListener() {
								@Override
								public void onUploadComplete(Object object,
										int index) {
									// The uploaded item is stored at its index so the completion
									// listener can read entry 0's server path.
									UploadManager.getInstance()
											.getUploadList()
											.put(index, (UploadItem) object);
									isUploadedSuccess = true;
								}

								@Override
								public void onUploadError(
										UploadManager uploadManager) {
									// On error the list and jobs are cleared so that a later tap
									// can start a fresh upload.
									uploadManager.getUploadList().clear();
									uploadManager.deleteAllJob();
									StarpicApp.getInstance().showShortToast("修改失败");
									isUploadedSuccess = false;
								}
							})
					.setListener(new UploadManager.UploadCompleteListener() {
						
						@Override
						public void onUploadComplete(UploadManager upload) {
							if (isUploadedSuccess) {
								// If the upload list is empty by this point, the save falls back
								// to row 0's value.
								if(UploadManager.getInstance().getUploadList().size()!=0){
									updateData(UploadManager.getInstance().getUploadList().get(0).path);
								}else{
									if(mMessageItems.size()>0){
										updateData(mMessageItems.get(0).getValue());
									}
								}
								if(mMessageItems.size()>0){
									nameUrl = mMessageItems.get(0).getValue();
								}
								EventBus.getDefault().post(new CommonEvents<String>(nameUrl,"myVermicelliNameUrl"));
								upload.getUploadList().clear();
								upload.deleteAllJob();
							}

						}
					}).uploadStarted();

		} else {
			StarpicApp.getInstance().showShortToast("已有上传文件，请稍等！");
		}

	}

	private void updateData(String imgUrl) {
		if(Utils.isNetValid()){
			RequestParams params = new RequestParams();
			// Collects the custom rows (index 8 and above) into one string for beiZhu.
			String temp = "";
	//				如果其他扩展栏目内容，以android判断好的格式拼接成字符串，传给服务器端。如
	//				星座→←射手座 ↑↓ 血型→←AB型
	//				目前扩展栏目就以： 字段名 →←字段内容 ↑↓ 字段名 →←字段内容 ↑↓
	//				为例，android拼成上面格式，并添加到参数beiZhu中，然后传额给接口
			for(int i=0;i<mMessageItems.size();i++){
				// Parameters are chosen by index only, so reordering mMessageItems would send
				// values under the wrong field names.
				if(i==0){
					params.put("headImg", imgUrl);
				}else if(i==1){
					params.put("nickName", mMessageItems.get(1).getValue());
				}else if(i==2){
					// Only the three listed labels map to Boy, Girl or Secret; any other value
					// sends no gender parameter.
					if("男".equals(mMessageItems.get(2).getValue())){
						params.put("gender", "Boy");
					}else if("女".equals(mMessageItems.get(2).getValue())){
						params.put("gender", "Girl");
					}else if("未知".equals(mMessageItems.get(2).getValue())){
						params.put("gender", "Secret");
					}
					
				}else if(i==3){
					params.put("age", mMessageItems.get(3).getValue());
				}else if(i==4){
					params.put("star", mMessageItems.get(4).getValue());
				}else if(i==5){
					
						if(!"".equals(mMessageItems.get(5).getValue())){
							// The address is split on spaces: a value with parts P and C sends
							// province P and city C, a single part sends only province, and three
							// or more parts send neither.
							String[] name = mMessageItems.get(5).getValue().split(" ");
							if(name.length==1){
								params.put("province", name[0]);
							}else if(name.length==2){
								params.put("province", name[0]);
								params.put("city",name[1]);
							}
							
						}
					
				}else if(i==6){
					params.put("qingGan", mMessageItems.get(6).getValue());
				}else if(i==7){
					params.put("brief", mMessageItems.get(7).getValue());
				}else{
					// Example: rows 8 and 9 named A and B with values x and y give "A→←x↑↓B→←y".
					// The separator is added after every row except the last.
					if(i == mMessageItems.size() -1 ){
						temp+=mMessageItems.get(i).getName()+"→←"+mMessageItems.get(i).getValue();
					}else{
						temp+=mMessageItems.get(i).getName()+"→←"+mMessageItems.get(i).getValue()+"↑↓";
					}
					
					// beiZhu is put only at the last index, so with eight rows or fewer it is
					// never sent.
					if(i == mMessageItems.size() -1){
						params.put("beiZhu", temp);
					}
				}
				
			}
	
			String url = "https://papi.service.example/account/user/updateArchives.json";
			HttpClients.post(this, url, params, new UpdateDataResponseHandler(imgUrl));
		}
	
	}

	private void startMyVermicelliEditDataActivity(int position,int sign) {
		// The null check skips positions that have no data item behind them.
		VermicelliItem.VermicelliChild map = (VermicelliItem.VermicelliChild) mListView.getItemAtPosition(position);
		if (map != null) {
			String title = map.name;
			String content = map.value;
			boolean hintFlag = map.hintFlag;

			Intent intent = new Intent(MyVermicelliActivity.this,MyVermicelliEditDataActivity.class);
			intent.putExtra("tag_sign",sign);
			intent.putExtra("tag_itemtitle", title);
			intent.putExtra("tag_itemcontent", content);
			intent.putExtra("tag_position", position);
			intent.putExtra("tag_hintflag", hintFlag);
			startActivityForResult(intent, sign);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled picks, crops and edits fall through with no change to the data.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 1:
				if (data != null && data.getData() != null) {
					startPhotoZoom(data.getData());
				}
				break;
			case 2:
				// The row shows the local cropped file, and uploadFlag sends the next save through
				// the upload.
				if(mMessageItems!=null &&mMessageItems.size()>0){
					mMessageItems.get(0).setValue("file://"+sdcardTempFile.getAbsolutePath());
				}
				uploadFlag = true;
				adapter.notifyDataSetChanged();
				break;
			case 1001:
				// Each returned tag becomes an empty-valued row with msg "1"; these rows land at
				// index 8 and above and are sent inside beiZhu.
				tagList = (ArrayList<String>) data.getSerializableExtra("tag_result");
				for(int i=0;i<tagList.size();i++){
					VermicelliItem.VermicelliChild mChild = new VermicelliItem().new VermicelliChild();
					mChild.name=tagList.get(i);
					mChild.msg="1";
					mChild.value="";
					mMessageItems.add(mChild);
				}
	
				adapter.updateData(mMessageItems);
				
				break;
	
			case REQUSET:
	
				setUpdateItemData(data);
				break;
	
			case REQUSETSING:
				setUpdateSignItemData(data);
				break;
	
			case REQUSETDINGYISING:
				setUpdateItemData(data);
				break;
			default:
				break;
			}
		}
	}
	
	public void startPhotoZoom(Uri uri) {
	 
		// Asks for a square 150×150 JPEG written to sdcardTempFile; with return-data false, the
		// crop result reaches this screen only through that file.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
	  	intent.putExtra("output", Uri.fromFile(sdcardTempFile));
		intent.putExtra("scale", true); // 去黑边
		intent.putExtra("return-data", false); // 不要小图
	 	intent.putExtra("outputFormat",Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true); // no face detection
		// If no app handles the crop action, a failure toast is shown and the avatar stays
		// unchanged.
		try {
			startActivityForResult(intent, 2);
		} catch (Exception e) {
			ToastUtils.showToast("设置失败");
		}
	}

	public void setUpdateItemData(Intent data) {
		String str = data.getStringExtra("key_user_id");
		// The result must carry tag_position; the -10 default is not a valid index into
		// mMessageItems.
		int position = data.getIntExtra("tag_position", -10);
		adapter.updateProgressPartly(mListView, position, str);

		VermicelliItem.VermicelliChild map=mMessageItems.get(position);
		map.value=str;

	}
	
	public void setUpdateSignItemData(Intent data) {
		String str = data.getStringExtra("key_user_id");
		int position = data.getIntExtra("tag_position", -10);
		VermicelliItem.VermicelliChild map=mMessageItems.get(position);
		// An empty signature is replaced by the placeholder text and hintFlag is set, so the
		// placeholder is stored as the value and later sent as brief.
		if((Utils.isEmpty(str)) ||("你还没有签名！").equals(str)){
			map.hintFlag=true;
			map.value="你还没有签名！";
			adapter.updateSignProgressPartly(mListView, position,"你还没有签名！");
		}else{
			map.hintFlag=false;
			map.value=str;
			adapter.updateSignProgressPartly(mListView, position, str);
		}

	}

	/**
	 * Keeps the headImg that was sent, so the same value can be stored as the small avatar once
	 * the save succeeds.
	 */
	class UpdateDataResponseHandler extends TextHttpResponseHandler {
		public String imgUrl;
		public UpdateDataResponseHandler(String url){
			imgUrl = url;
		}
		@Override
		public void onSuccess(int statusCode, Header[] arg1, String responseString) {
			if (responseString != null) {
				// name stays at its earlier value when the list has no nickname row.
				if(mMessageItems.size()>1){
					name = mMessageItems.get(1).getValue();
				}
				SharedPreferencesHelper.getEditor().putString("mStarpicSmallAvatar", imgUrl);
				SharedPreferencesHelper.getEditor().commit();
				EventBus.getDefault().post(new CommonEvents<String>(name,"myVermicelliName"));
				finish();
				ToastUtils.showToast("修改成功");
				
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] arg1, String responseString,
				Throwable throwable) {
			if (responseString != null) {
				try {
					// The body is parsed, but the toast text is fixed; a body that is not JSON is
					// only logged.
					JSONObject mJsonPage = new JSONObject(responseString);
					String display_message = mJsonPage.optString("display_message");
					ToastUtils.showToast("修改失败");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	class ResponseHandler extends JsonHttpResponseHandler{
		/**
		 * The wait dialog is shown as soon as the handler is built, which is just before getData
		 * sends the request.
		 */
		public ResponseHandler() {
			if (mWaitDialog == null) {
			    mWaitDialog = new DialogWait(MyVermicelliActivity.this);
			}
			mWaitDialog.show();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			if (response != null) {
				// The false flag is passed through to VermicelliItem's parser; the list it returns
				// becomes the shared model.
				ArrayList<VermicelliItem.VermicelliChild> list = new VermicelliItem().getVermicelliItem(response, false);
				initData(list);
			}
			if (mWaitDialog != null) {
				mWaitDialog.dismiss();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, JSONObject errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
			// Without an error body no message is shown, and the list stays empty.
			if (errorResponse != null) {
				String display_message = errorResponse.optString("display_message");
				StarpicApp.getInstance().showShortToast(display_message);
			}
		}

		@Override
		public void onFinish() {
			super.onFinish();
			// onFinish runs after both success and failure, so the wait dialog is dismissed on
			// either path.
			if (mWaitDialog != null) {
				mWaitDialog.dismiss();
			}
		}


	}

}
