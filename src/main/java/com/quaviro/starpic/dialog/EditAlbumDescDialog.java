/*
 * Full-screen dialog for editing a picture description, with a live character counter capped at
 * maxLength. The caller gives the limit, title and listener to the constructor, and may call
 * setValue before the dialog is first shown so onCreate can prefill the field. A TextWatcher keeps
 * num in step with the field, trims text past maxLength and redraws the counter, and onCreate also
 * asks the input method to show the keyboard. The right title button passes the text to
 * editPicDesc_Click and closes the dialog. The left button closes it without calling the listener,
 * and both hide the keyboard first.
 */
package com.quaviro.starpic.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaviro.starpic.R;
import com.quaviro.starpic.utils.Utils;
import com.quaviro.starpic.view.YytStarpicTitle;

/**
 * @descrip 用于显示照片的描述信息 ,图片信息长度限制弹出的背景
 */
public class EditAlbumDescDialog extends BaseOptionDialog{
	private EditText etMySign;
	private TextView sigeSize;
	/**
	 * Field length as last seen by onTextChanged; it starts at 0, and the other two watcher
	 * callbacks read it to draw the counter and decide whether to trim.
	 */
	private int num;
	/**
	 * The watcher reads this field on every edit, so a later setMaxLength also changes the limit
	 * for further typing; the constructor replaces the default.
	 */
	private int maxLength = 140;
	OnIClickListener mClickLsn;
	private Context mContext;
	private String value;
	private String title ;

	public int getMaxLength() {
		return maxLength;
	}

	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
	}

	/**
	 * Only takes effect if called before onCreate, which reads value once to prefill the field and
	 * the counter.
	 */
	public void setValue(String val) {
		this.value = val;
	}

	public EditAlbumDescDialog(Activity context, int maxLength,String title,OnIClickListener listener) {
		super(context, R.style.dialog_fullscreen, true,R.layout.dialog_edit_album_desc,1.0f,Gravity.TOP,0, 0, -1, -1);
		this.maxLength = maxLength;
		this.title = title;
		mClickLsn = listener;
		mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleBar();
		// The layout holds both a name row and a sign row; only the sign row, with the editor and
		// counter, is shown here.
		RelativeLayout rl_vermicelli_name = (RelativeLayout) findViewById(R.id.vermicelli_name_layout);
		RelativeLayout rl_vermicelli_sign = (RelativeLayout) findViewById(R.id.vermicelli_sign_layout);
		rl_vermicelli_name.setVisibility(View.GONE);
		rl_vermicelli_sign.setVisibility(View.VISIBLE);
		etMySign = (EditText) findViewById(R.id.et_my_sign);
		sigeSize = (TextView) findViewById(R.id.id_sign_size);
		sigeSize.setText("0/" + maxLength);
		sigeSize.setVisibility(View.VISIBLE);
		etMySign.setText(value);
		// Puts the cursor after the prefilled text, or at position 0 when no value was set.
		etMySign.setSelection(value == null ? 0 : value.length());

		// A non-empty prefill replaces the plain 0/max label with a red length/max label built
		// from the uncapped length.
		if (!Utils.isEmpty(value)) {
			sigeSize.setText(Html.fromHtml("<font color=\"red\">"
					+ value.length() + "/" + maxLength + "</font>"));
		}

		etMySign.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (!TextUtils.isEmpty(etMySign.getText()))
					num = etMySign.getText().length();
				else
					num = 0;
			}

			// Runs before onTextChanged, so it draws the count from the previous edit;
			// afterTextChanged redraws with the new count.
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				sigeSize.setText(Html.fromHtml("<font color=\"red\">"
						+ (num > maxLength ? maxLength : num) + "/" + maxLength
						+ "</font>"));
			}

			public void afterTextChanged(Editable s) {
				try {

					// Over the limit, the cursor moves to the end and everything from maxLength up
					// to it is deleted. With 140 and a 150-character text, characters 140 to 149
					// go. The delete fires the watcher again, which now sees 140 and only redraws.
					if (num > maxLength) {
						etMySign.setSelection(etMySign.getText() == null ? 0
								: etMySign.getText().length());
						int selectionEnd = etMySign.getSelectionEnd();
						s.delete(maxLength, selectionEnd);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				// The shown count is clamped to maxLength, so the counter never reads above the
				// limit.
				sigeSize.setText(Html.fromHtml("<font color=\"red\">"
						+ (num > maxLength ? maxLength : num) + "/" + maxLength
						+ "</font>"));
			}
		});

		
		// Forces the soft keyboard up as soon as the dialog is built, so typing can start at once.
		InputMethodManager inputMethodManager = (InputMethodManager) getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.showSoftInput(etMySign,
				InputMethodManager.SHOW_FORCED);
		inputMethodManager.toggleSoftInput(
                InputMethodManager.SHOW_FORCED,
                InputMethodManager.HIDE_IMPLICIT_ONLY);
	}

	private void setTitleBar() {
		YytStarpicTitle mTitleBar = (YytStarpicTitle) findViewById(R.id.mt_bar_layout);
		mTitleBar.setTitleText(title);
		mTitleBar.setLeftImageAndClick(R.drawable.title_back_red_selector,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Hides the keyboard through the window token before dismiss, so it does
						// not stay up after the dialog goes away.
						InputMethodManager imm = (InputMethodManager) getContext()
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						if (imm != null) {
							imm.hideSoftInputFromWindow(getWindow()
									.getDecorView().getWindowToken(), 0);
						}
						dismiss();
					}
				});
		mTitleBar.setRightImageAndClick(R.drawable.red_right_selecter,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// mClickLsn is not null-checked, so the constructor must be given a
						// listener; it gets the text the watcher has already trimmed.
						mClickLsn.editPicDesc_Click(etMySign.getText().toString());
						InputMethodManager imm = (InputMethodManager) getContext()
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						if (imm != null) {
							imm.hideSoftInputFromWindow(getWindow()
									.getDecorView().getWindowToken(), 0);
						}
						dismiss();
					}
				});
	}

	
	public interface  OnIClickListener{
		public void editPicDesc_Click(String text);
	}
}
