/*
 * Header and blank cells are negative codes in the cells list, rebuilt only when the column count
 * changes or the data or sections change. With 3 columns and a section starting at item 2, the
 * list is 0, 1, BLANK, header, BLANK, BLANK, 2.
 */
package dev.dworks.libs.astickyheader;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Working replacement for the sectioned grid adapter: it wraps an adapter and puts a header cell,
 * inflated from the given layout with the section's title in the given TextView, at the start of
 * a grid row before each section's first item; blank (invisible) cells fill the rest of that row
 * and of the row before it. Headers and blanks can't be clicked.
 */
public class SimpleSectionedGridAdapter extends BaseAdapter {
    private static final int BLANK = Integer.MIN_VALUE;

    public static class Section {
        final int firstPosition;
        final CharSequence title;

        public Section(int firstPosition, CharSequence title) {
            this.firstPosition = firstPosition;
            this.title = title;
        }
    }

    private final Context context;
    private final BaseAdapter base;
    private final int headerLayout, headerTextId;
    private GridView grid;
    private Section[] sections = new Section[0];
    /** Per cell: the wrapped adapter's position, -1 - section index for a header, or BLANK. */
    private final List<Integer> cells = new ArrayList<Integer>();
    private int builtFor = -1;

    public SimpleSectionedGridAdapter(Context context, BaseAdapter baseAdapter, int headerLayout,
                                      int headerLayoutId, int headerTextId) {
        this.context = context;
        this.base = baseAdapter;
        this.headerLayout = headerLayout;
        this.headerTextId = headerTextId;
        base.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                builtFor = -1;
                notifyDataSetChanged();
            }
        });
    }

    public void setGridView(GridView grid) {
        this.grid = grid;
    }

    public void setSections(Section... sections) {
        this.sections = sections;
        builtFor = -1;
        notifyDataSetChanged();
    }

    /**
     * Without a grid, or before it reports at least one column, the layout is built for one
     * column; it is rebuilt once the grid reports its real count.
     */
    private List<Integer> cells() {
        int columns = grid == null || grid.getNumColumns() < 1 ? 1 : grid.getNumColumns();
        if (builtFor == columns) return cells;
        builtFor = columns;
        cells.clear();
        for (int i = 0; i < base.getCount(); i++) {
            for (int s = 0; s < sections.length; s++) {
                if (sections[s].firstPosition != i) continue;
                while (cells.size() % columns != 0) cells.add(BLANK);
                cells.add(-1 - s);
                while (cells.size() % columns != 0) cells.add(BLANK);
            }
            cells.add(i);
        }
        return cells;
    }

    @Override
    public int getCount() {
        return cells().size();
    }

    @Override
    public Object getItem(int position) {
        int cell = cells().get(position);
        return cell >= 0 ? base.getItem(cell) : cell == BLANK ? null : sections[-1 - cell];
    }

    @Override
    public long getItemId(int position) {
        int cell = cells().get(position);
        return cell >= 0 ? base.getItemId(cell) : cell;
    }

    @Override
    public boolean isEnabled(int position) {
        return cells().get(position) >= 0;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public int getViewTypeCount() {
        return base.getViewTypeCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        int cell = cells().get(position);
        return cell >= 0 ? base.getItemViewType(cell) : base.getViewTypeCount();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int cell = cells().get(position);
        if (cell >= 0) return base.getView(cell, convertView, parent);
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(headerLayout, parent, false);
        view.setVisibility(cell == BLANK ? View.INVISIBLE : View.VISIBLE);
        ((TextView) view.findViewById(headerTextId)).setText(cell == BLANK ? null : sections[-1 - cell].title);
        return view;
    }
}
