/*
 * Collects one sweat equity entry and posts it as form data to the sweatequity endpoint. An entry
 * is made of a date, start and completion times, a volunteer count, total hours, a note and a
 * signature. The signature travels through the static Constant.Signature bitmap: SignatureActivity
 * sets it, onResume writes it to a JPEG on external storage through saveImage, and the resulting
 * file is attached on submit. Submit checks, in order, that the two time labels differ, that the
 * volunteer and hours fields are filled, and that a signature file exists, and only then calls
 * sweatequity. Constant.Signature is cleared on back and after a successful post.
 */
package com.brinoren.Activity.Sweatequitytracker;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.brinoren.R;
import com.brinoren.Utils.AppControler;
import com.brinoren.Utils.Constant;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class SweatequatyTracker extends AppCompatActivity implements View.OnClickListener {
    LinearLayout ll_signactivity, ll_sdate;
    TextView tv_complete_textsig1, tv_timestart, tv_timecomplete, tv_tdate;
    ImageView iv_signset, iv_back;
    TextView tv_submit;
    TimePickerDialog mTimePicker;
    DatePickerDialog datePickerDialog;
    Calendar calendar;
    EditText et_numvolunter, et_tvhrcmp, et_note;
    /**
     * date holds the unpadded year-month-day string that is sent to the server, while tv_tdate
     * shows a reformatted copy; time is scratch space for the picker callbacks.
     */
    String time, date;
    /**
     * Today's date and time, captured once in onCreate. They seed the pickers' initial values and
     * are not updated by later selections.
     */
    int mYear, mMonth, mDay, hour, minute;
    ProgressDialog dialog;
    String RootDir, Habitit;
    /**
     * Shared between saveImage, which writes it, and sweatequity, which attaches it as the
     * signature part.
     */
    File file;
    SimpleDateFormat sdf4;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sweatequaty_tracker);
        this.getSupportActionBar().hide();

        ll_signactivity = (LinearLayout) findViewById(R.id.ll_signactivity);
        ll_sdate = (LinearLayout) findViewById(R.id.ll_sdate);
        tv_tdate = (TextView) findViewById(R.id.tv_tdate);
        iv_signset = (ImageView) findViewById(R.id.iv_signset);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_submit = (TextView) findViewById(R.id.tv_submit);
        tv_complete_textsig1 = (TextView) findViewById(R.id.tv_complete_textsig1);
        tv_timestart = (TextView) findViewById(R.id.tv_timestart);
        tv_timecomplete = (TextView) findViewById(R.id.tv_timecomplete);
        et_numvolunter = (EditText) findViewById(R.id.et_numvolunter);
        et_tvhrcmp = (EditText) findViewById(R.id.et_tvhrcmp);
        et_note = (EditText) findViewById(R.id.et_note);

        ll_sdate.setOnClickListener(this);
        tv_timestart.setOnClickListener(this);
        tv_timecomplete.setOnClickListener(this);

        ll_signactivity.setOnClickListener(this);
        tv_submit.setOnClickListener(this);
        iv_back.setOnClickListener(this);

        calendar = Calendar.getInstance();
        mYear = calendar.get(Calendar.YEAR);
        mMonth = calendar.get(Calendar.MONTH);
        mDay = calendar.get(Calendar.DAY_OF_MONTH);


        // Calendar months are zero-based, so the +1 turns index 0 into month 1. The parts are not
        // zero-padded, which the yyyy-MM-dd parser still accepts.
        date = mYear + "-" + (mMonth + 1) + "-" + mDay;

        // These formatters are instance fields declared further down, but field initializers run
        // before onCreate, so they are ready here.
        try {
            inputdate = dinputFormat.parse(date);
            tv_tdate.setText(doutputFormat.format(inputdate));

        } catch (ParseException e) {
            e.printStackTrace();
        }

        hour = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);
        // The hour is 0-23, so the parse pattern uses HH, e.g. "14:30" parses as 2:30 PM and
        // displays as "02:30 PM".
        time = hour + ":" + minute;


        try {
            inputtime = inputFormat.parse(time);
            tv_timestart.setText(outputFormat.format(inputtime));
            // Both labels start at the same current time, so submit rejects the form until at
            // least one of them is changed.
            tv_timecomplete.setText(outputFormat.format(inputtime));

        } catch (ParseException e) {
            e.printStackTrace();
        }


        dialog = new ProgressDialog(this);
        dialog.setMessage("loading...");
        dialog.setCancelable(false);

        SharedPreferences sharedPreferences = getSharedPreferences("PREFERENCE", MODE_PRIVATE);
        Constant.usertoken = sharedPreferences.getString("token", "");


        // Hides the soft keyboard for the volunteer field's window when the screen opens.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(et_numvolunter.getWindowToken(), 0);
    }


    String format = "";
    String inputPattern = "HH:mm";
    String outputPattern = "hh:mm a";
    String inputdatePattern = "yyyy-MM-dd";
    String outputdatePattern = "MMMM dd yyyy";
    /**
     * The formatters are built without a locale, so month names and the AM/PM marker follow the
     * device's default locale.
     */
    SimpleDateFormat dinputFormat = new SimpleDateFormat(inputdatePattern);
    SimpleDateFormat doutputFormat = new SimpleDateFormat(outputdatePattern);
    SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);
    SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern);
    Date inputtime = null;
    Date inputdate = null;

    /**
     * Converts a 24-hour clock value to 12-hour text without padding the minute: 0 gives 12 AM, 12
     * stays 12 PM, and 15 becomes 3 PM, so (15, 5) returns "3 : 5 PM". It also writes the format
     * field as a side effect.
     */
    public String showTime(int hour, int min) {
        if (hour == 0) {
            hour += 12;
            format = "AM";
        } else if (hour == 12) {
            format = "PM";
        } else if (hour > 12) {
            hour -= 12;
            format = "PM";
        } else {
            format = "AM";
        }
        return "" + hour + " : " + min + " " + format;

    }

    /**
     * Checks the volunteer field first and then total hours, showing only the message for the
     * first empty field.
     */
    public boolean validate() {

        if (isEmpty(et_numvolunter)) {
            Constant.showmessage(this, Constant.numofvolmsg);
            return false;
        } else if (isEmpty(et_tvhrcmp)) {
            Constant.showmessage(this, Constant.tothrcmplmsg);
            return false;
        } else {
            return true;
        }
    }


    private boolean isEmpty(EditText etText) {
        // Trimming first means a field holding only spaces counts as empty.
        return etText.getText().toString().trim().length() <= 0;

    }

    @Override
    public void onResume() {
        super.onResume();

        // This also runs on return from SignatureActivity, which is how a new signature arrives.
        // Each resume with a signature present writes a fresh file, and file ends up pointing at
        // the latest one, or null when it could not be written.
        if (Constant.Signature != null) {
            iv_signset.setVisibility(View.VISIBLE);
            tv_complete_textsig1.setVisibility(View.GONE);
            saveImage(Constant.Signature);
            iv_signset.setImageBitmap(Constant.Signature);
        }
    }

    /**
     * Writes the bitmap into a Deputize folder at the external storage root, under a random name
     * from Image-0.jpg to Image-9999.jpg, replacing any file of that name. JPEG quality 30 of 100
     * trades detail for a smaller file.
     */
    void saveImage(Bitmap ImageToSave) {
        RootDir = Environment.getExternalStorageDirectory() + File.separator
                + "Deputize";

        File rootFile = new File(RootDir);
        rootFile.mkdirs();
        Random gen = new Random();
        int n = gen.nextInt(10000);
        Habitit = "Image-" + n + ".jpg";
        file = new File(rootFile, Habitit);
        if (file.exists()) {
            file.delete();
        }

        try {
            FileOutputStream out = new FileOutputStream(file);
            ImageToSave.compress(Bitmap.CompressFormat.JPEG, 30, out);
            out.flush();
            out.close();

        } catch (Exception e) {
            // An unwritten file counts as no signature, so submit asks for one.
            file = null;
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                // Clearing the shared bitmap here means the next visit starts without a signature.
                Constant.Signature = null;
                finish();
                break;
            case R.id.ll_sdate:
                datePickerDialog = new DatePickerDialog(this,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {
                                date = year + "-"
                                        + (monthOfYear + 1) + "-" + dayOfMonth;
                                try {
                                    inputdate = dinputFormat.parse(date);
                                    tv_tdate.setText(doutputFormat.format(inputdate));

                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                            }
                        }, mYear, mMonth, mDay);
                // Dates after now cannot be picked. The picker opens on the day captured in
                // onCreate, not on the last choice.
                datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                datePickerDialog.show();
                break;
            case R.id.ll_signactivity:
                startActivity(new Intent(SweatequatyTracker.this, SignatureActivity.class));
                break;
            case R.id.tv_submit:

                // Compares the two formatted labels as text. Equal text shows cmptimemore_msg and
                // stops before the field checks run.
                if (tv_timestart.getText().toString().equals(tv_timecomplete.getText().toString())) {
                    Toast.makeText(this, "" + Constant.cmptimemore_msg, Toast.LENGTH_SHORT).show();
                } else {
                    if (validate()) {


                        // file is set only by saveImage, so it is non-null only once a signature
                        // has come back from SignatureActivity and been written.
                        if (file != null) {
                            sweatequity(tv_timestart.getText().toString(),
                                    tv_timecomplete.getText().toString(),
                                    et_numvolunter.getText().toString(),
                                    et_tvhrcmp.getText().toString(),
                                    et_note.getText().toString(),
                                    date);
                        } else {
                            Toast.makeText(this, Constant.sign_msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                }


                break;
            case R.id.tv_timestart:
                // The picker opens at the time captured in onCreate, and the choice is reformatted
                // through HH:mm into the 12-hour label. For example, 9 and 5 build "9:5", which is
                // shown as 09:05 AM in an English locale.
                mTimePicker = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                        time = selectedHour + ":" + selectedMinute;
                        try {
                            inputtime = inputFormat.parse(time);
                            tv_timestart.setText(outputFormat.format(inputtime));

                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                }, hour, minute, true);//Yes 24 hour time

                mTimePicker.setTitle("Select Start Time");
                mTimePicker.show();
                break;
            case R.id.tv_timecomplete:
                // Same flow as the start picker but writes the completion label; both pickers
                // share the time and inputtime fields.
                mTimePicker = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                        time = selectedHour + ":" + selectedMinute;
                        try {
                            inputtime = inputFormat.parse(time);
                            tv_timecomplete.setText(outputFormat.format(inputtime));

                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                }, hour, minute, true);//Yes 24 hour time
                mTimePicker.setTitle("Select Complete Time");
                mTimePicker.show();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The shared bitmap is cleared on this path too, as with the back icon.
        super.onBackPressed();
        Constant.Signature = null;
        finish();
    }

    /**
     * Posts the entry with the bearer token loaded in onCreate and the current language header.
     * The reply is handled in callbacks, so the method returns before the post completes. The date
     * argument is the unpadded year-month-day string, not the label text.
     */
    public void sweatequity(String timestarted, String timecompleted, String volunteers, String totalhrs, String note, String date) {
        dialog.show();
        if (AppControler.isNetworkAvailable(SweatequatyTracker.this)) {
            AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
            client.addHeader("Authorization", "Bearer " + Constant.usertoken);
            client.addHeader("Accept", "application/json");
            client.addHeader("X-Requested-With", "XMLHttpRequest");
            client.addHeader("X-localization", Constant.selectlang);
            client.setTimeout(80000);
            RequestParams params = new RequestParams();
            params.add("timestarted", timestarted);
            params.add("timecompleted", timecompleted);
            params.add("volunteers", volunteers);
            params.add("totalhrs", totalhrs);
            params.add("note", note);
            params.add("date", date);


            try {


                // If the file cannot be opened, the exception is only printed and the post still
                // goes out without a signature part.
                params.put("signature", file);

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }


            client.post(AppControler.appurl + "sweatequity", params, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String s, Throwable throwable) {

                    // A failed request only logs the body and closes the dialog, and the form
                    // stays filled so it can be sent again.
                    Log.d("error", "" + s);
                    dialog.dismiss();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String s) {
                    if (s != null) {
                        Log.d("res", s);
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            // getString turns a JSON boolean into its text, so both true and
                            // "true" match; a missing key throws into the catch below.
                            String status = jsonObject.getString("success");
                            if (status.equals("true")) {
                                dialog.dismiss();
                                // The signature belongs to this entry, so the next one is signed anew.
                                Constant.Signature = null;
                                finish();
                            } else if (status.equals("false")) {
                                dialog.dismiss();

                                // When the entry is rejected, the server's message is shown and
                                // the screen stays open for correction.
                                String message = jsonObject.getString("message");
                                Toast.makeText(SweatequatyTracker.this, "" + message, Toast.LENGTH_SHORT).show();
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
            Toast.makeText(SweatequatyTracker.this, Constant.Network_message, Toast.LENGTH_SHORT).show();
        }
    }


}
