/*
 * Adds pull-to-refresh to a FrameLayout that holds one content child, with a DogAnimationView
 * header added above it after inflation. onInterceptTouchEvent takes over a downward drag of more
 * than 50 px when the child is already at its top. onTouchEvent then moves the child down with a
 * damped offset while the header is revealed and its rise frames advance. On release, a long
 * enough pull with a valid network settles the child at header height and starts the shake loop,
 * whose start calls refreshing(). Otherwise the child slides back to zero. While mIsRefreshing is
 * set, every touch is intercepted and swallowed until finishRefreshing slides everything back up.
 */
package com.quaviro.starpic.view.dogrefreshlayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.quaviro.starpic.R;
import com.quaviro.starpic.utils.Loger;
import com.quaviro.starpic.utils.ToastUtils;
import com.quaviro.starpic.utils.Utils;

/**
 * 刷新控件
 */
public class DogRefreshLayout extends FrameLayout {
    private static final String TAG = "DogRefreshLayout";
    /**
     * Base duration of 600 ms. The cancel path scales it by how far the child was pulled relative
     * to the header height.
     */
    private static final long BACK_TOP_DUR = 600;
    /**
     * Time for the child to settle from its release position to header height when a refresh
     * starts.
     */
    private static final long REL_DRAG_DUR = 200;
    /**
     * Recorded on ACTION_DOWN in onInterceptTouchEvent. Every drag distance is measured from it.
     */
    private float mTouchStartY;
    private float mTouchCurrentY;
    /**
     * 100dp in pixels, set in init. This is the largest translation a drag can produce.
     */
    private float mPullHeight;
    /**
     * 56dp in pixels, the same as the dog image. A release must reach this offset to refresh, and
     * the child rests at it while refreshing.
     */
    private float mHeaderHeight;
    /**
     * The single content child. It is set by the posted init step or by addView, and drags
     * translate it vertically.
     */
    private View mChildView;
    /**
     * True from a successful release or forceShowDogHeadAndRefreshData until finishRefreshing.
     * While true, touches are intercepted and not handled.
     */
    private boolean mIsRefreshing;
    private ValueAnimator mUpBackAnimator;
    private ValueAnimator mUpTopAnimator;
    private DogAnimationView mHeader;
    /**
     * A factor of 10 yields 1 - (1 - x)^20, which is close to 1 for most of the range and rises
     * steeply only near 0.
     */
    private DecelerateInterpolator DECELERATE_INTERPOLATOR = new DecelerateInterpolator(10);
    /**是否可以刷新*/
    private boolean isCanRefresh = true;
    /**
     * 保存下mHeaderActualShowHeight的值，为了判断当前头部是否正常显示出
     */
    private float mHeaderActualShowHeight;
    /**是否显示狗狗刷新*/
    private boolean isShowDog = true;

    public DogRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public DogRefreshLayout(Context context) {
        this(context, null);
    }

