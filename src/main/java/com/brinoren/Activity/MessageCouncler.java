/*
 * Shows a chat with an admin, whose name comes from shared preferences. It polls the server for
 * the whole conversation and posts messages the user types. A CountDownTimer started in onResume
 * fires ftchmessage about one second later. Each successful reply refills chatmessagelist and,
 * while the screen is resumed, restarts the same timer, so a new poll follows about a second after
 * each reply. The first successful HTTP response, whatever its content, builds the RecyclerView
 * and its adapter and dismisses the loading dialog shown in onCreate. sendmessage only posts; the
 * sent text appears once a later poll returns it.
 */
package com.brinoren.Activity;

import android.app.ProgressDialog;
import android.arch.lifecycle.Lifecycle;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brinoren.R;
import com.brinoren.Utils.AppControler;
import com.brinoren.Utils.Constant;
import com.brinoren.adapter.Messageadapter;
import com.brinoren.model.Messagemodel;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageCouncler extends AppCompatActivity implements View.OnClickListener{
    EditText et_msg;
    ImageView iv_back,iv_sendmessage;
    RecyclerView rv_msgcouncler;
    ProgressDialog dialog;
    /**
     * The adapter is given this same list. ftchmessage clears and refills it in place rather than
     * replacing it, and that is what lets notifyDataSetChanged show new data.
     */
    ArrayList<Messagemodel>chatmessagelist=new ArrayList<>();
    Messageadapter messageadapter;
    RecyclerView.LayoutManager layoutManager;
    /**
     * A new timer is built on each onResume. ftchmessage restarts whichever instance is current,
     * and onPause and onDestroy cancel it.
     */
    CountDownTimer polltimer;
    /**
     * Stays true until the first successful HTTP response reaches ftchmessage. That response
     * builds the layout manager and adapter; later responses only notify the adapter.
     */
    boolean firsttimechatload=true;
    /**
     * Largest message count seen since the first load; it decides when the view scrolls to the
     * newest message.
     */
    int oldchatsize;
    boolean firstdialog=true;
    TextView tv_adminname;
    String name;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_councler);
        getSupportActionBar().hide();
        dialog = new ProgressDialog(this);
        dialog.setMessage("loading...");
        dialog.setCancelable(false);
        et_msg= (EditText) findViewById(R.id.et_msg);
        rv_msgcouncler= (RecyclerView) findViewById(R.id.rv_msgcouncler);
        iv_back= (ImageView) findViewById(R.id.iv_back);
        iv_sendmessage= (ImageView) findViewById(R.id.iv_sendmessage);
        tv_adminname= (TextView) findViewById(R.id.tv_adminname);
        iv_back.setOnClickListener(this);
        iv_sendmessage.setOnClickListener(this);
        // Both values are read once per creation. An empty token yields the header "Bearer " with
        // nothing after it, and a missing admin name leaves the title blank.
        SharedPreferences settings = getSharedPreferences("PREFERENCE", MODE_PRIVATE);
        Constant.usertoken = settings.getString("token", "");
        name=settings.getString("adminname","");
        tv_adminname.setText(name);
        // Dismissed by the first poll response, by a "false" or unparsable reply, by a failed
        // poll, or when no network is available.
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_sendmessage:
                // The text is sent as typed, surrounding spaces included.
                if (validate())
                {
                    sendmessage(et_msg.getText().toString());
                }
                break;
        }

    }
    public boolean validate()
    {
   if (isEmpty(et_msg))
   {
       Constant.showmessage(this,"Please Enter your message");
       return false;
   }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume builds a fresh timer, so a poll chain ended by an error or a "false" reply
        // starts again here.
        startpolling();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancelling stops a pending onFinish, and the RESUMED check in ftchmessage keeps a reply
        // that arrives later from restarting the timer.
        if (polltimer !=null)
        {
            polltimer.cancel();
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (polltimer!=null)
        {
            polltimer.cancel();
        }
    }
    public void startpolling()
    {
        // CountDownTimer takes the total time first. onFinish, which fetches, runs about 1000 ms
        // after start; onTick does nothing, so the 4000 ms interval plays no part in the timing.
        polltimer=new CountDownTimer(1000,4000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                ftchmessage();
            }
        }.start();
    }

    /**
     * Whitespace-only input counts as empty because the text is trimmed before its length is
     * checked.
     */
    private boolean isEmpty(EditText etText) {
        return etText.getText().toString().trim().length() <= 0;
    }
    public void sendmessage(String msgtext)
    {  if (AppControler.isNetworkAvailable(this))
    {  AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
        client.addHeader("Authorization", "Bearer " + Constant.usertoken);
        client.addHeader("Accept", "application/json");
        client.addHeader("X-Requested-With", "XMLHttpRequest");
        // Constant.selectlang is set from the saved "language" preference, "en" or "es".
        client.addHeader("X-localization",Constant.selectlang);
        client.setTimeout(80000);
        RequestParams params = new RequestParams();
        params.add("msg",msgtext);
        client.post(AppControler.appurl + "messages",params,new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                if (response != null) {
                    Log.d("res", response);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // Non-JSON text or a missing "success" key throws JSONException and lands
                        // in the catch. A value other than "true" or "false" does nothing.
                        String status = jsonObject.getString("success");
                        if (status.equals("true"))
                        {
                         et_msg.setText("");
                        } else if (status.equals("false")) {
                            // dialog is only shown in onCreate, so dismissing it here also ends
                            // the first loading spinner if no poll has answered yet.
                            dialog.dismiss();
                            String msg = jsonObject.getString("message");
                            Toast.makeText(MessageCouncler.this, msg + "", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        dialog.dismiss();
                        Log.d("message", e.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.d("error",responseString+"");
                dialog.dismiss();

            }
        });

        }else {
        // Offline, the message is not queued, and the text stays in the field for another try.
        dialog.dismiss();
        Toast.makeText(this, Constant.Network_message, Toast.LENGTH_SHORT).show();
    }
    }

    void ftchmessage()
    {
        if (AppControler.isNetworkAvailable(this)) {
            AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
            client.addHeader("Authorization", "Bearer " + Constant.usertoken);
            client.addHeader("Accept", "application/json");
            client.addHeader("X-Requested-With", "XMLHttpRequest");
            client.addHeader("X-localization",Constant.selectlang);
            client.setTimeout(80000);
            // Constant.userid is read here but never set in this class, so it must hold a value
            // before polling starts.
            client.get(AppControler.appurl + "conversations/"+Constant.userid,new TextHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String response) {
                    if (response != null) {
                        Log.d("res",response);
                        try {
                            JSONObject jsonObject=new JSONObject(response);
                            String status=jsonObject.getString("success");
                            if (status.equals("true"))
                            {
                                Messagemodel messagemodel;
                             // Clearing first means every reply rebuilds the whole conversation.
                             // If a JSONException stops the loop partway, the list keeps only the
                             // entries read so far, and the code below still displays them.
                             chatmessagelist.clear();
                              JSONArray jsonArray=jsonObject.getJSONArray("data");
                              for (int i=0;i<jsonArray.length();i++)
                              {
                                  JSONObject jsonObject_data=jsonArray.getJSONObject(i);
                                  messagemodel=new Messagemodel();
                                  messagemodel.setId(jsonObject_data.getString("id"));
                                  messagemodel.setFkmsgfromid(jsonObject_data.getString("fkmsgfromid"));
                                  messagemodel.setFkmsgtoid(jsonObject_data.getString("fkmsgtoid"));
                                  messagemodel.setMsg(jsonObject_data.getString("msg"));
                                  messagemodel.setMessagesender(jsonObject_data.getString("messagesender"));
                                  chatmessagelist.add(messagemodel);
                              }
                              // Restarting the same timer schedules the next poll. Polling
                              // continues only after a "true" reply that arrives while the screen
                              // is in the foreground; a "false" reply, a parse error or a failed
                              // request ends it until the next onResume.
                              if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) polltimer.start();
                            } else if (status.equals("false")) {
                                firstdialog=false;
                                dialog.dismiss();
                            }
                        }catch (JSONException e) {
                            dialog.dismiss();
                            firstdialog=false;
                            Log.d("error", e.getMessage());
                        }
                        // Runs after the try/catch whatever "success" held, so the first
                        // successful HTTP response sets up the list even if it said "false" or
                        // failed to parse.
                        if (firsttimechatload)
                        {
                            oldchatsize=chatmessagelist.size();
                            layoutManager = new LinearLayoutManager(MessageCouncler.this, LinearLayoutManager.VERTICAL, false);
                            rv_msgcouncler.setHasFixedSize(true);
                            rv_msgcouncler.setLayoutManager(layoutManager);
                            messageadapter = new Messageadapter(MessageCouncler.this, chatmessagelist);
                            rv_msgcouncler.setAdapter(messageadapter);
                            firsttimechatload=false;
                            dialog.dismiss();

                        }else {
                        // Example: 5 messages last time and 6 now sets oldchatsize to 6, redraws
                        // the list and scrolls to position 5. An equal or smaller count only
                        // redraws the list.
                        if (chatmessagelist.size()>oldchatsize) {
                            // Only growth raises oldchatsize. If 6 messages drop to 4, the value
                            // stays 6, and the view scrolls again only once the count passes 6.
                            oldchatsize=chatmessagelist.size();
                            messageadapter.notifyDataSetChanged();
                            rv_msgcouncler.scrollToPosition(messageadapter.getItemCount()-1);
                        }else {
                            messageadapter.notifyDataSetChanged();
                        }
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    // The list and adapter stay as they were. If this was the first poll, no
                    // adapter is set until a later poll succeeds.
                    dialog.dismiss();
                    Toast.makeText(MessageCouncler.this, Constant.Network_message, Toast.LENGTH_SHORT).show();
                }
            });

        }else {
            dialog.dismiss();
            Toast.makeText(this, Constant.Network_message, Toast.LENGTH_SHORT).show();
        }
    }
}
