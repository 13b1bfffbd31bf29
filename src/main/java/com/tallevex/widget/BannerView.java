package com.tallevex.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tallevex.ui.shoppage.BannerInfo;

import java.util.ArrayList;

import net.tsz.afinal.FinalBitmap;

/**
 * Sliding image banner: one page per BannerInfo, moved on every period. With loop on, the last
 * page goes back to the first; with loop off, the listener is told once the last page has stayed
 * its period. While the list is empty the default image is shown instead.
 */
public class BannerView extends FrameLayout {

    private static final int DEFAULT_PERIOD = 3 * 1000;

    private ViewPager mPager;
    private ImageView mDefaultImage;

    private ArrayList<BannerInfo> mDataList = new ArrayList<BannerInfo>();
    private int mPeriod = DEFAULT_PERIOD;
    private boolean mLoop = true;
    /**
     * True from setDataList until the slides end or stopAutoSlide; kept across detaching, so a
     * banner attached again goes on sliding.
     */
    private boolean mSliding;

    private OnBannerClickListener mBannerClickListener;
    private OnLoopCompleteListener mLoopCompleteListener;

    private Runnable mSlideRunnable = new Runnable() {
        @Override
        public void run() {
            int count = mDataList.size();
            int next = mPager.getCurrentItem() + 1;
            if (next < count) {
                mPager.setCurrentItem(next);
                scheduleNext();
            } else if (mLoop) {
                if (count > 1) {
                    mPager.setCurrentItem(0);
                    scheduleNext();
                } else {
                    mSliding = false;
                }
            } else {
                // The last slide (or the default image of an empty list) has had its period.
                mSliding = false;
                if (mLoopCompleteListener != null) {
                    mLoopCompleteListener.onLoopComplete();
                }
            }
        }
    };

    public BannerView(Context context) {
        super(context);
        init();
    }

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BannerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mDefaultImage = new ImageView(getContext());
        mDefaultImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(mDefaultImage, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mPager = new ViewPager(getContext());
        mPager.setVisibility(View.GONE);
        addView(mPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // A page the user swiped to also stays a full period.
                if (mSliding) {
                    scheduleNext();
                }
            }
        });
    }

    /**
     * Shows the given banners from the first one and starts sliding.
     */
    public void setDataList(ArrayList<BannerInfo> list) {
        mDataList = new ArrayList<BannerInfo>();
        if (list != null) {
            mDataList.addAll(list);
        }
        mPager.setAdapter(new BannerAdapter());
        boolean empty = mDataList.isEmpty();
        mPager.setVisibility(empty ? View.GONE : View.VISIBLE);
        mDefaultImage.setVisibility(empty ? View.VISIBLE : View.GONE);

        mSliding = !empty || !mLoop;
        if (mSliding) {
            scheduleNext();
        } else {
            removeCallbacks(mSlideRunnable);
        }
    }

    /**
     * The image shown while the list is empty.
     */
    public void setDefaultImage(int resId) {
        mDefaultImage.setImageResource(resId);
    }

    /**
     * How long each slide stays, in milliseconds.
     */
    public void setPeriod(int period) {
        mPeriod = period;
    }

    public void setLoop(boolean loop) {
        mLoop = loop;
    }

    public void stopAutoSlide() {
        mSliding = false;
        removeCallbacks(mSlideRunnable);
    }

    public void setOnBannerClickListener(OnBannerClickListener l) {
        mBannerClickListener = l;
    }

    public void setOnLoopCompleteListener(OnLoopCompleteListener l) {
        mLoopCompleteListener = l;
    }

    private void scheduleNext() {
        removeCallbacks(mSlideRunnable);
        postDelayed(mSlideRunnable, mPeriod);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mSliding) {
            scheduleNext();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(mSlideRunnable);
        super.onDetachedFromWindow();
    }

    private class BannerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mDataList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final BannerInfo info = mDataList.get(position);
            ImageView image = new ImageView(getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            FinalBitmap.getInstance().display(image, info.url);
            image.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mBannerClickListener != null) {
                        mBannerClickListener.onBannerClicked(info);
                    }
                }
            });
            container.addView(image);
            return image;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    public interface OnBannerClickListener {
        void onBannerClicked(BannerInfo info);
    }

    public interface OnLoopCompleteListener {
        void onLoopComplete();
    }
}
