/*
 * Lets the user edit a debt's name and amount, then sends the change to the server. onCreate fills
 * the fields from values held in Constant and loads the saved bearer token into
 * Constant.usertoken. A text watcher keeps a "$" prefix on the amount field. onClick checks the
 * input, strips the "$" and, if the amount is above 1, calls debtupdate. debtupdate posts the form
 * and shows the server's message, closing the screen when the server reports success.
 */
package com.brinoren.Activity.Debittracker;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.brinoren.R;
import com.brinoren.Utils.AppControler;
import com.brinoren.Utils.Constant;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class EditDebt extends AppCompatActivity implements View.OnClickListener{


    Button bt_next;
    EditText et_debtname, et_debtamount;
    /**
     * Built once in onCreate and made non-cancelable, so the back key cannot hide it while an
     * update request is in flight; debtupdate shows it and each outcome branch dismisses it.
     */
    ProgressDialog dialog;
    ImageView iv_back;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_debt);
        getSupportActionBar().hide();
        et_debtname = (EditText)findViewById(R.id.et_debtname);
        et_debtamount = (EditText)findViewById(R.id.et_debtamount);
        iv_back = (ImageView)findViewById(R.id.iv_back);
        bt_next = (Button)findViewById(R.id.bt_next);
        iv_back.setOnClickListener(this);
        bt_next.setOnClickListener(this);
        dialog = new ProgressDialog(this);
        dialog.setMessage("loading...");
        dialog.setCancelable(false);

        SharedPreferences pref;
        pref = getSharedPreferences("PREFERENCE", MODE_PRIVATE);
        // Copies the stored token into a shared static so the Authorization header built in
        // debtupdate can read it; with no stored token it becomes empty text.
        Constant.usertoken=pref.getString("token", "");
        et_debtname.setText(Constant.debitmainname);
        // This prefill runs before the watcher is attached, so it adds its own "$", and the cursor
        // is moved to the end so typing appends to the amount.
        et_debtamount.setText("$"+Constant.debitmainamt);
        et_debtamount.setSelection(et_debtamount.length());

        // Re-adds "$" whenever the field holds text without one; an empty field is left empty, so
        // the user can clear it completely.
        et_debtamount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Together the two checks cover any non-empty text lacking "$": clearing the field
                // and typing "5" gives "5" (length 1), which becomes "$5"; deleting only the "$"
                // from "$50" gives "50", which becomes "$50".
                if (et_debtamount.getText().toString().length() == 1 && !et_debtamount.getText().toString().contains("$")) {
                    // Calling setText here runs this listener again, but the new text contains
                    // "$", so neither branch fires a second time.
                    et_debtamount.setText("$"+s.toString());
                    et_debtamount.setSelection(et_debtamount.length());
                }

                if (et_debtamount.getText().toString().length() > 1 && !et_debtamount.getText().toString().contains("$")) {

                    et_debtamount.setText("$"+s.toString());
                    et_debtamount.setSelection(et_debtamount.length());

                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.bt_next:

                if (validate()) {
                    // Removes every "$", so "$" typed alone passes validate() but leaves an empty
                    // string here and gets the minimum-amount message below.
                    String debtamt=et_debtamount.getText().toString().replace("$", "");
                    if(debtamt.length()>0){

                        double amt;
                        // A malformed amount such as "." counts as 0 and gets the minimum-amount message.
                        try {
                            amt=Double.parseDouble(debtamt);
                        } catch (NumberFormatException e) {
                            amt=0;
                        }
                        // Strictly greater than 1, so "1" is rejected and "1.5" is accepted.
                        if(amt>1) {

                            debtupdate(et_debtname.getText().toString(),et_debtamount.getText().toString().replace("$",""));
                        }else {
                            Toast.makeText(this, Constant.minimamamt_msg, Toast.LENGTH_SHORT).show();
                        }

                    }else {
                        Toast.makeText(this, Constant.minimamamt_msg, Toast.LENGTH_SHORT).show();
                    }

                }


                break;
            case R.id.iv_back:
                finish();
                break;
        }

    }


    /**
     * Returns true only when both fields have non-whitespace text, and shows the message for the
     * first empty field it finds.
     */
    public boolean validate() {
        if (isEmpty(et_debtname)) {
            Constant.showmessage(this, Constant.adddebtname_mseg);
            return false;
        }
        if (isEmpty(et_debtamount)) {
            Constant.showmessage(this, Constant.adddebtamount_mseg);
            return false;
        }
        return true;
    }
    private boolean isEmpty(EditText etText) {
        return etText.getText().toString().trim().length() <= 0;
    }


    /**
     * Shows the progress dialog first and then checks the network, so the no-network branch must
     * dismiss it too. On a reply, the success flag decides whether the screen closes or only shows
     * the server's message.
     */
    public void debtupdate(String name,String amount){
            /* Showing Progress Dialog */
        dialog.show();
        if (AppControler.isNetworkAvailable(this)) {
            // Uses the loopj constructor arguments for the no-HTTP-response workaround flag, the
            // HTTP port and the HTTPS port.
            AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
            client.addHeader("Authorization", "Bearer "+Constant.usertoken);
            client.addHeader("Accept", "application/json");
            client.addHeader("X-Requested-With", "XMLHttpRequest");
            // The timeout is in milliseconds: 80 seconds.
            client.setTimeout(80000);

        RequestParams rparams = new RequestParams();
            rparams.add("name",name);
            rparams.add("amount",amount);

            // The debt to update is chosen by the id stored in Constant, which is added to the
            // path; name and amount go as form parameters.
            client.post(AppControler.appurl+"debt/update/"+Constant.debitmainid, rparams, new TextHttpResponseHandler() {

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                    Log.d("error",""+responseString);
                    dialog.dismiss();
                    Toast.makeText(EditDebt.this, Constant.Network_message, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {

                    if(responseString != null) {
                        Log.d("res",responseString);
                        try {
                            JSONObject jObj = new JSONObject(responseString);
                            // org.json's getString turns a boolean value into text, so a JSON true
                            // or "true" both match the equals checks below; a missing key throws
                            // and is handled by the catch.
                            String status = jObj.getString("success");
                            String message = jObj.getString("message");

                          if(status.equals("true")){
                              Toast.makeText(EditDebt.this, ""+message, Toast.LENGTH_SHORT).show();
                              finish();
                              dialog.dismiss();
                          }else if(status.equals("false")){
                              dialog.dismiss();
                              Toast.makeText(EditDebt.this, ""+message, Toast.LENGTH_SHORT).show();
                          }

                        } catch (JSONException ex1) {
                            dialog.dismiss();
                            Log.d("message",ex1.getMessage());
                        }
                    }
                }
            });
        } else {
            dialog.dismiss();
            Toast.makeText(this, Constant.Network_message, Toast.LENGTH_SHORT).show();
        }
    }
}
