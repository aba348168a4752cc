/*
 * Shows search suggestions in a RecyclerView, with each KeyAmount as a row showing its key and a
 * result-count line. The View.OnClickListener given at construction is attached to every row's
 * main view. Each bind stores that row's KeyAmount as the view's tag, so the shared listener can
 * tell which suggestion was tapped. setItems and clearItems change the data without notifying the
 * adapter, so the caller refreshes it.
 */
package com.garnevex.chop.ui.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garnevex.chop.R;
import com.garnevex.chop.model.KeyAmount;

import java.util.List;

public class SearchPreviewAdapter extends RecyclerView.Adapter<SearchPreviewAdapter.SearchPreviewViewHolder> {

    private Context context;
    private View.OnClickListener listener;
    public List<KeyAmount> items;

    public SearchPreviewAdapter(Context context, View.OnClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public SearchPreviewViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * Each row uses item_search_preview, inflated against the parent without attaching it, as
     * RecyclerView requires.
     */
    public SearchPreviewViewHolder createHolder(ViewGroup parent, int viewType){
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_search_preview, parent, false);

        return new SearchPreviewViewHolder(itemView, listener);
    }

    @Override
    public void onBindViewHolder(SearchPreviewViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    public void bindHolder(SearchPreviewViewHolder holder, int position) {
        KeyAmount item = items.get(position);
        // The tag is reset on every bind because holders are reused across positions.
        holder.mainView.setTag(item);

        holder.keyView.setText(item.getKey());
        // The amount is formatted into the searchResult string.
        holder.resultView.setText(context.getString(R.string.searchResult, item.getAmount()));
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    /**
     * Keeps the list by reference and does not call notifyDataSetChanged.
     */
    public void setItems(List<KeyAmount> items) {
        this.items = items;
    }

    /**
     * Empties the current list in place, so a list passed to setItems is cleared for its owner
     * too. A null list is left as it is.
     */
    public void clearItems() {
        if (this.items != null) {
            this.items.clear();
        }
    }

    public static class SearchPreviewViewHolder extends RecyclerView.ViewHolder {
        private TextView keyView;
        private TextView resultView;
        private View mainView;

        public SearchPreviewViewHolder(View itemView, View.OnClickListener listener) {
            super(itemView);
            keyView = (TextView) itemView.findViewById(R.id.tv_key);
            resultView = (TextView) itemView.findViewById(R.id.tv_result);
            mainView = itemView.findViewById(R.id.view_main);
            // The listener is attached once per holder; only the tag set in bindHolder changes
            // from row to row.
            mainView.setOnClickListener(listener);
        }
    }
}
