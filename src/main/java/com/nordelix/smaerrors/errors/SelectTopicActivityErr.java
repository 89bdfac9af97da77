package com.nordelix.smaerrors.errors;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.nordelix.smaerrors.ErrorCodesModel;
import com.nordelix.smaerrors.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists one row per topic of currentModel found under "errors".
 */
public class SelectTopicActivityErr extends AppCompatActivity {

    /**
     * The model picked on the model list. The model adapter sets it before starting this activity
     * or MainRecyclerActivityErr.
     */
    public static String currentModel = "";

    ArrayList<ErrorCodesModel> topics = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_error_codes);

        RecyclerView rv = findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(this));
        final RVErrorCodesSelectTopicAdapterErr adapter = new RVErrorCodesSelectTopicAdapterErr(topics, this);
        rv.setAdapter(adapter);

        FirebaseDatabase.getInstance().getReference("errors").addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {
                try {
                    JSONArray recyclerArray = new JSONArray(snapshot.getValue(String.class));
                    for (int i = 0; i < recyclerArray.length(); i++) {
                        JSONObject modelObject = recyclerArray.getJSONObject(i);
                        String topic = modelObject.getString("topic");
                        boolean listed = false;
                        for (ErrorCodesModel each : topics) {
                            listed |= each.topic.equals(topic);
                        }
                        if (!listed && currentModel.equals(modelObject.getString("model"))) {
                            topics.add(new ErrorCodesModel(currentModel, topic, null));
                        }
                    }
                } catch (JSONException e) {
                    // A malformed child is skipped; rows already added from it stay.
                    e.printStackTrace();
                }
                adapter.notifyDataSetChanged();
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
}
