/*
 * Binds a list of RecyclerModel entries into recycler_item rows, each showing a title, a
 * description rendered as HTML, an optional image and a table built in code from the entry's
 * tableDataArrayList. Image strings starting with "photo_" are looked up under "images/" in
 * Firebase Storage through getDownloadUrl and then loaded with the shared Glide RequestManager.
 * Any other non-empty string goes straight to Glide. Tapping the row image opens a dialog with a
 * zoomable ImageViewTouch that loads the same image again. Each bind empties and rebuilds the
 * holder's own TableLayout, and holder fields such as tableRow, cellTextView and tvHelper serve as
 * scratch state during that build.
 */
package com.nordelix.smaerrors;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import java.util.List;

public class RVErrorCodesAdapter extends RecyclerView.Adapter<RVErrorCodesAdapter.DataViewHolder> {

    /**
     * Indexed directly by adapter position in every bind, and its size is the item count.
     */
    List<RecyclerModel> dataList;
    /**
     * Set by the constructor, per adapter. The zoom dialog and the table cells are built on it;
     * DataViewHolder builds its TableLayout from its own view's context.
     */
    public Context mContext;
    // Firebase instance variables
    FirebaseStorage storage  ;
    /**
     * Root reference of the default bucket. Each "photo_" image is resolved as the child
     * "images/<name>".
     */
    StorageReference storageRef;
    /**
     * Holds the most recent zoom dialog. The close listener cancels whatever this field holds at
     * the moment it is tapped.
     */
    Dialog dialog;
    /**
     * Every image load in this adapter, in rows, table cells and the dialog, goes through this one
     * RequestManager.
     */
    private RequestManager glide = null;

    public RVErrorCodesAdapter(List<RecyclerModel> dataList, Context mContext,RequestManager glide) {
        this.dataList = dataList;
        this.mContext=mContext;
        storage = FirebaseStorage.getInstance();
        storageRef = storage .getReference();
        this.glide = glide;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

    }

