/*
 * Lets the user pick English ("en") or Spanish ("es") and applies that choice. Applying it
 * switches the locale on this activity's resources and copies the localized strings into
 * Constant's static fields. It also stores the code as Constant.selectlang and in the "language"
 * preference, then starts SplashActivity. onCreate runs the same steps at once when a language is
 * already saved, so the picker stays on screen only while none is stored. Tapping a flag image
 * only records the choice and swaps the icons; nothing is applied until the done button is
 * pressed.
 */
package com.brinoren.Activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.brinoren.R;
import com.brinoren.Utils.Constant;

import java.util.Locale;

public class Selectlanguage extends AppCompatActivity implements View.OnClickListener {
    LinearLayout llchangeen, llchangespanish;
    ImageView imgsp, imgne;
    Button btndone;
    /**
     * Empty means no choice yet. onCreate fills it from preferences, and the flag taps overwrite
     * it with a language code.
     */
    String lang="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selectlanguage);
        getSupportActionBar().hide();
        llchangeen = (LinearLayout) findViewById(R.id.llchangeen);
        llchangespanish = (LinearLayout) findViewById(R.id.llchangespanish);
        imgne = (ImageView) findViewById(R.id.imgne);
        imgsp = (ImageView) findViewById(R.id.imgsp);
        btndone= (Button) findViewById(R.id.btndone);
        imgne.setOnClickListener(this);
        imgsp.setOnClickListener(this);
        btndone.setOnClickListener(this);

        SharedPreferences pref = getSharedPreferences("PREFERENCE", MODE_PRIVATE);
        // The default "" makes a missing preference behave like no choice, which leaves the picker
        // on screen.
        lang=pref.getString("language","");
            if (!lang.equals("") && lang != null) {
                // API 24 and later set the locale through Configuration.setLocale. Earlier
                // versions assign config.locale. Both push it with updateConfiguration on this
                // activity's resources.
                if (Build.VERSION.SDK_INT >= 24) {
                    Locale locale = new Locale(lang);
                    // Locale.setDefault changes the process-wide default, which also affects
                    // locale-sensitive formatting elsewhere in the app.
                    Locale.setDefault(locale);
                    Configuration config = getResources().getConfiguration();
                    config.setLocale(locale);
                    getResources().updateConfiguration(config, getResources().getDisplayMetrics());
                    // messages reads strings through getResources(), so it must run after
                    // updateConfiguration; called earlier, it would fill Constant with the
                    // previous language's text.
                    messages();
                    Constant.selectlang = lang;
                    // Writing back the value just read leaves the preference unchanged. commit
                    // writes synchronously, before SplashActivity starts.
                    SharedPreferences.Editor editor = getSharedPreferences("PREFERENCE", MODE_PRIVATE).edit();
                    editor.putString("language", lang);
                    editor.commit();
                } else {
                    Locale locale = new Locale(lang);
                    Locale.setDefault(locale);
                    Resources resources = getResources();
                    Configuration config = resources.getConfiguration();
                    config.locale = locale;
                    resources.updateConfiguration(config, resources.getDisplayMetrics());
                    messages();
                    Constant.selectlang = lang;
                    SharedPreferences.Editor editor = getSharedPreferences("PREFERENCE", MODE_PRIVATE).edit();
                    editor.putString("language", lang);
                    editor.commit();
                }
                // finish right after startActivity means Back from SplashActivity does not return
                // to the picker. overridePendingTransition(0, 0) suppresses the switch animation.
                Intent intent = new Intent(Selectlanguage.this, SplashActivity.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgne:
               // Each tap sets both images, so the pair always reflects the last flag tapped,
               // however many taps came before.
               lang="en";
                imgsp.setImageResource(R.drawable.selspenish_icon);
                imgne.setImageResource(R.drawable.english_icon);
                break;
            case R.id.imgsp:
                lang="es";
                imgne.setImageResource(R.drawable.selenglish_icon);
                imgsp.setImageResource(R.drawable.spenish_icon);
                break;
            case R.id.btndone:
                // The same steps as the saved-language path in onCreate, run only once a language
                // has been tapped, except that the transition animation is kept.
                if (!lang.equals("")) {
                    if (Build.VERSION.SDK_INT >= 24) {
                        Locale locale = new Locale(lang);
                        Locale.setDefault(locale);
                        Configuration config = getResources().getConfiguration();
                        config.setLocale(locale);
                        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
                        messages();
                        Constant.selectlang = lang;
                        SharedPreferences.Editor editor = getSharedPreferences("PREFERENCE", MODE_PRIVATE).edit();
                        editor.putString("language", lang);
                        editor.commit();
                        Intent intent = new Intent(Selectlanguage.this, SplashActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        Locale locale = new Locale(lang);
                        Locale.setDefault(locale);
                        Resources resources = getResources();
                        Configuration config = resources.getConfiguration();
                        config.locale = locale;
                        resources.updateConfiguration(config, resources.getDisplayMetrics());
                        messages();
                        Constant.selectlang = lang;
                        SharedPreferences.Editor editor = getSharedPreferences("PREFERENCE", MODE_PRIVATE).edit();
                        editor.putString("language", lang);
                        editor.commit();
                        Intent intent = new Intent(Selectlanguage.this, SplashActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }else {
                    // Pressing done with no flag tapped keeps the user on this screen.
                    Toast.makeText(this, "Please Choose Your Language", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Copies localized strings from the current resources into Constant's static fields, which
     * other screens read instead of resources. The values change only when this runs again, so a
     * language switch needs a fresh call. SplashActivity.messages loads the same list.
     */
    public void messages()
    {
        // MessageCouncler shows Network_message as its toast when offline or when a poll fails.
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
        // From here on, Constant names and resource keys differ (moreactionitem comes from
        // acitems, noactionitems from noactionitem), so match them by resource key, not by field
        // name.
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
