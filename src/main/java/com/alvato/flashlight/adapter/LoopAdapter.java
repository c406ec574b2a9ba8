package com.alvato.flashlight.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alvato.flashlight.R;

/**
 * Shows each string of the array as one row, in array order.
 */
public final class LoopAdapter extends RecyclerView.Adapter<LoopAdapter.ViewHolder> {
    public LoopAdapter(@NonNull String[] mDataset) {
        this.items = mDataset;
    }

    // Create new views (invoked by the layout manager)
    @Override
    @NonNull
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent,
            int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_item_recycleview_loop,parent, false);
        // attachToRoot is false because RecyclerView attaches the row view itself.
        return new ViewHolder(v);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder,
            int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element
        holder.bind(items[position]);
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // Row count always follows the array length, so an empty array shows no rows.
        return items.length;
    }

    /**
     * Non-static inner class, so bind can read the adapter's items array directly.
     */
    public final class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(@NonNull View itemView){
            super(itemView);
        }

        @SuppressLint("StringFormatMatches")
        public final void bind(@NonNull String item) {
            TextView tvStt = this.itemView.findViewById(R.id.tvStt);
            tvStt.setText(items[getPosition()]);
        }

    }

    @NonNull
    private String[] items;

}
