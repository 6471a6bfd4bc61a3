/*
 * Shows a screen where the user reviews a batch of picked files, picks a target album and tags,
 * then starts an upload. onCreate reads the album and the file list from the intent before
 * building views, because initView reads the list at once. The title bar's right button stamps the
 * album id and description on every file and hands the list to UploadManager. It also registers
 * two listeners: per-file completions collect UploadItem results keyed by count, and the all-done
 * listener sends one post request with the text, image urls and sizes, album id and tags. Album
 * and tag choices come back through onActivityResult under request codes 1000 and 1001.
 */
package com.quaviro.starpic.activity.uploadpic;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.quaviro.starpic.HttpClients;
import com.quaviro.starpic.R;
import com.quaviro.starpic.StarpicApp;
import com.quaviro.starpic.activity.AddTagActivity;
import com.quaviro.starpic.activity.BaseActivity;
import com.quaviro.starpic.activity.StarpicActivity;
import com.quaviro.starpic.adapter.TagAdapter;
import com.quaviro.starpic.editpic.PhotoEditActivity;
import com.quaviro.starpic.entity.AlbumItem;
import com.quaviro.starpic.entity.FileItem;
import com.quaviro.starpic.entity.UploadItem;
import com.quaviro.starpic.event.CommonEvents;
import de.greenrobot.event.EventBus;
import com.quaviro.starpic.upload.UploadManager;
import com.quaviro.starpic.utils.NotificationUtil;
import com.quaviro.starpic.utils.ToastUtils;
import com.quaviro.starpic.utils.UIUtils;
import com.quaviro.starpic.utils.Utils;
import com.quaviro.starpic.view.HorizontalListView;
import com.quaviro.starpic.view.MySimpleDraweeView;
import com.quaviro.starpic.view.UploadPicItemLayout;
import com.quaviro.starpic.view.YytStarpicTitle;

import java.util.ArrayList;

import org.apache.http.Header;

