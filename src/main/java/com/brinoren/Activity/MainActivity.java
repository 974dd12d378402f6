/*
 * Serves as the home screen, where tiles open the app's feature screens and each resume refreshes
 * the user's profile from "auth/user". onCreate copies the language, token and "creategoal" flag
 * from the "PREFERENCE" file into Constant fields and a field of this class. The profile response
 * writes "creategoal", "conversationid" and "adminname" back to that same file, sets
 * Constant.userid, and shows or hides the sweat-equity tile. The savings tile rereads "creategoal"
 * when clicked, so it follows the latest stored profile. A 401 reply shows the server's message
 * and sends the user to the login screen.
 */
package com.brinoren.Activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.brinoren.Activity.Actionplan.ActionMain;
import com.brinoren.Activity.Debittracker.DebitMain;
import com.brinoren.Activity.Savingtracker.Createsavinggoal;
import com.brinoren.Activity.Savingtracker.Savingmain;
import com.brinoren.Activity.Setting.Myclassesdetail;
import com.brinoren.Activity.Setting.SettingActivity;
import com.brinoren.Activity.Setting.TermsPrivacy;
import com.brinoren.Activity.Sweatequitytracker.SweatequatyTracker;
import com.brinoren.R;
import com.brinoren.Utils.AppControler;
import com.brinoren.Utils.Constant;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    ProgressDialog dialog;
    /**
     * This is a copy of the "creategoal" preference; the savings click refreshes it before using
     * it.
     */
    boolean creaatgoalmain=false;
    ImageView iv_setting;
    LinearLayout ll_clstrack,ll_debtmain,ll_saving,ll_sweq,ll_action,ll_msg,ll_myclasses,ll_resource;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);
            getSupportActionBar().hide();

        // Because the dialog is non-cancelable, profiledata() dismisses it in code on each handled
        // outcome.
        dialog=new ProgressDialog(this);
        dialog.setMessage("loading...");
        dialog.setCancelable(false);

        iv_setting=findViewById(R.id.iv_setting);
        iv_setting.setOnClickListener(this);

        ll_clstrack=findViewById(R.id.ll_clstrack);
        ll_clstrack.setOnClickListener(this);

        ll_debtmain=findViewById(R.id.ll_debtmain);
        ll_debtmain.setOnClickListener(this);

        ll_saving=findViewById(R.id.ll_saving);
        ll_saving.setOnClickListener(this);

        ll_sweq=findViewById(R.id.ll_sweq);
        ll_sweq.setOnClickListener(this);

        ll_action=findViewById(R.id.ll_action);
        ll_action.setOnClickListener(this);

        ll_msg=findViewById(R.id.ll_msg);
        ll_msg.setOnClickListener(this);

        ll_myclasses=findViewById(R.id.ll_myclasses);
        ll_myclasses.setOnClickListener(this);

        ll_resource=findViewById(R.id.ll_resource);
        ll_resource.setOnClickListener(this);

        SharedPreferences preferences = getSharedPreferences("PREFERENCE", MODE_PRIVATE);
        // An empty string is stored when no language has been saved. Requests here and in
        // ClassprogressTracker send this value as X-localization.
        Constant.selectlang = preferences.getString("language", "");
        creaatgoalmain = preferences.getBoolean("creategoal", false);



        // onResume always runs after onCreate, so the token is already in place when profiledata()
        // builds its Authorization header.
        Constant.usertoken=preferences.getString("token", "");



    }

    @Override
    public void onResume(){
        super.onResume();
        // The profile is fetched again on every resume, including when returning from a child
        // screen, so the goal flag and tile visibility track the server.
        profiledata();



    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_setting:
              startActivity(new Intent(MainActivity.this,SettingActivity.class));
              overridePendingTransition(0,0);
              // The home screen finishes when Settings opens, so pressing back from Settings does
              // not return to this instance.
              finish();
                break;
            case R.id.ll_clstrack:
                startActivity(new Intent(MainActivity.this,ClassprogressTracker.class));
                break;
            case R.id.ll_debtmain:
                startActivity(new Intent(MainActivity.this,DebitMain.class));
                break;
            case R.id.ll_saving:
                // The preference is read again here rather than trusting the field, because
                // profiledata() may have rewritten "creategoal" since onCreate.
                SharedPreferences prefer = getSharedPreferences("PREFERENCE", MODE_PRIVATE);
                 creaatgoalmain= prefer.getBoolean("creategoal", false);
                // A stored goal opens Savingmain; otherwise Createsavinggoal is opened.
                if(creaatgoalmain){

                    startActivity(new Intent(MainActivity.this,Savingmain.class));

                }else {
                    startActivity(new Intent(MainActivity.this,Createsavinggoal.class));
                }

                break;
            case R.id.ll_sweq:
                startActivity(new Intent(MainActivity.this,SweatequatyTracker.class));
                break;
            case R.id.ll_action:
                startActivity(new Intent(MainActivity.this,ActionMain.class));
                break;
            case R.id.ll_msg:
                startActivity(new Intent(MainActivity.this,MessageCouncler.class));
                break;
            case R.id.ll_myclasses:
                startActivity(new Intent(MainActivity.this,Myclassesdetail.class));
                break;
            case R.id.ll_resource:
                // The title and link are passed through static Constant fields instead of Intent
                // extras, and they are set before startActivity is called.
                Constant.seeting_title="My Resources";
                Constant.customurldata=Constant.resourcelink;
                startActivity(new Intent(MainActivity.this,TermsPrivacy.class));
                break;
        }
    }
    /**
     * Requests the current user's profile only when a network is reported. The response updates
     * the shared preferences, Constant.userid and the sweat-equity tile.
     */
    public void profiledata() {

        if (AppControler.isNetworkAvailable(MainActivity.this)) {
            // The dialog is shown only after the network check, so the offline branch has nothing
            // to dismiss.
            dialog.show();
            AsyncHttpClient client = new AsyncHttpClient(80, 443);
            client.addHeader("Authorization", "Bearer " + Constant.usertoken);
            client.addHeader("Accept", "application/json");
            client.addHeader("X-localization", Constant.selectlang);

            // The timeout is 80000 milliseconds, that is 80 seconds.
            client.setTimeout(80000);


            client.get(AppControler.appurl + "auth/user", new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String res,
                                      Throwable t) {
                    Log.d("error", "" + res);
                    Log.d("statuscode", "" + statusCode);
                    // On 401 the body is parsed for "message". LoginActivity is then started and
                    // finishAffinity closes this activity and the ones below it in the task. If
                    // the body is not valid JSON, the exception is ignored and the user stays on
                    // this screen.
                    if (statusCode == 401) {
                        JSONObject object;
                        try {
                            object = new JSONObject(res);
                            String message = object.getString("message");
                            Toast.makeText(MainActivity.this, "" + message, Toast.LENGTH_SHORT).show();
                            startActivity(new Intent(MainActivity.this, LoginActivity.class));
                            finishAffinity();
                        } catch (JSONException e) {

                        }

                    }
                    // This runs after every failure, including the 401 redirect.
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

                            String success = object.getString("success");
                            if (success.equals("true")) {
                                // "data" is an array, and only its first element is read. An empty
                                // array makes getJSONObject(0) throw JSONException, which the
                                // catch handles.
                                JSONArray jsonArray = object.getJSONArray("data");
                                String savinggoal=jsonArray.getJSONObject(0).getString("savinggoalavailable");
                                String sweatequity=jsonArray.getJSONObject(0).getString("sweatequitystatus");

                                // Constant.userid is set from the profile's "id" field.
                                Constant.userid=jsonArray.getJSONObject(0).getString("id");


                                // Both branches write "conversationid" and "adminname"; only the
                                // "creategoal" value differs. commit() writes synchronously, so
                                // the next savings click sees the new value.
                                if(savinggoal.equals("true")){
                                    getSharedPreferences("PREFERENCE", MODE_PRIVATE).edit().putBoolean("creategoal", true).
                                            putString("conversationid",jsonArray.getJSONObject(0).getString("conversationid")).putString("adminname",jsonArray.getJSONObject(0).getString("adminname")).commit();

                                }else {
                                    getSharedPreferences("PREFERENCE", MODE_PRIVATE).edit().putBoolean("creategoal", false).
                                            putString("conversationid",jsonArray.getJSONObject(0).getString("conversationid")).putString("adminname",jsonArray.getJSONObject(0).getString("adminname")).commit();

                                }
                                // The sweat-equity tile is shown only when "sweatequitystatus" is
                                // "true" (or the boolean true); otherwise it is removed from the
                                // layout.
                                if(sweatequity.equals("true")){
                                    ll_sweq.setVisibility(View.VISIBLE);
                                }else {
                                    ll_sweq.setVisibility(View.GONE);
                                }
                                 dialog.dismiss();
                            } else if (success.equals("false")) {
                                dialog.dismiss();
                                // With a "false" flag, the server's "message" text is shown in a
                                // short toast.
                                String message = object.getString("message");
                                Toast.makeText(MainActivity.this, "" + message, Toast.LENGTH_SHORT).show();
                            }


                        } catch (JSONException e) {
                            // The JSON error is logged, and the stored preferences and tile
                            // visibility keep their earlier values.
                            dialog.dismiss();
                            Log.d("message", e.getMessage());

                        }

                    }
                }

            });
        } else {

            // When offline, only the toast appears. The stored profile and the tile visibility
            // stay as they were.
            Toast.makeText(this, "" + Constant.Network_message, Toast.LENGTH_SHORT).show();

        }

    }
}
