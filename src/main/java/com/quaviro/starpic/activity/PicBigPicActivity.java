/*
 * Shows a full-screen pager of pictures, built either from Image objects passed in the intent or,
 * when none are given, from picture ids fetched over HTTP. onCreate reads the extras, binds the
 * views and sets the counter text. onResume then builds the adapter once: directly from the
 * converted list, or after the server response is parsed on a background AsyncTask. The adapter
 * caches one fragment per position and listens to each one, so fragments can toggle the artwork
 * button and close the activity. mPosition is shared state: the extras seed it, page changes
 * update it, and the artwork and download buttons read it.
 */
package com.quaviro.starpic.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.quaviro.starpic.HttpClients;
import com.quaviro.starpic.R;
import com.quaviro.starpic.entity.lick.PicBigPicture;
import com.quaviro.starpic.fragment.PicBigPicFragment;
import com.quaviro.starpic.utils.AbstractJsonResponseRequest;
import com.quaviro.starpic.utils.FileUtil;
import com.quaviro.starpic.utils.Loger;
import com.quaviro.starpic.utils.UIUtils;
import com.quaviro.starpic.utils.Utils;
import com.quaviro.starpic.view.MyViewPager;
import com.quaviro.starpic.view.hackyview.Image;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.apache.http.Header;

public class PicBigPicActivity extends BaseActivity
{

    private TextView  mTvNum;

    private MyViewPager mViewpager;

    /**
     * Seeded from the "position" extra (default 0) and updated on every page change.
     */
    private int mPosition;

    /**
     * Stays null until a list is bound; onResume and both button handlers treat null as "no
     * content yet".
     */
    private PicBigPicAdapter mAdapter;

    /**查看大图大图按钮*/
    private ImageView mIvArtwork;

    /**下载剧照*/
    private ImageView mIvDownload;

    /**查看大图剧照列表*/
    private List<PicBigPicture> mPictures;

