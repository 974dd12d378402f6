/*
 * Entry screen reached after language selection. A saved token sends the user straight to
 * MainActivity; otherwise two buttons lead to login or signup. It also loads that token into
 * Constant.usertoken, which other screens send as the Bearer header. It holds its own copy of the
 * routine that fills Constant's localized strings. Each route out finishes this activity, so Back
 * does not come back here.
 */
package com.brinoren.Activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.brinoren.R;
import com.brinoren.Utils.Constant;

public class SplashActivity extends AppCompatActivity implements View.OnClickListener {
Button bt_signup,bt_login;
ProgressDialog dialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set before the layout is inflated, so the status bar is hidden for this screen.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);
        getSupportActionBar().hide();
        bt_signup= (Button) findViewById(R.id.bt_signup);
        bt_signup.setOnClickListener(this);
        bt_login= (Button) findViewById(R.id.bt_login);
        bt_login.setOnClickListener(this);
        dialog = new ProgressDialog(this);
        dialog.setMessage("loading...");
        // Not cancelable, so Back cannot close the dialog while it is shown.
        dialog.setCancelable(false);
        SharedPreferences settings = getSharedPreferences("PREFERENCE",MODE_PRIVATE);
        // An empty token, the default when none is saved, keeps the user here. Any non-empty value
        // is treated as logged in without asking the server.
        Constant.usertoken = settings.getString("token","");
        if (!Constant.usertoken .equals("")&& Constant.usertoken  !=null) {
            // The layout was already set, but finish right after startActivity keeps Back from
            // MainActivity from returning here. overridePendingTransition(0, 0) removes the switch
            // animation.
            Intent intent = new Intent(SplashActivity.this, MainActivity.class);
            startActivity(intent);
            overridePendingTransition(0, 0);
            finish();
        }

    }

    @Override
    public void onClick(View v) {
  switch (v.getId())
  {
      case R.id.bt_login:
          // Both buttons finish this screen after starting the next one, so getting back here
          // means starting it again, as Selectlanguage does.
          Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
          startActivity(intent);
          overridePendingTransition(0, 0);
          finish();
          break;
      case R.id.bt_signup:
          Intent signupin = new Intent(SplashActivity.this, SignupActivity.class);
          startActivity(signupin);
          overridePendingTransition(0, 0);
          finish();
          break;
  }
    }


    /**
     * Reads every string from getResources() at call time, so the values follow whatever locale
     * the resources were last updated to. Selectlanguage applies the locale and runs its own copy
     * of this same list, and the two lists must be kept in step.
     */
    public void messages()
    {
        Constant.Network_message=getResources().getString(R.string.networkmessage);
        Constant.emailmsg=getResources().getString(R.string.emailmsg);
        Constant.numofvolmsg=getResources().getString(R.string.numofvolmsg);
        Constant.tothrcmplmsg=getResources().getString(R.string.tothrcmplmsg);
        Constant.passmsg=getResources().getString(R.string.passmsg);
        Constant.cnfpassmsg=getResources().getString(R.string.cnfpassmsg);
        Constant.clientidmsg=getResources().getString(R.string.clientidmsg);

        Constant.valid_email=getResources().getString(R.string.valid_email);
        Constant.passwordotmatch_message=getResources().getString(R.string.passwordotmatch_message);
        Constant.passwordlong_message=getResources().getString(R.string.passwordlong_message);
        Constant.validemail_message=getResources().getString(R.string.validemail_message);
        Constant.logout_msg=getResources().getString(R.string.logout_msg);
        Constant.sign_msg=getResources().getString(R.string.sign_msg);
        Constant.cmptimemore_msg=getResources().getString(R.string.cmptimemore_msg);
        Constant.adddebtname_mseg=getResources().getString(R.string.adddebtname_mseg);
        Constant.adddebtamount_mseg=getResources().getString(R.string.adddebtamount_mseg);
        Constant.minimamamt_msg=getResources().getString(R.string.minimamamt_msg);
        Constant.addaction_msg=getResources().getString(R.string.addaction_msg);

        Constant.addac_msg=getResources().getString(R.string.addac_msg);
        Constant.sseladdac_msg=getResources().getString(R.string.sseladdac_msg);
        Constant.sseloneormore_msg=getResources().getString(R.string.sseloneormore_msg);
        Constant.oldpass_msg=getResources().getString(R.string.oldpass_msg);
        Constant.newpass_msg=getResources().getString(R.string.newpass_msg);
        Constant.reenternew_msg=getResources().getString(R.string.reenternew_msg);
        Constant.passnotmatch_msg=getResources().getString(R.string.passnotmatch_msg);
        Constant.adddeposit_msg=getResources().getString(R.string.adddeposit_msg);
        Constant.deletedeposit_msg=getResources().getString(R.string.deletedeposit_msg);
        Constant.deletedebit_msg=getResources().getString(R.string.deletedebit_msg);
        Constant.addpayment_msg=getResources().getString(R.string.addpayment_msg);
        Constant.cursvngbal_msg=getResources().getString(R.string.cursvngbal_msg);
        Constant.cgoal_msg=getResources().getString(R.string.cgoal_msg);
        Constant.deletepayment_msg=getResources().getString(R.string.deletepayment_msg);
        Constant.moreactionitem=getResources().getString(R.string.acitems);
        Constant.oneactionitem=getResources().getString(R.string.acitem);
        Constant.completettext=getResources().getString(R.string.complete);
        Constant.paidtext=getResources().getString(R.string.paid);
        Constant.oktext=getResources().getString(R.string.ok);
        Constant.canceltext=getResources().getString(R.string.cancel);
        Constant.goalreached=getResources().getString(R.string.goalreach);
        Constant.highesttolowest=getResources().getString(R.string.highsttolowest);
        Constant.lowesttohighest=getResources().getString(R.string.lowesttohighest);
        Constant.noactionitems=getResources().getString(R.string.noactionitem);

    }
}
