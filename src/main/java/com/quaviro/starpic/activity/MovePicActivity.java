/*
 * Lists the signed-in user's albums page by page and lets the user pick one as a target. The
 * picture ids in "pids" are moved out of album "albumid", or, when ADD_OTHER_PIC is set, the
 * single picture OTHER_PIC_ID is added instead. onCreate reads the extras, builds the title and
 * list in initView, then loads the first page. Pulling the list loads the next page and appends
 * it. Tapping a row posts the move or add request; on success the screen sets RESULT_OK, posts a
 * CommonEvents and finishes. The title's right button opens AddPicFolderActivity, and an OK result
 * from it reloads from the first page.
 */
package com.quaviro.starpic.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.quaviro.starpic.HttpClients;
import com.quaviro.starpic.R;
import com.quaviro.starpic.activity.uploadpic.AddPicFolderActivity;
import com.quaviro.starpic.adapter.CommonAdapter;
import com.quaviro.starpic.adapter.ViewHolder;
import com.quaviro.starpic.constants.AppConstants;
import com.quaviro.starpic.entity.AlbumItem;
import com.quaviro.starpic.entity.albumoption.BatchAlbumModel;
import com.quaviro.starpic.event.CommonEvents;
import de.greenrobot.event.EventBus;
import com.quaviro.starpic.utils.AbstractJsonResponseRequest;
import com.quaviro.starpic.utils.LoginUtils;
import com.quaviro.starpic.utils.ToastUtils;
import com.quaviro.starpic.utils.UIUtils;
import com.quaviro.starpic.view.YytStarpicTitle;
import com.quaviro.starpic.view.pulltorefresh.PullToLoadBase;
import com.quaviro.starpic.view.pulltorefresh.PullToLoadListView;

import java.util.ArrayList;
import java.util.HashSet;

import org.apache.http.Header;

/**
 * @类名: MovePicActivity
 * @包名: com.quaviro.starpic.activity
 * @描述: 默认的从图集移动到的图集Activity
 */
public class MovePicActivity extends BaseActivity implements View.OnClickListener {

  /**
   * Request code for AddPicFolderActivity, matched in onActivityResult to trigger the reload.
   */
  public final static int ACTIVITY_START_ADD_ALBUM_FLAG = 1000;
  
  public final static String MOVPIC_PIDS = "pids";
  public final static String ADD_OTHER_PIC = "ADD_OTHER_PIC";
  
  public final static String OTHER_PIC_ID = "OTHER_PIC_ID";
  
