/*
 * Shows one debt, chosen by the shared Constant.debitmainid: its name, amount, paid percentage,
 * progress bar and payment list, all fetched from the server each time the activity resumes.
 * Payment() rebuilds depolist and a new Debitdetailadapter; the adapter reports row taps through
 * editpos and deletepos with an index into depolist. Editing a payment passes the row's fields
 * through Constant statics. Deleting a payment reloads the list, and deleting the whole debt
 * closes the screen. All three requests share one non-cancelable ProgressDialog that is shown
 * before each call.
 */
package com.brinoren.Activity.Debittracker;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.brinoren.Interface.Editdeleteposition;
import com.brinoren.R;
import com.brinoren.Utils.AppControler;
import com.brinoren.Utils.Constant;
import com.brinoren.adapter.Debitdetailadapter;
import com.brinoren.model.Debitpojo;
import com.brinoren.model.Depositmodel;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DebitDetail extends AppCompatActivity implements View.OnClickListener,Editdeleteposition {


    TextView bt_edit,bt_delete,tt_debt,tv_title;
    LinearLayout ll_pay,ll_data;
    Debitdetailadapter debitdetailadapter;
    RecyclerView.LayoutManager layoutManager;
    ImageView iv_back,iv_add;
    RecyclerView rv_debitdetail;
    ArrayList<Debitpojo> debtlist = new ArrayList<>();
    /**
     * Payments of the current debt in the order the server returns them. It is cleared and
     * refilled by each successful Payment(), and the adapter's row positions index into it.
     */
    ArrayList<Depositmodel> depolist = new ArrayList<>();
    /**
     * Made non-cancelable below, so the back key cannot hide it; only the request callbacks and
     * the offline branches dismiss it.
     */
    ProgressDialog dialog;
    TextView tv_percentage,tv_amtshow;
    ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams. FLAG_FULLSCREEN);
        setContentView(R.layout.activity_debit_detail);
        getSupportActionBar().hide();


        dialog = new ProgressDialog(DebitDetail.this);
        dialog.setMessage("loading...");
        dialog.setCancelable(false);


        bt_edit = (TextView)findViewById(R.id.bt_edit);
        bt_delete = (TextView)findViewById(R.id.bt_delete);
        ll_pay = (LinearLayout)findViewById(R.id.ll_pay);
        ll_data = (LinearLayout)findViewById(R.id.ll_data);
        iv_back = (ImageView)findViewById(R.id.iv_back);
        iv_add = (ImageView)findViewById(R.id.iv_add);
        rv_debitdetail = (RecyclerView) findViewById(R.id.rv_debitdetail);
        tt_debt = (TextView)findViewById(R.id.tt_debt);
        tv_title = (TextView)findViewById(R.id.tv_title);
        tv_percentage = (TextView)findViewById(R.id.tv_percentage);
        tv_amtshow = (TextView)findViewById(R.id.tv_amtshow);
        progressBar = (ProgressBar)findViewById(R.id.progressBar);


        bt_delete.setOnClickListener(this);
        bt_edit.setOnClickListener(this);
        ll_pay.setOnClickListener(this);
        ll_data.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        iv_add.setOnClickListener(this);

        // The token goes into the shared Constant.usertoken, which every request here sends as a
        // Bearer header. It falls back to an empty string when nothing is stored. onCreate runs
        // before onResume, so the token is set before the first Payment() call.
        SharedPreferences preferences = getSharedPreferences("PREFERENCE", MODE_PRIVATE);
        Constant.usertoken = preferences.getString("token","");

    }

    @Override
    public void onClick(View v) {

        switch (v.getId())
        {
            // No extras are passed; EditDebt starts with only the shared Constant values.
            case R.id.bt_edit:
                Intent i2 = new Intent(DebitDetail.this,EditDebt.class);
                startActivity(i2);
                break;
            case R.id.iv_back:
                finish();
                break;
            // ll_pay and iv_add both open Addpayment, with no extras.
            case R.id.ll_pay:
                Intent i3 = new Intent(DebitDetail.this,Addpayment.class);
                startActivity(i3);
                break;
            // The debt is deleted only after the user taps Ok; Cancel just closes the prompt.
            case R.id.bt_delete:
                AlertDialog.Builder builder = new AlertDialog.Builder(DebitDetail.this);
                builder.setMessage(Constant.deletedebit_msg);
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        deletedebit();
                    }
                });

                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
                builder.create();
                builder.show();
                break;
            case R.id.iv_add:
                Intent i4 = new Intent(DebitDetail.this,Addpayment.class);
                startActivity(i4);
                break;
        }
    }

    /**
     * Refetching here means the data is reloaded whenever the activity returns to the foreground,
     * for example after coming back from Addpayment or EditPayment, as well as on first start.
     */
    @Override
    public void onResume() {
        super.onResume();
        Payment();
    }

    public void Payment()
    {
        // Shown before the connectivity check, so the offline branch at the end must dismiss it
        // again.
        dialog.show();
        AsyncHttpClient client;

        if (AppControler.isNetworkAvailable(DebitDetail.this)) {

            // The two arguments are the plain and secure port numbers. The timeout is in
            // milliseconds, so 80000 allows 80 seconds.
            client = new AsyncHttpClient(80, 443);
            client.addHeader("Authorization", "Bearer " + Constant.usertoken);
            client.addHeader("Accept", "application/json");
            client.addHeader("X-localization", Constant.selectlang);
            client.setTimeout(80000);
            // The debt id is appended to the path; an id of "12" requests appurl + "payment/12".
            client.get(AppControler.appurl + "payment/"+Constant.debitmainid, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    Log.d("error", "" + responseString);
                    dialog.dismiss();
                }

                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    if (responseString != null) {
                        Log.d("res", responseString);

                        try {
                            JSONObject jsonObject = new JSONObject(responseString);
                            String suc = jsonObject.getString("success");

                            // Read before the success check, so "amount" must be present in both
                            // success and failure replies. If it is missing, a JSONException is
                            // thrown and the code jumps to the catch below.
                            tt_debt.setText("$" + jsonObject.getString("amount"));

                            if (suc.equals("true")) {

                                depolist.clear();

                                JSONArray jsonArray = jsonObject.getJSONArray("data");
                                tv_title.setText(jsonObject.getString("name"));
                                // paidpercentage must be a whole-number string because it is fed
                                // to Integer.parseInt. For example, "45" sets the bar to 45 and
                                // the label to "45%" followed by a line break and
                                // Constant.paidtext.
                                tv_percentage.setText(jsonObject.getString("paidpercentage") + "% \n "+Constant.paidtext);
                                progressBar.setProgress(Integer.parseInt(jsonObject.getString("paidpercentage")));
                                tv_amtshow.setText("$"+jsonObject.getString("thisdebttoshow"));

                                // An empty data array hides the whole payment section instead of
                                // showing an empty list.
                                if (jsonArray.length() != 0) {

                                    ll_data.setVisibility(View.VISIBLE);

                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        Depositmodel dm = new Depositmodel();

                                        dm.setId(jsonArray.getJSONObject(i).getString("id"));
                                        dm.setAmount(jsonArray.getJSONObject(i).getString("amount"));
                                        dm.setDepositdate(jsonArray.getJSONObject(i).getString("paymentdate"));

                                        depolist.add(dm);
                                    }
                                    // A fresh layout manager and adapter are attached on every
                                    // reload, and the adapter is given the depolist instance just
                                    // refilled.
                                    layoutManager = new LinearLayoutManager(DebitDetail.this,LinearLayoutManager.VERTICAL,false);
                                    rv_debitdetail.setLayoutManager(layoutManager);
                                    debitdetailadapter = new Debitdetailadapter(DebitDetail.this,depolist);
                                    rv_debitdetail.setAdapter(debitdetailadapter);

                                }
                                else {
                                    ll_data.setVisibility(View.GONE);

                                }

                                dialog.dismiss();
                            }
                            else if(suc.equals("false"))
                            {
                                dialog.dismiss();
                                ll_data.setVisibility(View.GONE);
                                String msg = jsonObject.getString("message");
                                Toast.makeText(DebitDetail.this, ""+msg, Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {
                            dialog.dismiss();
                            Log.d("message", e.getMessage());
                        }
                    }

                }

            });


        }else {
            dialog.dismiss();
            Toast.makeText(DebitDetail.this, Constant.Network_message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Deletes one payment by its server id and, on success, reloads the debt through Payment() so
     * the totals and list reflect the removal.
     */
    public void deletepayment(String id)
    {
        dialog.show();
        AsyncHttpClient client;

        if (AppControler.isNetworkAvailable(DebitDetail.this)) {

            client = new AsyncHttpClient(80, 443);
            client.addHeader("Authorization", "Bearer " + Constant.usertoken);
            client.addHeader("Accept", "application/json");
            // This header is sent on the delete requests but not on the Payment() fetch.
            client.addHeader("X-Requested-With", "XMLHttpRequest");
            client.addHeader("X-localization", Constant.selectlang);
            client.setTimeout(80000);
            client.delete(AppControler.appurl + "payment/"+id, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    Log.d("error", "" + responseString);
                    dialog.dismiss();
                }

                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    if (responseString != null) {
                        Log.d("res", responseString);

                        try {
                            JSONObject jsonObject = new JSONObject(responseString);
                            String suc = jsonObject.getString("success");

                            // Read before branching, so "message" is required in both outcomes.
                            String res = jsonObject.getString("message");
                            if (suc.equals("true")) {
                                Toast.makeText(DebitDetail.this, ""+res, Toast.LENGTH_SHORT).show();
                                // The dialog is not dismissed here; Payment() shows the same
                                // dialog again and its callbacks dismiss it once the reload
                                // finishes.
                                Payment();

                            }
                            else if (suc.equals("false"))
                            {
                                dialog.dismiss();
                                Toast.makeText(DebitDetail.this, ""+res, Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {
                            dialog.dismiss();
                            Log.d("message", e.getMessage());
                        }
                    }

                }

            });


        }else {
            dialog.dismiss();
            Toast.makeText(DebitDetail.this, Constant.Network_message, Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Hands the chosen payment to EditPayment through the Constant statics rather than intent
     * extras, so they must be set before startActivity.
     */
    @Override
    public void editpos(int itemposition) {
        Constant.payid = depolist.get(itemposition).getId();
        Constant.paydate = depolist.get(itemposition).getDepositdate();
        Constant.payamt = depolist.get(itemposition).getAmount();
        Intent i3 = new Intent(DebitDetail.this,EditPayment.class);
        startActivity(i3);
    }

    /**
     * itemposition is final so the Ok listener can capture it. The row is looked up only when Ok
     * is tapped, so depolist must still hold that index at that moment.
     */
    @Override
    public void deletepos(final int itemposition) {

        AlertDialog.Builder builder = new AlertDialog.Builder(DebitDetail.this);
        builder.setMessage(Constant.deletepayment_msg);

        builder.setPositiveButton(Constant.oktext, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                deletepayment(depolist.get(itemposition).getId());
            }
        });

        builder.setNegativeButton(Constant.canceltext, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder.create();
        builder.show();
    }
    /**
     * Deletes the whole debt identified by Constant.debitmainid. On success the activity finishes,
     * because nothing remains to show.
     */
    public void deletedebit()
    {
        dialog.show();
        AsyncHttpClient client;

        if (AppControler.isNetworkAvailable(DebitDetail.this)) {

            client = new AsyncHttpClient(80, 443);
            client.addHeader("Authorization", "Bearer " + Constant.usertoken);
            client.addHeader("Accept", "application/json");
            client.addHeader("X-Requested-With", "XMLHttpRequest");
            client.addHeader("X-localization", Constant.selectlang);
            client.setTimeout(80000);
            client.delete(AppControler.appurl + "debt/destroy/"+Constant.debitmainid, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    Log.d("error", "" + responseString);
                    dialog.dismiss();
                }

                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    if (responseString != null) {
                        Log.d("res", responseString);

                        try {
                            JSONObject jsonObject = new JSONObject(responseString);
                            String suc = jsonObject.getString("success");

                            String res = jsonObject.getString("message");
                            if (suc.equals("true")) {
                                Toast.makeText(DebitDetail.this, ""+res, Toast.LENGTH_SHORT).show();

                                dialog.dismiss();
                                // Called after the toast, which stays visible over the previous
                                // screen once this activity closes.
                                finish();
                            }
                            else if (suc.equals("false"))
                            {
                                dialog.dismiss();
                                Toast.makeText(DebitDetail.this, ""+res, Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {
                            dialog.dismiss();
                            Log.d("message", e.getMessage());
                        }
                    }

                }

            });


        }else {
            dialog.dismiss();
            Toast.makeText(DebitDetail.this, Constant.Network_message, Toast.LENGTH_SHORT).show();
        }
    }
}
