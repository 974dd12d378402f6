/*
 * Shows the server's list of action items, lets the user pick one, and opens the photo screen for
 * the picked item. onResume calls actionitem, which fetches the list with the user's bearer token
 * and language header, rebuilds actionlist, attaches a new adapter and clears the selection.
 * setflag marks the chosen item with flag "1" and every other with "0", and keeps its id in the id
 * field and its title in Constant.action_name. The submit button copies that id into
 * Constant.actionid before starting ActionPhotoTake, which reads both shared values.
 */
package com.brinoren.Activity.Actionplan;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brinoren.Interface.Actionpostion;
import com.brinoren.R;
import com.brinoren.Utils.AppControler;
import com.brinoren.Utils.Constant;
import com.brinoren.adapter.Actionadapter;
import com.brinoren.model.ActionPojo;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActionMain extends AppCompatActivity implements Actionpostion, View.OnClickListener {
    ImageView iv_add, iv_back;
    TextView tv_errmsg, tv_title;
    RecyclerView rv_actiondetail;
    RecyclerView.LayoutManager layoutManager;
    Actionadapter actionadapter;
    /**
     * Items of the latest successful load, in the order the server sent them; setflag changes
     * their flags in place.
     */
    ArrayList<ActionPojo> actionlist = new ArrayList<>();
    Button bt_submit;
    ProgressDialog dialog;
    /**
     * Id of the selected item; an empty string means nothing is picked, which makes submit show a
     * prompt instead of moving on. Each successful load resets it.
     */
    String id = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full screen with the action bar hidden, so the layout's own title and back icon act as
        // the header.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_action_main);
        getSupportActionBar().hide();
        tv_errmsg = (TextView) findViewById(R.id.tv_errmsg);
        tv_title = (TextView) findViewById(R.id.tv_title);
        rv_actiondetail = (RecyclerView) findViewById(R.id.rv_actiondetail);
        iv_add = (ImageView) findViewById(R.id.iv_add);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        bt_submit = (Button) findViewById(R.id.bt_submit);
        iv_back.setOnClickListener(this);
        iv_add.setOnClickListener(this);
        bt_submit.setOnClickListener(this);
        // One non-cancelable dialog is reused by every load; actionitem shows it and its callbacks
        // dismiss it on failure, on a parsed result and on a JSON error.
        dialog = new ProgressDialog(this);
        dialog.setMessage("loading...");
        dialog.setCancelable(false);
    }

    @Override
    protected void onResume() {
        // Loading here instead of in onCreate refreshes the list on every return, e.g. from the
        // add screen, and also drops any selection made before.
        super.onResume();
        actionitem();
    }

    @Override
    public void setflag(int position, String id) {
        // Walks the whole list so only items whose id matches get "1" and all others get "0". With
        // ids A, B, C and id B the flags become 0, 1, 0 and this.id is B; if nothing matches, all
        // become "0" but this.id keeps its old value.
        for (int i = 0; i < actionlist.size(); i++) {
            ActionPojo actionPojo = actionlist.get(i);
            if (actionlist.get(i).getId().equals(id)) {
                this.id = actionlist.get(i).getId();
                Constant.action_name = actionlist.get(i).getTitle();
                actionPojo.setActionflag("1");
            } else {
                actionPojo.setActionflag("0");
            }
        }
        // The whole list is refreshed because up to two rows change: the newly picked one and the
        // one picked before.
        actionadapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_add:
                Intent intent = new Intent(ActionMain.this, Addactionitem.class);
                startActivity(intent);
                break;
            case R.id.bt_submit:
                // Submit needs a non-empty list and then a selection: an empty list shows
                // addac_msg, a list with nothing picked shows sseladdac_msg.
                if (actionlist.size() > 0) {
                    if (this.id != null && !this.id.equals("")) {
                        // Stored globally because ActionPhotoTake takes the item id from
                        // Constant.actionid, not from the Intent.
                        Constant.actionid = this.id;
                        Intent intent_7 = new Intent(ActionMain.this, ActionPhotoTake.class);
                        startActivity(intent_7);
                    } else {
                        Toast.makeText(this, "" + Constant.sseladdac_msg, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(this, "" + Constant.addac_msg, Toast.LENGTH_SHORT).show();
                }

                break;
        }
    }


    /**
     * Shows the dialog first, then either toasts the network message when offline or sends a GET
     * to appurl + "actionitem"; the result is handled later on the handler's callbacks.
     */
    public void actionitem() {
        dialog.show();
        if (AppControler.isNetworkAvailable(ActionMain.this)) {
            // Ports 80 and 443 for plain and secure connections; the timeout is 80000 ms, that is
            // 80 seconds.
            final AsyncHttpClient client = new AsyncHttpClient(80, 443);
            client.addHeader("Authorization", "Bearer " + Constant.usertoken);
            client.addHeader("Accept", "application/json");
            client.addHeader("X-Requested-With", "XMLHttpRequest");
            client.addHeader("X-localization", Constant.selectlang);
            client.setTimeout(80000);
            client.get(AppControler.appurl + "actionitem", new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable e) {
                    Log.d("error", "" + errorResponse);
                    dialog.dismiss();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                    if (responseBody != null) {
                        Log.d("res", responseBody);
                        try {
                            JSONObject jsonObject = new JSONObject(responseBody);
                            // success is read as a string and compared with "true" and "false"; a
                            // server message is shown in both the empty and the failed case.
                            String successtag = jsonObject.getString("success");
                            if (successtag.equals("true")) {
                                // The list is cleared before parsing, so a reload replaces the
                                // items instead of appending, every flag starts at "0" and no
                                // item is selected.
                                actionlist.clear();
                                id = "";
                                JSONArray jsonArray = jsonObject.getJSONArray("data");
                                // An empty data array is shown like a failure: the response's
                                // message replaces the list and the title says there are no items.
                                if (jsonArray.length() != 0) {
                                    tv_errmsg.setVisibility(View.GONE);
                                    rv_actiondetail.setVisibility(View.VISIBLE);
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        ActionPojo actionPojo = new ActionPojo();
                                        actionPojo.setTitle(jsonArray.getJSONObject(i).getString("name"));
                                        actionPojo.setActionflag("0");
                                        actionPojo.setId(jsonArray.getJSONObject(i).getString("id"));
                                        actionlist.add(actionPojo);
                                    }
                                    // The title is the count followed by a singular or plural
                                    // suffix, e.g. one item gives "1" + oneactionitem and three
                                    // give "3" + moreactionitem.
                                    if (actionlist.size() == 1) {
                                        tv_title.setText(actionlist.size() + Constant.oneactionitem);
                                    } else {
                                        tv_title.setText(actionlist.size() + Constant.moreactionitem);
                                    }
                                    // A new layout manager and adapter are attached on each load,
                                    // so the adapter always wraps the list just rebuilt.
                                    layoutManager = new LinearLayoutManager(ActionMain.this, LinearLayoutManager.VERTICAL, false);
                                    rv_actiondetail.setHasFixedSize(true);
                                    rv_actiondetail.setLayoutManager(layoutManager);
                                    actionadapter = new Actionadapter(ActionMain.this, actionlist);
                                    rv_actiondetail.setAdapter(actionadapter);
                                } else {
                                    String message = jsonObject.getString("message");
                                    tv_title.setText(Constant.noactionitems);
                                    rv_actiondetail.setVisibility(View.GONE);
                                    tv_errmsg.setVisibility(View.VISIBLE);
                                    tv_errmsg.setText(message);
                                }
                                dialog.dismiss();
                            } else if (successtag.equals("false")) {
                                dialog.dismiss();
                                String message = jsonObject.getString("message");
                                tv_title.setText(Constant.noactionitems);
                                rv_actiondetail.setVisibility(View.GONE);
                                tv_errmsg.setVisibility(View.VISIBLE);
                                tv_errmsg.setText(message);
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
            Toast.makeText(ActionMain.this, Constant.Network_message, Toast.LENGTH_SHORT).show();
        }
    }
}
