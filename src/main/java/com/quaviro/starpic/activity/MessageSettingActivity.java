/*
 * Shows the chat settings screen for one user, whose id comes from the "uid" intent extra, with a
 * switch for blocking that user and a row that opens FriendEndActivity. The switch image starts
 * from StarpicApp.isBlack. A tap checks that state again and calls the unblack or black endpoint.
 * On success the image flips and the locally stored list is updated through
 * StarpicApp.getBlackList and saveBlackList.
 */
package com.quaviro.starpic.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.quaviro.starpic.HttpClients;
import com.quaviro.starpic.R;
import com.quaviro.starpic.StarpicApp;
import com.quaviro.starpic.utils.LoginUtils;
import com.quaviro.starpic.view.YytStarpicTitle;

import org.apache.http.Header;

public class MessageSettingActivity extends BaseActivity {
  ImageView checkBox;
  long uid;
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_message_setting);
    initTitle();
    // A missing extra yields 0L, which is still used for the switch state and for the request.
    uid = getIntent().getLongExtra("uid", 0L);

    checkBox = (ImageView) findViewById(R.id.friend_end_check);
    if (StarpicApp.isBlack(uid)) 
      checkBox.setImageResource(R.drawable.switch_on);
    else 
      checkBox.setImageResource(R.drawable.switch_off);
    
   
    checkBox.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        addOrDelBlack(uid);
      }
    });
    findViewById(R.id.friend_end_list).setOnClickListener(new View.OnClickListener() {
      
      @Override
      public void onClick(View v) {
        Intent intent = new Intent(MessageSettingActivity.this, FriendEndActivity.class);
        startActivity(intent);
      }
    });
      
  }
  
  private void addOrDelBlack(long uid) {
    RequestParams params = new RequestParams();
    params.put("userId", LoginUtils.getInstance().getUID());
    params.put("blackUserIds", uid);
    // Captured as final so the response handler reverses this exact state. For example, true
    // selects unblack.json, then sets the switch off and removes the entry.
    final boolean isblack = StarpicApp.isBlack(uid);
    String url;
    if (isblack) {
      url = "http://papi.photoapp.example/yim/user/unblack.json";
    } else {
      url = "http://papi.photoapp.example/yim/user/black.json";
    }
    HttpClients.get(this, url, params, new TextHttpResponseHandler() {

      @Override
      public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        
      }

      @Override
      public void onSuccess(int statusCode, Header[] headers, String responseString) {
        JSONArray array = StarpicApp.getBlackList();
        if (isblack) {
          checkBox.setImageResource(R.drawable.switch_off);
          // The entry removed is the first element of the response's "data" array, not the uid
          // itself, so the local list follows what the server returns.
          array.remove(JSONObject.parseObject(responseString).getJSONArray("data").get(0));
        }
        else {
          checkBox.setImageResource(R.drawable.switch_on);
          // Mirrors the unblock branch: the first "data" element from the response is appended to
          // the stored list.
          array.add(JSONObject.parseObject(responseString).getJSONArray("data").get(0));
        }
        // The whole array is written back as one JSON string so later isBlack calls see the
        // change.
        StarpicApp.saveBlackList(array.toJSONString());
      }
      
    });
  }
  void initTitle() {
    YytStarpicTitle title = getTitleBar();
    title.setLeftImageAndClick(R.drawable.title_back_red_selector, new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        finish();
      }
    });
    title.setTitleText("聊天设置");
  }
}
