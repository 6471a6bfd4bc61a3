/*
 * Uploads one image file with a processing command and keeps the original-image record the server
 * returns. A job gets its file and list position through the chained setters, and then
 * UploadManager calls start(). The job always ends by handing itself to the shared
 * UploadManager.uploadEnded: on success, on failure, or when the file cannot be opened.
 * uploadEnded reads getItemO() and getIndex() to report the result, and a null itemO is reported
 * as an error.
 */
package com.quaviro.starpic.upload;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.quaviro.starpic.HttpClients;
import com.quaviro.starpic.StarpicApp;
import com.quaviro.starpic.entity.FileItem;
import com.quaviro.starpic.entity.UploadItem;
import com.quaviro.starpic.utils.LoginUtils;
import com.quaviro.starpic.utils.UIUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

import org.apache.http.Header;

public class UploadJob {

	/**
	 * 上传文件属性相关
	 */
	private UploadManager mUploadManager;
	/**
	 * Set only when a successful response lists an image flagged isOriginal. It stays null
	 * otherwise, which the manager reports as an upload error.
	 */
	private UploadItem itemO;
	private FileItem mFileItem;
	/**
	 * Position of the item in the list given to UploadManager.setUploadFileItems, counting null
	 * slots, so [a, null, b] yields indexes 0 and 2.
	 */
	private int index;//未状态变化前的文件数据下标
	/**
	 * Fixed at construction; true selects the avatar command in start().
	 */
	private boolean isHead;// 是否是头像

	public UploadJob() {
		mUploadManager = UploadManager.getInstance();
	}

	public UploadJob(boolean isHead) {
		this.isHead = isHead;
		mUploadManager = UploadManager.getInstance();
	}

	/**
	 * Requires setFileItem first, because mFileItem is dereferenced without a null check.
	 */
	public void start() {

		String url = "http://image.example/edit?";
		String imgPath = "";
		// An edited copy takes precedence; the true path is used only when getChangedFilePath() is
		// null or empty.
		if (TextUtils.isEmpty(mFileItem.getChangedFilePath())) {
			imgPath = mFileItem.getTruePath();
		} else {
			imgPath = mFileItem.getChangedFilePath();
		}
		String cmd = "";
		// The avatar command asks for four square sizes and saves under the avatar plan, tagged
		// with the logged-in UID. The other command asks for sizes 320x0 and 640x0 with uniform
		// set and zoomUp off, and saves with belongId 0.
		if (isHead) {
			cmd ="[{\"sizes\" : \"180x180,100x100,50x50,20x20\", \"srcImg\" : \"file\", \"op\" : \"scale\"},{\"saveOriginal\" : 1, \"op\" : \"save\", \"plan\" : \"avatar\", \"belongId\" : "
					+ LoginUtils.getInstance().getUID() + "}]";
		} else {
			cmd = "[{\"sizes\" : \"320x0,640x0\", \"srcImg\" : \"file\", \"op\" : \"scale\", \"uniform\" : 1, \"zoomUp\" : 0},{\"saveOriginal\" : 1, \"op\" : \"save\", \"plan\" : \"starpicture\", \"belongId\" : 0}]";

		}

		RequestParams params = new RequestParams();
		params.put("cmd", cmd);
		try {
			// Opening fails here, before any request is sent, when the file does not exist.
			params.put("file", new File(imgPath));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			// 文件不存在时结束本任务，itemO 为空会回调 onUploadError；
			// 像请求的回调一样在 start() 返回之后结束，此时本任务已移出等待队列
			UIUtils.post(new Runnable() {
				@Override
				public void run() {
					mUploadManager.uploadEnded(UploadJob.this);
				}
			});
			return;
		}

		HttpClients.post(StarpicApp.getInstance(), url, params,
				new TextHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
						// 失败时也需把本任务移出队列，itemO 为空会回调 onUploadError
						mUploadManager.uploadEnded(UploadJob.this);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, String responseString) {
						JSONObject jsonObj = null;
						try {
							// Malformed JSON is logged and leaves jsonObj null, which falls
							// through to uploadEnded with itemO still null.
							jsonObj = JSON.parseObject(responseString);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if (null != jsonObj) {
							if (jsonObj.containsKey("state")
									&& "SUCCESS".equalsIgnoreCase(jsonObj
											.getString("state"))) {
								if (jsonObj.containsKey("images")) {
									ArrayList<UploadItem> uploadItems = (ArrayList<UploadItem>) JSON
											.parseArray(jsonObj.getJSONArray(
													"images").toJSONString(),
													UploadItem.class);
									// If several images are flagged isOriginal, the last one wins.
									for (UploadItem uploadItem : uploadItems) {
										if (uploadItem.isOriginal) {
											itemO = uploadItem;
										}
									}
								}

							}
						}
						// Reached on every success path, including a non-SUCCESS state or missing
						// images, so the job always leaves the running queue.
						mUploadManager.uploadEnded(UploadJob.this);
					}

				});
	}

	/**
	 * Returns this so the file and index can be chained onto construction, as UploadManager does.
	 */
	public UploadJob setFileItem(FileItem mFileItem) {
		this.mFileItem = mFileItem;
		return this;
	}

	public UploadItem getItemO() {
		return itemO;
	}

	public void setItemO(UploadItem itemO) {
		this.itemO = itemO;
	}

	public int getIndex() {
		return index;
	}

	public UploadJob setIndex(int index) {
		this.index = index;
		return this;
	}
}