    /**查看大图剧照列表*/
    private List<Long> imageIds;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pic_big_pic);
        receiveIntentExtraData();
        initView();
        // Must run after receiveIntentExtraData and initView, because the count comes from the
        // extras and the counter text needs mTvNum; the returned size becomes the total shown by
        // the page listener.
        initViewPager(setBottomIndicateVisibleState());
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Returning early keeps the pager from being rebuilt, and the request from being repeated,
        // each time the activity returns to the foreground.
        if (mAdapter != null)
        {
            return;
        }
        // A non-empty local list takes priority. fillPictures returns an empty list rather than
        // null when no "images" extra arrives, so this size check is what lets the id path run.
        if (mPictures != null && mPictures.size() != 0)
        {
            showPicBigByPictures();
        }
        else if (imageIds != null)
        {
            showPicBigByPids();
        }

    }

    private void showPicBigByPids()
    {
        long startTime = System.currentTimeMillis();
        RequestParams params = new RequestParams();
        // The ids are wrapped in a HashSet, so duplicate ids collapse to one value.
        params.put("pid", new HashSet<Long>(imageIds));

        HttpClients.get(UIUtils.getContext(), "http://papi.picture-host.example/picture/images.json", params,
                new AbstractJsonResponseRequest(false, this)
                {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString,
                            Throwable throwable)
                    {
                        super.onFailure(statusCode, headers, responseString, throwable);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString)
                    {
                        super.onSuccess(statusCode, headers, responseString);
                        // Parsing runs on a worker thread, and onPostExecute binds the adapter on
                        // the main thread; on this path, that is where mAdapter becomes non-null.
                        new AsyncTask<String, Void, List<PicBigPicture>>()
                        {

                            @Override
                            protected List<PicBigPicture> doInBackground(String... params)
                            {
                                List<PicBigPicture> infoList = Utils.parserListData(params[0],
                                        PicBigPicture.class, null);
                                return infoList;
                            }

                            @Override
                            protected void onPostExecute(List<PicBigPicture> infoList)
                            {
                                super.onPostExecute(infoList);
                                mAdapter = new PicBigPicAdapter(getSupportFragmentManager(),
                                        infoList);
                                mViewpager.setAdapter(mAdapter);
                                // The starting index is applied only after the adapter exists,
                                // when there are pages to select.
                                mViewpager.setCurrentItem(mPosition);
                                long endTime = System.currentTimeMillis();
                                Loger.d("访问网络耗时：" + (endTime - startTime) + "s");

                            }

                        }.execute(responseString);

                    }
                });
    }


    private void showPicBigByPictures()
    {
        long startTime = System.currentTimeMillis();
        // 直接设置Adapter
        mAdapter = new PicBigPicAdapter(getSupportFragmentManager(), mPictures);
        mViewpager.setAdapter(mAdapter);
        mViewpager.setCurrentItem(mPosition);
        long endTime = System.currentTimeMillis();
        Loger.d("直接设置Adapter耗时：" + (endTime - startTime) + "s");
    }

    private void initViewPager(final int count)
    {

        // count is fixed from the extras at creation, so the "(n/total)" text keeps using that
        // total after the list loads.
        mViewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {

            @Override
            public void onPageSelected(int index)
            {
                mPosition = index;
                // getItem returns the instance cached in the adapter's array for this index,
                // creating it if the slot is empty.
                PicBigPicFragment mFragment = (PicBigPicFragment) mAdapter.getItem(index);
                mFragment.processPicType();
                mTvNum.setText("(" + (mPosition + 1) + "/" + count + ")");
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {

            }

            @Override
            public void onPageScrollStateChanged(int state)
            {

            }
        });
    }

    private void initView()
    {
        mTvNum = (TextView) findViewById(R.id.tv_num);
        mViewpager = (MyViewPager) findViewById(R.id.viewpager);

        mIvArtwork = (ImageView) findViewById(R.id.iv_artwork);

        mIvDownload = (ImageView) findViewById(R.id.iv_download);

        mIvArtwork.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // 网络数据未返回时还没有Adapter
                if (mAdapter == null)
                {
                    return;
                }
                // Uses the same cache lookup as the page listener; getItem fills an empty slot, so
                // it yields a fragment rather than null.
                PicBigPicFragment mFragment = (PicBigPicFragment) mAdapter.getItem(mPosition);
                if (null != mFragment)
                {
                    mFragment.showBigPic(mPosition);
                }
            }
        });
        mIvDownload.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Download runs only once the adapter exists and the current fragment reports a
                // URL.
                if (mAdapter != null && mAdapter.getItem(mPosition) != null
                        && ((PicBigPicFragment)mAdapter.getItem(mPosition)).getUrl() != null)
                {
                    FileUtil.downLoadFile(PicBigPicActivity.this, ((PicBigPicFragment)mAdapter.getItem(mPosition)).getUrl(), true);
                }
            }
        });
    }

    private void receiveIntentExtraData()
    {
        // A missing "images" extra yields an empty list, not null.
        mPictures = fillPictures((ArrayList<Image>) getIntent().getSerializableExtra(
                "images"));
        Long imageId = (Long) getIntent().getSerializableExtra("imageId");
        imageIds = (List<Long>) getIntent().getSerializableExtra("imageIds");

        // A single "imageId" replaces any "imageIds" list; for example, imageId 42 with imageIds
        // [7, 8] ends as [42].
        if (imageId != null)
        {
            imageIds = new ArrayList<Long>();
            imageIds.add(imageId);
        }
        mPosition = getIntent().getIntExtra("position", 0);
    }

    /**
     * Each entry carries only the middle-picture URL copied from its Image; null input gives an
     * empty list.
     */
    private List<PicBigPicture> fillPictures(List<Image> images)
    {
        List<PicBigPicture> tempPictures = new ArrayList<>();
        if (images != null)
        {
            for (Image image : images)
            {
                PicBigPicture picBigPicture = new PicBigPicture();
                picBigPicture.setMiddlePic(image.getUrl());
                tempPictures.add(picBigPicture);
            }
        }
        return tempPictures;
    }

    /**
     * 设置左下角的文字指示符隐藏与否样式
     */
    private int setBottomIndicateVisibleState()
    {
            // 设置数字内容显示样式
            if (getImagesOrImagesIdsSize() > 1)
            {
                // The counter shows only for more than one picture; at position 2 of 5 it reads
                // "(3/5)".
                mTvNum.setVisibility(View.VISIBLE);
                mTvNum.setText("(" + (mPosition + 1) + "/" + getImagesOrImagesIdsSize() + ")");
            }
            else
            {
                mTvNum.setVisibility(View.GONE);
            }
        return getImagesOrImagesIdsSize();
    }

    /**
     * 判断加载的大图图片个数
     */
    public int getImagesOrImagesIdsSize()
    {
        // Prefers the non-empty picture list, then the id list, then 0; for example, no pictures
        // and ids [42] gives 1.
        return mPictures != null && mPictures.size() != 0 ? mPictures.size() : (imageIds != null ? imageIds.size() : 0);
    }

    /**
     * Serves as both the pager's fragment source and the listener for every fragment's type and
     * click callbacks.
     */
    class PicBigPicAdapter extends FragmentPagerAdapter implements PicBigPicFragment.OnPicTypeListener,
            PicBigPicFragment.OnPicClickListener
    {

        private List<PicBigPicture> images;

        /**
         * imageViews and urls are arrays shared by every fragment this adapter creates, indexed by
         * position.
         */
        private View[] imageViews;

        private String[] urls;

        private PicBigPicFragment[] fragments;

        public PicBigPicAdapter(FragmentManager fm, List<PicBigPicture> images)
        {
            super(fm);
            this.images = images;
            // All three arrays are sized once from the list, so its length must not change after
            // construction.
            imageViews = new View[images.size()];
            urls = new String[images.size()];
            fragments = new PicBigPicFragment[images.size()];
        }

        @Override
        public Fragment getItem(int position)
        {
            PicBigPicFragment fragment = fragments[position];
            if (fragment == null)
            {
                // Each new fragment gets the shared arrays plus its own middle-picture URL and
                // position.
                fragment = PicBigPicFragment.create(imageViews, urls, images.get(position)
                        .getMiddlePic(), position);
                fragments[position] = fragment;
            }
            // Listeners are reattached on every call, including for cached fragments.
            fragment.setOnPicTypeListener(this);
            fragment.setOnPicClickListener(this);
            return fragment;
        }

        @Override
        public int getCount()
        {
            return images != null ? images.size() : 0;
        }

        /**
         * The 320x0 and 640x0 types show the artwork button; 0x0 hides it.
         */
        @Override
        public void onPicType320x0()
        {
            mIvArtwork.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPicType640x0()
        {
            mIvArtwork.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPicType0x0()
        {
            mIvArtwork.setVisibility(View.GONE);
        }

        @Override
        public void onPicClick()
        {
            // A picture click from any fragment closes the whole viewer.
            finish();
        }
    }


}
