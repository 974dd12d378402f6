/*
 * Lists Debitpojo debts as rows with a title, a total amount, and a progress bar plus label for
 * the percentage paid. Edit and delete taps go to the hosting context through Editdeleteposition,
 * which the constructor requires by casting the context. The view-detail tap instead copies the
 * chosen debt's id, title and amount into Constant's static fields and then starts DebitDetail, so
 * those fields act as the hand-off between the two screens.
 */
package com.brinoren.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brinoren.Activity.Debittracker.DebitDetail;
import com.brinoren.Interface.Editdeleteposition;
import com.brinoren.R;
import com.brinoren.Utils.Constant;
import com.brinoren.model.Debitpojo;

import java.util.ArrayList;

public class Debitmainadapter extends RecyclerView.Adapter<Debitmainadapter.myholder> {
    Context ctx;
    ArrayList<Debitpojo> debtlist = new ArrayList<>();
    Editdeleteposition editdeleteposition;
    LinearLayout ll;
    RecyclerView rv;


    public Debitmainadapter(Context ctx, ArrayList<Debitpojo> debtlist) {
        this.ctx = ctx;
        this.debtlist = debtlist;
        editdeleteposition= (Editdeleteposition) ctx;

    }

    @NonNull
    @Override
    public myholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(ctx).inflate(R.layout.raw_debtmain_list,parent,false);

        return new myholder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull myholder holder, final int position) {

        // The label is the percentage followed by Constant.paidtext on the next line; for progress
        // "40" it reads 40%, then a newline, a space and the paid text.
        holder.tv_progress.setText(debtlist.get(position).getTtlprogreess() +"% \n "+ Constant.paidtext);
        // The progress must be a whole-number string: "40.5" or an empty value makes
        // Integer.parseInt throw NumberFormatException during binding, and numbers outside the
        // bar's min and max are clamped.
        holder.progressBar.setProgress(Integer.parseInt(debtlist.get(position).getTtlprogreess()));
        // Shows getTotalprice here, while the detail hand-off below passes getAmount.
        holder.tv_amt.setText("$"+debtlist.get(position).getTotalprice());
        holder.tv_title.setText(debtlist.get(position).getTittle());

        holder.tv_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editdeleteposition.editpos(position);
            }
        });

        holder.tv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editdeleteposition.deletepos(position);
            }
        });

        holder.tv_viewdetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All three statics are written before startActivity, so they already hold this
                // row's values when the new screen starts; they stay set until another row
                // overwrites them.
                Constant.debitmainid=debtlist.get(position).getId();
                Constant.debitmainname=debtlist.get(position).getTittle();
                Constant.debitmainamt=debtlist.get(position).getAmount();
                ctx.startActivity(new Intent(ctx, DebitDetail.class));
            }
        });
    }

    @Override
    public int getItemCount() {
        return debtlist.size();
    }

    class myholder extends RecyclerView.ViewHolder {
        TextView tv_title,tv_edit,tv_progress,tv_amt,tv_viewdetail,tv_delete;
        ProgressBar progressBar;
        LinearLayout mainlayout;


        public myholder(@NonNull View itemView) {
            super(itemView);
            tv_title=itemView.findViewById(R.id.tv_title);
            tv_edit=itemView.findViewById(R.id.tv_edit);
            tv_progress=itemView.findViewById(R.id.tv_progress);
            tv_amt=itemView.findViewById(R.id.tv_amt);
            tv_viewdetail=itemView.findViewById(R.id.tv_viewdetail);
            tv_delete=itemView.findViewById(R.id.tv_delete);
            progressBar=itemView.findViewById(R.id.progressBar);
            mainlayout=itemView.findViewById(R.id.mainlayout);
        }
    }
}
