/*
 * Registers a new account: a click on the signup button runs validate, and only when every check
 * passes does signup post the client id, email and password to the API. The same password is sent
 * twice, as password and password_confirmation. The asynchronous reply first dismisses the shared
 * progress dialog. It then either saves the token in the "PREFERENCE" file and Constant.usertoken
 * and opens MainActivity, or toasts the server's message.
 */
package com.brinoren.Activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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

/**
 * Creates an account through "auth/signup". The token from the reply is stored under "token" and
 * MainActivity opens.
 */
public class SignupActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Built once in onCreate and not cancellable, so the screen stays blocked from dialog.show()
     * in signup until a handler or the offline branch dismisses it.
     */
    ProgressDialog dialog;
    EditText et_clientid, et_email, et_password, et_cnfpassword;
    Button bt_signup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
        getSupportActionBar().hide();

        et_clientid = (EditText) findViewById(R.id.et_clientid);
        et_email = (EditText) findViewById(R.id.et_email);
        et_password = (EditText) findViewById(R.id.et_password);
        et_cnfpassword = (EditText) findViewById(R.id.et_cnfpassword);
        bt_signup = (Button) findViewById(R.id.bt_signup);

        bt_signup.setOnClickListener(this);

        dialog = new ProgressDialog(this);
        dialog.setMessage("loading...");
        dialog.setCancelable(false);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_signup:
                if (validate()) {
                    // The client id and email are trimmed to match what validate checked; the
                    // password goes out as typed.
                    signup(et_clientid.getText().toString().trim(), et_email.getText().toString().trim(),
                            et_password.getText().toString());
                }
                break;
        }
    }

    /**
     * Checks client id, email, password and confirmation in that order and reports only the first
     * problem. Empty fields get a dialog, the other checks a toast. Text that is only whitespace
     * counts as empty; the length check counts the untrimmed password.
     */
    public boolean validate() {
        if (isEmpty(et_clientid)) {
            Constant.showmessage(this, Constant.clientidmsg);
            return false;
        } else if (isEmpty(et_email)) {
            Constant.showmessage(this, Constant.emailmsg);
            return false;
        } else if (!Patterns.EMAIL_ADDRESS.matcher(et_email.getText().toString().trim()).matches()) {
            Toast.makeText(this, "" + Constant.validemail_message, Toast.LENGTH_SHORT).show();
            return false;
        } else if (isEmpty(et_password)) {
            Constant.showmessage(this, Constant.passmsg);
            return false;
        } else if (et_password.getText().toString().length() < 6) {
            Toast.makeText(this, "" + Constant.passwordlong_message, Toast.LENGTH_SHORT).show();
            return false;
        } else if (isEmpty(et_cnfpassword)) {
            Constant.showmessage(this, Constant.cnfpassmsg);
            return false;
        } else if (!et_password.getText().toString().equals(et_cnfpassword.getText().toString())) {
            Toast.makeText(this, "" + Constant.passwordotmatch_message, Toast.LENGTH_SHORT).show();
            return false;
        } else {
            return true;
        }
    }

    /**
     * Measures the trimmed text, so a field of only spaces has length 0 and counts as empty.
     */
    private boolean isEmpty(EditText text) {
        return text.getText().toString().trim().length() <= 0;
    }

    /**
     * Shows the dialog before the network check so that both paths can dismiss it. Online, the
     * POST runs asynchronously and this method returns before the reply arrives.
     */
    public void signup(String clientid, String email, String password) {
        dialog.show();
        if (AppControler.isNetworkAvailable(this)) {
            AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
            client.addHeader("Accept", "application/json");
            client.addHeader("X-Requested-With", "XMLHttpRequest");
            client.addHeader("X-localization", Constant.selectlang);
            // The timeout is in milliseconds: 80000 is 80 seconds of a blocked screen at most.
            client.setTimeout(80000);

            RequestParams params = new RequestParams();
            params.add("clientid", clientid);
            params.add("email", email);
            params.add("password", password);
            // The two fields were already compared on the device.
            params.add("password_confirmation", password);

            client.post(AppControler.appurl + "auth/signup", params, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String s, Throwable throwable) {
                    Log.d("error", "" + s);
                    dialog.dismiss();
                    // Shows the server's message when the body is JSON that carries one.
                    try {
                        String message = new JSONObject(s).getString("message");
                        Toast.makeText(SignupActivity.this, "" + message, Toast.LENGTH_SHORT).show();
                    } catch (JSONException | NullPointerException e) {
                        // A null or non-JSON failure body ends here and is only logged, so no
                        // message reaches the user.
                        Log.d("message", "" + e.getMessage());
                    }
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String s) {
                    // Dismissed before parsing, so a bad or null body never leaves the dialog up.
                    dialog.dismiss();
                    if (s != null) {
                        Log.d("res", s);
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            // A missing "success" throws JSONException, which is only logged.
                            // Values other than "true" and "false" show nothing.
                            String success = jsonObject.getString("success");
                            if (success.equals("true")) {
                                String token = jsonObject.getString("token");
                                SharedPreferences.Editor editor = getSharedPreferences("PREFERENCE", MODE_PRIVATE).edit();
                                editor.putString("token", token);
                                // commit is synchronous, so the token is stored before
                                // MainActivity starts.
                                editor.commit();
                                Constant.usertoken = token;

                                startActivity(new Intent(SignupActivity.this, MainActivity.class));
                                // Removes the signup screen from the back stack once the account
                                // exists.
                                finish();
                            } else if (success.equals("false")) {
                                String message = jsonObject.getString("message");
                                Toast.makeText(SignupActivity.this, "" + message, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            Log.d("message", "" + e.getMessage());
                        }
                    }
                }
            });
        } else {
            // Offline, no request is sent and the dialog from the start of signup is closed at
            // once.
            dialog.dismiss();
            Toast.makeText(this, Constant.Network_message, Toast.LENGTH_SHORT).show();
        }
    }
}
