/*
 * Shows the error entries for the model held in SelectTopicActivityErr.currentModel, narrowed to
 * currentTopic when that is not empty. onCreate sets up the list view, turns on local persistence
 * and points at the "errors" node, then getData subscribes to that node's children. Each child's
 * value is read as a string holding a JSON array of model objects. Every matching object's
 * "recyclerData" entries become RecyclerModel rows, with nested table and column image lists, that
 * are appended to the static recyclerData list, and a fresh adapter is set. The selection adapters
 * set currentTopic before they start this activity, and onDestroy removes the listener.
 */
package com.nordelix.smaerrors.errors;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseException;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.nordelix.smaerrors.ColumnImagesList;
import com.nordelix.smaerrors.ErrorCodesTableModel;
import com.nordelix.smaerrors.R;
import com.nordelix.smaerrors.RVErrorCodesAdapter;
import com.nordelix.smaerrors.RecyclerModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainRecyclerActivityErr extends AppCompatActivity {
    private RecyclerView rv;
    private FirebaseDatabase database;
    private DatabaseReference myRef;
    private ChildEventListener childEventListener;

    /**
     * Static, so it outlives a single screen; getData replaces it at each start, and the adapter
     * holds whichever list it was built with.
     */
    static ArrayList<RecyclerModel> recyclerData = new ArrayList<>();
    /**
     * An empty value means no topic filter, so every entry for the current model is shown.
     */
    public static String currentTopic = "";

    ArrayList<ErrorCodesTableModel> tableList = new ArrayList<>();
    ArrayList<String> columnsList = new ArrayList<>();
    ArrayList<ColumnImagesList> columnsImageList;
    ArrayList<String> columnImagesList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_error_codes);

        // This must run after setContentView, because it looks the list view up in the inflated
        // layout.
        initRecyclerView();

        database = FirebaseDatabase.getInstance();
        try {
            database.setPersistenceEnabled(true);
        } catch (DatabaseException e) {
            // persistence can only be enabled before the first database use
        }
        // Each child of this node is expected to hold one string value with a JSON array of model
        // objects.
        myRef = database.getReference("errors");

        getData();
    }

    private void getData() {
        // A new list replaces the one from earlier launches, and a new adapter shows it, so that
        // no earlier rows stay when this model or topic has no entries.
        recyclerData = new ArrayList<>();
        initializeAdapter();

        // The listener is called once for each existing child and then again for each child added
        // later.
        childEventListener = myRef.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {
                String value = snapshot.getValue(String.class);

                try {
                    JSONArray recyclerArray = new JSONArray(value);
                    for (int i = 0; i < recyclerArray.length(); i++) {
                        JSONObject modelObject = recyclerArray.getJSONObject(i);

                        // A row group matches when its model equals currentModel and either
                        // currentTopic is empty or its topic equals currentTopic. For example,
                        // with model "X" and topic "" every "X" object matches, whatever its
                        // topic; with topic "T" only "X" objects with topic "T" match. A missing
                        // key throws JSONException, which ends parsing of the rest of this child's
                        // array, though rows already added stay.
                        if ((modelObject.getString("topic").equals(currentTopic) && !currentTopic.isEmpty() && SelectTopicActivityErr.currentModel.equals(modelObject.getString("model"))) || (currentTopic.isEmpty() && SelectTopicActivityErr.currentModel.equals(modelObject.getString("model")))) {
                            JSONArray jsonArray = modelObject.getJSONArray("recyclerData");
                            for (int j = 0; j < jsonArray.length(); j++) {
                                System.out.println(jsonArray.get(j));
                                JSONObject recyclerObject = jsonArray.getJSONObject(j);

                                JSONArray tableDataArray = recyclerObject.getJSONArray("tableDataArrayList");
                                // A new list for each row, so rows do not share table data through
                                // the reused field.
                                tableList = new ArrayList<>();
                                for (int k = 0; k < tableDataArray.length(); k++) {
                                    JSONObject tableObject = tableDataArray.getJSONObject(k);

                                    JSONArray columnsArray = tableObject.getJSONArray("columnsList");
                                    JSONArray columnImagesArray = tableObject.getJSONArray("columnsImageList");
                                    // These fields are rebuilt for each table, so each
                                    // ErrorCodesTableModel gets its own lists.
                                    columnsList = new ArrayList<>();
                                    columnsImageList = new ArrayList<>();

                                    for (int l = 0; l < columnsArray.length(); l++) {
                                        System.out.println(columnsArray.get(l));
                                        columnsList.add((String) columnsArray.get(l));
                                    }

                                    for (int l = 0; l < columnImagesArray.length(); l++) {
                                        JSONArray imagesArray = columnImagesArray.getJSONObject(l).getJSONArray("columnImagesList");
                                        columnImagesList = new ArrayList<>();

                                        for (int m = 0; m < imagesArray.length(); m++) {
                                            columnImagesList.add((String) imagesArray.get(m));
                                        }

                                        // Each column's image names are wrapped in their own
                                        // ColumnImagesList, in the same order as the array.
                                        columnsImageList.add(new ColumnImagesList(columnImagesList));
                                    }

                                    tableList.add(new ErrorCodesTableModel(columnsList, columnsImageList));
                                }

                                // Rows appear in the order of the database children and then in
                                // the order of each array.
                                recyclerData.add(new RecyclerModel(recyclerObject.getString("title"), recyclerObject.getString("text"), recyclerObject.getString("image"), tableList));
                                // A new adapter is set after every row, so the list shows the rows
                                // added so far as parsing goes on.
                                initializeAdapter();
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            public void onChildChanged(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {
            }

            public void onChildRemoved(@NonNull DataSnapshot snapshot) {
            }

            public void onChildMoved(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A closed list stops reading, so that it adds no rows to the shared list of the next one.
        myRef.removeEventListener(childEventListener);
    }

    private void initRecyclerView() {
        rv = findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(this));

        // This first adapter shows whatever recyclerData holds until getData replaces the list.
        initializeAdapter();
    }

    private void initializeAdapter() {
        // The adapter is bound to the current recyclerData object. Because getData swaps in a new
        // list, an adapter has to be built again after that swap.
        RVErrorCodesAdapter adapter = new RVErrorCodesAdapter(recyclerData, MainRecyclerActivityErr.this, Glide.with(this));
        rv.setAdapter(adapter);
    }
}
