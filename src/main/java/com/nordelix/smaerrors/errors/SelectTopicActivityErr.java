package com.nordelix.smaerrors.errors;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.FirebaseDatabase;
import com.nordelix.smaerrors.ErrorCodesModel;
import com.nordelix.smaerrors.MainActivity;
import com.nordelix.smaerrors.R;

import java.util.ArrayList;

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
    private ChildEventListener childEventListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_error_codes);

        RecyclerView rv = findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(this));
        RVErrorCodesSelectTopicAdapterErr adapter = new RVErrorCodesSelectTopicAdapterErr(topics, this);
        rv.setAdapter(adapter);

        childEventListener = MainActivity.readRows(topics, adapter, currentModel);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A closed list stops reading, so that it keeps no hold on this activity.
        FirebaseDatabase.getInstance().getReference("errors").removeEventListener(childEventListener);
    }
}
