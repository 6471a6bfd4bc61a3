/*
 * Lets the user edit one profile text value, either a nickname or a signature-style text, and
 * hands the edited text back to the calling screen. The launching intent chooses the mode through
 * TAG_SIGN and supplies the starting text, the bar title, the hint flag and a list position.
 * intitView shows the matching layout, sets the length limit and attaches a TextWatcher that keeps
 * a "remaining/max" counter current. The title bar's confirm button returns the text under
 * KEY_USER_ID, together with the untouched position, as an OK result.
 */
package com.quaviro.starpic.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaviro.starpic.R;
import com.quaviro.starpic.utils.ToastUtils;
import com.quaviro.starpic.utils.Utils;
import com.quaviro.starpic.view.YytStarpicTitle;

public class MyVermicelliEditDataActivity extends BaseActivity {
    public static final String KEY_USER_ID = "key_user_id";
    public static final String TAG_HINTFLAG = "tag_hintflag";
    public static final String TAG_SIGN = "tag_sign";
    public static final String TAG_POSITION = "tag_position";

    public static final String TAG_ITEMCONTENT = "tag_itemcontent";
    public static final String TAG_ITEMTITLE = "tag_itemtitle";

    private EditText name;
    private EditText etMySign;

    private YytStarpicTitle mTitleBar = null;
    private RelativeLayout vermicelliNameLayout;
    private RelativeLayout vermicelliSignLayout;

    private TextView id_sign_size;
    /**
     * Current length limit, 70 by default; intitView lowers it to 15 for mode 1002 and 30 for mode
     * 1004, so mode 1003 keeps 70.
     */
    private int MAX_LENGTH = 70;
    private boolean tag_hintflag;
    /**
     * Characters still free, shared between intitView and the watchers; onTextChanged recomputes
     * it and the other two callbacks display it.
     */
    private   int Rest_Length=MAX_LENGTH;
    private ImageView  clear_my_name1, clear_my_sign_name1;
    String title;

