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
        final RVErrorCodesSelectModelAdapterErr adapter = new RVErrorCodesSelectModelAdapterErr(models, this);
        rv.setAdapter(adapter);

        FirebaseDatabase.getInstance().getReference("errors").addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {
                // Each child is a string holding a JSON array of {model, topic, recyclerData}. A
                // model's row keeps its first non-empty topic, so that a model with topics opens
                // the topic list and one without opens its entries.
                try {
                    JSONArray recyclerArray = new JSONArray(snapshot.getValue(String.class));
                    for (int i = 0; i < recyclerArray.length(); i++) {
                        JSONObject modelObject = recyclerArray.getJSONObject(i);
                        String model = modelObject.getString("model");
                        String topic = modelObject.getString("topic");
                        ErrorCodesModel row = null;
                        for (ErrorCodesModel each : models) {
                            if (each.model.equals(model)) {
                                row = each;
                            }
                        }
                        if (row == null) {
                            models.add(new ErrorCodesModel(model, topic, null));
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
