/*
 * Lists error-code models and handles taps on them. A tap stores the model in
 * SelectTopicActivityErr.currentModel. If the entry has an empty topic, it clears
 * MainRecyclerActivityErr.currentTopic and opens the error list directly, with no topic filter;
 * otherwise it opens the topic picker.
 */
package com.nordelix.smaerrors.errors;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.nordelix.smaerrors.ErrorCodesModel;
import com.nordelix.smaerrors.R;

import java.util.List;

public class RVErrorCodesSelectModelAdapterErr extends RecyclerView.Adapter<RVErrorCodesSelectModelAdapterErr.DataViewHolder> {

    List<ErrorCodesModel> dataList;
    Context mContext;

    /**
     * The list is kept by reference, and its size is read again on each layout.
     */
    public RVErrorCodesSelectModelAdapterErr(List<ErrorCodesModel> dataList, Context mContext) {
        this.dataList = dataList;
        this.mContext = mContext;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @NonNull
    @Override
    public DataViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Here we inflate the corresponding
        // layout of the item
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_simple_item, parent, false);
        return new RVErrorCodesSelectModelAdapterErr.DataViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DataViewHolder holder, int position) {
        // Set the data to textview.
        holder.tvTitle.setText(dataList.get(position).model);

        // A listener is attached on every bind because holders are reused for other rows. It keeps
        // the position from this bind.
        holder.tvTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This must be set before either activity starts, since both read it when they
                // load.
                SelectTopicActivityErr.currentModel = dataList.get(position).model;
                if (dataList.get(position).topic.isEmpty()) {
                    // It is cleared here so that a topic chosen earlier does not filter this
                    // model's entries.
                    MainRecyclerActivityErr.currentTopic = "";
                    mContext.startActivity(new Intent(mContext, MainRecyclerActivityErr.class));
                } else {
                    mContext.startActivity(new Intent(mContext, SelectTopicActivityErr.class));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // This method returns the number of the items
        // in the data set.
        return dataList.size();
    }

    // Subclass of RecyclerView.ViewHolder
    // in which we describe the each item view
    public static class DataViewHolder extends RecyclerView.ViewHolder {

        TextView tvTitle;

        DataViewHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tvTitle);
        }
    }
}
