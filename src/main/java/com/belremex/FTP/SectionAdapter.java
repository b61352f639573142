/*
 * Flattens sections of rows, each optionally led by a header, into the single position range a
 * ListView asks about. Every position-based call goes through locate, which walks the sections and
 * asks the subclass for its counts each time. The counts must therefore stay the same between
 * getCount and the calls that follow it. Headers take view types after the single row type, and
 * taps are split into header and row callbacks.
 */
package com.belremex.FTP;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

/**
 * List adapter of rows grouped in sections, each section led by an optional header view.
 * Subclasses give the sections, rows and their views; list positions map to (section, row),
 * row -1 being the section's header. Set it as the list's OnItemClickListener too to get
 * onRowItemClick / onHeaderItemClick.
 */
public abstract class SectionAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

    public abstract int numberOfSections();

    public abstract int numberOfRows(int section);

    public abstract View getRowView(int section, int row, View convertView, ViewGroup parent);

    public abstract Object getRowItem(int section, int row);

    /**
     * A subclass returning true here must also override getSectionHeaderView, whose default gives
     * no view.
     */
    public boolean hasSectionHeaderView(int section) {
        return false;
    }

    public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
        return null;
    }

    public int getSectionHeaderViewTypeCount() {
        return 1;
    }

    public int getSectionHeaderItemViewType(int section) {
        return 0;
    }

    public void onRowItemClick(AdapterView<?> parent, View view, int section, int row, long id) {
    }

    public void onHeaderItemClick(AdapterView<?> parent, View view, int section, long id) {
    }

    /** {section, row} of a list position; row -1 is the header. */
    private int[] locate(int position) {
        // Example: section 0 has a header and 2 rows, and section 1 has no header and 3 rows.
        // Position 0 gives {0, -1}, 2 gives {0, 1}, 3 gives {1, 0} and 5 gives {1, 2}.
        int p = 0;
        for (int s = 0; s < numberOfSections(); s++) {
            if (hasSectionHeaderView(s)) {
                if (position == p) return new int[]{s, -1};
                p++;
            }
            int rows = numberOfRows(s);
            if (position < p + rows) return new int[]{s, position - p};
            p += rows;
        }
        // Reached when position is at or past getCount, for example 6 in the example in locate.
        throw new IndexOutOfBoundsException("position " + position);
    }

    @Override
    public int getCount() {
        // Must agree with locate: one per row plus one per section whose hasSectionHeaderView is
        // true, which is 6 for the example in locate.
        int count = 0;
        for (int s = 0; s < numberOfSections(); s++) {
            count += numberOfRows(s) + (hasSectionHeaderView(s) ? 1 : 0);
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        int[] at = locate(position);
        // Headers carry no item, so getItem is null for them.
        return at[1] < 0 ? null : getRowItem(at[0], at[1]);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Slot 0 is for rows, so getSectionHeaderItemViewType must return 0 to
        // getSectionHeaderViewTypeCount − 1 to stay within this count.
        return 1 + getSectionHeaderViewTypeCount();
    }

    @Override
    public int getItemViewType(int position) {
        int[] at = locate(position);
        // Rows are type 0, header types follow.
        return at[1] < 0 ? 1 + getSectionHeaderItemViewType(at[0]) : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int[] at = locate(position);
        return at[1] < 0 ? getSectionHeaderView(at[0], convertView, parent) : getRowView(at[0], at[1], convertView, parent);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int[] at = locate(position);
        if (at[1] < 0) onHeaderItemClick(parent, view, at[0], id);
        else onRowItemClick(parent, view, at[0], at[1], id);
    }
}
