/*
 * Shows the settings screen and routes each button. Five info buttons store a title and a URL in
 * static Constant fields and then open TermsPrivacy. Two buttons open the ChangePassword and
 * ChangeLanguage activities. Log off asks for confirmation before calling Logout. The bearer token
 * is read from the PREFERENCE store into Constant.usertoken in onCreate, and Logout sends it to
 * the auth/logout endpoint. On a successful reply the stored token is blanked and the app restarts
 * from SplashActivity. Every other outcome dismisses the progress dialog and leaves the user on
 * this screen.
 */
package com.brinoren.Activity.Setting;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.brinoren.Activity.MainActivity;
import com.brinoren.Activity.SplashActivity;
import com.brinoren.R;
import com.brinoren.Utils.AppControler;
import com.brinoren.Utils.Constant;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is the click listener for its own views, so onClick dispatches on view id rather
 * than using a listener per button.
 */
public class SettingActivity extends AppCompatActivity implements View.OnClickListener {
    ImageView iv_back;
    /**
     * Blocking progress dialog shared by Logout and its callbacks. It is made non-cancelable in
     * onCreate, so each outcome of Logout dismisses it explicitly.
     */
    ProgressDialog dialog;
    Button bt_whowerr, bt_ourmission, bt_ourteam, bt_privacy, bt_terms, bt_logoff, bt_changepass, bt_changelang;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        this.getSupportActionBar().hide();


        iv_back = (ImageView) findViewById(R.id.iv_back);
        bt_whowerr = (Button) findViewById(R.id.bt_whowerr);
        bt_ourmission = (Button) findViewById(R.id.bt_ourmission);
        bt_ourteam = (Button) findViewById(R.id.bt_ourteam);
        bt_privacy = (Button) findViewById(R.id.bt_privacy);
        bt_terms = (Button) findViewById(R.id.bt_terms);
        bt_logoff = (Button) findViewById(R.id.bt_logoff);
        bt_changepass = (Button) findViewById(R.id.bt_changepass);
        bt_changelang = (Button) findViewById(R.id.bt_changelang);


        bt_changelang.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        bt_changepass.setOnClickListener(this);
        bt_whowerr.setOnClickListener(this);
        bt_ourmission.setOnClickListener(this);
        bt_ourteam.setOnClickListener(this);
        bt_privacy.setOnClickListener(this);
        bt_terms.setOnClickListener(this);
        bt_logoff.setOnClickListener(this);


        dialog = new ProgressDialog(this);
        dialog.setMessage("loading...");
        dialog.setCancelable(false);

