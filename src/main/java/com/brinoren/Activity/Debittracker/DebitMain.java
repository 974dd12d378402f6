/*
 * Fetches the user's debts from debt/index, passing the current orderby value, and fills debtlist
 * and a new Debitmainadapter. Both onResume and the sort spinner trigger a reload. Editing a row
 * copies its id, name and amount into Constant statics before opening EditDebt. Deleting a row
 * asks for confirmation, sends a DELETE and refetches the list. The single non-cancelable
 * ProgressDialog is shown before every request.
 */
package com.brinoren.Activity.Debittracker;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.brinoren.Interface.Editdeleteposition;
import com.brinoren.Interface.Oneditposition;
import com.brinoren.R;
import com.brinoren.Utils.AppControler;
import com.brinoren.Utils.Constant;
import com.brinoren.adapter.Debitmainadapter;
import com.brinoren.model.Debitpojo;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists all debts with their total and lets the user choose the sort order. Rows call back through
 * Editdeleteposition.
 */
public class DebitMain extends AppCompatActivity implements View.OnClickListener,Oneditposition,Editdeleteposition {

    Debitmainadapter debitmainadapter;
    RecyclerView.LayoutManager layoutManager;
    ImageView iv_back,iv_add;
    RecyclerView rv_debtlist;
    TextView tv_ttdebt,tv_erro;
    Spinner sp_chhose;
    /**
     * Rows in the order the server returns them for the current orderby; adapter positions index
     * into this list.
     */
    ArrayList<Debitpojo> debtlist = new ArrayList<>();
    ArrayAdapter<String> dataAdapter;
    /**
     * "0" is sent for highest to lowest and "1" for lowest to highest, matching spinner positions
     * 0 and 1.
     */
    String orderby = "0";
    ProgressDialog dialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams. FLAG_FULLSCREEN);
        setContentView(R.layout.activity_debit_main);
        getSupportActionBar().hide();

        dialog = new ProgressDialog(DebitMain.this);
        dialog.setMessage("loading...");
        dialog.setCancelable(false);

        sp_chhose = (Spinner) findViewById(R.id.sp_chhose);
        rv_debtlist = (RecyclerView) findViewById(R.id.rv_debtlist);
        tv_erro = (TextView) findViewById(R.id.tv_erro);
        iv_back = (ImageView)findViewById(R.id.iv_back);
        tv_ttdebt = (TextView)findViewById(R.id.tv_ttdebt);
        iv_add = (ImageView)findViewById(R.id.iv_add);

        iv_back.setOnClickListener(this);
        iv_add.setOnClickListener(this);



        // The order of these entries fixes the mapping from position to orderby used in the
        // listener below.
        List<String> sortorders = new ArrayList<String>();
        sortorders.add(Constant.highesttolowest);
        sortorders.add(Constant.lowesttohighest);
        dataAdapter = new ArrayAdapter<>(DebitMain.this, R.layout.list_item, sortorders);
        // The listener is set before setAdapter. Android normally reports the initial selection
        // (position 0) after layout, so debt() can run both from here and from onResume at start.
        sp_chhose.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Only two entries exist, so positions 0 and 1 cover every selection; each sets
                // orderby and refetches.
                if (position == 0)
                {
                    orderby = "0";
                    debt();
                }
                else if (position == 1)
                {
                    orderby = "1";
                    debt();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        sp_chhose.setAdapter(dataAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every return to the foreground, for example after AddnewDebit or EditDebt
        // closes, using the last chosen order.
        debt();
    }

    public void debt()
    {

        dialog.show();

        // This class never reads the token from preferences; it uses whatever Constant.usertoken
        // already holds.
        AsyncHttpClient client;

        if (AppControler.isNetworkAvailable(DebitMain.this)) {

            client = new AsyncHttpClient(80, 443);
            client.addHeader("Authorization", "Bearer " + Constant.usertoken);
            client.addHeader("X-localization", Constant.selectlang);
            client.setTimeout(80000);
            // The order is sent as a query parameter; choosing the second spinner entry requests
            // appurl + "debt/index?orderby=1".
            client.get(AppControler.appurl + "debt/index?orderby="+orderby, new TextHttpResponseHandler() {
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

                            if (suc.equals("true")) {

                                debtlist.clear();

                                JSONArray jsonArray = jsonObject.getJSONArray("data");

                                // The header total is taken from the reply as is, not summed from
                                // the rows.
                                tv_ttdebt.setText("$"+jsonObject.getString("total"));

                                if (jsonArray.length() != 0) {

                                    rv_debtlist.setVisibility(View.VISIBLE);
                                    tv_erro.setVisibility(View.GONE);

                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        Debitpojo dm = new Debitpojo();
                                        dm.setId(jsonArray.getJSONObject(i).getString("id"));
                                        dm.setTittle(jsonArray.getJSONObject(i).getString("name"));
                                        // amounttoshow is what the row displays, while the raw
                                        // amount is stored separately so editpos can pass it on.
                                        dm.setTotalprice(jsonArray.getJSONObject(i).getString("amounttoshow"));
                                        dm.setTtlprogreess(jsonArray.getJSONObject(i).getString("paidpercentage"));
                                        dm.setAmount(jsonArray.getJSONObject(i).getString("amount"));

                                        debtlist.add(dm);
                                    }
                                    layoutManager = new LinearLayoutManager(DebitMain.this,LinearLayoutManager.VERTICAL,false);
                                    // Tells the RecyclerView that its size does not depend on the
                                    // adapter's contents, which lets it skip some layout passes.
                                    rv_debtlist.setHasFixedSize(true);
                                    rv_debtlist.setLayoutManager(layoutManager);
                                    debitmainadapter = new Debitmainadapter(DebitMain.this,debtlist);
                                    rv_debtlist.setAdapter(debitmainadapter);

                                }
                                else {
                                    // A successful reply with no debts still needs a "message"
                                    // key; it is shown in place of the list.
                                    String msg = jsonObject.getString("message");
                                    rv_debtlist.setVisibility(View.GONE);
                                    tv_erro.setVisibility(View.VISIBLE);
                                    tv_erro.setText(msg);
                                }
                                dialog.dismiss();
                            }
                            else if(suc.equals("false"))
                            {
                                // A "false" reply is shown the same way as an empty list, with the
                                // server's message replacing the rows.
                                dialog.dismiss();
                                String msg = jsonObject.getString("message");
                                rv_debtlist.setVisibility(View.GONE);
                                tv_erro.setVisibility(View.VISIBLE);
                                tv_erro.setText(msg);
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
            Toast.makeText(DebitMain.this, Constant.Network_message, Toast.LENGTH_SHORT).show();
        }
    }
    @Override
    public void onClick(View v) {

        switch (v.getId())
        {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_add:
                Intent i2 = new Intent(DebitMain.this,AddnewDebit.class);
                startActivity(i2);
                break;
        }
    }

    /**
     * Copies the row's id, name and amount into Constant statics before opening EditDebt, which
     * gets no extras. debitmainid is the same static that DebitDetail uses for its requests.
     */
    @Override
    public void editpos(int itemposition) {

        Constant.debitmainid = debtlist.get(itemposition).getId();
        Constant.debitmainname = debtlist.get(itemposition).getTittle();
        Constant.debitmainamt = debtlist.get(itemposition).getAmount();
        Intent i3 = new Intent(DebitMain.this,EditDebt.class);
        startActivity(i3);
    }

    /**
     * The row is looked up only when Ok is tapped, so debtlist must still hold that index at that
     * moment.
     */
    @Override
    public void deletepos(final int itemposition) {

        AlertDialog.Builder builder = new AlertDialog.Builder(DebitMain.this);
        builder.setMessage(Constant.deletedebit_msg);

        builder.setPositiveButton(Constant.oktext, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                deletedebit(debtlist.get(itemposition).getId());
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
     * Deletes the debt with the given id. On success it calls debt(), which shows the dialog again
     * and dismisses it after the list is reloaded.
     */
    public void deletedebit(String id)
    {
        dialog.show();
        AsyncHttpClient client;

        if (AppControler.isNetworkAvailable(DebitMain.this)) {

            client = new AsyncHttpClient(80, 443);
            client.addHeader("Authorization", "Bearer " + Constant.usertoken);
            client.addHeader("Accept", "application/json");
            client.addHeader("X-Requested-With", "XMLHttpRequest");
            client.addHeader("X-localization", Constant.selectlang);
            client.setTimeout(80000);
            client.delete(AppControler.appurl + "debt/destroy/"+id, new TextHttpResponseHandler() {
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

                                Toast.makeText(DebitMain.this, ""+res, Toast.LENGTH_SHORT).show();

                                // The dialog is left showing on purpose, because debt() reuses it
                                // for the reload.
                                debt();

                            }
                            else if (suc.equals("false"))
                            {
                                dialog.dismiss();
                                Toast.makeText(DebitMain.this, ""+res, Toast.LENGTH_SHORT).show();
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
            Toast.makeText(DebitMain.this, Constant.Network_message, Toast.LENGTH_SHORT).show();
        }
    }
}
