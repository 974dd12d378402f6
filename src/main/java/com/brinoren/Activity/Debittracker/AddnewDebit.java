/*
 * Creates a new debt from a name and an amount and posts both to the debt/create endpoint. A text
 * watcher keeps a "$" prefix in the amount field. On a next click, validate() checks that both
 * fields are filled, then the click handler strips the "$", parses the number and calls debtcreate
 * only for amounts above 1. debtcreate shows a non-cancelable progress dialog, checks connectivity
 * and sends the authorized request. Its handler toasts the server message and closes the screen on
 * success, or keeps the screen open and shows the message on failure.
 */
package com.brinoren.Activity.Debittracker;

import android.app.ProgressDialog;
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

public class AddnewDebit extends AppCompatActivity implements View.OnClickListener {

    ImageView iv_back;
    Button bt_next;
    EditText et_debtname, et_debtamount;

    ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addnew_debit);
        getSupportActionBar().hide();

        et_debtname = findViewById(R.id.et_debtname);
        et_debtamount = findViewById(R.id.et_debtamount);
        iv_back = findViewById(R.id.iv_back);
        bt_next = findViewById(R.id.bt_next);

        iv_back.setOnClickListener(this);
        bt_next.setOnClickListener(this);

        dialog = new ProgressDialog(AddnewDebit.this);
        dialog.setMessage("loading...");
        dialog.setCancelable(false);
        // Read before any request so the Bearer header in debtcreate uses the saved token; a
        // missing entry gives an empty string.
        Constant.usertoken = getSharedPreferences("PREFERENCE", MODE_PRIVATE).getString("token", "");

        // Only onTextChanged does any work. Its setText calls fire the watcher again, but the new
        // text already contains "$", so neither branch runs a second time.
        et_debtamount.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {

            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

                // keep a leading "$" in front of the amount
                if (et_debtamount.getText().toString().length() == 1 && !et_debtamount.getText().toString().contains("$")) {
                    // Typing "5" into an empty field gives length 1 with no "$", so the text
                    // becomes "$5" and the cursor moves to the end.
                    et_debtamount.setText("$" + s.toString());
                    et_debtamount.setSelection(et_debtamount.length());
                }


                // Covers longer text without a "$", for example "50" left after the user deletes
                // the prefix from "$50"; the text is restored to "$50".
                if (et_debtamount.getText().toString().length() > 1 && !et_debtamount.getText().toString().contains("$")) {
                    et_debtamount.setText("$" + s.toString());
                    et_debtamount.setSelection(et_debtamount.length());

                }

            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.bt_next:

                if (validate()) {
                    // The watcher can leave a bare "$" in the field, which passes validate() but
                    // strips to "", so that case falls to the length check below.
                    String amount=et_debtamount.getText().toString().replace("$", "");

                  if (amount.length()>0) {

                      double amt;
                      // A malformed amount such as "." counts as 0 and gets the minimum-amount message.
                      try {
                          amt=Double.parseDouble(amount);
                      } catch (NumberFormatException e) {
                          amt=0;
                      }

                      // The comparison is strict: "1" and "0.50" get the minimum-amount message,
                      // while "1.01" is sent.
                      if (amt>1) {
                          // The amount is sent as the typed text without its "$", not as the
                          // parsed double, so "05" goes out as "05".
                          debtcreate(et_debtname.getText().toString(), et_debtamount.getText().toString().replace("$", ""));
                      }else {
                          Toast.makeText(this, Constant.minimamamt_msg, Toast.LENGTH_SHORT).show();
                      }
                  }else {
                      Toast.makeText(this, Constant.minimamamt_msg, Toast.LENGTH_SHORT).show();
                  }

                }


                break;
        }
    }


    public boolean validate() {

        boolean b = true;

        // The name is checked first, and only one prompt is shown per click, even when both fields
        // are empty.
        if (isEmpty(et_debtname)) {
            b = false;
            Constant.showmessage(this, Constant.adddebtname_mseg);
        } else if (isEmpty(et_debtamount)) {
            b = false;
            Constant.showmessage(this, Constant.adddebtamount_mseg);
        }

        return b;

    }

    private boolean isEmpty(EditText etText) {
        return etText.getText().toString().trim().length() <= 0;
    }

    /**
     * Shows the dialog before the connectivity check, so the offline branch must dismiss it; each
     * branch of the response handler that parses a reply also dismisses it.
     */
    public void debtcreate(final String name, final String amount) {

        dialog.show();

        if (AppControler.isNetworkAvailable(AddnewDebit.this)) {

            // The arguments are the no-response-fix flag (off) and the HTTP and HTTPS ports; the
            // timeout below is 80 seconds.
            AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
            client.addHeader("Authorization", "Bearer " + Constant.usertoken);
            client.addHeader("Accept", "application/json");
            client.addHeader("X-Requested-With", "XMLHttpRequest");
            client.addHeader("X-localization", Constant.selectlang);
            client.setTimeout(80000);
            RequestParams params = new RequestParams();

            params.add("name", name);
            params.add("amount", amount);


            client.post(AppControler.appurl + "debt/create", params, new TextHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String str) {
                    if (str != null) {

                        Log.d("res", str);
                        try {

                            JSONObject object = new JSONObject(str);

                            String s = object.getString("success");
                            // The message is read before the flag is tested, so a reply without
                            // "message" throws into the catch block even when success is true, and
                            // the screen stays open.
                            String message = object.getString("message");
                            if (s.equals("true")) {

                                // The toast is tied to the activity, but finish() only schedules
                                // closing, so the toast and the dismiss after it still run.
                                Toast.makeText(AddnewDebit.this, ""+message, Toast.LENGTH_SHORT).show();
                                finish();
                                dialog.dismiss();
                            } else if (s.equals("false")) {
                                dialog.dismiss();
                                Toast.makeText(AddnewDebit.this, "" + message, Toast.LENGTH_SHORT).show();
                            }


                        } catch (JSONException e) {
                            dialog.dismiss();
                            Log.d("message", e.getMessage());
                        }

                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String str, Throwable throwable) {

                    Log.d("error", "" + str);
                    dialog.dismiss();
                }

            });
        } else {
            // Offline: no request is made and the user sees the shared network message.
            dialog.dismiss();
            Toast.makeText(AddnewDebit.this, Constant.Network_message, Toast.LENGTH_SHORT).show();
        }


    }
}
