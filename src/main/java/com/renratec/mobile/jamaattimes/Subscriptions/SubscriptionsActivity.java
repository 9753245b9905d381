/*
 * Shows the masjids the user is subscribed to as a list, with a back button that closes the
 * screen. onCreate finds the views and attaches an adapter over an empty list before calling
 * loadSubscriptions, because that method needs both. It then appends the stored subscriptions to
 * the adapter, or hides the list and shows the error text when there are none.
 */
package com.renratec.mobile.jamaattimes.Subscriptions;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.renratec.mobile.jamaattimes.R;
import com.renratec.mobile.jamaattimes.database.DatabaseHelper;
import com.renratec.mobile.jamaattimes.model.MasjidTimes;

import java.util.ArrayList;
import java.util.List;

public class SubscriptionsActivity extends AppCompatActivity {

    private TextView errorText;
    private SubscriptionsAdapter adapter;
    private RecyclerView recyclerView;

    private void loadSubscriptions(){

        List<MasjidTimes> mSubList;

        DatabaseHelper db = DatabaseHelper.getInstance(getApplicationContext());
        mSubList = db.getSubscriptions();
        // getSubscriptions returns null rather than an empty list when the table has no rows, so
        // both checks lead to the error view.
        if(mSubList!=null && !mSubList.isEmpty()){
                adapter.addItems(mSubList);
                // The list is known to be non-empty here, so the last index is at least 0 and the
                // scroll lands on the final row.
                recyclerView.smoothScrollToPosition(adapter.getItemCount() - 1);

        }
        else {
            recyclerView.setVisibility(View.GONE);
            errorText.setVisibility(View.VISIBLE);

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscriptions);

         recyclerView = findViewById(R.id.rv_subscriptions);
        ImageButton back = findViewById(R.id.ibtn_back_subscriptions);
         errorText =  findViewById(R.id.txt_error_subscriptions);

        adapter = new SubscriptionsAdapter(new ArrayList<MasjidTimes>());
        recyclerView.setAdapter(adapter);
        loadSubscriptions();

        back.setOnClickListener(v -> finish());
    }



}
