/*
 * Base for message dialogs with a title, a content line, either two buttons or a single button,
 * and an optional bottom bar with a checkbox. onCreate first lets the subclass install its layout
 * through initLayoutView. It then looks up the shared view ids, shows the content passed to the
 * constructor, and finally calls initBtnView so the subclass can wire buttons to views that now
 * exist. The text setters look a view up on demand if it is not cached yet, while the listener
 * setters and setSingleBtn use the cached fields directly and so need onCreate to have run.
 */
package com.quaviro.starpic.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaviro.starpic.R;

/**
 * 
 * BaseDialog.java
 */
public abstract class BaseDialog extends Dialog {

    protected Context mContext;

	protected String mContent;
	protected TextView mTitleTipTv;

	protected TextView mContentTv, mBtnLeft, mBtnRight;
	protected TextView mSingleTv;
	protected LinearLayout mMessageBottomLl;
	protected CheckBox mNotMessageCheckbox;

	protected MyDialogListener mListener;

	/**
	 * searchListener is kept as mListener and told true when the back key closes the dialog;
	 * content is only shown once onCreate runs.
	 */
	public BaseDialog(Context context, int theme, MyDialogListener searchListener, String content) {
		super(context, theme);

		mContext = context;
		mListener = searchListener;
		mContent = content;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Resizes the window for the soft keyboard and keeps the keyboard hidden when the dialog
		// first appears.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		initLayoutView();

		mTitleTipTv = (TextView) findViewById(R.id.title_tip_tv);
		mContentTv = (TextView) findViewById(R.id.id_content_tv);
		mBtnLeft = (TextView) findViewById(R.id.share_dlg_btn_left);
		mBtnRight = (TextView) findViewById(R.id.share_dlg_btn_right);
		mSingleTv = (TextView) findViewById(R.id.single_btn_tv);
		mMessageBottomLl = (LinearLayout) findViewById(R.id.id_message_bottom_ll);
		mNotMessageCheckbox = (CheckBox) findViewById(R.id.id_not_message_checkbox);

		mContentTv.setText(mContent);
		initBtnView();
	}

	/**
	 * 
	 * setTitle(设置标题)
	 * 
	 * @param str
	 */
	public void setTitle(String str) {
		if (mTitleTipTv == null) {
			mTitleTipTv = (TextView) findViewById(R.id.title_tip_tv);
		}
		mTitleTipTv.setText(str);
	}

	/**
	 * 
	 * setContent(设置内容)
	 * 
	 * @param str
	 */
	public void setContent(String str) {
		if (mContentTv == null) {
			mContentTv = (TextView) findViewById(R.id.id_content_tv);
		}
		mContentTv.setText(str);
	}

	/**
	 * 
	 * setBtnLeftTv(设置左边按钮文字)
	 * 
	 * @param str
	 */
	public void setBtnLeftTv(String str) {
		if (mBtnLeft == null) {
			mBtnLeft = (TextView) findViewById(R.id.share_dlg_btn_left);
		}
		mBtnLeft.setText(str);
	}

	/**
	 * 
	 * setRightTv(设置右边按钮文字)
	 * 
	 * @param str
	 */
	public void setRightTv(String str) {
		if (mBtnRight == null) {
			mBtnRight = (TextView) findViewById(R.id.share_dlg_btn_right);
		}
		mBtnRight.setText(str);
	}
	
	public void setSingleTv(String str){
		if(mSingleTv == null){
			mSingleTv = (TextView) findViewById(R.id.single_btn_tv);
		}
		mSingleTv.setText(str);
	}
	
	/**
	 * 
	 * setMessageBottomLlVisible(显示message底部状态栏)
	 */
	public void setMessageBottomLlVisible(){
		if(mMessageBottomLl == null){
			mMessageBottomLl = (LinearLayout) findViewById(R.id.id_message_bottom_ll);
		}
		mMessageBottomLl.setVisibility(View.VISIBLE);
	}

	/**
	 * Must call setContentView with a layout containing the ids looked up in onCreate, since those
	 * lookups run right after it.
	 */
	protected abstract void initLayoutView();

	/**
	 * Runs after every cached view is set, so buttons can be configured here.
	 */
	protected abstract void initBtnView();

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if (mListener != null) {
			mListener.onResult(true);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	public interface MyDialogListener {
		public boolean onResult(boolean bool);
	}

	/**
	 * A null listener is ignored, leaving any earlier listener in place.
	 */
	public void setOnCustomClickLsn(View.OnClickListener l) {
		if (l != null) {
			mBtnLeft.setOnClickListener(l);
		}
	}

	public void setOnConfirmClickLsn(View.OnClickListener l) {
		if (l != null) {
			mBtnRight.setOnClickListener(l);
		}
	}
	
	public void setOnSingleClickLsn(View.OnClickListener l) {
		if (l != null) {
			mSingleTv.setOnClickListener(l);
		}
	}
	
	public void setOnMessageCheckLsn(CompoundButton.OnCheckedChangeListener l ){
		if (l != null) {
			mNotMessageCheckbox.setOnCheckedChangeListener(l);
		}
	}
	
	/**
	 * Switches between the two-button row and the single button; only visibility changes, while
	 * text and listeners stay.
	 */
	public void setSingleBtn(boolean isSingle){
		if(isSingle){
			mBtnLeft.setVisibility(View.GONE);
			mBtnRight.setVisibility(View.GONE);
			mSingleTv.setVisibility(View.VISIBLE);
		}else{
			mSingleTv.setVisibility(View.GONE);
			mBtnLeft.setVisibility(View.VISIBLE);
			mBtnRight.setVisibility(View.VISIBLE);
		}
	}
}