    @NonNull
    @Override
    public DataViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
        // Inflated with attachToRoot false because RecyclerView attaches item views itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_item, parent, false);
        return new DataViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull DataViewHolder dataViewHolder, final int position) {
        // Both branches set visibility because holders are recycled, so a view hidden for one
        // entry must be shown again for the next. title, text and image must be non-null here. An
        // empty string hides the view.
        if (dataList.get(position).title.isEmpty()){

            dataViewHolder.tvTitle.setVisibility(View.GONE);
        }else{
            dataViewHolder.tvTitle.setVisibility(View.VISIBLE);
        }

        if (dataList.get(position).text.isEmpty()){
            dataViewHolder.tvDescription.setVisibility(View.GONE);

        }else{
            dataViewHolder.tvDescription.setVisibility(View.VISIBLE);
        }

        if (dataList.get(position).image.isEmpty()){

            dataViewHolder.imageView.setVisibility(View.GONE);
        }else{
            dataViewHolder.imageView.setVisibility(View.VISIBLE);
        }


        dataViewHolder.tvTitle.setText(dataList.get(position).title);
        // Raw newlines are collapsed by HTML rendering, so each one becomes a break tag first. For
        // example, "E01\nReset" shows as two lines.
        dataViewHolder.tvDescription.setText(Html.fromHtml(dataList.get(position).text.replace("\n","<br></br>")));

        // The listener keeps the position captured during this bind and reads the entry at that
        // position only when the image is tapped.
        dataViewHolder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog = new Dialog(mContext, R.style.edit_AlertDialog_style);
                dialog.setContentView(R.layout.activity_start_dialog);
                final ImageViewTouch imageView = dialog.findViewById(R.id.start_img);
                dialog.findViewById(R.id.place).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.cancel();
                    }
                });

                // Uses the same "photo_" or URL split as the row image, but without the 900x600
                // override, so the dialog is not limited to that size.
                if (!dataList.get(position).image.isEmpty()){
                    //Gambar berasal dari Firebase Storage
                    if (dataList.get(position).image.startsWith("photo_")) {
                        storageRef.child("images/"+dataList.get(position).image).getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                            @Override
                            public void onSuccess(Uri uri) {
                                glide.load(uri)
                                        .apply(new RequestOptions().placeholder(R.drawable.progress_animation).dontAnimate().dontTransform())
                                        .into(imageView);
                            }
                        }).addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception exception) {
                            }
                        });
                        //Gambar berasal dari External URL
                    }else {
                        glide.load(dataList.get(position).image)
                                .apply(new RequestOptions().placeholder(R.drawable.progress_animation).dontAnimate()
                                        .dontTransform()).into(imageView);
                    }
                }
                // Window attributes are changed only after show(), once the window exists. The x
                // and y offsets are then pushed to it through onWindowAttributesChanged.
                dialog.show();
                dialog.setCanceledOnTouchOutside(true);
                WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
                lp.x = 0;
                lp.y = 40; //top

                dialog.onWindowAttributesChanged(lp);
            }
        });
        // Must run before createTableLayout, which gives every new TableRow these layout params.
        initObject(dataViewHolder);
        dataViewHolder.numberOfRowsToBeCreateInTableLayout =dataList.get(position).tableDataArrayList.size();

        // An entry with no table rows hides the table container, so no leftover table from a
        // recycled holder stays visible.
        if (dataList.get(position).tableDataArrayList.size() != 0) {
            dataViewHolder.linearLayout.setVisibility(View.VISIBLE);

            createTableLayout(dataViewHolder.numberOfRowsToBeCreateInTableLayout, dataViewHolder, position);
        }else {
            dataViewHolder.linearLayout.setVisibility(View.GONE);

        }

       if(!dataList.get(position).image.isEmpty()) {
           if (dataList.get(position).image.startsWith("photo_")) {
               // Storage lookup is asynchronous, so by the time it completes the holder may show
               // another entry. The listeners check the binding position before touching the view.
               storageRef.child("images/" + dataList.get(position).image).getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                   @Override
                   public void onSuccess(Uri uri) {
                       // A holder bound to another entry meanwhile keeps that entry's image.
                       if (dataViewHolder.getBindingAdapterPosition() != position) {
                           return;
                       }
                       glide.load(uri)
                               .apply(new RequestOptions().override(900, 600).placeholder(R.drawable.progress_animation
                               ).dontAnimate().dontTransform())
                               .into(dataViewHolder.imageView);
                   }
               }).addOnFailureListener(new OnFailureListener() {
                   @Override
                   public void onFailure(@NonNull Exception exception) {
                       // No image of the entry that this holder showed before stays in place.
                       if (dataViewHolder.getBindingAdapterPosition() == position) {
                           glide.clear(dataViewHolder.imageView);
                           dataViewHolder.imageView.setImageDrawable(null);
                       }
                   }
               });
           } else {
               // Glide's into() replaces any earlier request on the same view, so a direct URL
               // needs no position check.
               glide.load(dataList.get(position).image)
                       .apply(new RequestOptions().override(900, 600).placeholder(R.drawable.progress_animation
                       ).dontAnimate().dontTransform())
                       .into(dataViewHolder.imageView);
           }

       }


    }

    /**
     * Creates one MATCH_PARENT params object per bind. It is shared by all rows of that table.
     */
    private void initObject(RVErrorCodesAdapter.DataViewHolder dataViewHolder) {
        dataViewHolder.tableRowLayoutParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT);
    }


    /**
     * Builds one TableRow per table entry. Cells are bordered vertical LinearLayouts, each holding
     * an optional text view and a column of 150x150 images. Cell height comes from tvHelper's max
     * height, or 180 px for image-only cells when that is 0.
     */
    private void createTableLayout(int numberOfRowsToBeCreated,RVErrorCodesAdapter.DataViewHolder dataViewHolder, int pos) {
        // The table is first detached from its container and emptied. Adding it back at the end
        // would fail if it still had a parent from the previous bind.
        dataViewHolder.linearLayout.removeAllViews();
        dataViewHolder.tableLayout.removeAllViews();

        for (int i = 0; i < numberOfRowsToBeCreated; i++) {

            // This inner loop runs exactly once per row.
            for (int j = 0; j < 1; j++) {
                dataViewHolder.tableRow = new TableRow(mContext);
                dataViewHolder.tableRow.setLayoutParams(dataViewHolder.tableRowLayoutParams);
                dataViewHolder.tableRow.setOrientation(TableRow.HORIZONTAL);
                dataViewHolder.tableRow.setGravity(Gravity.CENTER);
                // tvHelper gets the row's longest text and the row's style: row 0 bold at 16sp,
                // other rows normal at 15sp.
                dataViewHolder.tvHelper.setText(getMaxStringValue(i,pos));
                if(i==0){
                    dataViewHolder.tvHelper.setTextSize(16);
                    dataViewHolder.tvHelper.setTypeface(dataViewHolder.tvHelper.getTypeface(), Typeface.BOLD);
                }else{
                    dataViewHolder.tvHelper.setTextSize(15);
                    dataViewHolder.tvHelper.setTypeface(dataViewHolder.tvHelper.getTypeface(), Typeface.NORMAL);
                }

                // A row without text columns gets a max height of 0, which the cells below read as
                // "use the image height". Other rows restore the height that the holder captured
                // from the layout.
                if(getMaxStringValue(i,pos).length()==0){
                    dataViewHolder.tvHelper.setMaxHeight(0);

                }else{
                    dataViewHolder.tvHelper.setMaxHeight(dataViewHolder.maxHeight);

                }

                //Ketika column list tidak ada berarti hanya ada foto nya saja
                if (dataList.get(pos).tableDataArrayList.get(i).columnsList.size() == 0){
                    //menampilkan columnsImageList bilamana columnsList kosong

                    if (dataList.get(pos).tableDataArrayList.get(i).columnsImageList.size() != 0) {
                        for (int k = 0; k < dataList.get(pos).tableDataArrayList.get(i).columnsImageList.size(); k++) {
                            final LinearLayout linearLayoutCellBorder = new LinearLayout(mContext);
                            TableRow.LayoutParams tableRowParams =
                                    new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT,dataViewHolder.tvHelper.getMaxHeight()!=0? dataViewHolder.tvHelper.getMaxHeight():
                                            dataList.get(pos).tableDataArrayList.get(i).columnsImageList.get(k).columnImagesList.size()==0?0: 180, 1);
                            linearLayoutCellBorder.setLayoutParams(tableRowParams);

                            final LinearLayout linearLayout = new LinearLayout(mContext);
                            linearLayout.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 0));
                            linearLayout.setOrientation(LinearLayout.VERTICAL);
                            linearLayoutCellBorder.setOrientation(LinearLayout.VERTICAL);
                            linearLayoutCellBorder.setGravity(Gravity.CENTER);

                            for (int m = 0; m < dataList.get(pos).tableDataArrayList.get(i).columnsImageList.get(k).columnImagesList.size(); m++) {
                                final ImageView imageView = new ImageView(mContext);
                                TableRow.LayoutParams tableRowParamsImageView =
                                        new TableRow.LayoutParams(150, 150, 1);

                                // Inside this branch both conditions always hold, so every image
                                // here gets 15 px margins on all sides.
                                if (dataList.get(pos).tableDataArrayList.get(i).columnsList.isEmpty() && dataList.get(pos).tableDataArrayList.get(i).columnsImageList.get(k).columnImagesList.size() !=0) {
                                    tableRowParamsImageView.setMargins(15, 15, 15, 15);
                                }else {
                                    tableRowParamsImageView.setMargins(0, 0, 0, 15);
                                }
                                tableRowParamsImageView.gravity = Gravity.CENTER;
                                imageView.setLayoutParams(tableRowParamsImageView);


                                // An empty image string still adds an empty ImageView to the cell,
                                // but nothing is loaded into it.
                                if (!dataList.get(pos).tableDataArrayList.get(i).columnsImageList.get(k).columnImagesList.get(m).isEmpty()){
                                    //Describes the storage location of Firebase Storage Bucket
                                    if (dataList.get(pos).tableDataArrayList.get(i).columnsImageList.get(k).columnImagesList.get(m).startsWith("photo_")) {
                                        //Image file located in Firebase Storage Instance
                                        storageRef.child("images/"+dataList.get(pos).tableDataArrayList.get(i).columnsImageList.get(k).columnImagesList.get(m)).getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                                            @Override
                                            public void onSuccess(Uri uri) {
                                                glide.load(uri)
                                                        .apply(new RequestOptions().placeholder(R.drawable.progress_animation).dontAnimate()
                                                                .dontTransform())
                                                        .into(imageView);

                                            }
                                        }).addOnFailureListener(new OnFailureListener() {
                                            @Override
                                            public void onFailure(@NonNull Exception exception) {

                                            }
                                        });
                                        //External URL
                                    }else {
                                        glide.load(dataList.get(pos).tableDataArrayList.get(i).columnsImageList.get(k).columnImagesList.get(m))
                                                .apply(new RequestOptions().placeholder(R.drawable.progress_animation).dontAnimate()
                                                        .dontTransform()).into(imageView);
                                    }
                                }

                                linearLayout.addView(imageView);
                            }
                            linearLayoutCellBorder.addView(linearLayout);
                            linearLayoutCellBorder.setBackgroundResource(R.drawable.table_cell_shape);
                            dataViewHolder.tableRow.addView(linearLayoutCellBorder);
                        }
                    }else{
                        dataViewHolder.cellTextView= new TextView(mContext);
                        dataViewHolder.cellTextView.setLayoutParams(new TableRow.LayoutParams(0,0,0));
                        dataViewHolder.tableRow.addView(dataViewHolder.cellTextView);
                    }

                }


                // One cell per text column k. When columnsImageList is read below, it is indexed
                // by the same k, so it needs an entry for every text column index it is reached
                // with.
                for (int k = 0; k < dataList.get(pos).tableDataArrayList.get(i).columnsList.size(); k++) {
                    final LinearLayout linearLayoutCellBorder = new LinearLayout(mContext);
                    TableRow.LayoutParams tableRowParams =
                            new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT,dataViewHolder.tvHelper.getMaxHeight()!=0? dataViewHolder.tvHelper.getMaxHeight():
                                    dataList.get(pos).tableDataArrayList.get(i).columnsImageList.get(k).columnImagesList.size()==0?0: 180, 1);
                    linearLayoutCellBorder.setLayoutParams(tableRowParams);

                    final LinearLayout linearLayout = new LinearLayout(mContext);
                    linearLayout.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 0));
                    linearLayout.setOrientation(LinearLayout.VERTICAL);
                    linearLayoutCellBorder.setOrientation(LinearLayout.VERTICAL);
                    linearLayoutCellBorder.setGravity(Gravity.CENTER);
                    // cellTextView serves as scratch. Each cell gets a new TextView, and the
                    // field ends up holding the last one.
                    dataViewHolder.cellTextView= new TextView(mContext);
                    dataViewHolder.cellTextView.setLayoutParams(
                            new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,
                                    dataViewHolder.tvHelper.getMaxHeight()!=0? dataViewHolder.tvHelper.getMaxHeight():
                                            dataList.get(pos).tableDataArrayList.get(i).columnsImageList.get(k).columnImagesList.size()==0?0: 180, 1));
                    dataViewHolder.cellTextView.setText(dataList.get(pos).tableDataArrayList.get(i).columnsList.get(k));
                    dataViewHolder.cellTextView.setGravity(Gravity.CENTER);
                    dataViewHolder.cellTextView.setPadding(15, 15, 15, 15);

                    // Long texts wrap at 700 px wide.
                    dataViewHolder.cellTextView.setMaxWidth(700);

                    // The first column is drawn in red, the other columns in black.
                    if(k==0){
                        dataViewHolder.cellTextView.setTextColor(Color.RED);

                    }else{
                        dataViewHolder.cellTextView.setTextColor(Color.BLACK);

                    }

                    // Row 0 acts as the header: bold at 16sp. Later rows keep the default typeface
                    // of the fresh TextView.
                    if(i==0){
                        dataViewHolder.cellTextView.setTypeface(dataViewHolder.cellTextView.getTypeface(), Typeface.BOLD);
                        dataViewHolder.cellTextView.setTextSize(16);
                    }else{
                        dataViewHolder.cellTextView.setTextSize(15);
                    }

                    // Images for column k stack vertically under that column's text, inside the
                    // same bordered cell.
                    if (dataList.get(pos).tableDataArrayList.get(i).columnsImageList.size() != 0) {
                        for (int m = 0; m < dataList.get(pos).tableDataArrayList.get(i).columnsImageList.get(k).columnImagesList.size(); m++) {
                            final ImageView imageView = new ImageView(mContext);
                            TableRow.LayoutParams tableRowParamsImageView =
                                    new TableRow.LayoutParams(150, 150, 1);

                            // An image-only cell gets 15 px margins all round. A cell with text
                            // gets only a 15 px bottom margin, so its images sit directly below
                            // the text.
                            if (dataList.get(pos).tableDataArrayList.get(i).columnsList.get(k).isEmpty() && dataList.get(pos).tableDataArrayList.get(i).columnsImageList.get(k).columnImagesList.size() !=0) {
                                tableRowParamsImageView.setMargins(15, 15, 15, 15);
                            }else {
                                tableRowParamsImageView.setMargins(0, 0, 0, 15);
                            }
                            tableRowParamsImageView.gravity = Gravity.CENTER;
                            imageView.setLayoutParams(tableRowParamsImageView);

                            if (!dataList.get(pos).tableDataArrayList.get(i).columnsImageList.get(k).columnImagesList.get(m).isEmpty()){
                                //Describes the storage location of Firebase Storage Bucket
                                if (dataList.get(pos).tableDataArrayList.get(i).columnsImageList.get(k).columnImagesList.get(m).startsWith("photo_")) {
                                    //Image file located in Firebase Storage Instance
                                    storageRef.child("images/"+dataList.get(pos).tableDataArrayList.get(i).columnsImageList.get(k).columnImagesList.get(m)).getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                                        @Override
                                        public void onSuccess(Uri uri) {
                                            glide.load(uri)
                                                    .apply(new RequestOptions().placeholder(R.drawable.progress_animation).dontAnimate()
                                                            .dontTransform())
                                                    .into(imageView);

                                        }
                                    }).addOnFailureListener(new OnFailureListener() {
                                        @Override
                                        public void onFailure(@NonNull Exception exception) {

                                        }
                                    });
                                    //External URL
                                }else {
                                    glide.load(dataList.get(pos).tableDataArrayList.get(i).columnsImageList.get(k).columnImagesList.get(m))
                                            .apply(new RequestOptions().placeholder(R.drawable.progress_animation).dontAnimate()
                                                    .dontTransform()).into(imageView);
                                }
                            }

                            linearLayout.addView(imageView);
                        }
                    }
                    //menampilkan dalam kotak table
                    if (dataList.get(pos).tableDataArrayList.get(i).columnsList.get(k).isEmpty()){
                        dataViewHolder.cellTextView.setVisibility(View.GONE);

                    }else {
                        dataViewHolder.cellTextView.setVisibility(View.VISIBLE);
                    }

                    // Text is added before the image stack, which fixes the order inside the cell.
                    linearLayoutCellBorder.addView(dataViewHolder.cellTextView);
                    linearLayoutCellBorder.addView(linearLayout);
                    linearLayoutCellBorder.setBackgroundResource(R.drawable.table_cell_shape);
                    dataViewHolder.tableRow.addView(linearLayoutCellBorder);

                }


            }




            // The row is added to the table only after all its cells are built.
            dataViewHolder.tableLayout.addView(dataViewHolder.tableRow);
        }
        // Re-attaches the rebuilt table to the container it was removed from at the start.
        dataViewHolder.linearLayout.addView(dataViewHolder.tableLayout);




    }
    /**
     * Returns the longest text in the row, or "" when the row has no text columns. Ties keep the
     * earlier entry because the comparison is strict. For example, ["E1", "Reset", "OK"] gives
     * "Reset".
     */
    private String getMaxStringValue(int row,int pos){

        //jika ada column 0 berarti hanya ada column image saja dan text nya
        if(dataList.get(pos).tableDataArrayList.get(row).columnsList.size()==0){
            return "";
        }
        String s = dataList.get(pos).tableDataArrayList.get(row).columnsList.get(0);
        for(int a=0;a<dataList.get(pos).tableDataArrayList.get(row).columnsList.size();a++){
            if(s.length() <  dataList.get(pos).tableDataArrayList.get(row).columnsList.get(a).length()){
                s=  dataList.get(pos).tableDataArrayList.get(row).columnsList.get(a);
            }
        }
        return s;
    }
    @Override
    public int getItemCount() {
        return dataList.size();
    }

    /**
     * Caches the views of one row. The table itself is created in code here and later added to the
     * container by createTableLayout.
     */
    public static class DataViewHolder extends RecyclerView.ViewHolder {
        /**
         * Row count of the last bound entry.
         */
        int numberOfRowsToBeCreateInTableLayout;
        TextView tvTitle;
        TextView tvDescription;
        ImageView imageView;
        LinearLayout linearLayout;
        TableLayout tableLayout;
        /**
         * Points at the row currently being built. After a bind it holds the last row.
         */
        TableRow tableRow;
        TableRow.LayoutParams tableRowLayoutParams;

        TextView cellTextView;
        TextView  tvHelper;
        /**
         * Captured once, before any bind changes tvHelper. createTableLayout restores this value
         * after setting 0 for image-only rows.
         */
        int maxHeight=0;
        DataViewHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            tvDescription = itemView.findViewById(R.id.tvDescription);
            imageView = itemView.findViewById(R.id.iv);
            linearLayout =itemView. findViewById(R.id.layout);
            tvHelper =itemView. findViewById(R.id.tvHelper);
            maxHeight = tvHelper.getMaxHeight();
            tableLayout = new TableLayout(itemView.getContext());
            TableLayout.LayoutParams tableLayoutLayoutParams = new TableLayout.LayoutParams(
                    TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
            tableLayout.setLayoutParams(tableLayoutLayoutParams);
            // Stretching all columns spreads each row's cells across the full table width.
            tableLayout.setStretchAllColumns(true);
        }
    }}
