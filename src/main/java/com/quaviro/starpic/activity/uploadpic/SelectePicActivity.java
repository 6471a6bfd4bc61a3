/*
 * Lets the user pick up to nine photos from the device's media folders, or take a new one with the
 * camera, and then passes the picks on to preview or editing. A LoadData thread builds the folder
 * list into mListData and posts a message to mHandler, which then fills the title, the folder
 * popup and the grid on the main thread. The grid adapter reads mList, the folder now shown, and
 * mSelecteList, the shared selection. A camera shot is written to fileUri and scanned into the
 * media store, then the lists are rebuilt and the first item of the first folder is added to the
 * selection; the preview screen returns a list that replaces mSelecteList.
 */
package com.quaviro.starpic.activity.uploadpic;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.quaviro.starpic.R;
import com.quaviro.starpic.StarpicApp;
import com.quaviro.starpic.activity.BaseActivity;
import com.quaviro.starpic.editpic.PhotoEditActivity;
import com.quaviro.starpic.entity.AlbumItem;
import com.quaviro.starpic.entity.FileItem;
import com.quaviro.starpic.utils.FileUtil;
import com.quaviro.starpic.utils.MediaDataBuilder;
import com.quaviro.starpic.utils.ToastUtils;
import com.quaviro.starpic.utils.UIUtils;
import com.quaviro.starpic.utils.Utils;
import com.quaviro.starpic.view.ListImageDirPopupWindow;
import com.quaviro.starpic.view.MySimpleDraweeView;
import com.quaviro.starpic.view.YytStarpicTitle;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * @注释 相册选取图片
 */
