/*
 * Runs the dog header's frame animations by swapping drawables in a single 56dp image centered at
 * the top of this RelativeLayout. While the user pulls, executeRiseHeadAnim maps the pull fraction
 * to one of the rise frames. On release, the header either plays the nod frames once and then
 * starts the shake, or starts the shake directly. The shake animator is created once and reused,
 * and it loops until stopped. Its start and end are reported through OnRefreshListener.
 */
package com.quaviro.starpic.view.dogrefreshlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ValueAnimator;
import com.quaviro.starpic.R;

/**
 * 自定义dog动画，头部ImageView
 */
public class DogAnimationView extends RelativeLayout {
    /**抖头帧动画每帧的间隔时间*/
    public static final int SHAKE_HEAD_FRAME_INTERVAL_TIME = 90;
    /**松手时从"上升动画"切换到点头动画的临界帧*/
    public static final int CRITICAL_VALUE_TO_DOWN_ANIM = 6;
    //各帧初升图片
    private static int[] RISE_HEAD_DRABLE = new int[]{R.drawable
            .dog_refresh_header_1,R.drawable.dog_refresh_header_1,R.drawable.dog_refresh_header_2,R.drawable.dog_refresh_header_2,
            R.drawable.dog_refresh_header_3,R.drawable.dog_refresh_header_3,R.drawable.dog_refresh_header_4,
            R.drawable.dog_refresh_header_5,R.drawable.dog_refresh_header_6,R.drawable.dog_refresh_header_7};

    //点头动画的各帧图片
    private static int[] NOD_HEAD_DRABLE = new int[]{R.drawable.dog_refresh_header_8,R.drawable.dog_refresh_header_9,R
            .drawable.dog_refresh_header_10,R.drawable.dog_refresh_header_11};


    //抖头
    private static int[] SHAKE_HEAD_DRABLE = new int[]{R.drawable
            .dog_refresh_header_12,R.drawable.dog_refresh_header_13,R.drawable.dog_refresh_header_14,R.drawable
            .dog_refresh_header_15,R.drawable.dog_refresh_header_16,R.drawable.dog_refresh_header_17};

    /**
     * The only child view, created in init. Every animation changes its image resource and never
     * moves it.
     */
    private ImageView mImageView;

    //控制抖头的动画
    private ValueAnimator mShakeHeadAnimator;
    /**
     * Receives the start and end of the shake animator. It may be null, and each callback checks
     * it before use.
     */
    private OnRefreshListener onRefreshListener;


    //记录上拉时的帧
    private int currentRound = 0;

