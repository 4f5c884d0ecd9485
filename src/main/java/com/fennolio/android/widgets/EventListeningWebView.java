package com.fennolio.android.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;

import com.fennolio.android.event.ScrollViewEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * A web view that notifies its listeners when the user reaches the end of the scrollable content.
 */
public class EventListeningWebView extends WebView {

    public static final String copyright = "Copyright (c) 2011, 2011 Example Health";

    private List<ScrollViewEvent> scrollEvents = new ArrayList<ScrollViewEvent>(0);
    /**
     * Set once on the first scroll change and never reset, so only that first change is skipped.
     */
    boolean firstCall = true;

    public EventListeningWebView(Context context) {
        super(context);
    }

    public EventListeningWebView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public EventListeningWebView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt)
    {
        super.onScrollChanged(l, t, oldl, oldt);
        // The first scroll change is ignored; listeners are only notified from the second one on.
        if (firstCall)
        {
            firstCall = false;
        }
        else
            fireBottomDisplayedListeners(this);
    }

    private void fireBottomDisplayedListeners(View view)
    {
        if (scrollEvents.size() != 0) {

            // The bottom is reached when the scroll position equals range minus visible extent.
            if (this.getScrollY() == this.computeVerticalScrollRange() - this.computeVerticalScrollExtent())
            {
                for (ScrollViewEvent event : scrollEvents)
                {
                    event.onBottomScrollHit(this);
                }
            }
        }
    }

    /**
     * Null listeners are ignored; adding the same one twice notifies it twice.
     */
    public void addScrollEvent(ScrollViewEvent e)
    {
        if (e != null) {
            scrollEvents.add(e);
        }
    }
}
