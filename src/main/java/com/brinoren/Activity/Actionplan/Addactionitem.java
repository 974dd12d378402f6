/*
 * Collects one action-item name and posts it to the server's actionitem endpoint. onCreate wires
 * the back and submit buttons, prepares a non-cancelable progress dialog and copies the stored
 * login token into Constant.usertoken. A submit click runs validate(), and only when that passes
 * does it call createactionname, which shows the dialog, checks connectivity and sends the
 * request. The response handler closes the screen when the server reports success; otherwise it
 * dismisses the dialog and shows the server's message or logs the error.
 */
package com.brinoren.Activity.Actionplan;

import android.app.ProgressDialog;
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

public class Addactionitem extends AppCompatActivity implements View.OnClickListener{

    EditText et_actionnm;
    Button bt_submit;
    ImageView iv_back;
    ProgressDialog dialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addactionitem);
        getSupportActionBar().hide();

        et_actionnm=findViewById(R.id.et_actionnm);
        bt_submit=findViewById(R.id.bt_submit);
        iv_back=findViewById(R.id.iv_back);

        iv_back.setOnClickListener(this);
        bt_submit.setOnClickListener(this);

        // Non-cancelable, so the user cannot close the spinner while a request is pending; the
        // request paths in createactionname dismiss it.
        dialog = new ProgressDialog(Addactionitem.this);
        dialog.setMessage("loading...");
        dialog.setCancelable(false);
        // Loaded here so the Bearer header built in createactionname carries the saved token; a
        // missing entry yields an empty string.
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
                    createactionname( et_actionnm.getText().toString());
                }

                break;
        }

    }

    /**
     * Returns false and shows the prompt when the name is blank; isEmpty trims first, so input of
     * only spaces counts as blank.
     */
    public boolean validate() {

        boolean b = true;

        if (isEmpty(et_actionnm)) {
            b = false;
            Constant.showmessage(this, Constant.addaction_msg);
        }

        return b;

    }
    private boolean isEmpty(EditText etText) {
        return etText.getText().toString().trim().length() <= 0;
    }


    public void createactionname(final String actionname){

        dialog.show();

        if (AppControler.isNetworkAvailable(Addactionitem.this)) {

            // The arguments are the library's no-response-fix flag (off) and the HTTP and HTTPS
            // ports; the timeout set below is 80000 ms, i.e. 80 seconds.
            AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
            client.addHeader("Authorization","Bearer "+Constant.usertoken);
            client.addHeader("Accept","application/json");
            client.addHeader("X-Requested-With","XMLHttpRequest");
            client.addHeader("X-localization",Constant.selectlang);
            client.setTimeout(80000);
            RequestParams params = new RequestParams();

            params.add("name",actionname);

            client.post(AppControler.appurl + "actionitem",params,  new TextHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String str) {
                    if (str != null) {

                        Log.d("res",str);
                        try {

                            JSONObject object=new JSONObject(str);


                            // org.json's getString also turns a JSON boolean into the text "true"
                            // or "false", so a boolean flag and a string flag both match these
                            // comparisons.
                            String s=object.getString("success");
                            if (s.equals("true")){
                                // finish() only schedules the activity to close, so the dismiss
                                // call after it still reaches a live window.
                                finish();
                                dialog.dismiss();
                            }else if (s.equals("false")){
                                dialog.dismiss();
                                String message=object.getString("message");
                                Toast.makeText(Addactionitem.this, ""+message, Toast.LENGTH_SHORT).show();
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
                }

            });
        } else {
            // The dialog is shown before the connectivity check, so the offline branch has to
            // dismiss it again before showing the toast.
            dialog.dismiss();
            Toast.makeText(Addactionitem.this, Constant.Network_message, Toast.LENGTH_SHORT).show();
        }


    }
}