public class UploadPicActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Set from the "from_edit" extra; when true, back navigation reopens PhotoEditActivity with
     * the same file list.
     */
    private boolean fromEdit;

    MySimpleDraweeView imagePic;
    TextView imageName;
    HorizontalListView tagListView;

    /**
     * Album passed in under "ALBUM_OBJECT"; it may be null, and when it has a title it preselects
     * the target album.
     */
    AlbumItem mIntentAlbum;
    /**
     * Files to upload, read from "file_item"; initView reads element 0 and the upload loops walk
     * it, so it must be non-null and non-empty.
     */
    private ArrayList<FileItem> listItem;
    /**
     * Null means no album was chosen; the upload then stamps album id 0 on each file and sends ""
     * as albumId.
     */
    private AlbumItem selectAlbum;
    UploadPicItemLayout layout;
    TagAdapter adapter;
    TextView tagText;
    int centerDip;

    @Override
    protected void onCreate(Bundle savedInstancetate) {
        super.onCreate(savedInstancetate);
        setContentView(R.layout.activity_album_upload_list);
        mIntentAlbum = (AlbumItem) this.getIntent().getSerializableExtra("ALBUM_OBJECT");

        // initData must run before initView, which dereferences listItem right away.
        initData();
        initView();
        setTitleBar();
    }

    public void initView() {
        centerDip = UIUtils.dip2px(6);
        layout = (UploadPicItemLayout) findViewById(R.id.upload_list_item);
        layout.setImageSizeAndListener(listItem.size(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        layout.setImageUrl(Utils.isEmpty(listItem.get(0).getChangedFilePath()) ?
                listItem.get(0).getFilePath() :
                "file://" + listItem.get(0).getChangedFilePath());
        imagePic = (MySimpleDraweeView) findViewById(R.id.image_folder_pic);
        imageName = (TextView) findViewById(R.id.image_name);
        // The album is prefilled only when one was passed and its title is not ""; otherwise
        // selectAlbum stays null until the picker returns.
        if (mIntentAlbum != null && !"".equals(mIntentAlbum.getTitle())) {
            imageName.setText("选择图册:" + mIntentAlbum.getTitle());
            imagePic.setDraweeViewUrl(mIntentAlbum.getCover());
            selectAlbum = mIntentAlbum;
        }
        //标示相关
        tagListView = (HorizontalListView) findViewById(R.id.tag_list);
        adapter = new TagAdapter(this);
        tagListView.setAdapter(adapter);

        // Both clicks are routed to onClick below, which opens the album and tag pickers.
        findViewById(R.id.add_tag).setOnClickListener(this);
        findViewById(R.id.image_folder_layout).setOnClickListener(this);
        tagText = (TextView) findViewById(R.id.tag_text);
    }


    private void initData(){
        fromEdit = getIntent().getBooleanExtra("from_edit", false);
        listItem = (ArrayList<FileItem>) this.getIntent().getSerializableExtra("file_item");
    }

    private void setTitleBar() {
        YytStarpicTitle mTitleBar = getTitleBar();
        mTitleBar.setTitleText(R.string.upload_pic);
        mTitleBar.setLeftImageAndClick(R.drawable.title_back_red_selector, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mTitleBar.setRightImageAndClick(R.drawable.red_right_selecter, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // When offline, only a toast is shown and no file or manager state is touched.
                if (!Utils.isNetValid(UploadPicActivity.this)) {
                    ToastUtils.showToast("网络异常");
                } else {
                    // Every file gets the same album id and the same description text from the
                    // layout.
                    for (int i = 0; i < listItem.size(); i++) {
                        FileItem mFileItem = listItem.get(i);
                        mFileItem.setAlbumId(selectAlbum == null ? 0 : selectAlbum.getId());
                        mFileItem.setDescribe(layout.getImageDesc());
                    }

                    // A false result leaves this screen open and shows a message that an upload is
                    // already pending.
                    if (UploadManager.getInstance().setUploadFileItems(listItem)) {
                        UploadManager.getInstance().setOneListener(new UploadManager.UploadOneCompleteListener() {
                            @Override
                            public void onUploadComplete(Object object, int count) {
                                // Each finished file's result is stored in the upload list under
                                // its count, and the notification reports the total file count
                                // against the number stored so far.
                                UploadManager.getInstance().getUploadList().put(count, (UploadItem) object);
                                NotificationUtil.getInstance().sendMessage(listItem.size(), UploadManager.getInstance().getUploadList().size());
                            }

                            @Override
                            public void onUploadError(UploadManager manage) {
                                // A single failed file drops all collected results and all jobs,
                                // so nothing is posted.
                                manage.getUploadList().clear();
                                manage.deleteAllJob();
                                NotificationUtil.getInstance().showNomalNotification("上传失败");
                                ToastUtils.showToast("上传失败");
                            }
                        }).setListener(new UploadManager.UploadCompleteListener() {
                                    @Override
                                    public void onUploadComplete(final UploadManager manage) {
                                        RequestParams params = new RequestParams();
                                        params.put("text", layout.getImageDesc());
                                        // Entries are read by index 0 to size-1, so the counts
                                        // stored above must run consecutively from 0; three files
                                        // stored under 0, 1 and 2 become images[0] to images[2].
                                        for (int i = 0; i < UploadManager.getInstance().getUploadList().size(); i++) {
                                            params.put("images[" + i + "].url", UploadManager.getInstance().getUploadList().get(i).path);
                                            params.put("images[" + i + "].width", UploadManager.getInstance().getUploadList().get(i).width);
                                            params.put("images[" + i + "].height", UploadManager.getInstance().getUploadList().get(i).height);
                                        }
                                        params.put("albumId", selectAlbum == null ? "" : selectAlbum.getId());
                                        // Tags are joined by trimming the brackets off the list's
                                        // toString: ["a","b"] gives "[a, b]", sent as "a, b"; an
                                        // empty list sends "".
                                        params.put("tags", adapter.getmDatas().size() > 0 ? adapter.getmDatas().toString().substring(1, adapter.getmDatas().toString().length() - 1) : "");
                                        String url = "http://api.photoapp.example/statuses/post.json";
                                        HttpClients.post(StarpicApp.getInstance(), url, params, new TextHttpResponseHandler() {

                                            @Override
                                            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                                // Failure and success both clear the results and
                                                // jobs, so the next upload starts from an empty
                                                // manager.
                                                manage.getUploadList().clear();
                                                manage.deleteAllJob();
                                                NotificationUtil.getInstance().showNomalNotification("上传失败");
                                                StarpicApp.getInstance().showShortToast("上传失败");
                                            }

                                            @Override
                                            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                                                manage.getUploadList().clear();
                                                manage.deleteAllJob();
                                                NotificationUtil.getInstance().showNomalNotification("上传成功");
                                                StarpicApp.getInstance().showShortToast("上传成功");
                                                // On success an "upload_pic" CommonEvents is posted
                                                // on the default EventBus.
                                                EventBus.getDefault().post(new CommonEvents<>("upload_pic", "upload_pic"));
                                            }
                                        });
                                    }

                                }

                        ).uploadStarted();
                        // The upload keeps running in UploadManager after this screen finishes;
                        // the callbacks above still read listItem, layout, adapter and selectAlbum
                        // from this activity.
                        NotificationUtil.getInstance().showNomalNotification("开始上传");
                        Intent intent = new Intent(UploadPicActivity.this, StarpicActivity.class);
                        // CLEAR_TOP with the "upload_pic" action returns to an existing
                        // StarpicActivity in the task instead of stacking a new one on top.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.setAction("upload_pic");
                        startActivity(intent);
                        finish();
                    } else {
                        StarpicApp.getInstance().showShortToast("已有上传文件，请稍等！");
                    }
                }

            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.image_folder_layout:
                // Request code 1000 is handled in onActivityResult as the album choice.
                Intent intent = new Intent(this, SelectUploadFolderActivity.class);
                startActivityForResult(intent, 1000);
                break;
            case R.id.add_tag:
                intent = new Intent(this, AddTagActivity.class);
                // The tag screen receives the current tags so it can start from them; its answer
                // comes back under 1001.
                intent.putExtra("tag_init", (ArrayList<String>) adapter.getmDatas());
                startActivityForResult(intent, 1001);
                break;

            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // When this screen was opened from the editor, the editor is relaunched with the same file
        // list before this screen closes.
        if (fromEdit) {
            Intent intent = new Intent(this, PhotoEditActivity.class);
            intent.putExtra("file_item", listItem);
            startActivity(intent);
        }
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored; on RESULT_OK the data intent and its extras are assumed
        // present.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1000:
                    selectAlbum = (AlbumItem) data.getSerializableExtra("album");
                    // An album with id 0 stands for the "no album" choice: the cover is hidden,
                    // and selectAlbum still holds it, so the upload sends id 0.
                    if (selectAlbum.getId() == 0) {
                        imageName.setText("选择图册:无（暂时不建图册）");
                        imagePic.setVisibility(View.INVISIBLE);
                    } else {
                        imageName.setText("选择图册:" + selectAlbum.getTitle());
                        imagePic.setVisibility(View.VISIBLE);
                        imagePic.setDraweeViewUrl(selectAlbum.getCover());
                    }
                    break;
                case 1001:
                    ArrayList<String> tags = (ArrayList<String>) data.getSerializableExtra("tag_result");

                    // The placeholder text is shown only while the tag list is empty.
                    if (tags.size() > 0) {
                        tagText.setVisibility(View.GONE);
                    } else {
                        tagText.setVisibility(View.VISIBLE);
                    }
                    adapter.setmDatas(tags);
                    break;
                default:
                    break;
            }
        }
    }
}