    /**
     * Mode code and list position read from the intent; both default to -10 when the extra is
     * missing.
     */
    private int sign, position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_my_vermicelli_edit_data);
        intitView();
        setTitleBar();
    }

    private void intitView() {

        vermicelliNameLayout = (RelativeLayout) findViewById(R.id.vermicelli_name_layout);
        vermicelliSignLayout = (RelativeLayout) findViewById(R.id.vermicelli_sign_layout);

        // Any value other than 1002, 1003 or 1004 matches neither branch below, so no editor is
        // bound and no counter is set up.
        sign = getIntent().getIntExtra(TAG_SIGN, -10);
        position = getIntent().getIntExtra(TAG_POSITION, -10);
        String value = getIntent().getStringExtra(TAG_ITEMCONTENT);
        title = getIntent().getStringExtra(TAG_ITEMTITLE);
        tag_hintflag = getIntent().getBooleanExtra(TAG_HINTFLAG, false);



        // 1002: nickname editing; 1003/1004: signature-style text editing
        if (1002 == sign) {
            vermicelliNameLayout.setVisibility(View.VISIBLE);
            vermicelliSignLayout.setVisibility(View.GONE);
            id_sign_size = (TextView) findViewById(R.id.id_sign_size);
            name = (EditText) findViewById(R.id.et_my_name);
            name.setText(value);
            // TAG_ITEMCONTENT must be present in this mode, because its length is read here to put
            // the cursor at the end.
            name.setSelection(value.length());
            MAX_LENGTH=15;
            Rest_Length = MAX_LENGTH;
            // The LengthFilter stops typing or pasting past 15 characters, so the counter stays
            // between 0 and 15.
            InputFilter[] filters = {new InputFilter.LengthFilter(MAX_LENGTH)};
            name.setFilters(filters);
            // Counter starts at limit minus current length, e.g. a 5-character nickname shows
            // "10/15".
            if (!Utils.isEmpty(  value)) {
                id_sign_size.setText(Html
                        .fromHtml("<font color=\"#7f7f7f\">"
                                + (Rest_Length - value.length()) + "/"
                                + MAX_LENGTH + "</font>"));

            } else {
                id_sign_size.setText(Html.fromHtml("<font color=\"#7f7f7f\">"
                        + Rest_Length + "/" + MAX_LENGTH + "</font>"));
            }

            name.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before,
                        int count) {
                    // Runs after the edit is applied, so the field's length is the new one; with
                    // the filter in place the result stays at or above zero.
                    if (Rest_Length >= 0) {
                        Rest_Length = MAX_LENGTH - name.getText().length();
                    } else if (Rest_Length < 0) {
                        Rest_Length = 0;
                    }

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                        int count, int after) {
                    // Called before onTextChanged, so this repaints the value from the previous
                    // edit; afterTextChanged then shows the updated one.
                    id_sign_size.setText(Html.fromHtml("<font color=\"#7f7f7f\">"
                            + Rest_Length + "/" + MAX_LENGTH + "</font>"));
                }

                @Override
                public void afterTextChanged(Editable s) {
                    id_sign_size.setText(Html.fromHtml("<font color=\"#7f7f7f\">"
                            + Rest_Length + "/" + MAX_LENGTH + "</font>"));
                    if (Rest_Length > MAX_LENGTH) {
                        int selEndIndex = name.getSelectionEnd();
                        s.delete(MAX_LENGTH, selEndIndex);
                    }

                }
            });
        }
        else if (1003 == sign
                || 1004 == sign) {

            vermicelliNameLayout.setVisibility(View.GONE);
            vermicelliSignLayout.setVisibility(View.VISIBLE);
            etMySign = (EditText) findViewById(R.id.et_my_sign);
            id_sign_size = (TextView) findViewById(R.id.id_sign_size);
            id_sign_size.setVisibility(View.VISIBLE);
            // With the hint flag the value is only placeholder text and the field starts empty, so
            // the counter shows the full limit.
            if (tag_hintflag) {
                etMySign.setHint(value);
            } else {
                etMySign.setText(value);
                // Without the hint flag TAG_ITEMCONTENT must be non-null, since its length is
                // read.
                etMySign.setSelection(value.length());
            }
            // Only mode 1004 gets an input filter; mode 1003 relies on the trimming in
            // afterTextChanged to hold the 70-character limit.
            if (1004 == sign ) {
                MAX_LENGTH=30;
                Rest_Length = MAX_LENGTH;
                InputFilter[] filters = {new InputFilter.LengthFilter(MAX_LENGTH)};
                etMySign.setFilters(filters);
            }

            if (!Utils.isEmpty(value)) {
                if (tag_hintflag) {
                    id_sign_size.setText(Html
                            .fromHtml("<font color=\"#7f7f7f\">"
                                    + Rest_Length + "/" + MAX_LENGTH
                                    + "</font>"));
                } else {
                    // Pre-filled text counts against the limit, e.g. 20 characters in mode 1004
                    // show "10/30".
                    id_sign_size.setText(Html
                            .fromHtml("<font color=\"#7f7f7f\">"
                                    + (Rest_Length - value.length()) + "/"
                                    + MAX_LENGTH + "</font>"));
                }
            } else {
                id_sign_size.setText(Html.fromHtml("<font color=\"#7f7f7f\">"
                        + Rest_Length + "/" + MAX_LENGTH + "</font>"));
            }

            etMySign.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before,
                        int count) {
                    if (Rest_Length >= 0) {
                        Rest_Length = MAX_LENGTH - etMySign.getText().length();
                    } else if (Rest_Length < 0) {
                        Rest_Length = 0;
                    }

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                        int count, int after) {
                    id_sign_size.setText(Html.fromHtml("<font color=\"#7f7f7f\">"
                            + Rest_Length + "/" + MAX_LENGTH + "</font>"));
                }

                @Override
                public void afterTextChanged(Editable s) {
                    id_sign_size.setText(Html.fromHtml("<font color=\"#7f7f7f\">"
                            + Rest_Length + "/" + MAX_LENGTH + "</font>"));
                    // Cuts any text beyond the limit, e.g. pasting 75 characters in mode 1003
                    // leaves the first 70; the deletion fires the watcher again, which refreshes
                    // the counter.
                    if (s.length() > MAX_LENGTH) {
                        s.delete(MAX_LENGTH, s.length());
                    }

                }
            });
        }
    }

    private void setTitleBar() {
        mTitleBar = getTitleBar();
        // The title comes from TAG_ITEMTITLE, which intitView has already read, so setTitleBar
        // must run after it.
        mTitleBar.setTitleText(title);
        mTitleBar.setLeftImageAndClick(R.drawable.title_back_red_selector, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTitleBar.setRightImageAndClick(R.drawable.red_right_selecter, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // An empty nickname shows a toast and returns before setResult, so the screen
                // stays open and no result is sent.
                if (1002 == sign) {
                    intent.putExtra(KEY_USER_ID, name.getText().toString());
                    if (Utils.isEmpty(name.getText().toString())) {
                        ToastUtils.showToast("昵称不能为空");
                        return;
                    }
                }else if ( 1003 == sign ||
                        1004 == sign) {
                    intent.putExtra(KEY_USER_ID, etMySign.getText().toString());
                }
                // The position is passed back unchanged so the caller can match the result to the
                // item it opened this screen for.
                intent.putExtra(TAG_POSITION, position);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }
}
