package com.nordelix.smaerrors;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.nordelix.smaerrors.errors.RVErrorCodesSelectModelAdapterErr;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The launcher: one row per model found under "errors", and the control that opens the chat.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Editor of the app's preferences. ChatAdapterHelper stores the last message's time through it.
     */
    public static SharedPreferences.Editor editor;

    ArrayList<ErrorCodesModel> models = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        editor = getSharedPreferences(getPackageName(), MODE_PRIVATE).edit();

        findViewById(R.id.btnChat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, ChatActivity.class));
            }
        });

        RecyclerView rv = findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(this));
        RVErrorCodesSelectModelAdapterErr adapter = new RVErrorCodesSelectModelAdapterErr(models, this);
        rv.setAdapter(adapter);

        readRows(models, adapter, null);
    }

    /**
     * Fills rows from the children of "errors", each a string holding a JSON array of {model,
     * topic, recyclerData}: one row per model when model is null, else one row per topic of that
     * model. A model's row keeps its first non-empty topic, so that a model with topics opens the
     * topic list and one without opens its entries. Returns the listener, for its removal.
     */
    public static ChildEventListener readRows(final List<ErrorCodesModel> rows, final RecyclerView.Adapter<?> adapter, final String model) {
        return FirebaseDatabase.getInstance().getReference("errors").addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {
                try {
                    JSONArray recyclerArray = new JSONArray(snapshot.getValue(String.class));
                    for (int i = 0; i < recyclerArray.length(); i++) {
                        JSONObject modelObject = recyclerArray.getJSONObject(i);
                        String objectModel = modelObject.getString("model");
                        String topic = modelObject.getString("topic");
                        if (model != null && !model.equals(objectModel)) {
                            continue;
                        }
                        ErrorCodesModel row = null;
                        for (ErrorCodesModel each : rows) {
                            if (model == null ? each.model.equals(objectModel) : each.topic.equals(topic)) {
                                row = each;
                            }
                        }
                        if (row == null) {
                            rows.add(new ErrorCodesModel(objectModel, topic, null));
                        } else if (row.topic.isEmpty()) {
                            row.topic = topic;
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
