/*
 * Pager that wraps its pages around by adding one copy page at each end. The adapter maps each
 * pager position back to a real page index for the provider. An idle-scroll listener moves a
 * settled copy to its real twin without animation, so swiping can continue the same way. pageCount
 * must be set before setFragmentPagerAdapter, because both the adapter's count and the starting
 * position read it.
 */
package us.brinonex.elsa.libraryclass;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A pager whose pages wrap around: with more than one page, position 0 holds a copy of the last
 * page and the position after the last holds a copy of the first, and settling on a copy jumps to
 * the page it copies. Swipes are ignored while it is animating.
 */
public class CircularViewPager extends ViewPager {

    public interface FragmentProvider {
        Fragment getFragment(int position);
    }

    private int pageCount;
    private boolean isContinue;
    private boolean animating;

    public CircularViewPager(@NonNull Context context) {
        super(context);
        init();
    }

    public CircularViewPager(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                if (state != SCROLL_STATE_IDLE || !isCircular()) {
                    return;
                }
                int current = getCurrentItem();
                if (current == 0) {
                    // Position 0 is the copy of the last page, so jump to the real last page at
                    // position pageCount; smoothScroll false makes the jump invisible.
                    setCurrentItem(pageCount, false);
                } else if (current == pageCount + 1) {
                    setCurrentItem(1, false);
                }
            }
        });
    }

    private boolean isCircular() {
        return pageCount > 1;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public void setIsContinue(boolean isContinue) {
        this.isContinue = isContinue;
    }

    public boolean isContinue() {
        return isContinue;
    }

    public void setAnimating(boolean animating) {
        this.animating = animating;
    }

    public void setFragmentPagerAdapter(FragmentManager fm, final FragmentProvider provider) {
        setAdapter(new FragmentStatePagerAdapter(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public int getCount() {
                return isCircular() ? pageCount + 2 : pageCount;
            }

            @NonNull
            @Override
            public Fragment getItem(int position) {
                int index = position;
                if (isCircular()) {
                    // With pageCount 3, positions 0 to 4 map to pages 2, 0, 1, 2, 0; with one page
                    // or none there are no copies and positions map straight through.
                    index = position == 0 ? pageCount - 1 : position == pageCount + 1 ? 0 : position - 1;
                }
                Fragment fragment = provider.getFragment(index);
                // A null from the provider becomes an empty Fragment, because getItem must not
                // return null.
                return fragment != null ? fragment : new Fragment();
            }
        });
        if (isCircular()) {
            // Start on the first real page rather than the copy at 0.
            setCurrentItem(1, false);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While animating, touches are neither intercepted nor handled, so swipes are dropped.
        return !animating && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return !animating && super.onTouchEvent(ev);
    }
}
