/*
 * Lets a logged-in user change their password through three fields: old password, new password and
 * confirmation. Each field has a clear icon that a TextWatcher shows while the field has text and
 * hides once it is empty. The confirm button checks the fields in order and posts the old and new
 * password with the stored access token. A successful reply clears all saved preferences, starts
 * the login screen, closes the main and settings activities and logs out the Tencent session. An
 * error reply shows the server's display_message.
 */
package com.quaviro.starpic.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tencent.tauth.Tencent;
import com.quaviro.starpic.HttpClients;
import com.quaviro.starpic.R;
import com.quaviro.starpic.StarpicApp;
import com.quaviro.starpic.utils.LoginUtils;
import com.quaviro.starpic.utils.SharedPreferencesHelper;
import com.quaviro.starpic.utils.ToastUtils;
import com.quaviro.starpic.utils.Utils;
import com.quaviro.starpic.view.YytStarpicTitle;

import org.apache.http.Header;
import org.json.JSONObject;

public class PasswordUpdateActivity extends BaseActivity implements View.OnClickListener{
	private Context mContext;
	private YytStarpicTitle mTitleBar = null;
	private ImageView clear_update_old_password=null,clear_update_new_password=null,clear_update_confirm_password=null;
	private EditText et_update_old_password=null,ett_update_new_password=null,et_update_password_confirm_new=null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_password);
		mContext = this;
		setTitleBar();
		// initView needs the layout set just above, because it looks up the fields and icons by
		// id.
		initView();
	}
	private void initView(){
		
		findViewById(R.id.update_password_ok_button).setOnClickListener(this);
		clear_update_old_password=(ImageView) findViewById(R.id.clear_update_old_password);
		clear_update_new_password=(ImageView) findViewById(R.id.clear_update_new_password);
		clear_update_confirm_password=(ImageView) findViewById(R.id.clear_update_confirm_password);
		et_update_old_password=(EditText) findViewById(R.id.et_update_old_password);
		ett_update_new_password=(EditText) findViewById(R.id.ett_update_new_password);
		et_update_password_confirm_new=(EditText) findViewById(R.id.et_update_password_confirm_new);
		clear_update_old_password.setOnClickListener(this);
		clear_update_new_password.setOnClickListener(this);
		clear_update_confirm_password.setOnClickListener(this);
		et_update_old_password.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// Any edit shows the icon here; afterTextChanged then hides it again when the edit
				// left the field empty.
				clear_update_old_password.setVisibility(View.VISIBLE);	
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if (et_update_old_password!=null) {
					if (et_update_old_password.getText().length()==0) {
						clear_update_old_password.setVisibility(View.GONE);
					}
				}	

			}
		});
		
		ett_update_new_password.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				clear_update_new_password.setVisibility(View.VISIBLE);		
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if (ett_update_new_password!=null) {
					if (ett_update_new_password.getText().length()==0) {
						clear_update_new_password.setVisibility(View.GONE);
					}
				}	

			}
		});
		
		et_update_password_confirm_new.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				clear_update_confirm_password.setVisibility(View.VISIBLE);	
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if (et_update_password_confirm_new!=null) {
					if (et_update_password_confirm_new.getText().length()==0) {
						clear_update_confirm_password.setVisibility(View.GONE);
					}
				}	

			}
		});
	}
	private void setTitleBar() {
		mTitleBar = getTitleBar();
		mTitleBar.setTitleText(R.string.update_password_title);
		mTitleBar.setLeftImageAndClick(R.drawable.title_back_red_selector, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		// Clearing a field through setText("") runs its watcher, which hides the matching clear
		// icon.
		case R.id.clear_update_old_password:
			et_update_old_password.setText("");
			break;
		case R.id.clear_update_new_password:
			ett_update_new_password.setText("");
			break;	
		case R.id.clear_update_confirm_password:
			et_update_password_confirm_new.setText("");
			break;
		case R.id.update_password_ok_button:
			phoneUpdatePasswordNext();
			break;
		}
	}
	/**
	 * Does nothing, with no message, when the network is not available.
	 */
	private void phoneUpdatePasswordNext() {
    	if (Utils.isNetValid()) {
			RequestParams params = new RequestParams();
			
			// each field must be non-empty and 4-20 characters long
			if (et_update_old_password!=null && et_update_old_password.getText().length()!=0) {
				if (et_update_old_password.getText().length()>=4&&et_update_old_password.getText().length()<=20) {
					try
					{
						params.put("password", et_update_old_password.getText().toString());
					} catch(Exception e)
					{
						e.printStackTrace();
					}
				}else{
					StarpicApp.getInstance().showShortToast(R.string.login_toast_password_digit);
					return;
				}
			}else{
				StarpicApp.getInstance().showShortToast(R.string.login_toast_password);
				return;
			}
			if (ett_update_new_password!=null && ett_update_new_password.getText().length()!=0) {
				if (ett_update_new_password.getText().length()>=4&&ett_update_new_password.getText().length()<=20) {
					try
					{
						params.put("newPassword", ett_update_new_password.getText().toString());
					} catch(Exception e)
					{
						e.printStackTrace();
					}
				}else{
					StarpicApp.getInstance().showShortToast(R.string.login_toast_password_digit);
					return;
				}
			}else{
				StarpicApp.getInstance().showShortToast(R.string.login_toast_password);
				return;
			}
			if (et_update_password_confirm_new!=null && et_update_password_confirm_new.getText().length()!=0) {
				if (et_update_password_confirm_new.getText().length()>=4&&et_update_password_confirm_new.getText().length()<=20) {
					// Only once both new entries match are the token and the "ise" flag added and
					// the request sent; a mismatch shows retrieve_again_password.
					if (ett_update_new_password.getText().toString().equals(et_update_password_confirm_new.getText().toString()))
					{
					
						params.put("access_token", LoginUtils.getInstance().getSSoTk());
						params.put("ise", Boolean.valueOf(false));
						String url = "https://api.service.example/common/account/change_password.json";
						HttpClients.post(this, url, params, new ResponseHandler());

					}
					else
					{
						StarpicApp.getInstance().showShortToast(R.string.retrieve_again_password);
						return;
					}
				}else{
					StarpicApp.getInstance().showShortToast(R.string.login_toast_password_digit);
					return;
				}
			}else{
				StarpicApp.getInstance().showShortToast(R.string.login_toast_password);
				return;
			}

    	}
	}
	/**
	 * Runs the outcome of the change-password request; its callbacks use the enclosing activity to
	 * start screens and finish it.
	 */
	class ResponseHandler extends JsonHttpResponseHandler{
		@Override
		public void onSuccess(int statusCode, Header[] headers,
				JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			// Any non-null JSON reply is treated as success; the body's fields are not read.
			if (response != null) {
				// Clears every key held by the shared preferences, not just login data, so all
				// locally saved settings are reset too.
				SharedPreferencesHelper.getEditor().clear();
				SharedPreferencesHelper.getEditor().commit();
				// CLEAR_TOP with NEW_TASK brings up the login screen and removes activities above
				// it in its task; the static main and settings instances are finished too.
				startActivity(new Intent(PasswordUpdateActivity.this,LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK));
				if (StarpicActivity.instance!=null) {
					StarpicActivity.instance.finish();
				}
				if (SettingActivity.instance!=null) {
					SettingActivity.instance.finish();
				}
				finish();
				Tencent mTencent = Tencent.createInstance("YOUR_QQ_APP_ID",PasswordUpdateActivity.this);
				mTencent.logout(PasswordUpdateActivity.this);
				ToastUtils.showToast("密码修改成功");
			}
		}
		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, JSONObject errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
			// Nothing is shown when the failure carries no JSON body.
			if (errorResponse != null) {
				String display_message = errorResponse.optString("display_message");
				ToastUtils.showToast(display_message);
			}
		}
	}
	  /**
	   * onResume and onDestroy only call the base class; this screen keeps no state that needs
	   * saving or releasing.
	   */
	  @Override
	    protected void onResume() {
	        super.onResume();
	    }
	    @Override
	    protected void onDestroy() {
	        super.onDestroy();
	    }
}
