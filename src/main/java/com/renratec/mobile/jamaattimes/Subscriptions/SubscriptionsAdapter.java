/*
 * Binds each subscribed masjid to a row showing its name and a delete button. The adapter changes
 * the list its creator handed in, in place. addItems appends to it and redraws everything. A
 * delete click first removes the database row, then cancels the WorkManager work tagged with that
 * masjid code, and only then removes that single row from the list and the view.
 */
package com.renratec.mobile.jamaattimes.Subscriptions;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.work.WorkManager;

import com.renratec.mobile.jamaattimes.R;
import com.renratec.mobile.jamaattimes.database.DatabaseHelper;
import com.renratec.mobile.jamaattimes.model.MasjidTimes;

import java.util.List;

public class SubscriptionsAdapter extends RecyclerView.Adapter<SubscriptionsAdapter.SubscriptionViewHolder> {

    static class SubscriptionViewHolder extends RecyclerView.ViewHolder{

        TextView masjidNameView;
        Button deleteButton;

        SubscriptionViewHolder(View view){
            super(view);
            masjidNameView = view.findViewById(R.id.txt_masjid_name_subscriptions);
            deleteButton = view.findViewById(R.id.btn_del_subscription);
        }
    }

    /**
     * Rows in display order, shared with the creator; getItemCount treats null as an empty list.
     */
    private List<MasjidTimes> items;


    SubscriptionsAdapter(List<MasjidTimes> subscriptions) {
        this.items = subscriptions;
    }

    @Override
    public int getItemCount() {
        return items !=null ?  items.size() : 0;
    }

    @Override
    public void onBindViewHolder(final SubscriptionViewHolder holder, final int position) {


        // position is used only for this lookup at bind time; the click handler reads the holder's
        // current position instead.
        final MasjidTimes masjidTimes =  items.get(position);

        holder.masjidNameView.setText(masjidTimes.getMasjidName());

        holder.deleteButton.setOnClickListener(v -> {
            DatabaseHelper db = DatabaseHelper.getInstance(holder.deleteButton.getContext().getApplicationContext());
            db.deleteSubscription(masjidTimes.getMasjidCode());
            // Cancels every piece of work whose tag equals the masjid code; this does not depend
            // on the database delete succeeding.
            WorkManager.getInstance().cancelAllWorkByTag(masjidTimes.getMasjidCode());
            // the bound position goes stale once earlier items are removed, and equals compares
            // times, not masjids; the holder's adapter position follows removals
            int index = holder.getAdapterPosition();
            // getAdapterPosition returns NO_POSITION (-1) when the holder no longer maps to a row,
            // for example while a removal is still being laid out; the list is then left
            // untouched.
            if (index >= 0) {
                items.remove(index);
                notifyItemRemoved(index);
            }
        });
    }

    public void addItems(List<MasjidTimes> list) {
        items.addAll(list);
        // Every row is redrawn because the appended range is not reported separately; an empty
        // list appends nothing but still triggers the refresh.
        notifyDataSetChanged();
    }

    @Override
    public SubscriptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {


        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_subscription, parent, false);
        return new SubscriptionViewHolder(view);
    }


}