public class SelectePicActivity extends BaseActivity implements View.OnClickListener,
        ListImageDirPopupWindow.OnImageDirSelected {
    /**
     * Intent extra key for the AlbumItem this screen receives and forwards unchanged to the edit
     * screen.
     */
    public static final String ALBUM_OBJECT = "ALBUM_OBJECT";
    private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100;
    /**
     * Request code for the preview screen; its result carries the updated selection under
     * "select_file".
     */
    public static final int SHOW_DETAIL = 101;
    /**
     * Message codes for mHandler: UPDATE_CONTENT only redraws the grid, UPDATE_LIST finishes the
     * first load, and RELOAD_LIST finishes the load that follows a camera shot.
     */
    private final int UPDATE_CONTENT = 0, UPDATE_LIST = 1, RELOAD_LIST = 2;
    /**
     * Media grouped by folder, as MediaDataBuilder returns it; index 0 is the folder shown after
     * every load.
     */
    protected ArrayList<ArrayList<FileItem>> mListData = new ArrayList<ArrayList<FileItem>>();
    /**
     * Items of the folder now on screen; grid cell n shows index n - 1 here because cell 0 is the
     * camera button.
     */
    private ArrayList<FileItem> mList = new ArrayList<FileItem>();
    private GridView mGridView;
    /**
     * Current selection, kept at nine or fewer by the click handler; contains and remove rely on
     * FileItem equality.
     */
    private ArrayList<FileItem> mSelecteList = new ArrayList<FileItem>();
    private AlbumBrowseAdapter mAdapter = null;
    private ListImageDirPopupWindow mListImageDirPopupWindow;
    private YytStarpicTitle mTitleBar = null;
    private TextView uploadAlbumBrowseConfirm;
    private TextView uploadAlbumBrowsePreview;
    private TextView uploadAlbumBrowseCount;
    public AlbumItem mIntentAlbumName;
    private ProgressBar mProgressBar;
    private String flag_publish_topic_add_img;
    /**
     * Holds -1 when the intent has no topic id; onClick tests that value before flagging the
     * preview.
     */
    private long flag_publish_topic_topicid;
    private String flag_publish_topic_title;
    private String flag_publish_topic_desc;

    /**
     * Created on the main thread, so the view and list updates that LoadData triggers run there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case UPDATE_CONTENT:
                    mAdapter.notifyDataSetChanged();
                    break;
                case UPDATE_LIST:
                    mProgressBar.setVisibility(View.GONE);
                    // setTitleBar also points mList at the first folder, which the queued
                    // UPDATE_CONTENT redraw then shows.
                    setTitleBar();
                    initListDirPopupWindw();
                    mHandler.sendEmptyMessage(UPDATE_CONTENT);
                    break;
                case RELOAD_LIST:
                    mProgressBar.setVisibility(View.GONE);
                    // The reload must yield a non-empty first folder, or get(0) throws
                    // IndexOutOfBoundsException; the nine-pick cap is checked by the camera button
                    // before the shot.
                    mSelecteList.add(mListData.get(0).get(0));
                    setTitleBar();
                    checkBtnEnable();
                    // A reload reuses the existing popup, once built, and only gives it the new
                    // folder data.
                    if (mListImageDirPopupWindow == null)
                        initListDirPopupWindw();
                    else
                        mListImageDirPopupWindow.setDatas(mListData);
                    // The counter reads picks over the cap, e.g. three picks show "3/9".
                    uploadAlbumBrowseCount.setText(mSelecteList.size() + "/9");
                    mHandler.sendEmptyMessage(UPDATE_CONTENT);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstancetate) {
        super.onCreate(savedInstancetate);
        setContentView(R.layout.activity_album_browse);
        mIntentAlbumName = (AlbumItem) getIntent().getSerializableExtra(ALBUM_OBJECT);
        // A saved fileUri is restored only when the static field is empty, as after the process
        // was restarted while the camera was in front.
        if (savedInstancetate != null && fileUri == null)
            fileUri = savedInstancetate.getParcelable("fileUri");
        // Must run before loading, because the handler's messages use mAdapter, mProgressBar and
        // mTitleBar set here.
        initView();
        // start() runs the load on a background thread. The UI update waits for mHandler.
        new LoadData(false).start();
    }

    /**
     * Static, so it outlives this activity instance while the camera app is in front. It is set
     * just before the capture and cleared once the scan finishes. It is also kept in the saved
     * instance state so that a restarted process gets it back.
     */
    private static Uri fileUri;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Null when no capture is pending.
        outState.putParcelable("fileUri", fileUri);
    }

    @SuppressWarnings("unchecked")
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE:
                    // Stays visible until RELOAD_LIST hides it.
                    mProgressBar.setVisibility(View.VISIBLE);
                    // The shot shows up in MediaDataBuilder's lists only once the media scanner
                    // has indexed it, so the rebuild waits for the scan callback.
                    MediaScannerConnection.scanFile(
                            this,
                            new String[]{fileUri.getPath()},
                            new String[]{"image/jpeg"},
                            new MediaScannerConnection.OnScanCompletedListener() {
                                @Override
                                public void onScanCompleted(String path, Uri uri) {
                                    // Cleared before the reload so a later state restore does not
                                    // bring back a finished capture.
                                    fileUri = null;
                                    // run() rather than start(): the load runs on the thread that
                                    // delivers the scan callback, and its RELOAD_LIST message
                                    // reaches the main thread.
                                    new LoadData(true).run();
                                }
                            });
                    break;
                case SHOW_DETAIL:
                    // The preview's list replaces the selection as a whole, dropping whatever was
                    // unchecked there.
                    mSelecteList = (ArrayList<FileItem>) data.getSerializableExtra("select_file");
                    mAdapter.notifyDataSetChanged();
                    uploadAlbumBrowseCount.setText(mSelecteList.size() + "/9");
                    checkBtnEnable();
                    break;
                default:
                    break;
            }
        }
    }

    public void initView() {
        mGridView = (GridView) findViewById(R.id.gridView);
        uploadAlbumBrowseConfirm = (TextView) findViewById(R.id.upload_album_browse_confirm);
        uploadAlbumBrowsePreview = (TextView) findViewById(R.id.upload_album_browse_preview);
        uploadAlbumBrowseCount = (TextView) findViewById(R.id.upload_album_browse_count);
        mProgressBar = (ProgressBar) findViewById(R.id.progressbar);
        flag_publish_topic_add_img = getIntent().getStringExtra("FLAG_PUBLISH_TOPIC_ADD_IMG");
        flag_publish_topic_topicid = getIntent().getLongExtra("FLAG_PUBLISH_TOPIC_TOPIC_ID", -1);
        flag_publish_topic_title = getIntent().getStringExtra("FLAG_PUBLISH_TOPIC_TITLE");
        flag_publish_topic_desc = getIntent().getStringExtra("FLAG_PUBLISH_TOPIC_DESC");
        @SuppressWarnings("unchecked")
        final ArrayList<FileItem> pics = (ArrayList<FileItem>) getIntent().getSerializableExtra("pics");
        if (pics != null && pics.size() > 0) {
            mSelecteList = pics;
            uploadAlbumBrowseCount.setText(mSelecteList.size() + "/9");
            checkBtnEnable();
        }
        mAdapter = new AlbumBrowseAdapter(this);
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is always the camera cell.
                if (position == 0) {
                    // With nine picks the camera is refused, because a finished shot would be
                    // added as a tenth.
                    if (mSelecteList.size() == 9)
                        StarpicApp.getInstance().showShortToast(R.string.pic_num_error);
                    else {
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        FileUtil.checkPath();
                        // Named IMG_ plus the local time as yyyyMMdd_HHmmss, so two shots within
                        // the same second get the same name.
                        fileUri = Uri.fromFile(new File(FileUtil.FILE_PATH + File.separator + "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss",
                                Locale.getDefault()).format(new Date()) + ".jpg"));
                        // EXTRA_OUTPUT makes the camera write to this file, which is why fileUri
                        // must last until onActivityResult.
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                        startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
                    }
                } else {
                    AlbumBrowseAdapter.ViewHolder holder = (AlbumBrowseAdapter.ViewHolder) view.getTag();
                    // Offset by one for the camera cell: grid position 1 is mList index 0.
                    FileItem item = mList.get(position - 1);
                    // Files under 10 KB (10,240 bytes) or over 20 MB (20,971,520 bytes) get a
                    // toast and cannot be selected.
                    if (item.getFileSize() < 10 * 1024)
                        ToastUtils.showToast("你的图片太小了（-_-）");
                    else if (item.getFileSize() > 20 * 1024 * 1024)
                        ToastUtils.showToast("图片太大我们都装不下了");
                    else {
                        // The box is toggled first and toggled back if the cap blocks the add, so
                        // it always matches mSelecteList.
                        holder.mCheck.toggle();
                        if (mSelecteList.contains(item))
                            mSelecteList.remove(item);
                        else {
                            if (mSelecteList.size() == 9) {
                                StarpicApp.getInstance().showShortToast(R.string.pic_num_error);
                                holder.mCheck.toggle();
                            } else
                                mSelecteList.add(item);
                        }
                        uploadAlbumBrowseCount.setText(mSelecteList.size() + "/9");
                        checkBtnEnable();

                    }
                }
            }
        });
        uploadAlbumBrowseConfirm.setOnClickListener(this);
        uploadAlbumBrowsePreview.setOnClickListener(this);
        mTitleBar = getTitleBar(R.id.title_layout);
        mTitleBar.setLeftImageAndClick(R.drawable.close_select_pic_selector, this);
    }

    public void checkBtnEnable() {
        // Both buttons need at least one pick.
        uploadAlbumBrowseConfirm.setEnabled(mSelecteList.size() > 0);
        uploadAlbumBrowsePreview.setEnabled(mSelecteList.size() > 0);
    }

    /**
     * 设置标题栏
     */
    private void setTitleBar() {
        // Always switches the grid back to the first folder; an empty mListData makes get(0)
        // throw.
        mList = mListData.get(0);
        if (mList != null && mList.size() > 0) {
            String folderName = mList.get(0).getParent();
            // The cut starts at the last separator and keeps it, e.g. "/DCIM/Camera" is shown as
            // "/Camera"; a path with no separator gives -1 and substring throws.
            mTitleBar.setTitleText(folderName.substring(folderName.lastIndexOf(File.separator), folderName.length()));
            // The title becomes clickable only after a non-empty folder list is loaded, which is
            // also when the popup is built.
            mTitleBar.setTitleImageClick(this);
        }
    }

    class AsyncTaskEntity {
        public String url;
        public Uri uri;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.upload_album_browse_preview:
                Intent intent = new Intent(SelectePicActivity.this, ShowSelectedPicActivity.class);
                // The preview gets the topic flag only when a topic id came in.
                if (flag_publish_topic_topicid != -1)
                    intent.putExtra("FLAG_PUBLISH_TOPIC_PREVIEW", "FLAG_PUBLISH_TOPIC_PREVIEW");
                intent.putExtra("pics", mSelecteList);
                startActivityForResult(intent, SHOW_DETAIL);
                break;
            case R.id.upload_album_browse_confirm:
                Intent editPic = new Intent(SelectePicActivity.this, PhotoEditActivity.class);
                // Topic extras are forwarded only when the flag's value equals its own key.
                if (flag_publish_topic_add_img != null) {
                    if ("FLAG_PUBLISH_TOPIC_ADD_IMG".equals(flag_publish_topic_add_img)) {
                        editPic.putExtra("FLAG_PUBLISH_TOPIC_ADD_IMG", flag_publish_topic_add_img);
                        editPic.putExtra("FLAG_PUBLISH_TOPIC_TITLE", flag_publish_topic_title);
                        editPic.putExtra("FLAG_PUBLISH_TOPIC_TOPIC_ID", flag_publish_topic_topicid);
                        editPic.putExtra("FLAG_PUBLISH_TOPIC_DESC", flag_publish_topic_desc);
                    }
                }
                editPic.putExtra("file_item", mSelecteList);
                editPic.putExtra(ALBUM_OBJECT, mIntentAlbumName);
                startActivity(editPic);
                break;
            case R.id.yyt_title_left_image:
                finish();
                break;
            case R.id.yyt_title_mid_layout:
                // The title's selected state tracks whether the popup is open; onDismiss resets it
                // however the popup closes.
                v.setSelected(!v.isSelected());
                if (v.isSelected()) {
                    mListImageDirPopupWindow.setAnimationStyle(R.style.anim_popup_dir);
                    mListImageDirPopupWindow.showAsDropDown(mTitleBar, 0, 0);
                    findViewById(R.id.shadow).setVisibility(View.VISIBLE);
                } else {
                    mListImageDirPopupWindow.dismiss();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 初始化展示文件夹的popupWindw
     */
    private void initListDirPopupWindw() {
        // Full width and 70% of the screen height, e.g. a 1280 px screen gives a 896 px popup.
        mListImageDirPopupWindow = new ListImageDirPopupWindow(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (Utils.getScreenHeight() * 0.7), mListData, LayoutInflater.from(getApplicationContext())
                .inflate(R.layout.list_dir, null));
        mListImageDirPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() {
                // Runs on every dismissal, whether from a folder pick, an outside tap or a second
                // title tap.
                findViewById(R.id.shadow).setVisibility(View.GONE);
                findViewById(R.id.yyt_title_mid_layout).setSelected(false);
            }
        });
        mListImageDirPopupWindow.setOnImageDirSelected(this);
    }

    @Override
    public void selected(ArrayList<FileItem> folder) {
        mList = folder;
        String folderName = folder.get(0).getParent();
        mTitleBar.setTitleText(folderName.substring(folderName.lastIndexOf(File.separator), folderName.length()));
        mHandler.sendEmptyMessage(UPDATE_CONTENT);
        mListImageDirPopupWindow.dismiss();
    }

    /**
     * Cell 0 is the camera button; every other cell shows an item of mList.
     */
    class AlbumBrowseAdapter extends BaseAdapter {
        private Context mContext = null;
        private ViewHolder holder = null;
        /**
         * Side of each square cell: screen width minus 18 dp, split three ways; e.g. 1080 px with
         * 18 dp = 54 px gives (1080 - 54) / 3 = 342 px.
         */
        private int imageSize;
        private ResizeOptions options;

        public AlbumBrowseAdapter(Context con) {
            mContext = con;
            imageSize = getImageSize();
            options = new ResizeOptions(imageSize, imageSize);
        }


        @Override
        public int getCount() {
            // One extra cell for the camera, so even an empty folder shows a grid of one.
            return mList.size() + 1;
        }

        @Override
        public FileItem getItem(int position) {
            // Valid only for position 1 and up.
            return mList.get(position - 1);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A new view is sized once when inflated; recycled views keep that size and their
            // holder in the tag.
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.item_album_browse, null);
                holder = new ViewHolder();
                holder.mVideoView = (MySimpleDraweeView) convertView.findViewById(R.id.iv_video_img);
                holder.mCheck = (CheckBox) convertView.findViewById(R.id.cb_check_album);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.mVideoView.getLayoutParams();
                params.width = imageSize;
                params.height = imageSize;
                holder.mVideoView.setLayoutParams(params);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            if (position == 0) { // 加号
                holder.mCheck.setVisibility(View.GONE);
                // The camera cell loads a drawable through a res: URI whose path is the resource
                // id.
                holder.mVideoView.setImageURI(new Uri.Builder().scheme("res").path(String.valueOf(R.drawable.home_page_upload_photo_icon)).build());
            } else { // 真正的数据
                holder.mCheck.setVisibility(View.VISIBLE);
                FileItem fileItem = getItem(position);
                // Reset on every bind because a recycled view keeps its old check state.
                holder.mCheck.setChecked(mSelecteList.contains(fileItem));
                holder.mVideoView.setAutoPlayAnimations(false);
                holder.mVideoView.setDraweeViewScaleType(ScalingUtils.ScaleType.CENTER_CROP);
                // Decodes at cell size instead of the full picture size.
                holder.mVideoView.setResizeOptions(new ResizeOptions(imageSize, imageSize));
                holder.mVideoView.setDraweeViewUrl(fileItem.getFilePath());
            }
            return convertView;
        }

        private int getImageSize() {
            return (Utils.getScreenWidth() - UIUtils.dip2px(18)) / 3;
        }

        class ViewHolder {
            MySimpleDraweeView mVideoView;
            CheckBox mCheck;
        }
    }

    /**
     * Rebuilds mListData off the main thread; reload chooses whether the finishing message is
     * RELOAD_LIST or UPDATE_LIST.
     */
    class LoadData extends Thread {
        boolean reload;

        public LoadData(boolean reload) {
            this.reload = reload;
        }

        @Override
        public void run() {
            super.run();
            // Assigned on this thread; the main thread reads the new list only after the message
            // below is posted.
            mListData = new MediaDataBuilder(SelectePicActivity.this).buildMediaList();
            if (reload)
                mHandler.sendEmptyMessage(RELOAD_LIST);
            else
                mHandler.sendEmptyMessage(UPDATE_LIST);

        }
    }
}
