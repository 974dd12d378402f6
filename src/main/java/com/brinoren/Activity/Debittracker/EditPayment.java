/*
 * Lets the user edit an existing payment's amount and date, then sends them to the server with a
 * PUT. onCreate fills the fields from values in Constant, shows the stored server-format date in a
 * readable form, and keeps a "$" prefix on the amount with a text watcher. The date field opens a
 * date picker that cannot go past today. Picking a date replaces both the display and the raw
 * value kept in date. On submit the amount is checked (it must be above 1) and payment() sends it
 * together with date. On a success reply the screen closes.
 */
package com.brinoren.Activity.Debittracker;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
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

public class EditPayment extends AppCompatActivity implements View.OnClickListener {

    DatePickerDialog datePickerDialog;
    TextView tv_paymentdate;
    EditText et_payamt;
    Button bt_submit;
    Calendar calendar;
    ProgressDialog dialog;
    /**
     * Today's year, month and day from onCreate; they are only used as the picker's starting date,
     * so the picker opens on today rather than on the payment's current date.
     */
    int mYear, mMonth, mDay;
    /**
     * Raw date string in yyyy-MM-dd order, as sent to the server; it starts as Constant.paydate
     * and is replaced in onDateSet.
     */
    String date;

    ImageView iv_back;

    String inputPattern = "yyyy-MM-dd";
    String outputPattern = "MMMM dd yyyy";
    /**
     * Both formats use the device's default locale, so the month name shown in MMMM form follows
     * the device language.
     */
    SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);
    SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern);

    /**
     * Last parsed date; it is only used to produce the display text.
     */
    Date inputdate = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_payment);
        getSupportActionBar().hide();
        dialog = new ProgressDialog(this);
        dialog.setMessage("loading...");
        dialog.setCancelable(false);
        tv_paymentdate = (TextView) findViewById(R.id.tv_paymentdate);
        et_payamt = (EditText) findViewById(R.id.et_payamt);
        bt_submit = (Button) findViewById(R.id.bt_submit);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        bt_submit.setOnClickListener(this);
        tv_paymentdate.setOnClickListener(this);

        calendar = Calendar.getInstance();

        mYear = calendar.get(Calendar.YEAR);
        mMonth = calendar.get(Calendar.MONTH);
        mDay = calendar.get(Calendar.DAY_OF_MONTH);

        // Holds the server-format date. Unless the user picks another one, this is what payment()
        // sends. If parsing fails, the text view keeps its layout text, but this raw value is
        // still sent.
        date=Constant.paydate;



        try {
            inputdate = inputFormat.parse(date);
            // On success the stored date is shown as month name, day and year, for example a
            // yyyy-MM-dd value with month 03 and day 05 shows as the full month name followed by
            // "05" and the year.
            tv_paymentdate.setText(outputFormat.format(inputdate));

        } catch (ParseException e) {
            e.printStackTrace();
        }


        // Prefilled with "$" before the watcher is attached; the cursor is moved to the end so
        // typing appends.
        et_payamt.setText("$"+Constant.payamt);
        et_payamt.setSelection(et_payamt.length());

        et_payamt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // The two checks together re-add "$" to any non-empty text without one: typing "7"
                // into a cleared field gives "$7". The setText call runs this listener again, but
                // the new text already has "$", so it stops there.
                if (et_payamt.getText().toString().length() == 1 && !et_payamt.getText().toString().contains("$")) {

                    et_payamt.setText("$"+s.toString());
                    et_payamt.setSelection(et_payamt.length());
                }

                if (et_payamt.getText().toString().length() > 1 && !et_payamt.getText().toString().contains("$")) {
                    et_payamt.setText("$"+s.toString());
                    et_payamt.setSelection(et_payamt.length());
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        SharedPreferences pref;
        pref = getSharedPreferences("PREFERENCE", MODE_PRIVATE);
        // Loaded into the shared static that payment() puts in the Authorization header; it
        // defaults to empty text when no token is stored.
        Constant.usertoken = pref.getString("token", "");

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_paymentdate:
                // A new dialog is built on every tap, always starting at today's date.
                datePickerDialog = new DatePickerDialog(EditPayment.this,
                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {

                                // monthOfYear is zero-based, so 1 is added. Nothing is
                                // zero-padded: monthOfYear 2 and dayOfMonth 5 give year + "-3-5".
                                // This unpadded string is what gets sent. It still parses with the
                                // yyyy-MM-dd pattern for display, which shows the day as "05".
                                date=year+"-"+(monthOfYear+1)+"-"+dayOfMonth;

                                try {
                                    inputdate = inputFormat.parse(date);
                                    tv_paymentdate.setText(outputFormat.format(inputdate));

                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }

                            }
                        }, mYear, mMonth, mDay);
                // Limits choices to today or earlier, measured from the current time.
                datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                datePickerDialog.show();
                break;
            case R.id.bt_submit:
                if (validate()) {
                    // Removes every "$"; a field holding only "$" passes validate() and ends here
                    // with an empty string, giving the minimum-amount message.
                    String payamt=et_payamt.getText().toString().replace("$", "");
                    if(payamt.length()>0){
                      double amt;
                      // A malformed amount such as "." counts as 0 and gets the minimum-amount message.
                      try {
                          amt=Double.parseDouble(payamt);
                      } catch (NumberFormatException e) {
                          amt=0;
                      }
                      // Strictly greater than 1: "1" is rejected and "1.01" is accepted.
                      if(amt>1) {
                          // Sends the stripped amount together with the date field, which is
                          // either the value from Constant or the last date picked.
                          payment(et_payamt.getText().toString().replace("$", ""), date);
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
     * Only the amount is checked here, because the date always has a value from Constant or the
     * picker.
     */
    public boolean validate() {
        if (isEmpty(et_payamt)) {
            Constant.showmessage(this, Constant.addpayment_msg);
            return false;
        }
        return true;
    }

    private boolean isEmpty(EditText etText) {
        return etText.getText().toString().trim().length() <= 0;
    }

    /**
     * Same request flow as the debt update. It differs in three ways: it uses a PUT to the payment
     * path chosen by Constant.payid, it adds an X-localization header from Constant.selectlang,
     * and it sends amount and paymentdate as parameters.
     */
    public void payment(final String amount, final String date) {

            /* Showing Progress Dialog */
        dialog.show();
        // The dialog is already showing at this point, so the else branch below has to dismiss it.
        if (AppControler.isNetworkAvailable(this)) {
            // The loopj arguments are the no-HTTP-response workaround flag, the HTTP port and the
            // HTTPS port; the timeout below is 80 seconds in milliseconds.
            AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
            client.addHeader("Authorization", "Bearer " + Constant.usertoken);
            client.addHeader("Accept", "application/json");
            client.addHeader("X-Requested-With", "XMLHttpRequest");
            client.addHeader("X-localization", Constant.selectlang);
            client.setTimeout(80000);

            RequestParams rparams = new RequestParams();
            rparams.add("amount", amount);
            rparams.add("paymentdate", date);

            client.put(AppControler.appurl+"payment/"+Constant.payid, rparams, new TextHttpResponseHandler() {

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                    Log.d("error", "" + responseString);
                    dialog.dismiss();
                    Toast.makeText(EditPayment.this, Constant.Network_message, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {

                    if (responseString != null) {
                        Log.d("res", responseString);
                        try {
                            JSONObject jObj = new JSONObject(responseString);
                            // getString turns a JSON boolean into "true" or "false", so both
                            // boolean and string flags match the checks below.
                            String status = jObj.getString("success");
                            String message = jObj.getString("message");

                            // On success the server's message is shown and the dialog is closed
                            // before finish(); on "false" the screen stays open so the user can
                            // correct the input.
                            if(status.equals("true")){
                                Toast.makeText(EditPayment.this, ""+message, Toast.LENGTH_SHORT).show();
                                dialog.dismiss();
                                finish();
                            }else if(status.equals("false")){

                                dialog.dismiss();
                                Toast.makeText(EditPayment.this, ""+message, Toast.LENGTH_SHORT).show();
                            }


                        } catch (JSONException ex1) {
                            dialog.dismiss();
                            Log.d("message", ex1.getMessage());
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
