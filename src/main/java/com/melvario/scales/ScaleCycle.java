/*
 * Keeps a fixed list of scales, a playback order that permutes indices into that list, and the
 * current position within that order. next and previous step through the order and wrap at either
 * end. reorder either shuffles the order or restores list order, and in both cases keeps the same
 * scale current. The inner adapter lists scales in list order and highlights the one the current
 * order position points to. Each selection change notifies the adapter so the highlight moves.
 */
package com.melvario.scales;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

class ScaleCycle {

  private List scales;
  /**
   * Entry k is the list index of the k-th scale to play; it keeps the same size as scales.
   */
  private List order;
  /**
   * A position within order, not an index into scales.
   */
  private int selectedIndex;
  private ScaleAdapter adapter;

  ScaleCycle(List scales) {
    this.scales = new ArrayList(scales);
    this.order = new ArrayList(this.scales.size());
    for (int i = 0; i < this.scales.size(); i++) {
      this.order.add(i);
    }
    // Created before setSelectedIndex is called, because that method notifies the adapter.
    adapter = new ScaleAdapter();
    setSelectedIndex(0);
  }

  private void setSelectedIndex(int selectedIndex) {
    this.selectedIndex = selectedIndex;
    adapter.notifyDataSetChanged();
  }

  ListAdapter getAdapter() {
    return adapter;
  }

  public ScaleSettings getCurrent() {
    return (ScaleSettings)this.scales.get(((Integer)this.order.get(this.selectedIndex)).intValue());
  }

  /**
   * Indexes the list directly and ignores the playback order, matching the adapter's row
   * positions.
   */
  public ScaleSettings getScale(int pos) {
    return (ScaleSettings)this.scales.get(pos);
  }

  public boolean isLast() {
    return this.selectedIndex == this.scales.size() - 1;
  }

  /**
   * Rejects orders in which every step either moves on to the following scale or wraps back to
   * the first one.
   */
  public boolean hasValidOrder() {
    // Fewer than three scales are accepted outright. With two scales both orders, [0,1] and [1,0],
    // would fail the check below, and the shuffle loop in reorder would never end.
    if (this.order.size() < 3) {
      return true;
    }
    for (int i = 0; i < this.order.size() - 1; i++) {
      int pos0 = ((Integer)this.order.get(i)).intValue();
      int pos1 = ((Integer)this.order.get(i + 1)).intValue();
      // For [2,0,1], the step 2→0 wraps to zero and 0→1 moves on by one, so the order is rejected.
      // For [0,2,1], the step 0→2 passes here and the order is accepted.
      if ((pos1 != 0) && (pos1 - pos0 != 1)) {
        return true;
      }
    }
    return false;
  }

  public boolean select(ScaleSettings settings) {
    // indexOf relies on ScaleSettings.equals, so an equal but distinct object matches, and with
    // duplicates the first equal entry wins.
    int idx = this.scales.indexOf(settings);
    if (idx < 0) {
      return false;
    }

    // The list index is then turned into its position in the playback order.
    idx = this.order.indexOf(idx);
    if (idx < 0) {
      return false;
    }

    setSelectedIndex(idx);
    return true;
  }

  public void next() {
    if (isLast()) {
      setSelectedIndex(0);
    } else {
      setSelectedIndex(this.selectedIndex + 1);
    }
  }

  public void previous() {
    if (this.selectedIndex == 0) {
      setSelectedIndex(this.scales.size() - 1);
    } else {
      setSelectedIndex(this.selectedIndex - 1);
    }
  }

  public void reorder(boolean randomEnabled) {
    // pos first holds the list index of the current scale.
    int pos = ((Integer)this.order.get(this.selectedIndex)).intValue();
    if (randomEnabled) {
      do {
        Collections.shuffle(this.order);
      } while (!hasValidOrder());
      // Rotate so that the current scale comes first.
      pos = this.order.indexOf(Integer.valueOf(pos));
      // For example, order [3,0,2,1] with current scale 2 gives pos 2, and rotating by -2 yields
      // [2,1,3,0].
      Collections.rotate(this.order, -pos);
      setSelectedIndex(0);
    } else {
      for (int i = 0; i < this.scales.size(); i++) {
        this.order.set(i, Integer.valueOf(i));
      }
      // With the identity order a scale's position equals its list index, so selecting pos keeps
      // the same scale current.
      setSelectedIndex(pos);
    }
  }

  private class ScaleAdapter extends BaseAdapter {

    @Override
    public ScaleSettings getItem(int i) {
      return (ScaleSettings)scales.get(i);
    }

    @Override
    public long getItemId(int i) {
      return i;
    }

    @Override
    public int getCount() {
      return scales.size();
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
      if (convertView == null) {
        convertView =
          LayoutInflater.from(viewGroup.getContext())
            .inflate(R.layout.scale_item, viewGroup, false);
      }

      TextView view = (TextView) convertView;
      ScaleSettings scale = getItem(i);
      view.setText(
        String.format(
          Locale.getDefault(),
          "%1$s %2$s - %3$d Octave",
          scale.getStartNoteLabel(),
          scale.getScaleType(),
          scale.getOctaves()));

      // Rows follow list order, so the highlighted row is the list index of the current scale
      // rather than selectedIndex.
      if (i == ((Integer)order.get(selectedIndex)).intValue()) {
        convertView.setBackgroundColor(convertView.getResources().getColor(R.color.highlight));
      } else {
        convertView.setBackgroundColor(Color.TRANSPARENT);
      }
      return convertView;
    }
  }
}
