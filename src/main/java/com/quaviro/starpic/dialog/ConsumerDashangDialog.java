/*
 * Shows the dashang_alert_dialog layout with an input field and three image controls. Two of them
 * just dismiss the dialog, while the action for the dashang image and reading the input are left
 * to the caller.
 */
package com.quaviro.starpic.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.quaviro.starpic.R;

/**
 * 
 * ConsumerDashangDialog.java
 */
public class ConsumerDashangDialog extends Dialog {

	protected Context mContext;
	ImageView dashangImage,noDashangImage;
	EditText dashangEdit;
	public ConsumerDashangDialog(Context context, int theme) {
		super(context, theme);
		mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the keyboard hidden until the input field is tapped, and resizes the window when
		// it appears.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setContentView(R.layout.dashang_alert_dialog);
		dashangImage = (ImageView) findViewById(R.id.dashang);
		noDashangImage = (ImageView) findViewById(R.id.no_shang);
		dashangEdit = (EditText) this.findViewById(R.id.dashang_edit);
		this.noDashangImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ConsumerDashangDialog.this.dismiss();

			}
		});
		this.findViewById(R.id.close_shang).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ConsumerDashangDialog.this.dismiss();
				
			}
		});
	}

	public EditText getDashangEdit(){
		return dashangEdit;
	}
	
	/**
	 * Only works once the dialog has been shown, because dashangImage, like dashangEdit, is found
	 * in onCreate and is null before that.
	 */
	public void setDaShangClick(View.OnClickListener lis){
		dashangImage.setOnClickListener(lis);
	}

}
