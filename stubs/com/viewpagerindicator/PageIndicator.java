// STAND-IN for the page-indicator library's interface (the library is only served for the old
// support library; README).
package com.viewpagerindicator;

import androidx.viewpager.widget.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {
    void setViewPager(ViewPager pager);

    /**
     * The listener hears the pager's page changes through the indicator.
     */
    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);
}
