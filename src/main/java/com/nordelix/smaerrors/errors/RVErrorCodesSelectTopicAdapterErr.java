/*
 * Lists the topics for the chosen model. A tap stores the topic in
 * MainRecyclerActivityErr.currentTopic and then starts that activity, which uses the stored topic,
 * together with the model chosen earlier, to filter the error entries it loads.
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

public class RVErrorCodesSelectTopicAdapterErr extends RecyclerView.Adapter<RVErrorCodesSelectTopicAdapterErr.DataViewHolder> {

    List<ErrorCodesModel> dataList;
    Context mContext;

    /**
     * The list is kept by reference, and its size is read again on each layout.
     */
    public RVErrorCodesSelectTopicAdapterErr(List<ErrorCodesModel> dataList, Context mContext) {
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
        return new DataViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DataViewHolder holder, int position) {
        // Set the data to textview.
        holder.tvTitle.setText(dataList.get(position).topic);

        // A listener is attached on every bind because holders are reused. It keeps the position
        // from this bind.
        holder.tvTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This is assigned before the start, since the new activity's listener reads the
                // static value when filtering.
                MainRecyclerActivityErr.currentTopic = dataList.get(position).topic;
                mContext.startActivity(new Intent(mContext, MainRecyclerActivityErr.class));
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
