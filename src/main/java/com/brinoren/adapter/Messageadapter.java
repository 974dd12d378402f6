/*
 * Shows chat messages in row_allchat rows. Each row holds two bubbles, and the sender code of each
 * Messagemodel decides which one is used. Code "2" puts the text in the chatmsg_user bubble inside
 * ll_myside and hides ll_toside; code "1" does the opposite with the chatmsg_admin bubble. Because
 * rows are recycled, each branch sets both visibilities, not just the one it shows.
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

import com.brinoren.Interface.Oneditposition;
import com.brinoren.R;
import com.brinoren.model.Messagemodel;

import java.util.ArrayList;

public class Messageadapter extends RecyclerView.Adapter<Messageadapter.myholder> {
    Context ctx;
    ArrayList<Messagemodel> chatmessagelist;
    Oneditposition oneditposition;
    LinearLayout ll;
    RecyclerView rv;

    public Messageadapter(Context ctx, ArrayList<Messagemodel> chatmessagelist) {
        this.ctx = ctx;
        this.chatmessagelist = chatmessagelist;

    }

    @NonNull
    @Override
    public myholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(ctx).inflate(R.layout.row_allchat, parent, false);
        return new myholder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull myholder holder, int position) {

        // A sender code other than "1" or "2" matches neither branch, so the row keeps the
        // visibility and text from its previous bind.
        if (chatmessagelist.get(position).getMessagesender().equals("2")) {
            holder.ll_toside.setVisibility(View.GONE);
            holder.ll_myside.setVisibility(View.VISIBLE);
            holder.chatmsg_user.setText(chatmessagelist.get(position).getMsg());
        } else if (chatmessagelist.get(position).getMessagesender().equals("1")) {
            holder.ll_myside.setVisibility(View.GONE);
            holder.ll_toside.setVisibility(View.VISIBLE);
            holder.chatmsg_admin.setText(chatmessagelist.get(position).getMsg());

        }



    }

    @Override
    public int getItemCount() {
        return chatmessagelist.size();
    }

    class myholder extends RecyclerView.ViewHolder {
        LinearLayout ll_myside, ll_toside;
        TextView chatmsg_user, chatmsg_admin;

        public myholder(@NonNull View itemView) {
            super(itemView);
            ll_myside = itemView.findViewById(R.id.ll_myside);
            ll_toside = itemView.findViewById(R.id.ll_toside);
            chatmsg_user = itemView.findViewById(R.id.chatmsg_user);
            chatmsg_admin = itemView.findViewById(R.id.chatmsg_admin);
        }
    }
}
