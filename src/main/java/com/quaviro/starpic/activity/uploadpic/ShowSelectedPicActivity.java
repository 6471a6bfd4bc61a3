/*
 * Shows the pictures passed in as "pics", one per page, and lets the user uncheck or recheck each
 * before returning. imageListItem stays fixed and backs both the pager and the page counter, while
 * finalImageItem is a copy that the title-bar check box edits. The back arrow, system back and the
 * submit button all return finalImageItem under "select_file" with RESULT_OK. On each page change
 * the handler sets the check box to whether that page's picture is still in finalImageItem.
 */
package com.quaviro.starpic.activity.uploadpic;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.quaviro.starpic.R;
import com.quaviro.starpic.StarpicApp;
import com.quaviro.starpic.activity.BaseActivity;
import com.quaviro.starpic.entity.FileItem;
import com.quaviro.starpic.fragment.AlbumDetailFragment;
import com.quaviro.starpic.view.YytStarpicTitle;

import java.util.ArrayList;

/**
 * @注释 显示已选图片
 */
public class ShowSelectedPicActivity extends BaseActivity {

    private ViewPager vp_img;
    private ImagePagerAdapter mImagePagerAdapter;
    private ArrayList<FileItem> imageListItem;
    /**
     * Starts equal to imageListItem; checking and unchecking edit only this copy.
     */
    private ArrayList<FileItem> finalImageItem;
    TextView picNumView;
    YytStarpicTitle titleView;
    private String flag_publish_topic_preview;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_detail);
        // Must be present: the copy below throws on null.
        imageListItem = (ArrayList<FileItem>) getIntent().getSerializableExtra("pics");
        flag_publish_topic_preview = getIntent().getStringExtra("FLAG_PUBLISH_TOPIC_PREVIEW");
        // A separate copy, so unchecking a picture never removes its page or shifts the indexes.
        finalImageItem = new ArrayList<>(imageListItem);
        initView();
        initViewPager();
    }

    private void initView() {
        vp_img = (ViewPager) findViewById(R.id.vp_img_detail);
        titleView = getTitleBar(R.id.title_layout);
        titleView.settitleLayoutBackground(R.drawable.preview_up);
        picNumView = (TextView) findViewById(R.id.pic_num_text);
        // The counter starts on page one, e.g. "1/4" for four pictures.
        picNumView.setText("1/" + imageListItem.size());
        titleView.setLeftImageAndClick(R.drawable.title_back_white_selector, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("select_file", finalImageItem);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        titleView.setRightCheckedAndClick(R.drawable.pic_check_selector, true, new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The picture is chosen by the current page; the contains test keeps it from being
                // added twice.
                FileItem nowFile = imageListItem.get(vp_img.getCurrentItem());
                if (isChecked) {
                    if (!finalImageItem.contains(nowFile)) {
                        finalImageItem.add(nowFile);
                    }
                } else {
                    finalImageItem.remove(imageListItem.get(vp_img.getCurrentItem()));
                }
            }
        });

        findViewById(R.id.submit_pic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("select_file", finalImageItem);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    private void initViewPager() {
        mImagePagerAdapter = new ImagePagerAdapter(getSupportFragmentManager(), imageListItem.size());
        vp_img.setAdapter(mImagePagerAdapter);
        // Keeps up to three pages on each side of the current one alive.
        vp_img.setOffscreenPageLimit(3);
        vp_img.setOnPageChangeListener(new MyOnPageChangeListener());
    }

    @Override
    public void onBackPressed() {
        // System back also returns RESULT_OK, so changes made here are kept on back too.
        Intent intent = new Intent();
        intent.putExtra("select_file", finalImageItem);
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // msg.what is the page index; setting the box to the current membership leaves
            // finalImageItem as it is, since the listener then only re-adds a present item or
            // removes an absent one.
            titleView.getRightCheck().setChecked(finalImageItem.contains(imageListItem.get(msg.what)));
        }
    };

    private class ImagePagerAdapter extends FragmentStatePagerAdapter {

        private final int mSize;

        public ImagePagerAdapter(FragmentManager fm, int size) {
            super(fm);
            mSize = size;
        }

        @Override
        public int getCount() {
            return mSize;
        }

        @Override
        public AlbumDetailFragment instantiateItem(ViewGroup container, int position) {
            return (AlbumDetailFragment) super.instantiateItem(container, position);
        }

        @Override
        public AlbumDetailFragment getItem(int position) {
            // Each page gets a new fragment for the picture at that index.
            return AlbumDetailFragment.newInstance(imageListItem.get(position));
        }
    }

    class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {

            // Once scrolling stops on the first or last page a toast names the end; a single
            // picture gets no toast.
            if (state == ViewPager.SCROLL_STATE_IDLE && imageListItem.size() != 1) {
                if (vp_img.getCurrentItem() == 0) {
                    StarpicApp.getInstance().showShortToast("没有上一张了");
                } else if (vp_img.getCurrentItem() == (imageListItem.size() - 1)) {
                    StarpicApp.getInstance().showShortToast("已经是最后一张了");
                }
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Page indexes start at 0, so the third page shows "3/n".
            picNumView.setText(vp_img.getCurrentItem() + 1 + "/" + imageListItem.size());
            // The page index travels as the message code to the handler.
            handler.sendEmptyMessage(position);
        }

    }
}
