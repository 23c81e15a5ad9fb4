/*
 * Shows the instruction pages in a ViewPager backed by TitlePagerAdapter, with a circle page
 * indicator and next and previous buttons that move one page. After each page selection and in
 * onResume, updateButtons hides and disables previous on the first page and next on the last. It
 * takes the page count from TitlePagerAdapter.descriptionIds.
 */
package com.melvario.scales.ui;

import android.os.Bundle;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import app.scales.BaseActivity;
import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.PageIndicator;

import com.melvario.scales.R;

public class InstructionsActivity extends BaseActivity {

  private ViewPager pager;
  private View nextButton;
  private View previousButton;

  private void onNextClicked(View view) {
    pager.setCurrentItem(pager.getCurrentItem() + 1);
  }

  private void onPreviousClicked(View view) {
    pager.setCurrentItem(pager.getCurrentItem() - 1);
  }

  /**
   * With three descriptions the last index is 2, so on page 2 only the previous button is shown.
   */
  private void updateButtons() {
    if (pager.getCurrentItem() == 0) {
      previousButton.setVisibility(View.INVISIBLE);
      previousButton.setEnabled(false);
    } else {
      previousButton.setVisibility(View.VISIBLE);
      previousButton.setEnabled(true);
    }
    if (pager.getCurrentItem() == TitlePagerAdapter.descriptionIds.length - 1) {
      nextButton.setVisibility(View.INVISIBLE);
      nextButton.setEnabled(false);
    } else {
      nextButton.setVisibility(View.VISIBLE);
      nextButton.setEnabled(true);
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_instructions);
    TitlePagerAdapter adapter = new TitlePagerAdapter(this, getSupportFragmentManager());

    pager = findViewById(R.id.pager);
    PageIndicator indicator = (CirclePageIndicator)
        findViewById(R.id.indicator);

    pager.setAdapter(adapter);
    indicator.setViewPager(pager);

    nextButton = findViewById(R.id.next_page);
    nextButton.setOnClickListener(this::onNextClicked);

    previousButton = findViewById(R.id.previous_page);
    previousButton.setOnClickListener(this::onPreviousClicked);

    // The page listener is set on the indicator, which was bound to the pager with setViewPager.
    // It refreshes the buttons on every selected page.
    indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

      }

      @Override
      public void onPageScrollStateChanged(int state) {
      }

      @Override
      public void onPageSelected(int state) {
        InstructionsActivity.this.updateButtons();
      }
    });
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Brings the buttons in line with the current page on start and on return, not only after a
    // page change.
    updateButtons();
  }
}
