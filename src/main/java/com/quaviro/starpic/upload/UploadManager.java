/*
 * Runs upload jobs as one process-wide queue, at most MAX_NUM_UPLOADING at a time. Callers load
 * jobs into the waiting list with setUploadFileItems, register listeners, and then call
 * uploadStarted. Each finished job comes back through uploadEnded, which reports it to the
 * per-item listener and moves it to the completed list. It then starts the next waiting job, or
 * fires the overall listener once nothing is waiting or running. deleteAllJob empties every list,
 * so callbacks from jobs already in flight are then ignored.
 */
package com.quaviro.starpic.upload;

import android.util.SparseArray;

import com.quaviro.starpic.entity.FileItem;
import com.quaviro.starpic.entity.UploadItem;

import java.util.ArrayList;

public class UploadManager {
	public static final int MAX_NUM_UPLOADING = 3;
	private boolean uploading;//上传状态
	private UploadCompleteListener listener;
	private UploadOneCompleteListener oneListener;
	private ArrayList<UploadJob> mQueuedJobs;//已经开始的上传任务
	private ArrayList<UploadJob> mCompletedJobs;//完成上传的任务
	private ArrayList<UploadJob> mWaitJobs;//等待上传的任务
	/**
	 * Stored and returned for callers; nothing in this class reads it.
	 */
	private SparseArray<UploadItem> uploadList = new SparseArray<UploadItem>();
	static UploadManager instance;

	UploadManager() {
		uploading = false;
		mQueuedJobs = new ArrayList<UploadJob>();
		mCompletedJobs = new ArrayList<UploadJob>();
		mWaitJobs = new ArrayList<UploadJob>();
	}
    public ArrayList<UploadJob> getQueuedUploads(){
    	return mQueuedJobs;
    }
    public ArrayList<UploadJob> getQueueWaitUploads(){
    	return mWaitJobs;
    }
	public static UploadManager getInstance() {
		if (instance == null) {
			instance = new UploadManager();
		}
		return instance;
	}


	/**
	 * Returns false while a batch is running. Otherwise it appends one job per non-null item,
	 * keeping the item's list position as its index. Jobs already waiting are kept, so two calls
	 * queue both lists.
	 */
	public boolean setUploadFileItems(ArrayList<FileItem> list) {
		if (!isUploading()) {
			for (int i = 0; i < list.size(); i++) {
				if (null != list.get(i)) {
					UploadJob job = new UploadJob().setFileItem(list.get(i))
			    			.setIndex(i);
				   mWaitJobs.add(job);
				}

			}
			return true;
		} else {
			return false;
		}
	}
	
	public boolean setUploadFileItems(ArrayList<FileItem> list,boolean isHead) {
		if (!isUploading()) {
			for (int i = 0; i < list.size(); i++) {
				if (null != list.get(i)) {
					UploadJob job = new UploadJob(isHead).setFileItem(list.get(i))
			    			.setIndex(i);
				   mWaitJobs.add(job);
				}

			}
			return true;
		} else {
			return false;
		}
	}

	public void uploadStarted() {

		if (null != mQueuedJobs && null != mWaitJobs && mWaitJobs.size() > 0) {
			System.out.println(mQueuedJobs.size() + " start size");
			// Fills the free slots: with 1 running and 5 waiting, startSize is 2, so two jobs
			// start and 3 keep waiting. Each new job goes to the head of mQueuedJobs before
			// start() is called.
			int startSize = MAX_NUM_UPLOADING - mQueuedJobs.size();
			for (int i = 0; i < startSize; i++) {
				if (mWaitJobs.size() > 0) {
					mQueuedJobs.add(0, mWaitJobs.get(0));
					mQueuedJobs.get(0).start();
					mWaitJobs.remove(0);
				}
			}

			if (!isUploading()) {
				setUploading(true);
			}
			System.out.println(mQueuedJobs.size() +"        start end size");
		}
	}
	
	/**
	 * 取消上传
	 */
	public synchronized void deleteAllJob()
	{
		setUploading(false);
		mWaitJobs.clear();
		mQueuedJobs.clear();
		mCompletedJobs.clear();
	}
	public void uploadEnded(UploadJob job) {
	
			synchronized(this){
				// Jobs cleared by deleteAllJob, or reported a second time, are ignored here.
				if (!mQueuedJobs.contains(job)) {
					return;
				}
				if (this.oneListener != null) {
					if(null != job && null != job.getItemO() ){
						oneListener.onUploadComplete(job.getItemO(),job.getIndex());
					}else{
						oneListener.onUploadError(this);
					}
				}
				// Checked again because the listener runs inside this monitor on the same thread.
				// It may have called deleteAllJob, which re-enters the monitor and clears the
				// queue.
				if (!mQueuedJobs.contains(job)) {
					return;
				}
				mCompletedJobs.add(job);
				System.out.println(mQueuedJobs.remove(job) + "   mQueuedJobs.remove ");
				System.out.println( mQueuedJobs.size() +"   endSize ");
				// A finished job frees one slot, so uploadStarted refills it. The batch counts as
				// complete only when both the waiting and running lists are empty.
				if (mWaitJobs.size() > 0) {
					uploadStarted();
				} else {

					if (mQueuedJobs.size() == 0) {
						uploadComplete();
					}
				}
		}

	}

	/**
	 * Clears the uploading flag before notifying, so the listener can load a new batch with
	 * setUploadFileItems.
	 */
	private void uploadComplete() {
		uploading = false;
		if (this.listener != null) {
			this.listener.onUploadComplete(this);
		}
	}

	public boolean isUploading() {
		return this.uploading;
	}

	public void setUploading(boolean uploading) {
		this.uploading = uploading;
	}

	public UploadManager setListener(UploadCompleteListener listener) {
		this.listener = listener;
		return this;
	}
	public UploadManager setOneListener(UploadOneCompleteListener listener) {
		this.oneListener = listener;
		return this;
	}

	public interface UploadCompleteListener {
		public void onUploadComplete(UploadManager uploadManager);
	}
	public interface UploadOneCompleteListener {
		public void onUploadComplete(Object obj,int position);
		public void onUploadError(UploadManager uploadManager);
	}

	public void setUploadList(SparseArray<UploadItem> uploadList) {
		this.uploadList = uploadList;
	}

	public SparseArray<UploadItem> getUploadList() {
		return uploadList;
	}
}