  private YytStarpicTitle mTitleBar = null;
  private long mAlbumId = 0;
  private PullToLoadListView mListView;
  private CommonAdapter mAdapter;
  private int pageSize = AppConstants.DATA_LOAD_SIZE;
  /**
   * Zero-based page index; the request offset is pageCount * pageSize, so with a size of 20,
   * pageCount 2 asks for offset 40.
   */
  private int pageCount = 0;
  /**
   * Stays null when the extra is absent; requestAlbums4Move then sends no pids parameter.
   */
  private ArrayList<Long> pids=null;
  boolean shouldClose;
  /**
   * Chooses both the title text and which request a row tap sends.
   */
  public boolean isAddOthers = false;
  public long outherPicId;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_move_pic);
    Bundle bundle = getIntent().getExtras();
    if (bundle != null) {
      mAlbumId = bundle.getLong("albumid", 0);
      pids =(ArrayList<Long>) bundle.getSerializable("pids");
      shouldClose = bundle.getBoolean("close");
      isAddOthers = bundle.getBoolean(ADD_OTHER_PIC,false);
      outherPicId = bundle.getLong(OTHER_PIC_ID,0);
    }
    initView();
    initMoreData(false);
  }

  /**
   * isMore true appends the page to the adapter; false replaces its contents, as on first load and
   * after an album is created.
   */
  private void initMoreData(final boolean isMore) {
    RequestParams params = new RequestParams();
    params.put("userId", LoginUtils.getInstance().getUID());
    params.put("offset", pageCount * pageSize);
    params.put("size", pageSize);
    HttpClients.get(this, "http://papi.photoapp.example/picture/album/list.json", params, new AbstractJsonResponseRequest(true, this) {
      @Override
      public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        super.onFailure(statusCode, headers, responseString, throwable);
        // Undoes the increment made by getMoreData so the next pull asks for the same page again;
        // the guard keeps the first page at 0.
        if (pageCount > 0) {
          pageCount--;
        }
        mListView.onRefreshComplete();
      }

      @Override
      public void onSuccess(int statusCode, Header[] headers, String responseString) {
        super.onSuccess(statusCode, headers, responseString);
        // An empty body skips parsing but still falls through to onRefreshComplete.
        if (!TextUtils.isEmpty(responseString)) {
          BatchAlbumModel batchAlbumModels = JSON.parseObject(responseString, BatchAlbumModel.class);
          // An empty album list leaves the current items untouched and shows a "no more data"
          // toast, even on the first page.
          if (batchAlbumModels.albums != null && batchAlbumModels.albums.size() > 0) {
              if (isMore) {
                mAdapter.addmDatas(batchAlbumModels.albums, "id");
              } else {
                mAdapter.setmDatas(batchAlbumModels.albums, "id");
              }
            } else {
              ToastUtils.showToast("没有更多数据了");
            }
          }
        // Called on every success path, as in onFailure, so the pull indicator always stops.
        mListView.onRefreshComplete();
      }
    });

  }

  /**
   * Increments before requesting; initMoreData's failure handler rolls the page back.
   */
  public void getMoreData() {
    pageCount++;
    initMoreData(true);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.yyt_title_left_image:
        finish();
        break;
      case R.id.yyt_title_right_image:
        Intent intent=new Intent(this, AddPicFolderActivity.class);
        startActivityForResult(intent, ACTIVITY_START_ADD_ALBUM_FLAG);
        break;
    }
  }
 
  private void initView(){
    mTitleBar = getTitleBar(R.id.m_move_pic_title_bar);
    mTitleBar.setLeftImageAndClick(R.drawable.close_select_pic_selector, this);
    mTitleBar.setRightImageAndClick(R.drawable.cross_add_selector, this);
    if(isAddOthers){
      mTitleBar.setTitleText(getResources().getString(R.string.modify_pic_select_addto));
    }else{
      mTitleBar.setTitleText(getResources().getString(R.string.modify_pic_select_moveto));
    }
    mListView = (PullToLoadListView) findViewById(R.id.pic_list);
    mListView.setOnRefreshListener(new PullToLoadBase.OnRefreshListener() {
      @Override
      public void onRefresh() {
        getMoreData();
      }
    });
    mAdapter = new CommonAdapter<AlbumItem>(this, R.layout.item_move_pic_listview) {
      @Override
      public void convert(ViewHolder helper, AlbumItem item) {
        helper.setImageByUrl(R.id.item_pic, item.getCover());
        helper.setText(R.id.item_topic_tv, item.getTitle());
        // Fills the album's picture count into the hot_search_placeholder_tag format string.
        helper.setText(R.id.item_count_tv,MovePicActivity.this.getResources().getString(R.string.hot_search_placeholder_tag, item.getPicCount()));
      }
    };
    mListView.getRefreshableView().setAdapter(mAdapter);
    mListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if(isAddOthers){
          // Adds the other user's picture to the tapped album using that album's id.
          addOtherPic2MyAlbum(outherPicId, ((AlbumItem)mAdapter.getItem(position)).getId(),
              new AbstractJsonResponseRequest(true,MovePicActivity.this){
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                  super.onFailure(statusCode, headers, responseString, throwable);
                }
    
                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                  super.onSuccess(statusCode, headers, responseString);
                  Intent intent = new Intent();
                  MovePicActivity.this.setResult(RESULT_OK, intent);
                  UIUtils.showSuccessMessage(responseString);
                  // Notifies EventBus subscribers that album contents changed before closing; the
                  // move branch posts the same event.
                  EventBus.getDefault().post(new CommonEvents<String>("SAVE_ALBUM_MODIFY_INFO_FLAG","SAVE_ALBUM_MODIFY_INFO_FLAG"));
                  MovePicActivity.this.finish();
                }
              });
        }else{
          // Moves the selected pictures from mAlbumId into the tapped album.
          requestAlbums4Move(mAlbumId,pids,((AlbumItem)mAdapter.getItem(position)).getId(),new AbstractJsonResponseRequest(true,MovePicActivity.this){
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
              super.onFailure(statusCode, headers, responseString, throwable);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
              super.onSuccess(statusCode, headers, responseString);
              Intent intent = new Intent();
              MovePicActivity.this.setResult(RESULT_OK, intent);
              UIUtils.showSuccessMessage(responseString);
              EventBus.getDefault().post(new CommonEvents<String>("SAVE_ALBUM_MODIFY_INFO_FLAG","SAVE_ALBUM_MODIFY_INFO_FLAG"));
              MovePicActivity.this.finish();
            }
          });
        }
      }
    });
    
    
  }
  
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (resultCode == RESULT_OK) {
      switch (requestCode) {
        case ACTIVITY_START_ADD_ALBUM_FLAG:
          // Resets to the first page and replaces the list so a newly created album shows up.
          pageCount = 0;
          initMoreData(false);
          break;
      }
    }
  }
  public void requestAlbums4Move(long albumid,ArrayList<Long> mlist,long targetid,TextHttpResponseHandler responseHandler) {
    RequestParams params = new RequestParams();
    HashSet<Long> pidsHashSet;
    if (mlist != null) {
      // The HashSet drops duplicate picture ids before they are sent.
      pidsHashSet=new HashSet<Long>(mlist);
      params.put("pids", pidsHashSet);
    }
    params.put("albumId", albumid);
    params.put("targetAlbumId", targetid);
    HttpClients.post(this, "http://papi.photoapp.example/picture/move.json", params, responseHandler);
  }
  
  /**
   * Posts one picture id and the target album id to the add endpoint; the caller's handler decides
   * what happens on the result.
   */
  public void addOtherPic2MyAlbum(long pid,long albumId, TextHttpResponseHandler responseHandler) {
    RequestParams params = new RequestParams();
    params.put("pid", pid);
    params.put("albumId", albumId);
    HttpClients.post(this, "http://papi.photoapp.example/picture/add.json", params, responseHandler);
  }

  /**
   * Only delegates to the superclass.
   */
  @Override
  protected void onDestroy() {
    super.onDestroy();
  }
  
}
