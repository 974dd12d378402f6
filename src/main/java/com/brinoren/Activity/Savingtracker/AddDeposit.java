/*
 * Lets the user record a deposit amount and date and posts them to the server's "deposit"
 * endpoint. onCreate wires the views, shows today's date and loads the saved login token into
 * Constant.usertoken, which deposit later sends. onClick handles the date picker, submit and back.
 * The shared field date holds the date to send as "year-month-day" without zero padding, and the
 * label shows the same day as "MMMM dd yyyy". Submitting runs validate, then a minimum-amount
 * check, then deposit, which closes the screen once the server answers with success "true".
 */
package com.brinoren.Activity.Savingtracker;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brinoren.R;
import com.brinoren.Utils.AppControler;
import com.brinoren.Utils.Constant;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class AddDeposit extends AppCompatActivity implements View.OnClickListener {
    EditText et_depoamt;
    ImageView iv_back;
    TextView tv_depositedate;
    Button bt_submit;
    Calendar c;
    /**
     * Today's year, 0-based month and day, set once in onCreate; the date picker always opens on
     * these, not on the last picked date.
     */
    int mYear, mMonth, mDay;
    DatePickerDialog datePickerDialog;
    /**
     * date is the string sent as depositdate; inputPattern parses it back so it can be reformatted
     * for the label.
     */
    String date, inputPattern = "yyyy-MM-dd";
    String outputPattern = "MMMM dd yyyy";
    /**
     * Parsing with "yyyy-MM-dd" still accepts one-digit months and days because "-" separates the
     * fields.
     */
    SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);
    SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern);
    Date inputdate = null;
    /**
     * Shown before each request and not cancellable, so the user cannot act until a callback or
     * the offline branch dismisses it.
     */
    ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_deposit);
        getSupportActionBar().hide();
        dialog = new ProgressDialog(AddDeposit.this);
        dialog.setMessage("loading...");
        dialog.setCancelable(false);
        tv_depositedate = (TextView) findViewById(R.id.tv_depositedate);
        et_depoamt = (EditText) findViewById(R.id.et_depoamt);
        bt_submit = (Button) findViewById(R.id.bt_submit);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        bt_submit.setOnClickListener(this);

        tv_depositedate.setOnClickListener(this);
        c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
        // Calendar months run from 0, hence the +1: month index 2 and day 5 give "<year>-3-5",
        // which the label shows as "March 05 <year>".
        date = mYear + "-" + (mMonth + 1) + "-" + mDay;
        try {
            inputdate = inputFormat.parse(date);
            tv_depositedate.setText(outputFormat.format(inputdate));
        } catch (ParseException e) {
            // If parsing fails the label keeps its layout text, while date still holds the built
            // string.
            e.printStackTrace();
        }
        // Keeps a leading "$" in front of the typed amount
        et_depoamt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Together the two checks cover any non-empty text without "$": typing "5" into an
                // empty field becomes "$5". The setText call fires this listener again, but the
                // new text contains "$", so it stops there; clearing the field leaves it empty.
                if (et_depoamt.getText().toString().length() == 1 && !et_depoamt.getText().toString().contains("$")) {
                    et_depoamt.setText("$" + charSequence.toString());
                    et_depoamt.setSelection(et_depoamt.length());
                }
                if (et_depoamt.getText().toString().length() > 1 && !et_depoamt.getText().toString().contains("$")) {
                    et_depoamt.setText("$" + charSequence.toString());
                    et_depoamt.setSelection(et_depoamt.length());
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // The token must be loaded here, before any submit, because deposit sends it in the Bearer
        // header; a missing token becomes "".
        SharedPreferences sh = getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE);
        Constant.usertoken = sh.getString("token", "");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_depositedate:
                datePickerDialog = new DatePickerDialog(this,
                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {

                                // Rebuilds date in the same unpadded form as onCreate, so the
                                // request gets the picked day even if the label fails to update.
                                date = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                                try {
                                    inputdate = inputFormat.parse(date);
                                    tv_depositedate.setText(outputFormat.format(inputdate));
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }

                            }
                        }, mYear, mMonth, mDay);
                // Caps the picker at the current moment so no future deposit date can be chosen.
                datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                datePickerDialog.show();
                break;
            case R.id.bt_submit:
                // validate only rejects a blank field, so a lone "$" passes here and is caught by
                // the empty-amount branch below.
                if (validate())

                {
                    // Strips the prefix added by the text watcher before the length check and
                    // parsing.
                    String amount = et_depoamt.getText().toString().replace("$", "");
                    if (amount.length() > 0) {
                        double amt;
                        // A malformed amount such as "." counts as 0 and gets the minimum-amount message.
                        try {
                            amt = Double.parseDouble(amount);
                        } catch (NumberFormatException e) {
                            amt = 0;
                        }
                        // The limit is strict: "1" is refused, "1.5" is sent.
                        if (amt > 1) {
                            // The stripped text, not the parsed double, is sent, so the server
                            // gets the digits as typed.
                            deposit(et_depoamt.getText().toString().replace("$", ""), date);
                        } else {

                            Toast.makeText(AddDeposit.this, Constant.minimamamt_msg, Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        Toast.makeText(AddDeposit.this, Constant.minimamamt_msg, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.iv_back:
                finish();
                break;

        }


    }

    /**
     * Shows the missing-amount message through Constant.showmessage and returns false when the
     * field is blank after trimming.
     */
    public boolean validate() {
        boolean valid = true;
        if (isEmpty(et_depoamt)) {
            Constant.showmessage(AddDeposit.this, Constant.adddeposit_msg);
            valid = false;
        }
        return valid;
    }

    private boolean isEmpty(EditText text) {
        CharSequence str = text.getText().toString().trim();
        return TextUtils.isEmpty(str);
    }

    /**
     * Sends amount and depodate as form fields in a POST; the progress dialog shows first and each
     * branch that ends the exchange dismisses it.
     */
    public void deposit(String amount, String depodate) {
        dialog.show();
        if (AppControler.isNetworkAvailable(AddDeposit.this)) {
            // false keeps certificate checks on; 80 and 443 are the HTTP and HTTPS ports.
            AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);

            client.addHeader("Authorization", "Bearer " + Constant.usertoken);
            client.addHeader("Accept", "application/json");
            client.addHeader("X-Requested-With", "XMLHttpRequest");
            client.addHeader("X-localization", Constant.selectlang);
            // Timeout in milliseconds, that is 80 seconds.
            client.setTimeout(80000);
            RequestParams params = new RequestParams();
            params.add("amount", amount);
            params.add("depositdate", depodate);

            client.post(AppControler.appurl + "deposit", params, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                    // Network errors and non-2xx replies land here, and the user gets the generic
                    // network message.
                    Log.d("error", "" + responseString);
                    dialog.dismiss();
                    Toast.makeText(AddDeposit.this, Constant.Network_message, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {


                    if (responseString != null) {

                        Log.d("res", responseString);
                        JSONObject jsonObj = null;
                        try {
                            jsonObj = new JSONObject(responseString);
                            String message="";
                            // getString throws JSONException when "success" is absent, sending
                            // control to the catch below.
                            String success = jsonObj.getString("success");
                            if (success.equals("true")) {
                                dialog.dismiss();
                                // Closing the screen returns the user to the previous activity.
                                finish();



                            } else if (success.equals("false")) {
                                dialog.dismiss();
                                // The server's own message is shown as the reason for refusal.
                                message = jsonObj.getString("message");
                                Toast.makeText(AddDeposit.this, "" + message, Toast.LENGTH_SHORT).show();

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
            // Offline: no request is made.
            Toast.makeText(AddDeposit.this, Constant.Network_message, Toast.LENGTH_SHORT).show();
        }
    }
}
