/*
 * Shows the user's savings summary and deposit list, and opens the screens that add or edit
 * deposits or change the goal. deposit() fetches the totals, progress percentage and goal along
 * with the deposits, rebuilds depolist and a fresh adapter over it, and switches between the
 * empty-state panel and the data panel. Because onResume calls deposit(), returning from
 * AddDeposit, EditDeposit or Editsavinggoal reloads everything. The Editdeleteposition callbacks
 * editpos and deletepos take positions into depolist, the same list the adapter is built over.
 * Deletion is confirmed first, and a successful delete reloads through deposit().
 */
package com.brinoren.Activity.Savingtracker;

import android.app.ProgressDialog;
import android.content.Context;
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

public class Savingmain extends AppCompatActivity implements View.OnClickListener, Editdeleteposition {
    TextView tv_edit, tt_saving, tv_svprogress, tv_svgoal;
    ImageView iv_add, iv_back;
    LinearLayout ll_pay, ll_data;
    ProgressDialog dialog;
    RecyclerView rv_savings;
    RecyclerView.LayoutManager layoutManager;
    ArrayList<Debitpojo> debtlist = new ArrayList<>();
    /**
     * Backing list for the adapter. It is cleared and refilled on each successful load, so
     * positions passed to editpos and deletepos refer to the entries currently shown.
     */
    ArrayList<Depositmodel> depolist = new ArrayList<>();
    ProgressBar progressBar;
    Debitdetailadapter debitdetailadapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_savingmain);
        ll_pay = (LinearLayout) findViewById(R.id.ll_pay);
        ll_data = (LinearLayout) findViewById(R.id.ll_data);
        rv_savings = (RecyclerView) findViewById(R.id.rv_savings);
        progressBar = (ProgressBar) findViewById(R.id.progressBarMusic);
        getSupportActionBar().hide();
        dialog = new ProgressDialog(Savingmain.this);
        dialog.setMessage("loading...");
        dialog.setCancelable(false);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_add = (ImageView) findViewById(R.id.iv_add);
        tv_edit = (TextView) findViewById(R.id.tv_edit);
        tt_saving = (TextView) findViewById(R.id.tt_saving);
        tv_svprogress = (TextView) findViewById(R.id.tv_svprogress);
        tv_svgoal = (TextView) findViewById(R.id.tv_svgoal);
        ll_pay.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        iv_add.setOnClickListener(this);
        tv_edit.setOnClickListener(this);

        // The token is copied into the shared static field here, before onResume's first load
        // builds its Authorization header.
        SharedPreferences sharedPreferences = getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE);
        Constant.usertoken = sharedPreferences.getString("token", "");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to this screen, including right after onCreate, so changes made in
        // the child screens show up without any extra signalling.
        deposit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // The empty-state panel and the add icon both open the same add-deposit screen.
            case R.id.ll_pay:
                startActivity(new Intent(Savingmain.this, AddDeposit.class));
                break;
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_add:
                startActivity(new Intent(Savingmain.this, AddDeposit.class));
                break;
            case R.id.tv_edit:
                startActivity(new Intent(Savingmain.this, Editsavinggoal.class));
                break;
        }

    }

    public void deposit() {
        // The dialog is shown before the network check, so the offline branch below dismisses it
        // too. deletedeposit also relies on this method to dismiss the dialog it leaves open.
        dialog.show();
        if (AppControler.isNetworkAvailable(Savingmain.this)) {
            AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
            client.addHeader("Authorization", "Bearer " + Constant.usertoken);
            client.addHeader("Accept", "application/json");
            client.addHeader("X-Requested-With", "XMLHttpRequest");
            client.addHeader("X-localization", Constant.selectlang);
            client.setTimeout(80 * 1000);

            client.get(AppControler.appurl + "deposit", new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String s, Throwable throwable) {
                    // A failed load only dismisses the dialog; the panels keep their previous
                    // state.
                    Log.d("error", "" + s);
                    dialog.dismiss();

                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String s) {
                    if (s != null) {
                        Log.d("res", s);
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            String status = jsonObject.getString("success");
                            if (status.equals("true")) {

                                // Cleared before parsing so that repeated loads do not duplicate
                                // entries.
                                depolist.clear();
                                JSONArray jsonArray = jsonObject.getJSONArray("data");
                                tt_saving.setText("$" + jsonObject.getString("totalsavings"));
                                // savingprogress is a percentage. For example, "40" is shown as
                                // "40% " with the goal-reached label on the next line, and the
                                // bar's progress is set to 40.
                                tv_svprogress.setText(jsonObject.getString("savingprogress") + "% \n" + Constant.goalreached);
                                progressBar.setProgress(Integer.parseInt(jsonObject.getString("savingprogress")));
                                tv_svgoal.setText("$" + jsonObject.getString("savinggoal"));
                                // An empty data array keeps the totals shown but swaps to the
                                // ll_pay panel, whose click opens AddDeposit.
                                if (jsonArray.length() != 0) {
                                    ll_pay.setVisibility(View.GONE);
                                    ll_data.setVisibility(View.VISIBLE);
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        Depositmodel dp = new Depositmodel();
                                        dp.setId(jsonArray.getJSONObject(i).getString("id"));
                                        dp.setAmount(jsonArray.getJSONObject(i).getString("amount"));
                                        dp.setDepositdate(jsonArray.getJSONObject(i).getString("depositdate"));
                                        depolist.add(dp);

                                    }
                                    // A new layout manager and a new adapter are set on every
                                    // load, rather than updating an existing adapter.
                                    layoutManager = new LinearLayoutManager(Savingmain.this, LinearLayoutManager.VERTICAL, false);
                                    rv_savings.setHasFixedSize(true);
                                    rv_savings.setLayoutManager(layoutManager);
                                    debitdetailadapter = new Debitdetailadapter(Savingmain.this, depolist);
                                    rv_savings.setAdapter(debitdetailadapter);
                                } else {
                                    ll_pay.setVisibility(View.VISIBLE);
                                    ll_data.setVisibility(View.GONE);
                                }

                                dialog.dismiss();
                            } else if (status.equals("false")) {
                                // A false flag also falls back to the empty-state panel and shows
                                // the server's message.
                                dialog.dismiss();
                                ll_pay.setVisibility(View.VISIBLE);
                                ll_data.setVisibility(View.GONE);

                                String message = jsonObject.getString("message");
                                Toast.makeText(Savingmain.this, "" + message, Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {
                            dialog.dismiss();
                            Log.d("message", e.getMessage());

                        }

                    }


                }
            });


        } else {
            dialog.dismiss();
            Toast.makeText(Savingmain.this, Constant.Network_message, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void editpos(int position) {
        // The chosen deposit is handed to EditDeposit through static fields on Constant rather
        // than Intent extras, so they are set before the activity starts.
        Constant.depoid = depolist.get(position).getId();
        Constant.depodate = depolist.get(position).getDepositdate();
        Constant.depoamt = depolist.get(position).getAmount();
        startActivity(new Intent(Savingmain.this, EditDeposit.class));
    }

    @Override
    public void deletepos(final int itemposition) {

        // Nothing is deleted until the user confirms, and the item's id is read from depolist only
        // when OK is pressed.
        AlertDialog.Builder builder = new AlertDialog.Builder(Savingmain.this);
        builder.setMessage(Constant.deletedeposit_msg);
        builder.setPositiveButton(Constant.oktext, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // This dialog is the listener's parameter, which shadows the progress-dialog
                // field, so the call closes the confirmation box.
                dialog.dismiss();
                deletedeposit(depolist.get(itemposition).getId());
            }
        });
        builder.setNegativeButton(Constant.canceltext, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

            }
        });
        AlertDialog alert = builder.create();
        alert.show();

    }

    public void deletedeposit(String depositid) {
        // On success the dialog shown here stays open while deposit() reloads, and deposit()
        // dismisses it.
        dialog.show();
        if (AppControler.isNetworkAvailable(Savingmain.this)) {
            AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
            client.addHeader("Authorization", "Bearer " + Constant.usertoken);
            client.addHeader("Accept", "application/json");
            client.addHeader("X-Requested-With", "XMLHttpRequest");
            client.addHeader("X-localization", Constant.selectlang);
            client.setTimeout(80 * 1000);

            client.delete(AppControler.appurl + "deposit/" + depositid, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String s, Throwable throwable) {
                    // A failed delete is only logged; no message is shown and the list is not
                    // reloaded.
                    Log.d("error", "" + s);
                    dialog.dismiss();

                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String s) {
                    if (s != null) {
                        Log.d("res", s);
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            String status = jsonObject.getString("success");
                            // message is read before the flag is checked. A response without it
                            // throws even on success, ends in the catch and skips the reload.
                            String message = jsonObject.getString("message");
                            if (status.equals("true")) {
                                Toast.makeText(Savingmain.this, "" + message, Toast.LENGTH_SHORT).show();
                                // Reloads the totals and the list so that the removed deposit
                                // disappears and the new totals appear.
                                deposit();
                            } else if (status.equals("false")) {
                                dialog.dismiss();
                                Toast.makeText(Savingmain.this, "" + message, Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {
                            dialog.dismiss();
                            Log.d("message", e.getMessage());

                        }

                    }


                }
            });


        } else {
            dialog.dismiss();
            Toast.makeText(Savingmain.this, Constant.Network_message, Toast.LENGTH_SHORT).show();
        }
    }
}
