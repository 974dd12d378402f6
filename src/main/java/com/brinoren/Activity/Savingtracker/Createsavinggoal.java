/*
 * Collects the user's current savings balance and savings goal, posts them to the "savinggoal"
 * endpoint and, on success, opens Savingmain. onCreate wires the views, a non-cancellable progress
 * dialog and the saved login token, and attaches one "$"-prefix text watcher per amount field.
 * onClick runs validate, then checks that both amounts exceed 1, then calls savinggoal. The
 * callbacks of savinggoal either report an error or record that a goal exists and move on.
 * Constant.usertoken must be loaded in onCreate before savinggoal sends it.
 */
package com.brinoren.Activity.Savingtracker;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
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

public class Createsavinggoal extends AppCompatActivity implements View.OnClickListener {
    ImageView iv_back;
    /**
     * et_savingbal holds the current saving balance and et_cgoal the goal; the watchers keep a
     * leading "$" on both.
     */
    EditText et_savingbal, et_cgoal;
    Button bt_submit;
    /**
     * Shown before each request and not cancellable, so the screen stays blocked until a callback
     * or the offline branch dismisses it.
     */
    ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_createsavinggoal);
        getSupportActionBar().hide();
        iv_back = (ImageView) findViewById(R.id.iv_back);
        et_savingbal = (EditText) findViewById(R.id.et_savingbal);
        et_cgoal = (EditText) findViewById(R.id.et_cgoal);
        bt_submit = (Button) findViewById(R.id.bt_submit);
        iv_back.setOnClickListener(this);
        bt_submit.setOnClickListener(this);
        dialog = new ProgressDialog(Createsavinggoal.this);
        dialog.setMessage("loading...");
        dialog.setCancelable(false);
        SharedPreferences sh = getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE);
        // Loaded once here; savinggoal puts it in the Bearer header, and it is "" when no token is
        // stored.
        Constant.usertoken = sh.getString("token", "");
        // Keeps a leading "$" in front of the typed amounts
        et_savingbal.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Any non-empty text without "$" is rewritten with the prefix, so typing "2" gives
                // "$2". The rewrite fires this listener again, but the text now has "$", so it
                // ends there.
                if (et_savingbal.getText().toString().length() == 1 && !et_savingbal.getText().toString().contains("$")) {
                    et_savingbal.setText("$" + charSequence.toString());
                    et_savingbal.setSelection(et_savingbal.length());
                }
                if (et_savingbal.getText().toString().length() > 1 && !et_savingbal.getText().toString().contains("$")) {
                    et_savingbal.setText("$" + charSequence.toString());
                    et_savingbal.setSelection(et_savingbal.length());
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // Same prefix rule for the goal field, with its own watcher so each field only rewrites
        // itself.
        et_cgoal.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (et_cgoal.getText().toString().length() == 1 && !et_cgoal.getText().toString().contains("$")) {
                    et_cgoal.setText("$" + charSequence.toString());
                    et_cgoal.setSelection(et_cgoal.length());
                }
                if (et_cgoal.getText().toString().length() > 1 && !et_cgoal.getText().toString().contains("$")) {
                    et_cgoal.setText("$" + charSequence.toString());
                    et_cgoal.setSelection(et_cgoal.length());
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });


    }

    /**
     * Checks the balance first and stops at the first blank field, so only one message shows at a
     * time.
     */
    public boolean validate() {
        boolean valid = true;
        // Blank means empty after trimming; a lone "$" is not blank and is caught later by the
        // length checks in onClick.
        if (isEmpty(et_savingbal)) {
            Constant.showmessage(Createsavinggoal.this, Constant.cursvngbal_msg);
            valid = false;
        } else if (isEmpty(et_cgoal)) {
            Constant.showmessage(Createsavinggoal.this, Constant.cgoal_msg);
            valid = false;
        }
        return valid;
    }

    private boolean isEmpty(EditText text) {
        CharSequence str = text.getText().toString().trim();
        return TextUtils.isEmpty(str);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.bt_submit:
                if (validate()) {
                    // Removes the "$" added by the watchers before the length checks and parsing.
                    String savingbalamt = et_savingbal.getText().toString().replace("$", "");
                    String cgoal = et_cgoal.getText().toString().replace("$", "");
                    if (savingbalamt.length() > 0) {
                        if (cgoal.length() > 0) {
                            double bal, goalamt;
                            // A malformed amount such as "." in either field counts as 0 and gets the same message.
                            try {
                                bal = Double.parseDouble(savingbalamt);
                                goalamt = Double.parseDouble(cgoal);
                            } catch (NumberFormatException e) {
                                // Both are zeroed even if only one was malformed, so a valid
                                // balance with a goal of "." is still refused.
                                bal = goalamt = 0;
                            }
                            // Each amount must be strictly above 1: a balance or goal of "1" is
                            // refused, "1.01" passes.
                            if (bal > 1) {
                                if (goalamt > 1) {
                                    // The goal goes first and the balance second, matching
                                    // savinggoal(goal, currentsaving); the stripped strings are
                                    // sent rather than the parsed doubles.
                                    savinggoal(et_cgoal.getText().toString().replace("$", ""), et_savingbal.getText().toString().replace("$", ""));
                                } else {

                                    Toast.makeText(Createsavinggoal.this, Constant.minimamamt_msg, Toast.LENGTH_SHORT).show();
                                }

                            } else {

                                Toast.makeText(Createsavinggoal.this, Constant.minimamamt_msg, Toast.LENGTH_SHORT).show();
                            }

                        } else {
                            Toast.makeText(Createsavinggoal.this, Constant.minimamamt_msg, Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        Toast.makeText(Createsavinggoal.this, Constant.minimamamt_msg, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
    }

    /**
     * Posts goal and currentsaving as form fields to appurl + "savinggoal"; the dialog shows first
     * and each branch that ends the exchange dismisses it.
     */
    public void savinggoal(String goal, String currentsaving) {
        dialog.show();
        if (AppControler.isNetworkAvailable(Createsavinggoal.this)) {
            // false keeps certificate checks on; 80 and 443 are the HTTP and HTTPS ports.
            AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);

            client.addHeader("Authorization", "Bearer " + Constant.usertoken);
            client.addHeader("Accept", "application/json");
            client.addHeader("X-Requested-With", "XMLHttpRequest");
            client.addHeader("X-localization", Constant.selectlang);
            // Timeout in milliseconds, that is 80 seconds.
            client.setTimeout(80000);
            RequestParams params = new RequestParams();
            params.add("goal", goal);
            params.add("currentsaving", currentsaving);


            client.post(AppControler.appurl + "savinggoal", params, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                    // Reached on network errors and non-2xx replies; the user gets the generic
                    // network message.
                    Log.d("error", "" + responseString);
                    dialog.dismiss();
                    Toast.makeText(Createsavinggoal.this, Constant.Network_message, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    if (responseString != null) {

                        Log.d("res", responseString);
                        JSONObject jsonObj = null;
                        try {
                            jsonObj = new JSONObject(responseString);
                            String message="";
                            // A missing "success" key throws JSONException and lands in the catch
                            // below.
                            String success = jsonObj.getString("success");
                            if (success.equals("true")) {

                                // Stores creategoal = true in the shared "PREFERENCE" file; commit
                                // writes synchronously, so the flag is saved before Savingmain
                                // starts.
                                SharedPreferences.Editor sh = getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE).edit();
                                sh.putBoolean("creategoal", true).commit();
                                // Savingmain is started before finish, so this screen is replaced
                                // rather than just closed.
                                startActivity(new Intent(Createsavinggoal.this,Savingmain.class));
                                dialog.dismiss();
                                finish();

                            }
                            else if (success.equals("false")){
                                dialog.dismiss();
                                // Shows the server's reason for refusing the goal.
                                message = jsonObj.getString("message");
                                Toast.makeText(Createsavinggoal.this, "" + message, Toast.LENGTH_SHORT).show();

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
            // No request is made when the network is unavailable.
            Toast.makeText(Createsavinggoal.this, Constant.Network_message, Toast.LENGTH_SHORT).show();
        }
    }
}
