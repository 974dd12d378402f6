/*
 * Loads the user's current saving balance and saving goal from the server into two dollar-prefixed
 * fields, lets the user change them, and sends the new pair back. onCreate wires the views and
 * copies the stored token into the shared Constant.usertoken, which every request's Authorization
 * header reads. It then calls the no-argument savinggoal() load, which also records the record id.
 * The submit click validates and range-checks both amounts before calling savinggoal(goal,
 * currentsaving), whose PUT targets that recorded id, so an update only reaches the right record
 * after a load has succeeded.
 */
package com.brinoren.Activity.Savingtracker;

import android.app.ProgressDialog;
import android.content.Context;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Editsavinggoal extends AppCompatActivity implements View.OnClickListener {
    Button bt_submit;
    EditText et_savingbal, et_cgoal;
    ImageView iv_back;
    /**
     * One non-cancelable progress dialog is shared by both requests and dismissed from their
     * response handlers.
     */
    ProgressDialog dialog;
    /**
     * Server id of the saving goal record. It is set only by a successful load in savinggoal() and
     * appended to the PUT path.
     */
    String id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editsavinggoal);
        getSupportActionBar().hide();
        bt_submit = (Button) findViewById(R.id.bt_submit);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        bt_submit.setOnClickListener(this);
        et_savingbal = findViewById(R.id.et_savingbal);
        et_cgoal = findViewById(R.id.et_cgoal);
        dialog = new ProgressDialog(Editsavinggoal.this);
        dialog.setMessage("loading...");
        dialog.setCancelable(false);
        // The token goes into a static field rather than a local one, and it must be set here
        // before either request builds its header. A missing token defaults to an empty string.
        SharedPreferences sharedPreferences = getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE);
        Constant.usertoken = sharedPreferences.getString("token", "");
        et_savingbal.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Keeps a "$" at the front: any non-empty text without one is rewritten with it. For
            // example, typing 5 into an empty field gives "$5", and deleting the sign from "$12"
            // gives "$12" back. setText re-enters this method, but the new text already contains
            // "$", so the recursion stops after one level, and the cursor is moved to the end.
            // Emptied text stays empty.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (et_savingbal.getText().toString().length() == 1 && !et_savingbal.getText().toString().contains("$")) {
                    et_savingbal.setText("$" + s.toString());
                    et_savingbal.setSelection(et_savingbal.length());

                }
                if (et_savingbal.getText().toString().length() > 1 && !et_savingbal.getText().toString().contains("$")) {
                    et_savingbal.setText("$" + s.toString());
                    et_savingbal.setSelection(et_savingbal.length());
                }

            }
        });
        et_cgoal.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Same dollar-sign rule as the balance field above.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (et_cgoal.getText().toString().length() == 1 && !et_cgoal.getText().toString().contains("$")) {
                    et_cgoal.setText("$" + s.toString());
                    et_cgoal.setSelection(et_cgoal.length());

                }
                if (et_cgoal.getText().toString().length() > 1 && !et_cgoal.getText().toString().contains("$")) {
                    et_cgoal.setText("$" + s.toString());
                    et_cgoal.setSelection(et_cgoal.length());
                }
            }
        });
        // Fills both fields from the server as soon as the screen opens. The values arrive already
        // prefixed with "$", so the watchers leave them alone.
        savinggoal();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.bt_submit:
                if (validate()) {
                    // Every "$" is stripped, not only the leading one. A lone "$" passes
                    // validate() but becomes empty here and falls to the minimum-amount message
                    // below.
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
                                bal = goalamt = 0;
                            }
                            // Both amounts must be strictly above 1: "$1" parses to 1.0 and is
                            // rejected, while "$1.50" passes. Every rejection in this block shows
                            // the same minimum-amount message.
                            if (bal > 1) {
                                if (goalamt > 1) {

                                    // Argument order is goal first, then the current saving,
                                    // matching savinggoal's parameters.
                                    savinggoal(et_cgoal.getText().toString().replace("$", ""), et_savingbal.getText().toString().replace("$", ""));
                                } else {
                                    Toast.makeText(Editsavinggoal.this, Constant.minimamamt_msg, Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(Editsavinggoal.this, Constant.minimamamt_msg, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(Editsavinggoal.this, Constant.minimamamt_msg, Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        Toast.makeText(Editsavinggoal.this, Constant.minimamamt_msg, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }

    }

    /**
     * Only checks that each field has a non-blank character, reporting the balance field first.
     * The numeric range is checked by the caller.
     */
    public boolean validate() {
        if (isEmpty(et_savingbal)) {
            Constant.showmessage(Editsavinggoal.this,Constant.cursvngbal_msg);
            return false;
        }
        if (isEmpty(et_cgoal)) {
            Constant.showmessage(Editsavinggoal.this,Constant.cgoal_msg);
            return false;
        }

        return true;
    }

    /**
     * Whitespace-only text counts as empty because of the trim.
     */
    private boolean isEmpty(EditText etText) {
        return etText.getText().toString().trim().length() <= 0;
    }

    /**
     * The progress dialog is shown before the network check, so the offline branch has to dismiss
     * it as well. On a "true" response it is dismissed and the screen closes.
     */
    public void savinggoal(String goal, final String currentsaving) {
        dialog.show();
        if (AppControler.isNetworkAvailable(Editsavinggoal.this)) {
            // The arguments are the library's fixNoHttpResponseException flag (off) and the HTTP
            // and HTTPS ports. The timeout set below is 80 seconds.
            AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
            client.addHeader("Authorization", "Bearer " + Constant.usertoken);
            client.addHeader("Accept", "application/json");
            client.addHeader("X-Requested-With", "XMLHttpRequest");
            client.addHeader("X-localization", Constant.selectlang);
            client.setTimeout(80 * 1000);
            RequestParams params = new RequestParams();
            // Sent as form parameters on a PUT to savinggoal/ followed by the id recorded by the
            // load.
            params.add("goal", goal);
            params.add("currentsaving", currentsaving);

            client.put(AppControler.appurl + "savinggoal/" + id, params, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String s, Throwable throwable) {
                    Log.d("error", "" + s);
                    dialog.dismiss();
                    Toast.makeText(Editsavinggoal.this, Constant.Network_message, Toast.LENGTH_SHORT).show();

                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String s) {
                    if (s != null) {
                        Log.d("res", s);
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            // getString also converts a JSON boolean to "true" or "false", so
                            // either form of the flag matches below.
                            String status = jsonObject.getString("success");
                            if (status.equals("true")) {
                                dialog.dismiss();
                                finish();
                            } else if (status.equals("false")) {
                                dialog.dismiss();
                                // On a false flag the server's message is shown and the screen
                                // stays open, so the user can correct the values.
                                String message = jsonObject.getString("message");
                                Toast.makeText(Editsavinggoal.this, "" + message, Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {
                            // Malformed or incomplete JSON only dismisses the dialog and logs; the
                            // user sees no message.
                            dialog.dismiss();
                            Log.d("message", e.getMessage());

                        }

                    }


                }
            });


        } else {
            dialog.dismiss();
            Toast.makeText(Editsavinggoal.this, Constant.Network_message, Toast.LENGTH_SHORT).show();
        }
    }

    public void savinggoal() {
        // Unlike the update, the dialog is shown only after the network check passes, so the
        // offline branch shows just a toast.
        if (AppControler.isNetworkAvailable(Editsavinggoal.this)) {
            dialog.show();
            AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
            client.addHeader("Authorization", "Bearer " + Constant.usertoken);
            client.addHeader("Accept", "application/json");
            client.addHeader("X-localization", Constant.selectlang);
            client.setTimeout(80 * 1000);


            client.get(AppControler.appurl + "savinggoal", new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String s, Throwable throwable) {
                    // A failed load is logged and the dialog dismissed without a message, leaving
                    // the fields empty.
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
                                // Only the first element of data is used. An empty array makes
                                // getJSONObject(0) throw, and the catch below then dismisses the
                                // dialog with the fields left blank.
                                JSONArray jsonArray = jsonObject.getJSONArray("data");
                                et_savingbal.setText("$" + jsonArray.getJSONObject(0).getString("currentsaving"));
                                et_cgoal.setText("$" + jsonArray.getJSONObject(0).getString("goal"));
                                et_savingbal.setSelection(et_savingbal.length());
                                et_cgoal.setSelection(et_cgoal.length());
                                // Kept for the later PUT in savinggoal(goal, currentsaving).
                                id = jsonArray.getJSONObject(0).getString("id");
                                dialog.dismiss();
                            } else if (status.equals("false")) {
                                dialog.dismiss();
                                String message = jsonObject.getString("message");
                                Toast.makeText(Editsavinggoal.this, "" + message, Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {
                             dialog.dismiss();
                            Log.d("message", e.getMessage());

                        }

                    }


                }
            });


        } else {
            Toast.makeText(Editsavinggoal.this, "" + Constant.Network_message, Toast.LENGTH_SHORT).show();
        }
    }
}
