/*
 * Lets the user choose the album that an upload goes to. On start it fetches up to 100 albums of
 * the stored user into AlbumAdapter. Tapping a row returns an AlbumItem in the "album" extra with
 * RESULT_OK and closes. The plus button opens AddPicFolderActivity under request code 1000, and a
 * RESULT_OK from it reloads the list so the new album appears.
 */
package com.quaviro.starpic.activity.uploadpic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.RequestParams;
import com.quaviro.starpic.HttpClients;
import com.quaviro.starpic.R;
import com.quaviro.starpic.activity.BaseActivity;
import com.quaviro.starpic.adapter.AlbumAdapter;
import com.quaviro.starpic.entity.AlbumItem;
import com.quaviro.starpic.utils.AbstractJsonResponseRequest;
import com.quaviro.starpic.utils.SharedPreferencesHelper;
import com.quaviro.starpic.view.YytStarpicTitle;

import java.util.ArrayList;

import org.apache.http.Header;

public class SelectUploadFolderActivity extends BaseActivity {

    ListView imageFolderListView;
    AlbumAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_upload_to_image_folder);

        YytStarpicTitle titleBar = getTitleBar(R.id.title_layout);
        titleBar.setTitleText(R.string.upload_pic_folder_title);
        titleBar.setLeftImageAndClick(R.drawable.close_select_pic_selector, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        titleBar.setRightImageAndClick(R.drawable.cross_add_selecter, new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Request code 1000 is the one onActivityResult checks before reloading.
                startActivityForResult(new Intent(SelectUploadFolderActivity.this, AddPicFolderActivity.class),1000);
            }
        });
        imageFolderListView = (ListView) findViewById(R.id.image_folder_list);
        adapter = new AlbumAdapter(this);
        imageFolderListView.setAdapter(adapter);
        imageFolderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long l) {
                AlbumItem item = new AlbumItem();
                // Row 0 does not use adapter data: it returns a fresh AlbumItem with only the id
                // set to 0.
                if (position == 0) {
                    item.setId(0L);
                }else{
                    item = adapter.getItem(position);
                }
                Intent i = new Intent();
                i.putExtra("album", item);
               setResult(Activity.RESULT_OK, i);
                finish();
            }
        });

        getAlbumUploadListData();
    }

    @Override
    protected void onActivityResult (int requestCode, int resultCode, android.content.Intent data){
        if (resultCode == Activity.RESULT_OK) {

            // Only a confirmed creation reloads; other results leave the list as it is.
            if(requestCode ==1000)
               getAlbumUploadListData();
        }


    }

    private void getAlbumUploadListData() {
        RequestParams params = new RequestParams();
        // The user id comes from shared preferences and falls back to 1 when none is stored.
        params.put("userId", SharedPreferencesHelper.getSharedPreferences().getLong("mStarpicUid", 1l));
        // Only the first 100 albums are requested, and no further pages are fetched.
        params.put("offset", 0);
        params.put("size", 100);
        String url = "https://api.picapp.example/picture/album/list.json";
        HttpClients.get(this, url, params, new AbstractJsonResponseRequest(true, SelectUploadFolderActivity.this) {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                dismissDialog();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                super.onSuccess(statusCode, headers, responseString);
                // An empty body leaves the adapter unchanged; otherwise the "albums" array is
                // turned into AlbumItem objects and handed to the adapter.
                if (!TextUtils.isEmpty(responseString)) {
                    JSONObject object = JSON.parseObject(responseString);
                    adapter.updateAdapter((ArrayList<AlbumItem>) JSONArray.parseArray(object.getJSONArray("albums").toJSONString(), AlbumItem.class));
                }
            }
        });
    }

}