        // Logout builds its Authorization header from Constant.usertoken, so the token is loaded
        // here; a missing key yields an empty string.
        SharedPreferences sharedPreferences = getSharedPreferences("PREFERENCE", MODE_PRIVATE);
        Constant.usertoken = sharedPreferences.getString("token", "");


    }

    @Override
    public void onBackPressed() {
        // Back does not return to the previous screen. It starts MainActivity without a transition
        // animation and finishes this one, the same as the iv_back icon.
        Intent intent=new Intent(SettingActivity.this,MainActivity.class);
        startActivity(intent);
        overridePendingTransition(0,0);
        finish();
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.iv_back:
                intent=new Intent(SettingActivity.this,MainActivity.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();

                break;
            // Each info button only sets the static title and URL in Constant and then starts
            // TermsPrivacy, so both values are in place before that activity starts.
            case R.id.bt_whowerr:
                Constant.seeting_title="Who We Are";
                Constant.customurldata =Constant.ourmissionuri;
                startActivity(new Intent(SettingActivity.this, TermsPrivacy.class));
                break;
            case R.id.bt_ourmission:
                Constant.seeting_title="Our Mission";
                Constant.customurldata =Constant.ourmissionuri;
                startActivity(new Intent(SettingActivity.this, TermsPrivacy.class));
                break;
            case R.id.bt_ourteam:
                Constant.seeting_title="Our Team";
                Constant.customurldata =Constant.ourmissionuri;
                startActivity(new Intent(SettingActivity.this, TermsPrivacy.class));
                break;
            case R.id.bt_privacy:
                Constant.seeting_title="Privacy Policy";
                Constant.customurldata =Constant.ourmissionuri;
                startActivity(new Intent(SettingActivity.this, TermsPrivacy.class));
                break;
            case R.id.bt_terms:
                Constant.seeting_title="Terms & Conditions";
                Constant.customurldata =Constant.ourmissionuri;
                startActivity(new Intent(SettingActivity.this, TermsPrivacy.class));
                break;
            case R.id.bt_logoff:

                // Logging off goes through a confirmation dialog: only Ok calls Logout, and Cancel
                // just closes the dialog.
                AlertDialog.Builder builder=new AlertDialog.Builder(SettingActivity.this);
                builder.setMessage(Constant.logout_msg);
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Here dialog is the DialogInterface parameter, which shadows the
                        // ProgressDialog field, so this closes the confirmation and not the
                        // progress dialog.
                        dialog.dismiss();
                        Logout();
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                AlertDialog alertDialog=builder.create();
                alertDialog.show();



                break;
            // Changing the password keeps this activity on the back stack, unlike the language
            // change below, which finishes it.
            case R.id.bt_changepass:
                intent=new Intent(SettingActivity.this,ChangePassword.class);
                startActivity(intent);
                break;
            case R.id.bt_changelang:
                intent=new Intent(SettingActivity.this,ChangeLanguage.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();

                break;

        }
    }


    /**
     * Shows the progress dialog first, then either reports that there is no network or sends an
     * authenticated GET to auth/logout. The reply is handled asynchronously in the handler
     * callbacks, so this method returns before logout completes.
     */
    public void Logout() {
        dialog.show();
        if (AppControler.isNetworkAvailable(SettingActivity.this)) {
            AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
            client.addHeader("Authorization", "Bearer " + Constant.usertoken);
            client.addHeader("Accept", "application/json");
            client.addHeader("X-Requested-With", "XMLHttpRequest");
            client.addHeader("X-localization", Constant.selectlang);
            // Timeout in milliseconds, here 80 seconds.
            client.setTimeout(80000);
            client.get(AppControler.appurl + "auth/logout", new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String s, Throwable throwable) {

                    Log.d("error", "" + s);
                    dialog.dismiss();
                    Toast.makeText(SettingActivity.this, Constant.Network_message, Toast.LENGTH_SHORT).show();
                }
                @Override
                public void onSuccess(int statusCode, Header[] headers, String s) {
                    if (s != null) {
                        Log.d("res", s);
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            // getString converts a JSON boolean to text, so a success value of
                            // true or "true" compares equal here; a missing key throws and lands
                            // in the catch.
                            String status = jsonObject.getString("success");
                            if (status.equals("true")) {

                                // The token is blanked in the same PREFERENCE store that onCreate
                                // reads, and commit writes it synchronously before the restart.
                                SharedPreferences  sharedPreferences = getSharedPreferences("PREFERENCE", MODE_PRIVATE);
                                SharedPreferences.Editor    editor = sharedPreferences.edit();
                                editor.putString("token","");
                                editor.commit();

                                dialog.dismiss();
                                startActivity(new Intent(SettingActivity.this, SplashActivity.class));
                                overridePendingTransition(0,0);
                                // finishAffinity closes this activity and those below it in the
                                // task with the same affinity, leaving SplashActivity as the
                                // starting point.
                                finishAffinity();

                            } else if (status.equals("false")) {
                                dialog.dismiss();

                                String message = jsonObject.getString("message");
                                Toast.makeText(SettingActivity.this, "" + message, Toast.LENGTH_SHORT).show();
                            } else {
                                dialog.dismiss();
                            }
                        } catch (JSONException e) {
                            dialog.dismiss();
                            Log.d("message", e.getMessage());
                        }
                    } else {
                        dialog.dismiss();
                    }
                }
            });
        } else {
            dialog.dismiss();
            Toast.makeText(SettingActivity.this, Constant.Network_message, Toast.LENGTH_SHORT).show();
        }
    }


}