    public DogRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init(Context context, AttributeSet attrs) {
        if (getChildCount() > 1) {
            throw new RuntimeException("Error: you can only attach one child");
        }
        setAttrs(attrs);
        mPullHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, context.getResources()
                .getDisplayMetrics());
        mHeaderHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56, context.getResources()
                .getDisplayMetrics());
        // Posted so that the child added by inflation is present when getChildAt(0) runs. The
        // header is added after it, so FrameLayout draws the header on top.
        post(new Runnable() {
            @Override
            public void run() {
                mChildView = getChildAt(0);
                addHeaderView();
                if(!isShowDog){
                    mHeader.setVisibility(INVISIBLE);
                }
            }
        });
    }

    private void setAttrs(AttributeSet attrs) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.DogRfreshLayout);
        // Index 0 of the DogRfreshLayout styleable. It defaults to true, which keeps the dog
        // visible.
        isShowDog = typedArray.getBoolean(0, true);
        typedArray.recycle();
    }


    private void addHeaderView() {
        initHeaderView();
        // Goes through addViewInternal to skip the one-child check in the overridden addView.
        addViewInternal(mHeader);
        setUpChildAnimation();
    }

    private void initHeaderView() {
        if (mHeader == null) {
            mHeader = new DogAnimationView(getContext());
            mHeader.setOnRefreshListener(new DogAnimationView.OnRefreshListener() {
                @Override
                public void onRefreshStart() {
                    if (onDogRefreshListener != null) {
                        onDogRefreshListener.refreshing();
                    }
                }

                @Override
                public void onRefreshEnd() {
                }
            });
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
        params.gravity = Gravity.TOP;
        params.height = (int) mHeaderHeight;
        mHeader.setLayoutParams(params);
        // A top padding of minus the header height pushes the 56dp image fully above the header's
        // visible area.
        mHeader.setPadding(0, (int) -mHeaderHeight, 0, 0);
    }


    /**
     * 直接显示狗头并进入刷新状态，带动画
     */
    public void forceShowDogHeadAndRefreshData(){
        // Does nothing until the posted init step has created the header.
        if(mHeader != null) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
            params.gravity = Gravity.TOP;
            params.height = (int) mHeaderHeight;
            mHeader.setLayoutParams(params);
            mHeader.setPadding(0, 0, 0, 0);
            // Places the content directly at the resting refresh offset, with no drag and no
            // settle animation.
            ViewHelper.setTranslationY(mChildView, mHeaderHeight);
            mIsRefreshing = true;
            mHeader.executeShakeHeadAnim(0);

        }
    }

    private void setUpChildAnimation() {
        if (mChildView != null) {
            initUpBackAnimator();
            initUpTopAnimator();
        }
    }

    private void initUpTopAnimator() {
        if (mUpTopAnimator == null) {
            // Used by finishRefreshing to slide from header height back to zero.
            mUpTopAnimator = ValueAnimator.ofFloat(mHeaderHeight, 0);
            mUpTopAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float val = (Float) animation.getAnimatedValue();
                    // Damps the value. At val 28 with a header of 56, the factor is 1 - 0.5^20,
                    // about 1. Near 0 the factor falls quickly, which speeds the last few pixels
                    // of the return.
                    val *= DECELERATE_INTERPOLATOR.getInterpolation(val / mHeaderHeight);
                    if (mChildView != null)
                        ViewHelper.setTranslationY(mChildView, val);
                    // The padding is val minus the header height, so the image slides up in step
                    // with the child.
                    mHeader.setPadding(0, (int) (-mHeaderHeight + val), 0, 0);
                }
            });
            mUpTopAnimator.addListener(new AnimatorListenerAdapter(){
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    mHeader.resetDogAnim();
                }
            });
            mUpTopAnimator.setDuration(BACK_TOP_DUR);
        }
    }

    private void initUpBackAnimator() {
        if (mUpBackAnimator == null) {
            // These are placeholder endpoints. Each release replaces the start value through
            // setFloatValues.
            mUpBackAnimator = ValueAnimator.ofFloat(mPullHeight, mHeaderHeight);
            mUpBackAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float val = (Float) animation.getAnimatedValue();
                    if (mChildView != null)
                        ViewHelper.setTranslationY(mChildView, val);
                    // Shrinks the header box, which may have grown past 56dp during the drag, back
                    // to the header height.
                    mHeader.getLayoutParams().height = (int) val;
                    mHeader.requestLayout();
                }
            });
            mUpBackAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    // When the dog is hidden, the shake starts at once so that refreshing() fires
                    // without waiting for the settle to finish.
                    if(!isShowDog && mHeader != null) {
                        int delayTime = 0;
                        mHeader.executeShakeHeadAnim(delayTime);
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (mHeader != null) {
                        // Above index 6 the release happened on frames 7 to 9, so the nod plays
                        // before the shake. Lower frames go straight to the shake.
                        if(mHeader.getCurrentRound() > DogAnimationView.CRITICAL_VALUE_TO_DOWN_ANIM) {
                            mHeader.executeNodHeadAndShakeHeadAnim();
                        }else{
                            int delayTime = 0;
                            mHeader.executeShakeHeadAnim(delayTime);
                        }
                    }
                }
            });
            mUpBackAnimator.setDuration(REL_DRAG_DUR);
        }
    }

    private void addViewInternal(View child) {
        super.addView(child);
    }

    @Override
    public void addView(@NonNull View child) {
        // Only one content child is accepted. The header is added through addViewInternal and
        // bypasses this check.
        if (getChildCount() >= 1) {
            throw new RuntimeException("Error: you can only attach one child");
        }
        mChildView = child;
        super.addView(child);
        setUpChildAnimation();
    }

    private boolean canChildScrollUp() {
        // A direction of -1 asks whether the child can still scroll toward its top. If it can, a
        // downward drag belongs to the child.
        return mChildView != null && ViewCompat.canScrollVertically(mChildView, -1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When refresh is disabled, nothing is intercepted and onTouchEvent falls through to the
        // default handling.
        if(!isCanRefresh){
            return false;
        }
        // 刷新过程中拦截所有触摸事件
        if (mIsRefreshing) {
            return true;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mTouchStartY = ev.getY();
                mTouchCurrentY = mTouchStartY;
                break;
            case MotionEvent.ACTION_MOVE:
                float curY = ev.getY();
                // 50 px acts as a slop before taking over, and only when the child cannot scroll
                // up any further.
                if (curY - mTouchStartY > 50 && !canChildScrollUp()) {
                    return true;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        if(!isCanRefresh){
            return super.onTouchEvent(event);
        }
        if (mIsRefreshing) {
            return super.onTouchEvent(event);
        }
        boolean consume = true;
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                mTouchCurrentY = event.getY();
                float dy = mTouchCurrentY - mTouchStartY;
                // dy is clamped to the range from 0 to twice the pull height. An upward drag gives
                // 0.
                dy = Math.min(mPullHeight * 2, dy);
                dy = Math.max(0, dy);
                if (mChildView != null) {
                    // Computes interpolation(dy / 2 / pull) * dy / 2. With pull 100: dy 20 gives
                    // 0.878 * 10, about 8.8; dy 100 gives about 50; dy 200 gives exactly 100, so
                    // offsetY never exceeds mPullHeight.
                    float offsetY = DECELERATE_INTERPOLATOR.getInterpolation(dy / 2 / mPullHeight) * dy / 2;
                    ViewHelper.setTranslationY(mChildView, offsetY);
                    // Once the offset reaches the header height, the header box grows to offsetY,
                    // for example to a height of 70 at offsetY 70.
                    if (getHeaderSupposeShowHeight(offsetY) >= 0) {
                        // If the last recorded padding was not near 0, for example after a fast
                        // move skipped past the header height, the padding is snapped to 0 before
                        // the header starts growing.
                        if (mHeaderActualShowHeight > 3 || mHeaderActualShowHeight < -3) {
                            Loger.d(TAG, "头部未正常显示完");
                            mHeader.setPadding(0, 0, 0, 0);
                            mHeaderActualShowHeight = 0;
                        } else {
                            mHeader.getLayoutParams().height = (int) offsetY;
                            mHeader.requestLayout();
                        }
                    } else {
                        // Below the header height, the image is slid down by padding. For example,
                        // offsetY 40 with a header of 56 gives a padding of -16.
                        mHeaderActualShowHeight = getHeaderSupposeShowHeight(offsetY);
                        Loger.d(TAG, "mHeaderActualShowHeight-->" + mHeaderActualShowHeight);
                        mHeader.setPadding(0, (int)getHeaderSupposeShowHeight(offsetY), 0, 0);
                    }
                    if (mHeader != null) {
                        mHeader.executeRiseHeadAnim(offsetY, mPullHeight);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mChildView != null) {
                    // A refresh needs a valid network and a translation of at least the header
                    // height.
                    if (Utils.isNetValid() &&
                            ViewHelper.getTranslationY(mChildView) >= mHeaderHeight) {
                        // The settle starts from the current translation, capped at the pull
                        // height, and ends at the header height.
                        mUpBackAnimator.setFloatValues(
                                ViewHelper.getTranslationY(mChildView) > mPullHeight ?
                                        mPullHeight : ViewHelper.getTranslationY(mChildView), mHeaderHeight);
                        mUpBackAnimator.start();
                        mIsRefreshing = true;
                    } else {
                        if (!Utils.isNetValid()) {
                            ToastUtils.showToast("网络不给力！");
                        }
                        float height = ViewHelper.getTranslationY(mChildView);
                        ValueAnimator backTopAni = ValueAnimator.ofFloat(height, 0);
                        backTopAni.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                float val = (Float) animation.getAnimatedValue();
                                val *= DECELERATE_INTERPOLATOR.getInterpolation(val / mHeaderHeight);
                                if (mChildView != null)
                                    ViewHelper.setTranslationY(mChildView, val);
                                mHeader.setPadding(0,(int)getHeaderSupposeShowHeight(val), 0, 0);
                            }
                        });

                        // The duration scales with the distance. A height of 28 with a header of
                        // 56 gives 600 * 0.5 = 300 ms.
                        backTopAni.setDuration((long) (BACK_TOP_DUR * height / mHeaderHeight));
                        backTopAni.start();
                    }
                }
                break;
            default:
                // Events other than MOVE, UP and CANCEL, such as ACTION_DOWN, get the FrameLayout
                // result.
                consume = super.onTouchEvent(event);
                break;
        }

        return consume;
    }


    /**
     * 通过偏移量,算出头部偏移量应该要减掉的值
     */
    private float getHeaderSupposeShowHeight(float offsetY) {
        // The result is negative until the offset reaches the header height. For example, offset
        // 20 with a header of 56 gives -36, which is used as the header's top padding.
        return -mHeaderHeight + offsetY;
    }


    public void finishRefreshing() {
        // A second call, or a call made while not refreshing, does nothing.
        if (mIsRefreshing) {
            mIsRefreshing = false;
            // Cancelling the shake fires onRefreshEnd, which does nothing in this layout.
            mHeader.stopDogAnim();
            // Returns the child and header from the header height to zero. Its end handler resets
            // the dog image.
            mUpTopAnimator.start();
            if (onDogRefreshListener != null) {
                onDogRefreshListener.completeRefresh();
            }
        }
    }

    public boolean IsRefreshing() {
        return mIsRefreshing;
    }

    public void setIsCanRefresh(boolean isCanRefresh) {
        this.isCanRefresh = isCanRefresh;
    }

    public void setOnDogRefreshListener(OnDogRefreshListener onDogRefreshListener) {
        this.onDogRefreshListener = onDogRefreshListener;
    }

    /**
     * 刷新监听
     */
    private OnDogRefreshListener onDogRefreshListener;

    /**
     * 狗狗下拉监听
     */
    public interface OnDogRefreshListener{
        void refreshing();
        void completeRefresh();
    }


}
