/*
 * Shows the signed-in user's class progress. On creation it loads the stored token into
 * Constant.usertoken and calls classes() once, which requests the "classes" endpoint. The
 * response's percentage fills a progress bar and its caption. Its "data" object's "pending" and
 * "completed" arrays become Pendingclass and Completeclass items in two field lists, each shown in
 * its own vertical RecyclerView with a count label. A non-cancelable dialog covers the request; it
 * is dismissed on a failure callback, on a "true" or "false" success flag, on a JSON error, or
 * when no network is reported.
 */
package com.brinoren.Activity;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.brinoren.R;
import com.brinoren.Utils.AppControler;
import com.brinoren.Utils.Constant;
import com.brinoren.adapter.Completeclassadapter;
import com.brinoren.adapter.Pendingclassadapter;
import com.brinoren.model.Completeclass;
import com.brinoren.model.Pendingclass;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener, and only the back arrow is registered with it.
 */
public class ClassprogressTracker extends AppCompatActivity implements View.OnClickListener{
    ProgressDialog dialog;
    ProgressBar progressBar;
    ImageView iv_back;
    TextView tv_progress,tv_pendingclass,tv_completeclass,tv_complete,tv_pending;
    RecyclerView.LayoutManager layoutManager,mlayoutManager;
    RecyclerView rv_pending,rv_complete;
    Pendingclassadapter pendingclassadapter;
    Completeclassadapter completeclassadapter;

