/*
 * Base adapter that sends row clicks and long clicks to one EventListener held by the adapter.
 * Each holder sets itself as its item view's click handlers, then at event time finds the listener
 * through the parent RecyclerView's adapter, so holders keep no adapter reference.
 */
package com.cyvotor.portra.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class RecyclerEventViewAdapter<T extends RecyclerEventViewAdapter.ViewHolder>
        extends RecyclerView.Adapter<T> {

    protected EventListener mEventListener;

    public interface EventListener {
        /**
         * ViewHolder.onClick ignores this return value; only onLongClick's result is used.
         */
        boolean onClick(View view, int position);
        boolean onLongClick(View view, int position);
    }

    public void setEventListener(EventListener eventListener) {
        this.mEventListener = eventListener;
    }

    public static class ViewHolder
            extends RecyclerView.ViewHolder
            implements View.OnClickListener, View.OnLongClickListener {

        public ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        private EventListener getEventListener() {
            // Assumes the item view's direct parent is a RecyclerView; the cast fails otherwise.
            RecyclerView recyclerView = (RecyclerView) itemView.getParent();
            RecyclerEventViewAdapter adapter = (RecyclerEventViewAdapter) recyclerView.getAdapter();
            return adapter.mEventListener;
        }

        @Override
        public void onClick(View v) {
            EventListener listener = getEventListener();
            if (listener != null) {
                listener.onClick(v, getAdapterPosition());
            }
        }

        @Override
        public boolean onLongClick(View v) {
            EventListener listener = getEventListener();
            // With no listener the long press is reported as not handled.
            return (listener != null) ? listener.onLongClick(v, getAdapterPosition()) : false;
        }
    }
}
