/*
 * The text setters only store strings, which are read at the next showHeader call. While a refresh
 * is running, pulls are not tracked until onRefreshComplete clears the flag and stamps the
 * last-update time.
 */
package eu.erikw;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.Date;

/**
 * Working replacement for the pull-to-refresh ListView: a ListView with a header row that appears
 * while the list is pulled down from its top. Pulled far enough and let go, it shows the
 * "refreshing" text and calls the refresh listener until onRefreshComplete(). Item click
 * listeners get positions counted without the header row.
 */
public class PullToRefreshListView extends ListView {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private TextView header;
    private OnRefreshListener refreshListener;
    private String pullText = "", releaseText = "", refreshingText = "", lastUpdateText = "";
    private boolean showLastUpdated, refreshing;
    private Date lastUpdated;
    private float downY = -1;

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        FrameLayout row = new FrameLayout(getContext());
        header = new TextView(getContext());
        header.setVisibility(GONE);
        row.addView(header);
        addHeaderView(row, null, false);
    }

    private float pullDistance() {
        return 60 * getResources().getDisplayMetrics().density;
    }

    /**
     * A pull starts only on a down touch when the list can't scroll further up. At a density of 2
     * the threshold is 120 pixels, so a release 130 pixels below the down point starts a refresh.
     * Every event still goes on to the ListView.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!refreshing) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downY = canScrollVertically(-1) ? -1 : ev.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (downY >= 0 && ev.getY() > downY) {
                        showHeader(ev.getY() - downY >= pullDistance() ? releaseText : pullText);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (downY >= 0 && ev.getY() - downY >= pullDistance()) {
                        refreshing = true;
                        showHeader(refreshingText);
                        if (refreshListener != null) refreshListener.onRefresh();
                    } else {
                        header.setVisibility(GONE);
                    }
                    downY = -1;
                    break;
            }
        }
        return super.onTouchEvent(ev);
    }

    private void showHeader(String text) {
        if (showLastUpdated && lastUpdated != null) {
            text += "\n" + lastUpdateText + " " + DateFormat.getDateTimeInstance().format(lastUpdated);
        }
        header.setText(text);
        header.setVisibility(VISIBLE);
    }

    public void onRefreshComplete() {
        refreshing = false;
        lastUpdated = new Date();
        header.setVisibility(GONE);
    }

    public void setOnRefreshListener(OnRefreshListener l) {
        refreshListener = l;
    }

    public void setShowLastUpdatedText(boolean show) {
        showLastUpdated = show;
    }

    public void setTextLastUpdate(String text) {
        lastUpdateText = text;
    }

    public void setTextPullToRefresh(String text) {
        pullText = text;
    }

    public void setTextReleaseToRefresh(String text) {
        releaseText = text;
    }

    public void setTextRefreshing(String text) {
        refreshingText = text;
    }

    @Override
    public void setOnItemClickListener(final OnItemClickListener l) {
        super.setOnItemClickListener(l == null ? null : new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                l.onItemClick(parent, view, position - getHeaderViewsCount(), id);
            }
        });
    }

    @Override
    public void setOnItemLongClickListener(final OnItemLongClickListener l) {
        super.setOnItemLongClickListener(l == null ? null : new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                return l.onItemLongClick(parent, view, position - getHeaderViewsCount(), id);
            }
        });
    }
}
