/*
 * Row for one picture being uploaded, holding a thumbnail, a count label and a description field
 * with a live length counter. Child views are looked up in onFinishInflate, so the setters work
 * only after inflation; they return this so calls can be chained.
 */
package com.quaviro.starpic.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaviro.starpic.R;
import com.quaviro.starpic.utils.TextWatcherUtil;

public class UploadPicItemLayout extends RelativeLayout {
    TextView picNumText;
    EditText imageDesc;
    MySimpleDraweeView picIcon;
    TextView textSizeView;

    String imageUrl;

    public UploadPicItemLayout(Context context) {
        super(context);
    }

    public UploadPicItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UploadPicItemLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        picNumText = (TextView) findViewById(R.id.image_size);
        imageDesc  = (EditText) findViewById(R.id.input_image_desc);
        // After each edit the counter shows the current description length over 140, for example
        // 12/140; it only counts characters.
        imageDesc.addTextChangedListener(new TextWatcherUtil() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                resetTextSize(s.toString().length());
            }
        });
        textSizeView = (TextView) findViewById(R.id.text_num);

        picIcon = (MySimpleDraweeView) findViewById(R.id.image_icon);
    }


    private void resetTextSize(int length) {
        textSizeView.setText(length + "/140");
    }

    /**
     * Shows the count label with the given number and makes it clickable with the caller's
     * listener.
     */
    public UploadPicItemLayout setImageSizeAndListener(int size,OnClickListener clickListener) {
        picNumText.setVisibility(View.VISIBLE);
        picNumText.setText(size + "");
        picNumText.setOnClickListener(clickListener);
        return this;
    }

    public UploadPicItemLayout setImageUrl(String imageUrl){
        this.imageUrl = imageUrl;
        // The URL is stored even when empty, but an image is loaded only for a non-empty URL, so
        // an empty value leaves the current thumbnail.
        if(!TextUtils.isEmpty(imageUrl)){
            picIcon.setDraweeViewUrl(imageUrl);
        }
        return this;
    }

    public String getImageDesc() {
        return imageDesc.getText().toString();
    }
}
