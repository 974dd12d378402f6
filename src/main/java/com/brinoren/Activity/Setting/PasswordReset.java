/*
 * Sets a new password without asking for the old one. It checks that both fields are filled and
 * equal, then sends a PUT to password/reset. The saved token from "PREFERENCE"/"token" goes in the
 * form body as "token", not in an Authorization header. Unlike ChangePassword, this screen has no
 * minimum-length check. On a "true" result it opens MainActivity and closes. On "false" it shows
 * the server's "message" as a toast.
 */
package com.brinoren.Activity.Setting;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.brinoren.Activity.MainActivity;
import com.brinoren.R;
import com.brinoren.Utils.AppControler;
import com.brinoren.Utils.Constant;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class PasswordReset extends AppCompatActivity implements View.OnClickListener {

    EditText et_newpass, et_cnfnewpass;
    Button bt_next;
    ProgressDialog dialog;
    ImageView iv_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_reset);
        getSupportActionBar().hide();

        et_cnfnewpass = (EditText) findViewById(R.id.et_cnfnewpass);
        et_newpass = (EditText) findViewById(R.id.et_newpass);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        bt_next = (Button) findViewById(R.id.bt_next);

        iv_back.setOnClickListener(this);
        bt_next.setOnClickListener(this);

        dialog = new ProgressDialog(this);
        dialog.setMessage("loading...");
        dialog.setCancelable(false);

        SharedPreferences sharedPreferences = getSharedPreferences("PREFERENCE", MODE_PRIVATE);
        // Read in onCreate because changepassword() sends this value as the "token" form field.
        Constant.usertoken = sharedPreferences.getString("token", "");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_next:
                if (validate()) {
                    // Compares the raw text, so trailing spaces must match in both fields.
                    if (et_newpass.getText().toString().equals(et_cnfnewpass.getText().toString())) {
                        changepassword(et_newpass.getText().toString());
                    } else {
                        Toast.makeText(PasswordReset.this, "" + Constant.passnotmatch_msg, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.iv_back:
                finish();
                break;
        }
    }

    /**
     * Reports only the first empty field, new password before the repeat.
     */
    public boolean validate() {
        if (isEmpty(et_newpass)) {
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
     * Whitespace-only input counts as empty because the text is trimmed first.
     */
    private boolean isEmpty(EditText text) {
        return text.getText().toString().trim().length() <= 0;
    }

    public void changepassword(String new_one) {
        // The dialog is shown before the network check and cannot be cancelled, so every path
        // below has to dismiss it.
        dialog.show();
        if (AppControler.isNetworkAvailable(this)) {
            // Uses the library's default NoHttpResponseException handling and ports 80 and 443. No
            // Authorization header is added here.
            AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
            client.addHeader("Accept", "application/json");
            client.addHeader("X-Requested-With", "XMLHttpRequest");
            client.addHeader("X-localization", Constant.selectlang);
            // An 80-second timeout, in milliseconds.
            client.setTimeout(80000);

            RequestParams params = new RequestParams();
            params.add("email", "");
            params.add("password", new_one);
            params.add("password_confirmation", new_one);
            params.add("token", Constant.usertoken);


            client.put(AppControler.appurl + "password/reset", params, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String s, Throwable throwable) {
                    // Any HTTP error status or connection failure gets the generic network
                    // message. The response text is only logged.
                    Log.d("error", "" + s);
                    dialog.dismiss();
                    Toast.makeText(PasswordReset.this, Constant.Network_message, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String s) {
                    if (s != null) {
                        Log.d("res", s);
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            // A JSON boolean true comes back from getString as "true", so both
                            // forms match. A missing "success" key throws and lands in the catch
                            // below.
                            String success = jsonObject.getString("success");
                            if (success.equals("true")) {
                                // MainActivity is started before this screen finishes, so it is in
                                // place when this one closes.
                                startActivity(new Intent(PasswordReset.this, MainActivity.class));
                                dialog.dismiss();
                                finish();
                            } else if (success.equals("false")) {
                                dialog.dismiss();
                                String message = jsonObject.getString("message");
                                // Shows the server's text as a toast, where ChangePassword uses
                                // Constant.showmessage.
                                Toast.makeText(PasswordReset.this, "" + message, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            // A parse error closes the dialog and is only logged.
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
