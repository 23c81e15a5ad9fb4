/*
 * Supplies a fixed set of instruction pages to a pager. Each page is a fragment built from a title
 * string and a description string, looked up through the stored context.
 */
package com.melvario.scales.ui;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.melvario.scales.R;
import androidx.fragment.app.FragmentPagerAdapter;
import app.tutorial.InstructionsFragment;

class TitlePagerAdapter extends FragmentPagerAdapter {
    /**
     * The two arrays are paired by index and have four entries each, so the count taken from
     * descriptionIds also fits titleIds.
     */
    protected final static int[] descriptionIds = { R.string.instructions_2, R.string.instructions_3, R.string.instructions_4, R.string.instructions_5};
    protected final static int[] titleIds = { R.string.title_instructions_2, R.string.title_instructions_3, R.string.title_instructions_4, R.string.title_instructions_5};
    Context context;

    public TitlePagerAdapter(Context context, FragmentManager supportFragmentManager) {
        super(supportFragmentManager);
        this.context = context;
    }

    @Override
    public int getCount() {
        return descriptionIds.length;
    }

    @Override
    public Fragment getItem(int position) {
        CharSequence title = getTitle(position);
        // The modulo keeps the index inside the array even for a position past the count.
        return InstructionsFragment.newInstance(title, context.getString(descriptionIds[position % descriptionIds.length]));
    }

    public CharSequence getTitle(int position) {
        return context.getString(titleIds[position % titleIds.length]);
    }
}
