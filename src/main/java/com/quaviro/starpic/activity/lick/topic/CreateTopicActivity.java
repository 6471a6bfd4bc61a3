/*
 * Lets the user build a topic from a cropped header image, a title, a description and a tag list,
 * then publish it. Picking, cropping and tag editing each run as a separate activity, and their
 * results come back through onActivityResult, chosen by request code. The crop writes into the
 * temp file set up in findViews, and that file is both the preview source and the upload input.
 * Submitting checks the network and the inputs, uploads the image through the shared UploadManager
 * singleton, then posts the form with the uploaded path. Success deletes the temp file, posts an
 * EventBus event and closes the screen.
 */
package com.quaviro.starpic.activity.lick.topic;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.quaviro.starpic.HttpClients;
import com.quaviro.starpic.R;
import com.quaviro.starpic.activity.AddTagActivity;
import com.quaviro.starpic.activity.BaseActivity;
import com.quaviro.starpic.adapter.TagAdapter;
import com.quaviro.starpic.dialog.BaseDialog;
import com.quaviro.starpic.dialog.DialogWait;
import com.quaviro.starpic.dialog.TipDialog;
import com.quaviro.starpic.entity.FileItem;
import com.quaviro.starpic.entity.UploadItem;
import com.quaviro.starpic.event.CommonEvents;
import de.greenrobot.event.EventBus;
import com.quaviro.starpic.upload.UploadManager;
import com.quaviro.starpic.utils.AbstractJsonResponseRequest;
import com.quaviro.starpic.utils.FileUtil;
import com.quaviro.starpic.utils.TextWatcherUtil;
import com.quaviro.starpic.utils.ToastUtils;
import com.quaviro.starpic.utils.UIUtils;
import com.quaviro.starpic.utils.Utils;
import com.quaviro.starpic.view.HorizontalListView;
import com.quaviro.starpic.view.YytStarpicTitle;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.apache.http.Header;

/**
 * 描述：创建话题
 */
public class CreateTopicActivity extends BaseActivity implements View.OnClickListener
{

	private YytStarpicTitle mTitleBar;
	
	
	private RelativeLayout mRlChangeHead;//更换我的头像
	private ImageView mIvHead;//更换我的头像
	private ImageView mIvAddTag;//添加标签
	private HorizontalListView mHlvTagList;//展示标签列表
	private EditText mEtTopicTitle;//话题标题
	private EditText mEtTopicDesc;//话题内容
	private TextView mTvTextNum;//话题文字个数
	private TextView mTvTags;//显示添加标签文字
	private LinearLayout mLlCreateTopic;//点击创建话题
	
	private TagAdapter mAdapter;
	
