/*
 * Shows each Pendingclass entry's name in a raw_pendingclass row, with no click handling; the
 * context only serves to inflate the layout. The caller's list is kept by reference, so the caller
 * must notify the adapter after changing it.
 */
package com.brinoren.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinoren.R;
import com.brinoren.model.Pendingclass;

import java.util.ArrayList;

public class Pendingclassadapter extends RecyclerView.Adapter<Pendingclassadapter.myholder> {
    Context ctx;
    ArrayList<Pendingclass> pendinglist = new ArrayList<>();
    LinearLayout ll;
    RecyclerView rv;

    public Pendingclassadapter(Context ctx, ArrayList<Pendingclass> pendinglist) {
        this.ctx = ctx;
        this.pendinglist = pendinglist;

    }

    @NonNull
    @Override
    public myholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(ctx).inflate(R.layout.raw_pendingclass, parent, false);
        return new myholder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull myholder holder, int position) {
        holder.tv_title.setText(pendinglist.get(position).getName());
    }


    @Override
    public int getItemCount() {
        // The row count is the list's size at the moment RecyclerView asks, so an empty list shows
        // no rows.
        return pendinglist.size();
    }

    class myholder extends RecyclerView.ViewHolder {
        TextView tv_title;
        ImageView iv_select;
        TextView tv_edit;

        public myholder(@NonNull View itemView) {
            super(itemView);
            tv_title = itemView.findViewById(R.id.tv_title);

        }
    }
}
