package com.quameto.android.hearts;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.igcmobile.android.hearts.R;

/**
 * The views of one card_view_list row; a tap on the row selects its position through the adapter.
 */
public class RecyclerViewHolders extends RecyclerView.ViewHolder implements View.OnClickListener {
    public ImageView image;
    public TextView name;
    private RecyclerViewAdapter adapter;

    public RecyclerViewHolders(View itemView, RecyclerViewAdapter adapter) {
        super(itemView);
        this.adapter = adapter;
        itemView.setOnClickListener(this);
        image = (ImageView) itemView.findViewById(R.id.card_image);
        name = (TextView) itemView.findViewById(R.id.card_name);
    }

    @Override
    public void onClick(View view) {
        adapter.onItemSelected(getAdapterPosition());
    }
}
