/*
 * Serves a mixed list in which every String entry is a letter header, drawn as a grey TextView,
 * and every other entry is a row that the subclass binds in bindItemView. The two view types keep
 * the ListView from handing a header view to a row or the other way round, and isEnabled makes
 * headers unclickable. getPositionForLetter reads letterIndex, which the subclass fills alongside
 * setItems. Neither of them calls notifyDataSetChanged.
 */
package com.garnevex.chop.ui.widget.letterbarview;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garnevex.chop.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A list of letter headers (Strings) and rows (T), as the subclass builds it: the subclass fills
 * displayItems through setItems and records in letterIndex the position of each letter's
 * header, so that the letter bar can jump to it. Rows come from the given layout, or are a plain
 * text row with the id tv_content.
 */
public abstract class LetterBarAdapter<T extends LetterBarItem> extends BaseAdapter {

    /**
     * Returned by getItemViewType; both values must stay below getViewTypeCount, which is 2.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    protected final Context context;
    /** The rows the subclass read, before the headers are put in. */
    protected ArrayList<T> dataList;
    /** Letter to the position of its header in displayItems. */
    protected final HashMap<String, Integer> letterIndex = new HashMap<String, Integer>();
    /** What the list shows: String letter headers and T rows. */
    protected ArrayList<Object> displayItems = new ArrayList<Object>();
    /**
     * 0 means no layout is given, and rows are then built by createRow with the id tv_content.
     */
    private final int layoutRes;

    public LetterBarAdapter(Context context, ArrayList<T> list) {
        // Without a layout the default text rows are used.
        this(context, list, 0);
    }

    public LetterBarAdapter(Context context, ArrayList<T> list, int layoutRes) {
        this.context = context;
        this.dataList = list;
        this.layoutRes = layoutRes;
    }

    /**
     * Shows these headers and rows; null shows an empty list.
     */
    public void setItems(ArrayList<Object> items) {
        // The given list is kept, not copied, so later changes to it appear on the next redraw.
        displayItems = items != null ? items : new ArrayList<Object>();
    }

    /**
     * The position of the header of this letter, or -1 when no row has it.
     */
    public int getPositionForLetter(String letter) {
        Integer position = letterIndex.get(letter);
        // A letter with no header, such as one that no row is filed under, gives -1.
        return position != null ? position : -1;
    }

    public abstract void bindItemView(int position, View itemView, T item);

    @Override
    public int getCount() {
        return displayItems.size();
    }

    @Override
    public Object getItem(int position) {
        return displayItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // String does not implement LetterBarItem, so a row of type T is never taken for a header.
        return getItem(position) instanceof String ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public boolean isEnabled(int position) {
        return getItemViewType(position) == TYPE_ITEM;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup parent) {
        Object item = getItem(position);
        if (item instanceof String) {
            // The cast holds because a header position is only ever handed a recycled header view.
            TextView header = convertView != null ? (TextView) convertView : createRow(true);
            header.setText((String) item);
            return header;
        }
        View row = convertView;
        if (row == null) {
            // Inflated against the parent so that its layout params apply, but not attached, since
            // the ListView attaches it.
            row = layoutRes != 0 ? LayoutInflater.from(context).inflate(layoutRes, parent, false)
                    : createRow(false);
        }
        // The cast holds as long as displayItems contains only Strings and T rows.
        bindItemView(position, row, (T) item);
        return row;
    }

    private TextView createRow(boolean header) {
        TextView row = new TextView(context);
        // Headers get 4 dp above and below, rows 12 dp, and both get 15 dp at the sides.
        int padding = dp(header ? 4 : 12);
        row.setPadding(dp(15), padding, dp(15), padding);
        row.setGravity(Gravity.CENTER_VERTICAL);
        if (header) {
            row.setBackgroundColor(Color.rgb(0xee, 0xee, 0xee));
            row.setTextColor(Color.GRAY);
        } else {
            // With this id a subclass can find the text of a default row just as in a layout that
            // has tv_content.
            row.setId(R.id.tv_content);
            row.setTextColor(Color.BLACK);
            row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        }
        return row;
    }

    private int dp(int value) {
        // On a screen of density 2, dp(15) is 30 px; the cast drops any fraction.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }

    /**
     * A list click listener that hands on the clicked row and ignores the letter headers and the
     * list's own header and footer views.
     */
    public abstract static class OnItemClickListener<T> implements AdapterView.OnItemClickListener {

        @Override
        @SuppressWarnings("unchecked")
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The item is read through the parent, not this adapter, so positions shifted by the
            // list's own header views still find the right entry.
            Object item = parent.getItemAtPosition(position);
            // Null entries and letter headers are both skipped, so onItemClick(T) only ever sees
            // rows.
            if (item != null && !(item instanceof String)) {
                onItemClick((T) item);
            }
        }

        public abstract void onItemClick(T item);
    }
}
