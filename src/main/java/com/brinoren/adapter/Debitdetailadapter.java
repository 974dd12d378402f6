/*
 * Binds Depositmodel entries to rows showing a dollar amount and a date rewritten from
 * year-month-day to month/day/two-digit-year, with edit and delete buttons that hand the row
 * position back through Editdeleteposition. The two SimpleDateFormat instances and the inputdate
 * field are shared by all rows and reused on every bind, which works because binding runs on the
 * UI thread.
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

import com.brinoren.Interface.Editdeleteposition;
import com.brinoren.Interface.Oneditposition;
import com.brinoren.R;
import com.brinoren.model.Depositmodel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Lists a debt's payments (DebitDetail) or the savings deposits (Savingmain), with edit and
 * delete buttons. The context must
 * implement Editdeleteposition, or construction throws ClassCastException.
 */
public class Debitdetailadapter extends RecyclerView.Adapter<Debitdetailadapter.myholder> {
    Context ctx;
    ArrayList<Depositmodel> depolist;
    Oneditposition oneditposition;
    Editdeleteposition editdeleteposition;
    LinearLayout ll;
    RecyclerView rv;
    /**
     * The input must match yyyy-MM-dd; the output puts the month first, then the day, and cuts the
     * year to its last two digits.
     */
    String inputPattern = "yyyy-MM-dd";
    String outputPattern = "MM/dd/yy";
    /**
     * Built with the default locale and lenient parsing, so a month or day out of range rolls over
     * into the next one rather than failing.
     */
    SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);
    SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern);
    Date inputdate=null;

    public Debitdetailadapter(Context ctx, ArrayList<Depositmodel> depolist) {
        this.ctx=ctx;
        this.depolist=depolist;
        editdeleteposition= (Editdeleteposition) ctx;
    }

    @NonNull
    @Override
    public myholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(ctx).inflate(R.layout.raw_debtdetail_list,parent,false);

        return new myholder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull myholder holder, final int position) {

        // The amount string is shown exactly as stored after a dollar sign, with no rounding or
        // grouping.
        holder.tv_amt.setText("$"+depolist.get(position).getAmount());
        try {
            inputdate = inputFormat.parse(depolist.get(position).getDepositdate());
            holder.tv_date.setText(outputFormat.format(inputdate));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        holder.bt_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the position captured at bind time; after an insert or delete the
                // adapter must be notified so rows rebind with current positions.
                editdeleteposition.editpos(position);
            }
        });

        holder.bt_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editdeleteposition.deletepos(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return depolist.size();
    }

    class myholder extends RecyclerView.ViewHolder {
        TextView tv_date,tv_amt,bt_delete,bt_edit;


        public myholder(@NonNull View itemView) {
            super(itemView);
            tv_date=itemView.findViewById(R.id.tv_date);
            tv_amt=itemView.findViewById(R.id.tv_amt);
            bt_delete=itemView.findViewById(R.id.bt_delete);
            bt_edit=itemView.findViewById(R.id.bt_edit);
        }
    }
}
