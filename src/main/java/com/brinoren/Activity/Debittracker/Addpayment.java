/*
 * Records a payment against a debt: an amount plus a payment date, posted to the payment endpoint.
 * onCreate fills the date label with today's date, keeps a "$" prefix on the amount field and
 * loads the saved token. A date click opens a picker capped at today, and the picked date is
 * rewritten into the date field and the label. On submit, validate() checks that the amount is
 * filled, then the click handler strips the "$", requires a value above 1 and calls payment with
 * the current date field. payment sends the debt id from Constant.debitmainid, closes the screen
 * on success and shows a message otherwise.
 */
package com.brinoren.Activity.Debittracker;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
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

public class Addpayment extends AppCompatActivity implements View.OnClickListener{


    TextView tv_paymentdate;
    EditText et_payamt;
    ImageView iv_back;
    Button bt_submit;
    DatePickerDialog datePickerDialog;
    Calendar c;
    /**
     * Today's year, zero-based month and day, captured once in onCreate and used as the picker's
     * starting date.
     */
    int mYear, mMonth, mDay;

    /**
     * The payment date sent to the server, in the unpadded year-month-day form built in onCreate
     * and onDateSet.
     */
    String date;
    ProgressDialog dialog;

    String inputPattern = "yyyy-MM-dd";
    String outputPattern = "MMMM dd yyyy";
    /**
     * inputFormat parses the unpadded date string and outputFormat renders it for display with the
     * full month name, for example month 3 as the name of the third month.
     */
    SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);
    SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern);
    Date inputdate = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addpayment);
        getSupportActionBar().hide();

        dialog = new ProgressDialog(Addpayment.this);
        dialog.setMessage("loading...");
        dialog.setCancelable(false);
        tv_paymentdate=findViewById(R.id.tv_paymentdate);
        et_payamt=findViewById(R.id.et_payamt);
        bt_submit=findViewById(R.id.bt_submit);
        iv_back=findViewById(R.id.iv_back);

        iv_back.setOnClickListener(this);
        bt_submit.setOnClickListener(this);
        tv_paymentdate.setOnClickListener(this);


        c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);

        // Calendar months are zero-based, so month index 2 is written as 3; day and month are not
        // zero-padded.
        date=mYear+"-"+(mMonth+1) +"-"+ mDay;

        try {
            // SimpleDateFormat parsing accepts single-digit month and day fields against the "MM"
            // and "dd" patterns, so the unpadded string parses; on failure the label keeps its
            // layout text while date still holds the string.
            inputdate = inputFormat.parse(date);
            tv_paymentdate.setText(outputFormat.format(inputdate));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Only onTextChanged does any work. The setText calls fire the watcher again, but by then
        // the text contains "$", so each branch runs at most once per edit.
        et_payamt.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {

            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

                // keep a leading "$" in front of the amount
                if(et_payamt.getText().toString().length()==1  && !et_payamt.getText().toString().contains("$") )
                {
                    // Typing "7" into an empty field gives length 1 with no "$", so the text
                    // becomes "$7" with the cursor at the end.
                    et_payamt.setText("$" + s.toString());
                    et_payamt.setSelection(et_payamt.length());
                }


                // Covers longer text without a "$", such as "70" left after deleting the prefix
                // from "$70"; the text becomes "$70" again.
                if(et_payamt.getText().toString().length()>1  && !et_payamt.getText().toString().contains("$") )
                {
                    et_payamt.setText("$" + s.toString());
                    et_payamt.setSelection(et_payamt.length());

                }

            }
        });

        Constant.usertoken = getSharedPreferences("PREFERENCE", MODE_PRIVATE).getString("token", "");
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){

            case R.id.iv_back:

                finish();
                break;

            case R.id.bt_submit:

                if (validate()) {

                    // A lone "$" passes validate() but strips to an empty string, which reaches
                    // the minimum-amount message below.
                    String amount=et_payamt.getText().toString().replace("$","");

                    if (amount.length()>0) {
                        double amount1;
                        // A malformed amount such as "." counts as 0 and gets the minimum-amount message.
                        try {
                            amount1= Double.parseDouble(amount);
                        } catch (NumberFormatException e) {
                            amount1=0;
                        }

                        // The comparison is strict: "1" and "0.99" are rejected, while "1.5" is
                        // sent.
                        if (amount1>1) {
                            // Sends the typed amount without its "$", together with date, which is
                            // still today's value unless the picker changed it.
                            payment(et_payamt.getText().toString().replace("$",""),date);
                        }else {

                            Toast.makeText(this, Constant.minimamamt_msg, Toast.LENGTH_SHORT).show();

                        }
                    }else {

                        Toast.makeText(this, Constant.minimamamt_msg, Toast.LENGTH_SHORT).show();

                    }


                }

                break;

            case R.id.tv_paymentdate:

                // The picker always opens at the date captured in onCreate, because mYear, mMonth
                // and mDay are never updated from a previous pick.
                datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                        // Overwrites the date field that submit sends, using the same +1 month
                        // shift as onCreate, so the sent value and the label stay in step.
                        date=year+"-"+(monthOfYear+1) +"-"+dayOfMonth;

                        try {
                            inputdate = inputFormat.parse(date);
                            tv_paymentdate.setText(outputFormat.format(inputdate));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                    }
                }, mYear, mMonth, mDay);
                // Caps the picker at the current moment, so no future payment date can be chosen.
                datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                datePickerDialog.show();

                break;
        }
    }

    public boolean validate() {

        boolean b = true;

        // Only the amount field is checked; the date always holds a value from onCreate or the
        // picker.
        if (isEmpty(et_payamt)) {
            b = false;
            Constant.showmessage(this, Constant.addpayment_msg);
        }

        return b;

    }

    private boolean isEmpty(EditText etText) {
        return etText.getText().toString().trim().length() <= 0;
    }

    /**
     * Constant.debitmainid is a shared static field read here as the debt the payment belongs to.
     * The dialog is shown before the connectivity check, so the offline branch dismisses it again.
     */
    public void payment(final String amount,final String date){

        dialog.show();

        if (AppControler.isNetworkAvailable(Addpayment.this)) {

            // The arguments are the no-response-fix flag (off) and the HTTP and HTTPS ports; the
            // timeout below is 80 seconds.
            AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
            client.addHeader("Authorization","Bearer "+Constant.usertoken);
            client.addHeader("Accept","application/json");
            client.addHeader("X-Requested-With","XMLHttpRequest");
            client.addHeader("X-localization",Constant.selectlang);
            client.setTimeout(80000);
            RequestParams params = new RequestParams();
            params.add("debt_id",Constant.debitmainid);
            params.add("amount",amount);
            params.add("paymentdate",date);

            client.post(AppControler.appurl + "payment",params,  new TextHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String str) {
                    if (str != null) {

                        Log.d("res",str);
                        try {

                            JSONObject object=new JSONObject(str);


                            // getString turns a JSON boolean into the text "true" or "false", so
                            // both a boolean flag and a string flag match these comparisons.
                            String s=object.getString("success");

                            if (s.equals("true")){
                                // finish() only schedules closing, so the dismiss after it still
                                // runs on a live window.
                                finish();
                                dialog.dismiss();
                            }else if (s.equals("false")){
                                dialog.dismiss();
                                String message=object.getString("message");
                                Toast.makeText(Addpayment.this, ""+message, Toast.LENGTH_SHORT).show();
                            }


                        } catch (JSONException e) {
                            dialog.dismiss();
                            Log.d("message",e.getMessage());
                        }

                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String str, Throwable throwable) {

                    Log.d("error",""+str);
                    dialog.dismiss();
                    // Unlike the other two activities, a failed request here also shows the
                    // network message, not just a log line.
                    Toast.makeText(Addpayment.this, Constant.Network_message, Toast.LENGTH_SHORT).show();
                }

            });
        } else {
            // Offline: no request is sent; the dialog shown above is closed and the network
            // message is shown.
            dialog.dismiss();
            Toast.makeText(Addpayment.this, Constant.Network_message, Toast.LENGTH_SHORT).show();
        }


    }
}
