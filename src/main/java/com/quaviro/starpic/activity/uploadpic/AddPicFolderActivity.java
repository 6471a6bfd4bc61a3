/*
 * Collects the fields for a new picture album and creates it on the server. The title and
 * description are edited in a dialog (30 and 140 characters), the checkbox sets the privacy flag,
 * and tags come back from AddTagActivity under request code 1001. The confirm button in the title
 * bar posts all fields. The album counts as created only when the response's title matches the
 * entered one; then the activity returns RESULT_OK, posts a CommonEvents notice and closes.
 */
package com.quaviro.starpic.activity.uploadpic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.RequestParams;
import com.quaviro.starpic.HttpClients;
import com.quaviro.starpic.R;
import com.quaviro.starpic.activity.AddTagActivity;
import com.quaviro.starpic.activity.BaseActivity;
import com.quaviro.starpic.adapter.TagAdapter;
import com.quaviro.starpic.dialog.EditAlbumDescDialog;
import com.quaviro.starpic.event.CommonEvents;
import de.greenrobot.event.EventBus;
import com.quaviro.starpic.utils.AbstractJsonResponseRequest;
import com.quaviro.starpic.utils.ToastUtils;
import com.quaviro.starpic.view.HorizontalListView;
import com.quaviro.starpic.view.YytStarpicTitle;

import java.util.ArrayList;

import org.apache.http.Header;

public class AddPicFolderActivity extends BaseActivity {

    private YytStarpicTitle mTitleBar = null;//title_bar

    private TextView albumName;
    /**
     * Mirrors the checkbox state and is sent as isPersonal; it starts false, matching an unchecked
     * box.
     */
    private boolean isPersonalFlag = false;
    CheckBox privateCheck;
    /**
     * 标签
     */
    HorizontalListView listView;
    TagAdapter adapter;
    private TextView mDescTv;
    private EditAlbumDescDialog mAlbumDescDialog;


    @Override
    protected void onCreate(Bundle savedInstancetate) {
        super.onCreate(savedInstancetate);
        setContentView(R.layout.activity_album_add_list);
        initView();
        setTitleBar();
    }

    public void initView() {
        albumName = (TextView) findViewById(R.id.add_album_name);
        privateCheck = (CheckBox) findViewById(R.id.is_private);
        mDescTv = (TextView) findViewById(R.id.edit_desc);
        privateCheck.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isPersonalFlag = isChecked;
            }
        });
        listView = (HorizontalListView) findViewById(R.id.tag_list);
        adapter = new TagAdapter(this);
        listView.setAdapter(adapter);
        findViewById(R.id.add_tag).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddPicFolderActivity.this, AddTagActivity.class);
                // The current tags are passed in so the tag screen opens with them; the result
                // returns in onActivityResult.
                intent.putExtra("tag_init", (ArrayList<String>) adapter.getmDatas());
                startActivityForResult(intent,1001);
            }
        });

        findViewById(R.id.change_name_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeAlbumTitle();
            }
        });
        findViewById(R.id.change_desc_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeAlbumDesc();
            }
        });

    }

    /**
     * 修改相册描述
     */
    private void changeAlbumDesc() {
        // A new dialog is built on each tap, and the same field also holds the title dialog; the
        // chosen text only updates mDescTv.
        mAlbumDescDialog = new EditAlbumDescDialog(this, 140, "相册描述", new EditAlbumDescDialog.OnIClickListener() {

            @Override
            public void editPicDesc_Click(String item) {
                mDescTv.setText(item);
            }
        });
        // The dialog is prefilled with the trimmed current text only when some exists.
        if (!TextUtils.isEmpty(mDescTv.getText())) {
            mAlbumDescDialog.setValue(mDescTv.getText().toString().trim());
        }
        mAlbumDescDialog.show();
    }


    private void changeAlbumTitle() {
        // Same dialog as for the description, limited to 30 characters; the confirmed text
        // replaces the album name view.
        mAlbumDescDialog = new EditAlbumDescDialog(this, 30, "相册标题", new EditAlbumDescDialog.OnIClickListener() {

            @Override
            public void editPicDesc_Click(String item) {
                albumName.setText(item);
            }
        });
        if (!TextUtils.isEmpty(albumName.getText())) {
            mAlbumDescDialog.setValue(albumName.getText().toString().trim());
        }
        mAlbumDescDialog.show();
    }

    private void addAlbum() {
        RequestParams params = new RequestParams();
        params.put("title", albumName.getText().toString());
        params.put("description", mDescTv.getText().toString());
        params.put("isPersonal", isPersonalFlag);
        // The tag list's toString loses its brackets: tags a and b give "[a, b]", which becomes
        // "a, b"; no tags gives an empty string.
        params.put("tags", adapter.getmDatas().size() > 0 ? adapter.getmDatas().toString().substring(1, adapter.getmDatas().toString().length() - 1) : "");
        String url = "https://api.picapp.example/picture/album/create.json";
        HttpClients.post(this, url, params, new AbstractJsonResponseRequest(true, AddPicFolderActivity.this) {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // The dialog is closed by hand here before the failure toast; on success that work
                // is left to super.onSuccess.
                dismissDialog();
                ToastUtils.showToast("创建图册失败");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                super.onSuccess(statusCode, headers, responseString);
                // Success is judged by comparing the returned title with the entered one, ignoring
                // case; on a mismatch the screen stays open and shows nothing.
                if (albumName.getText().toString().equalsIgnoreCase(JSONObject.parseObject(responseString).getString("title"))){
                    setResult(Activity.RESULT_OK);
                    // Both the event name and its payload carry the same flag string.
                    EventBus.getDefault().post(new CommonEvents<String>("SAVE_ALBUM_MODIFY_INFO_FLAG", "SAVE_ALBUM_MODIFY_INFO_FLAG"));
                    finish();
                }
            }
        });
    }


    /***
     * 设置头部
     */
    private void setTitleBar() {
        mTitleBar = getTitleBar();
        mTitleBar.setTitleText("新建图册");
        mTitleBar.setRightImageAndClick(R.drawable.red_right_selecter, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addAlbum();
            }
        });

        mTitleBar.setLeftImageAndClick(R.drawable.title_back_red_selector, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored, so the tag list keeps its previous contents.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {

                case 1001:
                    ArrayList<String> tags = (ArrayList<String>) data.getSerializableExtra("tag_result");
                    // The placeholder text is hidden once at least one tag exists and shown again
                    // when the returned list is empty.
                    if (tags.size() > 0) {
                        findViewById(R.id.tag_text).setVisibility(View.GONE);
                    } else {
                        findViewById(R.id.tag_text).setVisibility(View.VISIBLE);
                    }

                    // The adapter's tags are replaced, not merged, with the list from the tag
                    // screen.
                    adapter.setmDatas((ArrayList<String>) data.getSerializableExtra("tag_result"));
                    break;
                default:
                    break;
            }
        }
    }
}