    public DogAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context,attrs,defStyleAttr);
    }

    public DogAnimationView(Context context) {
        this(context,null);
    }

    public DogAnimationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        // 56dp converted to pixels gives a square image of the same height as DogRefreshLayout's
        // header.
        int mImageHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,56,context
                .getResources().getDisplayMetrics());
        mImageView = new ImageView(context);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The image is pinned to the top, so a change to this view's top padding moves it up or
        // down.
        params.addRule(ALIGN_PARENT_TOP);
        params.addRule(CENTER_HORIZONTAL);
        params.height = mImageHeight;
        params.width = mImageHeight;
        mImageView.setLayoutParams(params);
        addView(mImageView);
    }



    /**
     * 执行点头并抖头动画
     */
    public void executeNodHeadAndShakeHeadAnim(){
        if(mImageView != null){
            // Counts from 3 down to 0, so over 160 ms the frames play backwards, from header_11 to
            // header_8.
            ValueAnimator nodHead = ValueAnimator.ofInt(NOD_HEAD_DRABLE.length-1,0);
            nodHead.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int index = (Integer) animation.getAnimatedValue();
                    mImageView.setImageResource(NOD_HEAD_DRABLE[index]);
                }
            });
            nodHead.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationEnd(Animator animation) {
                    // A 350 ms pause before the shake. It only takes effect when this call is the
                    // one that creates the shake animator, because the start delay is set once in
                    // initShakeHeadAnimator.
                    int delayTime = 350;
                    executeShakeHeadAnim(delayTime);
                }
            });
            nodHead.setDuration(160L);
            nodHead.start();
        }
    }


    /**
     * 执行上升动画（帧动画）
     */
    public void executeRiseHeadAnim(float offsetY,float mPullHeight) {
        if(mImageView != null) {
            // In DogRefreshLayout, offsetY never exceeds mPullHeight, so percent stays within 0 to
            // 1.
            float percent = 1.f * offsetY / mPullHeight;
            // For example, offsetY 50 with mPullHeight 100 gives percent 0.5. getRound returns
            // round(5) - 1 = 4, which shows dog_refresh_header_3.
            int round = getRound(percent);
            // The image is only reset when the frame index changes, so repeated move events on the
            // same frame do no work.
            if (currentRound != round) {
                mImageView.setImageResource(RISE_HEAD_DRABLE[round]);
            }
            currentRound = round;

        }
    }

    private int getRound(float percent){
        // Ten frames times percent, minus one, gives an index from 0 to 9 when percent is at most
        // 1. Values below 0.05 are clamped to 0. A percent of 1.05 or more would give an index
        // past the array's end.
        int round = Math.round(RISE_HEAD_DRABLE.length * percent) - 1;
        if(round < 0){
            round = 0;
        }
        return round;
    }

    /**
     * DogRefreshLayout reads this on release and compares it with CRITICAL_VALUE_TO_DOWN_ANIM to
     * decide whether the nod plays first.
     */
    public int getCurrentRound() {
        return currentRound;
    }

    /**
     * 停止所有的小狗的动画
     */
    public void stopDogAnim(){
        // Only the shake loops indefinitely. The nod and rise animations end on their own.
        stopShakeHeadtAnim();
    }

    public void resetDogAnim(){
        if(mImageView != null){
            // Shows the first rise frame again as the resting image once the header has slid away.
            mImageView.setImageResource(RISE_HEAD_DRABLE[0]);
        }
    }

    public void stopShakeHeadtAnim(){
        // Repeat count is set to 0 before cancel. cancel() fires onAnimationEnd, which reaches
        // onRefreshEnd.
        if(mShakeHeadAnimator != null && (mShakeHeadAnimator.isStarted() || mShakeHeadAnimator.isRunning())){
            // The zero is only temporary. executeShakeHeadAnim sets the count back to INFINITE
            // before every start.
            mShakeHeadAnimator.setRepeatCount(0);
            mShakeHeadAnimator.cancel();
        }
    }

    /**
     * 设置刷新监听
     */
    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
    }


    public void  executeShakeHeadAnim(int delayTime){
        // The animator is created lazily on first use, so the delayTime passed on that first call
        // becomes its permanent start delay.
        if(mShakeHeadAnimator == null){
            initShakeHeadAnimator(delayTime);
        }
        // Restarting a running loop first ends it, which fires onRefreshEnd. The following start
        // then fires onRefreshStart again.
        if( mShakeHeadAnimator.isStarted() || mShakeHeadAnimator.isRunning()){
            mShakeHeadAnimator.end();
            mShakeHeadAnimator.cancel();
        }
        mShakeHeadAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mShakeHeadAnimator.start();
    }


    private void initShakeHeadAnimator(int delayTime) {
        // Counts from 5 down to 0, one index per shake frame.
        mShakeHeadAnimator = ValueAnimator.ofInt(SHAKE_HEAD_DRABLE.length-1,0);
        mShakeHeadAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int index = (int) animation.getAnimatedValue();
                mImageView.setImageResource(SHAKE_HEAD_DRABLE[index]);
            }
        });
        mShakeHeadAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                if(onRefreshListener != null){
                    onRefreshListener.onRefreshStart();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if(onRefreshListener != null){
                    onRefreshListener.onRefreshEnd();
                }
            }
        });
        // 6 frames times 90 ms gives 540 ms per pass. With REVERSE mode the index runs 5 to 0 and
        // then 0 to 5, so the head swings back and forth.
        mShakeHeadAnimator.setDuration(SHAKE_HEAD_DRABLE.length*SHAKE_HEAD_FRAME_INTERVAL_TIME);
                /* 设置插值器(加速减速插值器），让动画更平滑 */
        mShakeHeadAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                /*设置动画无限重复*/
        mShakeHeadAnimator.setRepeatCount(ValueAnimator.INFINITE);
        // The delay is fixed here. Later calls to executeShakeHeadAnim with a different delayTime
        // do not change it.
        mShakeHeadAnimator.setStartDelay(delayTime);
        mShakeHeadAnimator.setRepeatMode(ValueAnimator.REVERSE);
    }
    /**
     * 狗狗刷新监听
     */
    public interface OnRefreshListener{
        /**
         * Called whenever the shake animator starts, including each restart.
         */
        void onRefreshStart();
        /**
         * Called whenever the shake animator ends or is cancelled, as happens in
         * stopShakeHeadtAnim and on a restart.
         */
        void onRefreshEnd();
    }

}
