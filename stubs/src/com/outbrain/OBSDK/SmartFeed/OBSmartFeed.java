// Stand-in for the Outbrain SDK (com.outbrain.OBSDK, not served): a smart feed appended to a
// list. No recommendations are served, so it adds no item to the list.
package com.outbrain.OBSDK.SmartFeed;

import android.view.ViewGroup;
import androidx.recyclerview.widget.RecyclerView;
import java.util.ArrayList;
import java.util.List;

public class OBSmartFeed {
    public final String url;
    public final String widgetId;
    private final RecyclerView recyclerView;
    private final OBSmartFeedListener listener;
    private final List<Object> items = new ArrayList<>();
    private boolean started;

    public OBSmartFeed(String url, String widgetId, RecyclerView recyclerView, OBSmartFeedListener listener) {
        this.url = url;
        this.widgetId = widgetId;
        this.recyclerView = recyclerView;
        this.listener = listener;
    }

    /** Asks for the feed's recommendations; none is served. */
    public void start() {
        started = true;
    }

    public boolean isStarted() {
        return started;
    }

    public int getSmartFeedItemCount() {
        return items.size();
    }

    public int getItemViewType(int position, int originalItemCount) {
        throw new IndexOutOfBoundsException("No smart feed item at " + (position - originalItemCount));
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        throw new IllegalArgumentException("No smart feed view type " + viewType);
    }

    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, int originalItemCount) {
        throw new IndexOutOfBoundsException("No smart feed item at " + (position - originalItemCount));
    }
}
