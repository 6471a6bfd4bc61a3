/*
 * Lets the user pick one picture from the device's media folders, or take a new photo, and returns
 * the choice to the caller. LoadData fills mListData with one FileItem list per folder through
 * MediaDataBuilder, then messages mHandler. The handler titles the screen from the first folder,
 * builds or refreshes the folder popup, and redraws the grid. The grid shows mList, the current
 * folder, behind a fixed camera cell at position 0. Taps add items to or remove them from
 * mSelecteList, capped at one. Confirm returns the selection; preview sends it through
 * ShowSelectedPicActivity and takes back the edited list.
 */
package com.quaviro.starpic.activity;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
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
import android.widget.TextView;
import android.widget.Toast;

import com.quaviro.starpic.R;
import com.quaviro.starpic.activity.uploadpic.ShowSelectedPicActivity;
import com.quaviro.starpic.entity.FileItem;
import com.quaviro.starpic.utils.MediaDataBuilder;
import com.quaviro.starpic.utils.Utils;
import com.quaviro.starpic.view.ListImageDirPopupWindow;
import com.quaviro.starpic.view.MySimpleDraweeView;
import com.quaviro.starpic.view.YytStarpicTitle;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class SelecteHeadPicActivity extends BaseActivity implements View.OnClickListener, ListImageDirPopupWindow.OnImageDirSelected {
    /**
     * Message codes for mHandler: UPDATE_CONTENT only redraws the grid, UPDATE_LIST does
     * first-load setup, RELOAD_LIST refreshes everything after a photo capture.
     */
    private final int UPDATE_CONTENT = 0;
    private final int UPDATE_LIST = 1;
    private final int RELOAD_LIST = 2;
    public static final int SHOW_DETAIL = 101;
    private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100;
    private GridView mGridView;
    private TextView uploadAlbumBrowseConfirm, uploadAlbumBrowsePreview, uploadAlbumBrowseCount;
    private ProgressBar mProgressBar;

    /**
     * One list per folder as built by MediaDataBuilder; index 0 is the folder shown on first load
     * and the source of the preselected item after a capture.
     */
    protected ArrayList<ArrayList<FileItem>> mListData = new ArrayList<ArrayList<FileItem>>();
    /**
     * Items of the folder currently on screen; grid position p maps to mList.get(p - 1) because
     * position 0 is the camera cell.
     */
    private ArrayList<FileItem> mList = new ArrayList<FileItem>();
    /**
     * Current selection, kept to at most one item by the click handler; its size drives the "n/1"
     * counter and the enabled state of confirm and preview.
     */
    private ArrayList<FileItem> mSelecteList = new ArrayList<FileItem>();
    private AlbumBrowseAdapter mAdapter = null;
    private YytStarpicTitle mTitleBar = null;
    /**
     * Static, and also saved to the instance state, so the capture target is still known when the
     * activity is recreated while the camera app is open.
     */
    private static Uri fileUri;
    private ListImageDirPopupWindow mListImageDirPopupWindow;

    protected void onCreate(Bundle savedInstancetate) {
        super.onCreate(savedInstancetate);
        setContentView(R.layout.activity_head_album_browse);
        // Restores only when the static field is empty; a value still held in memory wins over the
        // saved one.
        if (savedInstancetate != null && fileUri == null) {
            fileUri = savedInstancetate.getParcelable("capture_file_uri");
        }
        initView();
        // false selects the first-load path, which creates the folder popup that the reload path
        // later expects to exist.
        new LoadData(false).run();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("capture_file_uri", fileUri);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results are ignored; after a cancelled capture fileUri keeps the unused
        // target.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE:
                    mProgressBar.setVisibility(View.VISIBLE);
                    // Scanning adds the new JPEG to the media store so buildMediaList can find it;
                    // the reload starts only once the scan reports completion, and fileUri is
                    // cleared at that point.
                    MediaScannerConnection.scanFile(this, new String[]{ fileUri.getPath() }, new String[]{ "image/jpeg" },
                            new MediaScannerConnection.OnScanCompletedListener() {
                                public void onScanCompleted(String path, Uri uri) {
                                    fileUri = null;
                                    new LoadData(true).run();
                                }
                            });

                    break;
                case SHOW_DETAIL:
                    // The preview screen may have deselected the picture, so its returned list
                    // replaces the selection, and the checkboxes, counter and buttons are all
                    // refreshed from it.
                    mSelecteList = (ArrayList<FileItem>) data.getSerializableExtra("select_file");
                    mAdapter.notifyDataSetChanged();
                    uploadAlbumBrowseCount.setText(mSelecteList.size() + "/1");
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

        mAdapter = new AlbumBrowseAdapter(this);
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                    // Stored before launching the camera so onActivityResult can scan the file; it
                    // is null when the DCIM/Camera folder cannot be created.
                    fileUri = getOutputMediaFileUri();
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                    startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
                } else {
                    AlbumBrowseAdapter.ViewHolder mHolder = (AlbumBrowseAdapter.ViewHolder) view.getTag();
                    // The checkbox is toggled first and toggled back when the cap refuses the
                    // item, so it ends up matching mSelecteList.
                    mHolder.mCheck.toggle();
                    // Offset by one for the camera cell: a tap at position 3 selects mList index
                    // 2.
                    FileItem item = mList.get(position - 1);
                    if (mSelecteList.contains(item)) {
                        mSelecteList.remove(item);
                    } else {
                        // A second picture is refused while one is already chosen; the user must
                        // deselect first.
                        if (mSelecteList.size() == 1) {
                            Toast.makeText(SelecteHeadPicActivity.this, "最多选择1张", Toast.LENGTH_SHORT).show();
                            mHolder.mCheck.toggle();
                        } else {
                            mSelecteList.add(item);
                        }
                    }
                    uploadAlbumBrowseCount.setText(mSelecteList.size() + "/1");
                    checkBtnEnable();
                }
            }
        });
        uploadAlbumBrowseConfirm.setOnClickListener(this);
        uploadAlbumBrowsePreview.setOnClickListener(this);
        mTitleBar = getTitleBar(R.id.title_layout);
        mTitleBar.setLeftImageAndClick(R.drawable.close_select_pic_selector, this);
    }

    public void checkBtnEnable() {
        // Both actions need a selection, so an empty list disables them.
        uploadAlbumBrowseConfirm.setEnabled(mSelecteList.size() > 0);
        uploadAlbumBrowsePreview.setEnabled(mSelecteList.size() > 0);
    }

    private void setTitleBar() {
        // Points the grid at the first folder and titles it from the parent path, from its last
        // separator on, so "/sdcard/DCIM/Camera" gives "/Camera".
        mList = mListData.get(0);
        if (mList != null && mList.size() > 0) {
            String name = mList.get(0).getParent();
            mTitleBar.setTitleText(name.substring(name.lastIndexOf(File.separator), name.length()));
            mTitleBar.setTitleImageClick(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.upload_album_browse_confirm: {
                Intent intent = new Intent();
                // The caller receives the selection as a serializable list under "file_item".
                intent.putExtra("file_item", mSelecteList);
                setResult(RESULT_OK, intent);
                finish();
                break;
            }
            case R.id.upload_album_browse_preview: {
                Intent intent = new Intent(this, ShowSelectedPicActivity.class);
                intent.putExtra("pics", mSelecteList);
                startActivityForResult(intent, SHOW_DETAIL);
                break;
            }
            case R.id.yyt_title_mid_layout: {
                // The title's middle area works as a toggle: selected opens the popup and shadow
                // overlay, unselected closes it. The popup's dismiss listener resets both, so an
                // outside tap leaves them consistent.
                v.setSelected(!v.isSelected());
                if (v.isSelected()) {
                    mListImageDirPopupWindow.setAnimationStyle(R.style.anim_popup_dir);
                    mListImageDirPopupWindow.showAsDropDown(mTitleBar, 0, 0);
                    findViewById(R.id.shadow).setVisibility(View.VISIBLE);
                } else {
                    mListImageDirPopupWindow.dismiss();
                }
                break;
            }
            case R.id.yyt_title_left_image:
                finish();
                break;
            default:
                break;
        }
    }

    private void initListDirPopupWindw() {
        // Full width and 70% of the screen height; it holds mListData as given here, and
        // RELOAD_LIST later hands it the fresh lists through setDatas.
        mListImageDirPopupWindow = new ListImageDirPopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, (int) (Utils.getScreenHeight() * 0.7),
                mListData, LayoutInflater.from(getApplicationContext()).inflate(R.layout.list_dir, null));
        mListImageDirPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                findViewById(R.id.shadow).setVisibility(View.GONE);
                findViewById(R.id.yyt_title_mid_layout).setSelected(false);
            }
        });
        mListImageDirPopupWindow.setOnImageDirSelected(this);
    }

    /**
     * Builds a target in DCIM/Camera named IMG_ plus the date and time to the second, then .jpg;
     * two captures within the same second get the same name.
     */
    private Uri getOutputMediaFileUri() {
        Uri mediaFile = null;
        File mediaStorageDir = null;
        try {
            mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (mediaStorageDir != null) {
            if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()) {
                return mediaFile;
            }
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
            mediaFile = Uri.fromFile(new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg"));
        }
        return mediaFile;
    }

    @Override
    public void selected(ArrayList<FileItem> folder) {
        mList = folder;
        String name = folder.get(0).getParent();
        mTitleBar.setTitleText(name.substring(name.lastIndexOf(File.separator), name.length()));
        mHandler.sendEmptyMessage(UPDATE_CONTENT);
        mListImageDirPopupWindow.dismiss();
    }

    class LoadData extends Thread {
        boolean reload = false;

        public LoadData(boolean reload) {
            this.reload = reload;
        }

        @Override
        public void run() {
            super.run();
            // Replaces mListData wholesale; the popup keeps the previous lists until RELOAD_LIST
            // passes the new ones.
            mListData = new MediaDataBuilder(SelecteHeadPicActivity.this).buildMediaList();
            if (reload) {
                mHandler.sendEmptyMessage(RELOAD_LIST);
            } else {
                mHandler.sendEmptyMessage(UPDATE_LIST);
            }
        }
    }

    /**
     * Built with the no-argument constructor on the thread that creates the activity, so each case
     * runs there and may touch views.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case UPDATE_CONTENT:
                    mAdapter.notifyDataSetChanged();
                    break;
                case UPDATE_LIST: // 首次可以更新
                    mProgressBar.setVisibility(View.GONE);
                    setTitleBar();
                    initListDirPopupWindw();
                    // The grid redraw follows as its own message, after setTitleBar has pointed
                    // mList at the first folder.
                    mHandler.sendEmptyMessage(UPDATE_CONTENT);
                    break;
                case RELOAD_LIST: // 重新加载
                    mProgressBar.setVisibility(View.GONE);
                    // After a capture the selection becomes the first item of the first folder, so
                    // the counter reads 1/1 and both buttons are enabled.
                    mSelecteList.clear();
                    mSelecteList.add(mListData.get(0).get(0));
                    uploadAlbumBrowseCount.setText(mSelecteList.size() + "/1");
                    setTitleBar();
                    checkBtnEnable();
                    // The popup already exists from the first load; here it only receives the
                    // rebuilt lists.
                    mListImageDirPopupWindow.setDatas(mListData);
                    mHandler.sendEmptyMessage(UPDATE_CONTENT);
                    break;
                default:
                    break;
            }
        }
    };

    class AlbumBrowseAdapter extends BaseAdapter {
        private Context mContext = null;
        private ViewHolder holder = null;

        public AlbumBrowseAdapter(Context con) {
            mContext = con;
        }

        @Override
        public int getCount() {
            // One cell more than mList for the camera entry at position 0.
            return mList.size() + 1;
        }

        @Override
        public FileItem getItem(int position) {
            // Position 0 has no FileItem; getView only calls this for positions 1 and up.
            return mList.get(position - 1);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled views carry their ViewHolder as the tag, so inflation and lookups happen
            // only for new views.
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.item_album_browse, null);
                holder = new ViewHolder();
                holder.mVideoView = (MySimpleDraweeView) convertView.findViewById(R.id.iv_video_img);
                holder.mCheck = (CheckBox) convertView.findViewById(R.id.cb_check_album);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Visibility is set in both branches because a recycled view may have last been the
            // camera cell or a picture cell.
            if (position == 0) {
                holder.mCheck.setVisibility(View.GONE);
                holder.mVideoView.setDraweeViewResId(R.drawable.loadpic_2);
            } else {
                holder.mCheck.setVisibility(View.VISIBLE);
                FileItem fileItem = getItem(position);
                // The check state is recomputed from mSelecteList on every bind, so recycled views
                // never show a stale mark.
                holder.mCheck.setChecked(mSelecteList.contains(fileItem));
                holder.mVideoView.setDraweeViewUrl(fileItem.getFilePath());
            }
            return convertView;
        }

        class ViewHolder {
            MySimpleDraweeView mVideoView;
            CheckBox mCheck;
        }
    }
}
