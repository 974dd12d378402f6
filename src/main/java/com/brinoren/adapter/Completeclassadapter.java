/*
 * Shows each Completeclass entry's name in a raw_completecalss row, with no click handling or
 * callbacks; the context is used only to inflate layouts. The list passed in is kept by reference,
 * so the caller changes it and then notifies the adapter.
 */
package com.brinoren.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinoren.Interface.Actionpostion;
import com.brinoren.R;
import com.brinoren.model.Completeclass;

import java.util.ArrayList;

public class Completeclassadapter extends RecyclerView.Adapter<Completeclassadapter.myholder> {
    Context ctx;
    ArrayList<Completeclass> complist = new ArrayList<>();
    Actionpostion actionpostion;
    LinearLayout ll;
    RecyclerView rv;

    public Completeclassadapter(Context ctx, ArrayList<Completeclass> complist) {
        this.ctx = ctx;
        this.complist = complist;

    }

    @NonNull
    @Override
    public myholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(ctx).inflate(R.layout.raw_completecalss, parent, false);

        return new myholder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull myholder holder, int position) {
        holder.tv_title.setText(complist.get(position).getName());
    }

    @Override
    public int getItemCount() {
        // The row count follows the shared list's current size, so an empty list shows no rows.
        return complist.size();
    }

    class myholder extends RecyclerView.ViewHolder {
        TextView tv_title;
        TextView tv_edit;

        public myholder(@NonNull View itemView) {
            super(itemView);
            tv_title = itemView.findViewById(R.id.tv_title);

        }
    }
}
