/*
 * Shows each ActionPojo as a row with its title and a dot, green when the action flag is "1" and
 * gray otherwise, and forwards row taps to the hosting context. The constructor casts the context
 * to Actionpostion, so a context that does not implement it throws ClassCastException. The adapter
 * keeps the caller's list reference rather than a copy, so changes the caller makes to that list
 * appear after it notifies the adapter.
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

import com.brinoren.Interface.Actionpostion;
import com.brinoren.R;
import com.brinoren.model.ActionPojo;

import java.util.ArrayList;

public class Actionadapter extends RecyclerView.Adapter<Actionadapter.myholder> {
    Context ctx;
    ArrayList<ActionPojo> actionlist=new ArrayList<>();
    Actionpostion actionpostion;
    LinearLayout ll;
    RecyclerView rv;


    public Actionadapter(Context ctx, ArrayList<ActionPojo> actionlist) {
        this.ctx = ctx;
        this.actionlist = actionlist;
        actionpostion= (Actionpostion) ctx;

    }

    @NonNull
    @Override
    public myholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(ctx).inflate(R.layout.raw_actioin_list,parent,false);

        return new myholder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull myholder holder, final int position) {
        holder.tv_title.setText(actionlist.get(position).getTitle());
        // Only the exact string "1" counts as selected; "0", "true" or any other value shows the
        // gray dot.
        if (actionlist.get(position).getActionflag().equals("1")){
            holder.iv_select.setImageResource(R.drawable.greendot);
        }else {
            holder.iv_select.setImageResource(R.drawable.graydot);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is the one captured when this row was bound, so the adapter must be
                // notified after items move for it to stay correct; the id is passed alongside it.
                actionpostion.setflag(position,actionlist.get(position).getId());
            }
        });

    }

    @Override
    public int getItemCount() {
        return actionlist.size();
    }

    class myholder extends RecyclerView.ViewHolder{
        ImageView iv_select;
        TextView tv_title;
        TextView tv_edit;

        public myholder(@NonNull View itemView) {
            super(itemView);
            iv_select=itemView.findViewById(R.id.iv_select);
            tv_title=itemView.findViewById(R.id.tv_title);

        }
    }
}
