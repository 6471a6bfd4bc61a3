/*
 * Placeholder for empty data with an icon, a message and a button, found after XML inflation and
 * set through setters that return the layout so calls can be chained.
 */
package com.quaviro.starpic.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaviro.starpic.R;

public class DataNullLayoutBian extends RelativeLayout {
	ImageView dataNullIcon;
	TextView dataNullText;
	TextView DataNullBtn;

	public DataNullLayoutBian(Context context) {
		super(context);
	}

	public DataNullLayoutBian(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DataNullLayoutBian(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * The child lookup happens here, so the setters only work once inflation has finished. When
	 * the layout is built from code without these children, the fields stay null.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		dataNullIcon = (ImageView) findViewById(R.id.data_null_pic);
		dataNullText = (TextView) findViewById(R.id.data_null_text);
		DataNullBtn = (TextView) findViewById(R.id.data_null_button);
	}
	
	/**
	 * Each setter forwards to its child view and returns this, e.g.
	 * setDataNullTextString(...).setDataNullBtnVisable(View.VISIBLE).
	 */
	public DataNullLayoutBian setDataNullBtnText(String string) {
		DataNullBtn.setText(string);
		return this;
	}
	
	/**
	 * This overload passes a string resource id to TextView.setText.
	 */
	public DataNullLayoutBian setDataNullBtnText(int string) {
		DataNullBtn.setText(string);
		return this;
	}

	/**
	 * Takes a View visibility constant such as View.VISIBLE or View.GONE.
	 */
	public DataNullLayoutBian setDataNullBtnVisable(int visibility) {
		DataNullBtn.setVisibility(visibility);
		return this;
	}

	public DataNullLayoutBian setDataNullBtnClick(OnClickListener onClickListener) {
		DataNullBtn.setOnClickListener(onClickListener);
		return this;
	}

	public DataNullLayoutBian setDataNullIconRes(int res) {
		dataNullIcon.setImageResource(res);
		return this;
	}

	public DataNullLayoutBian setDataNullTextString(String str) {
		dataNullText.setText(str);
		return this;
	}
	public DataNullLayoutBian setDataNullTextString(int strId) {
		dataNullText.setText(strId);
		return this;
	}
}
