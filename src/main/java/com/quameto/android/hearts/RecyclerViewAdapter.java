/*
 * Binds a list of RecyclerItemObject entries, each with an image and a name, into card_view_list
 * rows. The row at selected_pos gets a gray background. A click reported by a holder goes to
 * onItemSelected, which moves the highlight and passes the position on to the listener.
 */
package com.quameto.android.hearts;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.igcmobile.android.hearts.R;

import java.util.List;

public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewHolders> {
    interface OnItemSelected{
        void onItemSelected(int position);
    }
    public OnItemSelected listener;
    /**
     * Index of the highlighted row; it starts at 0.
     */
    public int selected_pos = 0;
    private List<RecyclerItemObject> itemList;

    public RecyclerViewAdapter(List<RecyclerItemObject> itemList, OnItemSelected listener) {
        this.itemList = itemList;
        this.listener = listener;
    }

    /**
     * Does not notify, so it only takes effect for rows bound after this call.
     */
    public void setInitialPos(int pos) {
        selected_pos = pos;
    }

    @Override
    public RecyclerViewHolders onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with a null parent, so the layout parameters from the XML root are not applied.
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_view_list, null);
        return new RecyclerViewHolders(layoutView, this);
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolders holder, int position) {
        holder.image.setImageBitmap(itemList.get(position).getImage());
        holder.name.setText(itemList.get(position).getName());
        holder.itemView.setBackgroundColor(selected_pos == position ? Color.GRAY: Color.TRANSPARENT);
    }

    @Override
    public int getItemCount() {
        return this.itemList.size();
    }
    public void onItemSelected(int position) {
        // Both the old and the new row are rebound: moving from 2 to 5 makes row 2 transparent and
        // row 5 gray. Picking the same row rebinds it twice.
        notifyItemChanged(selected_pos);
        selected_pos = position;
        notifyItemChanged(selected_pos);
        // The listener is called on every selection, even a repeat, and must be non-null.
        listener.onItemSelected(position);
    }
}
