/*
 * Changes the signed-in user's password. It collects the old password, the new one and a repeat,
 * checks them locally, then sends a PUT to user/changepassword authorised with the saved bearer
 * token. onCreate copies the token from "PREFERENCE"/"token" into Constant.usertoken, which
 * changepassword() later reads for the header. A click on Next runs validate(), then the length
 * check, then the match check, and only then the request. The response handler closes the screen
 * when "success" is "true" and shows the server's "message" when it is "false".
 */
package com.brinoren.Activity.Setting;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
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

public class ChangePassword extends AppCompatActivity implements View.OnClickListener {

    /**
     * Created once in onCreate and reused for each request.
     */
    ProgressDialog dialog;
    EditText et_cnfnewpass, et_oldpass, et_newpass;
    Button bt_next;
    ImageView iv_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        getSupportActionBar().hide();

        et_cnfnewpass = (EditText) findViewById(R.id.et_cnfnewpass);
        et_oldpass = (EditText) findViewById(R.id.et_oldpass);
        et_newpass = (EditText) findViewById(R.id.et_newpass);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        bt_next = (Button) findViewById(R.id.bt_next);

        iv_back.setOnClickListener(this);
        bt_next.setOnClickListener(this);

        dialog = new ProgressDialog(this);
        dialog.setMessage("loading...");
        dialog.setCancelable(false);

        SharedPreferences sharedPreferences = getSharedPreferences("PREFERENCE", MODE_PRIVATE);
        Constant.usertoken = sharedPreferences.getString("token", "");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_next:
                // validate() shows its own message for the first empty field and returns false.
                if (validate()) {
                    // Counts the untrimmed text, so spaces count toward the 6. For example, "abc   "
                    // passes. Anything shorter shows Constant.passwordlong_message.
                    if (et_newpass.getText().toString().length() >=6) {
                        // An exact, untrimmed comparison. "secret1" and "secret1 " do not match.
                        if (et_newpass.getText().toString().equals(et_cnfnewpass.getText().toString())) {
                            changepassword(et_oldpass.getText().toString(), et_newpass.getText().toString());
                        } else {
                            Toast.makeText(ChangePassword.this, "" + Constant.passnotmatch_msg, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(ChangePassword.this, "" + Constant.passwordlong_message, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.iv_back:
                finish();
                break;
        }
    }

    /**
     * Checks run in the order old, new, repeat, and only the first empty field is reported. With
     * all three empty, only Constant.oldpass_msg is shown.
     */
    public boolean validate() {
        if (isEmpty(et_oldpass)) {
            Constant.showmessage(this, Constant.oldpass_msg);
            return false;
        } else if (isEmpty(et_newpass)) {
            Constant.showmessage(this, Constant.newpass_msg);
            return false;
        } else if (isEmpty(et_cnfnewpass)) {
            Constant.showmessage(this, Constant.reenternew_msg);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Trims before measuring, so a field holding only spaces counts as empty.
     */
    private boolean isEmpty(EditText text) {
        return text.getText().toString().trim().length() <= 0;
    }

    public void changepassword(String old, String new_one) {
        // The dialog is shown before the network check and cannot be cancelled, so every path
        // below has to dismiss it.
        dialog.show();
        if (AppControler.isNetworkAvailable(this)) {
            // The arguments keep the library's default NoHttpResponseException handling and use
            // ports 80 for HTTP and 443 for HTTPS.
            AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
            client.addHeader("Authorization", "Bearer " + Constant.usertoken);
            client.addHeader("Accept", "application/json");
            client.addHeader("X-Requested-With", "XMLHttpRequest");
            // Carries the language code that ChangeLanguage stores, and stays "" if none was ever
            // chosen.
            client.addHeader("X-localization", Constant.selectlang);
            // The timeout is in milliseconds, so 80000 is 80 seconds.
            client.setTimeout(80000);

            RequestParams params = new RequestParams();
            params.add("current_password", old);
            params.add("password", new_one);
            // Sends the new password twice because it already matched its repeat locally.
            params.add("password_confirmation", new_one);

            client.put(AppControler.appurl + "user/changepassword", params, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String s, Throwable throwable) {
                    // Handles HTTP error statuses and connection failures alike, showing the
                    // generic network message rather than any body the server returned.
                    Log.d("error", "" + s);
                    dialog.dismiss();
                    Toast.makeText(ChangePassword.this, Constant.Network_message, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String s) {
                    if (s != null) {
                        Log.d("res", s);
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            // getString also turns a JSON boolean into text, so both true and
                            // "true" match below. A missing key throws JSONException, which is
                            // caught below.
                            String success = jsonObject.getString("success");
                            if (success.equals("true")) {
                                dialog.dismiss();
                                finish();
                            } else if (success.equals("false")) {
                                dialog.dismiss();
                                String message = jsonObject.getString("message");
                                Constant.showmessage(ChangePassword.this, message);
                            }
                        } catch (JSONException e) {
                            // A body that cannot be parsed only closes the dialog and logs the
                            // error. The user sees no message.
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