    /**
     * These field lists are the same objects handed to the adapters; each response appends parsed
     * items to them.
     */
    ArrayList<Pendingclass> pendinglist=new ArrayList<>();
    ArrayList<Completeclass> completelist=new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fullscreen flag is set before setContentView, so the layout is inflated into a
        // window that already has no status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_classprogress_tracker);
        getSupportActionBar().hide();
        progressBar=findViewById(R.id.progressBar);
        tv_progress=findViewById(R.id.tv_progress);
        rv_pending=findViewById(R.id.rv_pending);
        rv_complete=findViewById(R.id.rv_complete);
        tv_pending=findViewById(R.id.tv_pending);
        tv_complete=findViewById(R.id.tv_complete);
        tv_pendingclass=findViewById(R.id.tv_pendingclass);
        tv_completeclass=findViewById(R.id.tv_completeclass);
        iv_back=findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);

        // The dialog cannot be cancelled by the user, so every path in classes() that ends the
        // request has to dismiss it in code.
        dialog=new ProgressDialog(this);
        dialog.setMessage("loading...");
        dialog.setCancelable(false);

        // The token is read from the "token" key of the "PREFERENCE" file, defaulting to an empty
        // string. It must be stored in Constant.usertoken before classes() runs, because the
        // Authorization header is built from it.
        SharedPreferences preferences = getSharedPreferences("PREFERENCE", MODE_PRIVATE);
        Constant.usertoken = preferences.getString("token", "");
        classes();

    }

    @Override
    public void onClick(View v) {
        // Only iv_back has this listener, so only the back arrow reaches the switch, and it simply
        // closes the screen.
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }

    /**
     * Shows the dialog, then either starts the asynchronous GET or reports no network. The views
     * are filled later, inside the response callbacks.
     */
    public void classes() {

        // The dialog is shown before the network check, so the offline branch at the end must
        // dismiss it too.
        dialog.show();
        if (AppControler.isNetworkAvailable(ClassprogressTracker.this)) {
            // The two arguments are the HTTP and HTTPS ports used by the client.
            AsyncHttpClient client = new AsyncHttpClient(80, 443);
            client.addHeader("Authorization", "Bearer " + Constant.usertoken);
            client.addHeader("Accept", "application/json");
            client.addHeader("X-Requested-With", "XMLHttpRequest");
            // Constant.selectlang is loaded by MainActivity from the "language" preference.
            client.addHeader("X-localization", Constant.selectlang);
            // The timeout is in milliseconds, so 80000 is 80 seconds.
            client.setTimeout(80000);

            // The loopj handler delivers its callbacks on the looper of the calling thread, here
            // the main thread, which is why the views are updated directly inside them.
            client.get(AppControler.appurl+"classes", new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers,
                                      String res, Throwable t) {
                    // Prepending "" makes a null body log as the text "null" instead of passing
                    // null to Log.d.
                    Log.d("error", "" + res);
                    dialog.dismiss();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers,
                                      String res) {
                    if (res != null) {
                        Log.d("res", res);
                        JSONObject object;
                        try {
                            object = new JSONObject(res);

                            // getString converts a JSON boolean to its text form, so both true and
                            // "true" match the comparison below.
                            String success = object.getString("success");
                            if (success.equals("true")) {
                                // "progresspercentage" must be an integer string. For example,
                                // "40" shows "40% " with the completed text on the next line and
                                // sets the bar to 40.
                                tv_progress.setText(object.getString("progresspercentage")+"% \n "+Constant.completettext);
                                progressBar.setProgress(Integer.parseInt(object.getString("progresspercentage")));

                                // A missing "data", "pending" or "completed" key throws
                                // JSONException, which the catch below handles by dismissing the
                                // dialog.
                                JSONObject jsonObject=object.getJSONObject("data");
                                JSONArray jsonArray_pending=jsonObject.getJSONArray("pending");
                                JSONArray jsonArray_complete=jsonObject.getJSONArray("completed");

                                if(jsonArray_pending.length()!=0){
                                    tv_pendingclass.setVisibility(View.VISIBLE);
                                    for(int i=0;i<jsonArray_pending.length();i++){
                                        Pendingclass pendingclass=new Pendingclass();
                                        // getString also accepts numeric ids and turns them into
                                        // text, for example 7 becomes "7".
                                        pendingclass.setId(jsonArray_pending.getJSONObject(i).getString("id"));
                                        pendingclass.setName(jsonArray_pending.getJSONObject(i).getString("name"));

                                        pendinglist.add(pendingclass);
                                    }
                                    // The count label shows the list size; for example, three
                                    // pending entries produce "3".
                                    tv_pending.setText(""+pendinglist.size());
                                    // A new layout manager and adapter are built for each
                                    // non-empty response and attached to the pending list.
                                    layoutManager =new LinearLayoutManager(ClassprogressTracker.this, LinearLayoutManager.VERTICAL,false);
                                    rv_pending.setLayoutManager(layoutManager);
                                    pendingclassadapter=new Pendingclassadapter(ClassprogressTracker.this,pendinglist);
                                    rv_pending.setAdapter(pendingclassadapter);

                                }else {
                                    // When the array is empty, the count reads "0" and the section
                                    // header is hidden; the RecyclerView itself is left untouched.
                                    tv_pending.setText("0");
                                    tv_pendingclass.setVisibility(View.GONE);
                                }
                                if(jsonArray_complete.length()!=0){
                                    tv_completeclass.setVisibility(View.VISIBLE);
                                    for(int i=0;i<jsonArray_complete.length();i++){
                                        Completeclass completeclass=new Completeclass();
                                        completeclass.setId(jsonArray_complete.getJSONObject(i).getString("id"));
                                        completeclass.setName(jsonArray_complete.getJSONObject(i).getString("name"));

                                        completelist.add(completeclass);
                                    }
                                    tv_complete.setText(""+completelist.size());
                                    mlayoutManager =new LinearLayoutManager(ClassprogressTracker.this, LinearLayoutManager.VERTICAL,false);
                                    rv_complete.setLayoutManager(mlayoutManager);
                                    completeclassadapter=new Completeclassadapter(ClassprogressTracker.this,completelist);
                                    rv_complete.setAdapter(completeclassadapter);
                                }else {
                                    tv_completeclass.setVisibility(View.GONE);
                                    tv_complete.setText("0");
                                }

                                // The dialog is dismissed only after both sections have been
                                // filled.
                                dialog.dismiss();
                            } else if (success.equals("false")) {
                                // With a "false" flag, the server's "message" text is shown in a
                                // short toast.
                                dialog.dismiss();
                                String message = object.getString("message");
                                Toast.makeText(ClassprogressTracker.this, ""+message, Toast.LENGTH_SHORT).show();
                            }


                        } catch (JSONException e) {
                            // e.getMessage() is logged; the views keep whatever they showed before
                            // the response.
                            dialog.dismiss();

                            Log.d("message", e.getMessage());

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