	private File headImgTempFile;// 话题背景
    /**
     * Request codes for the two image steps: 1 returns the picked image's URI, which is then sent
     * on to cropping; 2 returns after the crop has written headImgTempFile.
     */
    public static final int GET_HEAD_IMG_SETUP_1 = 1;
    public static final int GET_HEAD_IMG_SETUP_2 = 2;
    /**
     * Edge length in pixels for the square crop output, converted from 119 dp when the activity
     * instance is built.
     */
    private int crop = UIUtils.dip2px(119);
    private static final int ADD_TAG = 1001;
    private DialogWait mWaitDialog;
    
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_topic);
        setTitleBar();
        findViews();
        configAdapter();
        initListener();
    }
    
    /**
     * 查找控件
     */
    private void findViews()
    {
    	mRlChangeHead = (RelativeLayout) findViewById(R.id.rl_change_head);
    	
    	mIvHead = (ImageView) findViewById(R.id.iv_head);
    	mIvAddTag = (ImageView) findViewById(R.id.iv_add_tag);
    	mHlvTagList = (HorizontalListView) findViewById(R.id.hlv_tag_list);
    	mEtTopicTitle = (EditText) findViewById(R.id.et_topic_title);
    	mEtTopicDesc = (EditText) findViewById(R.id.et_topic_desc);
    	mTvTextNum = (TextView) findViewById(R.id.tv_text_num);
    	mTvTags = (TextView) findViewById(R.id.tv_tags);
    	mLlCreateTopic = (LinearLayout) findViewById(R.id.ll_create_topic);
    	
    	// The current time in milliseconds makes each screen's path distinct. The file does not
    	// exist until a crop writes to it, and validateData relies on that to tell whether a
    	// background was set.
    	headImgTempFile = new File(FileUtil.TEMP_IMG_PATH + File.separator
                + "tmp_pic_" + System.currentTimeMillis() + ".jpg");

        mWaitDialog = new DialogWait(this);
    }
    
    private void configAdapter()
    {
    	mAdapter = new TagAdapter(this);
    	mHlvTagList.setAdapter(mAdapter);
    }
    
    
    /**
     * <p>Title: initListener</p>
     * <p>Description: 初始化监听事件</p>
     */
    private void initListener()
    {
    	mRlChangeHead.setOnClickListener(this);
    	mIvAddTag.setOnClickListener(this);
    	mLlCreateTopic.setOnClickListener(this);
    	
    	mEtTopicDesc.addTextChangedListener(new TextWatcherUtil()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count)
            {
            	// Shows the description length over 200, e.g. 37 characters gives "37/200"; this
            	// listener only updates the counter text.
            	mTvTextNum.setText(s.length() + "" + "/200");
            }
        });
    }
    
    
    /**
     * 控制回调
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	// A cancelled pick, crop or tag edit changes nothing.
    	if (resultCode == RESULT_OK)
        {
    		switch (requestCode)
    		{
    			case GET_HEAD_IMG_SETUP_1:// 相册  编辑选中框
                    // The picker can return without a URI, in which case no crop is started.
                    if (data != null && data.getData() != null)
                    {
                        startPhotoZoom(data.getData());
                    }
                    break;

                case GET_HEAD_IMG_SETUP_2:// 剪切相片
                    if (data != null)
                    {
                        // Decodes the image from the temp file rather than from the intent,
                        // because the crop was told to write there through the "output" extra.
                        Bitmap bitmap = BitmapFactory.decodeFile(headImgTempFile.getAbsolutePath());
                        mIvHead.setImageBitmap(bitmap);
                        mIvHead.setVisibility(View.VISIBLE);
                    }
                    break;
                case ADD_TAG:
                	// The list returned under "tag_result" replaces the adapter's list outright.
                	// The hint text is hidden only when the new list is non-empty, and an empty
                	// result does not show it again.
                	List<String> newTags = (List<String>)data.getSerializableExtra("tag_result");
                	if(newTags != null && newTags.size()> 0 )
                	{
                		mTvTags.setVisibility(View.GONE);
                	}
                	mAdapter.setmDatas(newTags);
                	break;
                	
    		}
        }
    	
    }

    /**
     * 拍照剪切
     * 
     * @param uri
     */
    public void startPhotoZoom(Uri uri)
    {
        // Asks for a 1:1 crop of crop × crop pixels, saved to headImgTempFile. The result returns
        // under GET_HEAD_IMG_SETUP_2.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", crop); //输出图片大小
        intent.putExtra("outputY", crop);
        intent.putExtra("output", Uri.fromFile(headImgTempFile));
        intent.putExtra("return-data", true);
        // If the crop screen cannot be started, a failure toast is shown and the header image
        // stays as it was.
        try
        {
            startActivityForResult(intent, GET_HEAD_IMG_SETUP_2);
        }
        catch (Exception e)
        {
            ToastUtils.showToast("设置失败");
        }
    }
    
    
	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{
			case R.id.rl_change_head:
				processChageHeadImgEvent();
			break;
			case R.id.iv_add_tag:
				processAddTagEvent();
			break;
			case R.id.ll_create_topic:
				processCreateTopicEvent();
			break;
		default:
			break;
		}
	}


	private void processCreateTopicEvent()
	{
		if (!Utils.isNetValid(UIUtils.getContext()))
		{
			ToastUtils.showToast(UIUtils.getString(R.string.prompt_error_nonet));
		}
		else
		{
			// The pattern matches every run of whitespace, so the title loses all inner spaces and
			// line breaks, not just the outer ones: "my  new\ntopic" becomes "mynewtopic".
			String title = mEtTopicTitle.getText().toString().trim()
					.replaceAll("\\s*|\t|\r|\n", "");
			String desc = mEtTopicDesc.getText().toString().trim();
			List<String> tags = mAdapter.getmDatas();
			// 检查是否合法
			boolean isValid = validateData(title, desc, tags);
			// validateData returns true when a check failed, so the request is sent only when it
			// returns false.
			if (!isValid)
				requestNetCreateTopic(title, desc, tags);
		}

	}


	private void processAddTagEvent()
	{
		Intent addTagIntent = new Intent(CreateTopicActivity.this,AddTagActivity.class);
		// Sends the current tags as "tag_init" so the tag screen opens with them; the cast assumes
		// the adapter's list is an ArrayList.
		addTagIntent.putExtra("tag_init", (ArrayList<String>) mAdapter.getmDatas());
		startActivityForResult(addTagIntent, ADD_TAG);
	}


	private void processChageHeadImgEvent()
	{
		// Opens the gallery picker for external images; its result arrives as GET_HEAD_IMG_SETUP_1
		// and feeds startPhotoZoom.
		Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, GET_HEAD_IMG_SETUP_1);
	}
	
	/**
     * 创建话题之前检查数据
     */
    private boolean validateData(String title, String desc,List<String> tags)
    {
    	// Checks run in order: image, tags, title, description. Only the first failure is toasted,
    	// and later checks are skipped.
    	boolean tagValidData = false;
    	if(headImgTempFile == null || !headImgTempFile.exists())//背景图片不能空
    	{
    		ToastUtils.showToast("请设置话题背景");
    	}
    	else
    	{
    		if (tags.size() == 0) //标签个数不能为0个
            {
                ToastUtils.showToast("请添加标签");
            }
            else if (TextUtils.isEmpty(title))//标题不能为空
            {
                ToastUtils.showToast("请填写标题");
            }
            else if (TextUtils.isEmpty(desc))//描述不能为空
            {
                ToastUtils.showToast("请填写描述");
            }
            else
            {
            	tagValidData = true;
            }
    	}
    	
        // Returns the negation of the flag, so true means some check failed and false means all
        // passed.
        return !tagValidData;
    }
    
    
    /**
     * 创建话题请求网络操作
     * @param title
     * @param desc
     * @param tags
     */
    private void requestNetCreateTopic(final String title,final String desc,final List<String> tags)
    {
    	// The wait dialog stays up across both the upload and the create request. Upload error,
    	// empty result and request failure dismiss it; on success the screen finishes and
    	// onDestroy dismisses it.
    	mWaitDialog.show();
    	List<FileItem> listItem = new ArrayList<FileItem>();
        FileItem fileItem = new FileItem();
        fileItem.setTruePath(headImgTempFile.getAbsolutePath());
        listItem.add(fileItem);
        // A false result is treated as another upload already in progress, and a notice dialog is
        // shown instead of uploading.
        boolean isStartUpload = UploadManager.getInstance().
              setUploadFileItems((ArrayList<FileItem>)listItem);
		if(isStartUpload)// 话题背景上传
		{
			// Blocks a second submit while this one runs; each failure path and the success path
			// re-enable it.
			mLlCreateTopic.setClickable(false);
			UploadManager.getInstance().setOneListener(
                  new UploadManager.UploadOneCompleteListener()
                  {
                      // Stores each finished item under its index in the manager's shared list;
                      // only one file is queued here, so processUploadCompleteEvent reads key 0.
                      @Override
                      public void onUploadComplete(Object object, int index)
                      {
                          //成功上传的一个 加入到成功list中
                          UploadManager.getInstance().getUploadList()
                          .put(index, (UploadItem) object);
                      }
          
                      @Override
                      public void onUploadError(UploadManager manager)
                      {
                    	  clearUploadTask(manager);
                    	  ToastUtils.showToast("上传失败");
                    	  mLlCreateTopic.setClickable(true);
                    	  if(mWaitDialog != null)
                    		  mWaitDialog.dismiss();
                      }
                  }).setListener(new UploadManager.UploadCompleteListener()
            	{
                  @Override
                  public void onUploadComplete(UploadManager manager)
                  { 
               	   // Title, description and tags are the values captured when create was tapped;
               	   // edits made during the upload are not sent.
               	   processUploadCompleteEvent(manager,title,desc,tags);
                  }
	        }).uploadStarted(); // 启动上传
       }
	   else//已有其他上传任务
	   {
		  if(mWaitDialog != null)
       		 mWaitDialog.dismiss();
		  showUploadingDialog();
	   }
    }
    
    private void showUploadingDialog()
    {
    	 final BaseDialog mTipDlg = new TipDialog(this,
                  R.style.my_tip_dialog, null, "还有其他上传任务，请稍后再设置背景哦！");
	     mTipDlg.show();
	     mTipDlg.setCancelable(true);
	     mTipDlg.setSingleBtn(true);
	     mTipDlg.setSingleTv("确定");
	     mTipDlg.setTitle("注意");
	     mTipDlg.setOnSingleClickLsn(
	     new View.OnClickListener()
	     {
	         @Override
	         public void onClick(View v)
	         {
	        	 mTipDlg.dismiss();
	         }
	     });
    }
    
    private void  processUploadCompleteEvent(final UploadManager manager,String title,
			String desc,List<String> tags)
    {
    	// An empty list after completion means no item finished successfully, so no create request
    	// is made.
    	if(UploadManager.getInstance().getUploadList().size() == 0)
  	   {
  		  ToastUtils.showToast("上传失败");
  		  mLlCreateTopic.setClickable(true);
  		  if(mWaitDialog != null)
  			  mWaitDialog.dismiss();
  	   }
  	   else 
  	   {
			
	  	   // 获得背景图上传成功后的图片路径
	  	   RequestParams params = new RequestParams();
	  	   params.put("title", title);
	  	   params.put("description", desc);
	  	   // Tags go as a HashSet, so a duplicate tag is sent once and the list order is not kept.
	  	   params.put("tags", new HashSet<String>(tags));
	  	   params.put("image", ((UploadItem) UploadManager.getInstance().getUploadList().get(0)).path);
	  	   String url ="http://api.example/topic/create.json";
	  	   HttpClients.post(this, url, params, new AbstractJsonResponseRequest(false,this)
	  	   {
	  		   @Override
		  		public void onFailure(int statusCode, Header[] headers, String responseString,
		  				Throwable throwable) {
		  			super.onFailure(statusCode, headers, responseString, throwable);
		  			// Clearing the manager's list and jobs lets the next submit start with an
		  			// empty result list, which the size check above depends on.
		  			clearUploadTask(manager);
		  			mLlCreateTopic.setClickable(true);
		  			 CreateTopicActivity.this.mWaitDialog.dismiss();
		  		}
		  		
		  		@Override
		  		public void onSuccess(int statusCode, Header[] headers,
		  				String responseString) {
		  			super.onSuccess(statusCode, headers, responseString);
		  			ToastUtils.showToast("创建成功");
		  			mLlCreateTopic.setClickable(true);
		  			clearUploadTask(manager);
		  			 // The temp file is removed only after the topic is created; on failure it
		  			 // stays so the user can submit again with the same image.
		  			 if(headImgTempFile.exists())//清除用户选择
	                     headImgTempFile.delete();
		  			 EventBus.getDefault().post(new CommonEvents<String>("myVermicelliName","CREATE_TOPIC_SUCCESS"));
		  			 CreateTopicActivity.this.finish();
		  		}
	  	   });
  	   }
    }

    /**
     * <p>Title: clearUploadTask</p>
     * <p>Description:endUpload </p>
     */
    private void clearUploadTask(UploadManager manager)
    {
    	// Both the result list and the job queue live in the singleton manager, so anything left
    	// here would still be seen by the next submit's size check and get(0).
    	manager.getUploadList().clear();
		manager.deleteAllJob();
    }
    
	private void setTitleBar() 
	{
		mTitleBar = getTitleBar();
		mTitleBar.setTitleText(R.string.txt_create_topic);
		mTitleBar.setLeftImageAndClick(R.drawable.login_back_icon,
		new View.OnClickListener()
		{
		    @Override
		    public void onClick(View v) 
		    {
		    	finish();
		    }
		});
	}
	
	@Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Dismissing a dialog still showing when the activity is destroyed avoids leaking its
        // window; the success path finishes the activity with the dialog still up.
        if(mWaitDialog != null && mWaitDialog.isShowing())
		{
			mWaitDialog.dismiss();
		}
    }
}
