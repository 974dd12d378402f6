/*
 * Lets the user pick English ("en") or Spanish ("es") and applies the pick as the app's locale
 * when Done is pressed. In onCreate, the choice saved under "language" in the "PREFERENCE" shared
 * preferences goes into the lang field and into Constant.selectlang, which the password screens
 * send as the X-localization header. A tap on an icon only records the pick in lang. Done updates
 * the resources' configuration, then calls messages() to reload the static Constant strings, then
 * saves the pick and opens SettingActivity. messages() has to run after updateConfiguration, or
 * the Constant strings stay in the old language.
 */
package com.brinoren.Activity.Setting;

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

public class ChangeLanguage extends AppCompatActivity implements View.OnClickListener {

    LinearLayout llchangeen, llchangespanish;
    ImageView imgne, imgsp;
    Button btndone;
    /**
     * Holds the language code to apply on Done. It stays empty until a saved preference or an icon
     * tap fills it, and Done refuses an empty value.
     */
    String lang = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selectlanguage);
        getSupportActionBar().hide();

        llchangeen = (LinearLayout) findViewById(R.id.llchangeen);
        llchangespanish = (LinearLayout) findViewById(R.id.llchangespanish);
        imgne = (ImageView) findViewById(R.id.imgne);
        imgsp = (ImageView) findViewById(R.id.imgsp);
        btndone = (Button) findViewById(R.id.btndone);

        imgne.setOnClickListener(this);
        imgsp.setOnClickListener(this);
        btndone.setOnClickListener(this);

        SharedPreferences pref = getSharedPreferences("PREFERENCE", MODE_PRIVATE);
        // With nothing saved this returns "", neither branch below matches, and both icons keep
        // the images set by the layout.
        lang = pref.getString("language", "");
        Constant.selectlang = lang;
        // Sets the same icon pair as tapping the matching icon in onClick, so a restored choice
        // looks the same as a fresh tap.
        if (lang.equals("en") && lang != null) {
            imgsp.setImageResource(R.drawable.selspenish_icon);
            imgne.setImageResource(R.drawable.english_icon);
        } else if (lang.equals("es") && lang != null) {
            imgne.setImageResource(R.drawable.selenglish_icon);
            imgsp.setImageResource(R.drawable.spenish_icon);
        }
    }

    /**
     * Back does not save the current pick. It opens SettingActivity with no transition animation
     * and closes this screen.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(getApplicationContext(), SettingActivity.class));
        overridePendingTransition(0, 0);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgne:
                // Only the field changes here. Nothing is applied or saved until Done.
                lang = "en";
                imgsp.setImageResource(R.drawable.selspenish_icon);
                imgne.setImageResource(R.drawable.english_icon);
                break;
            case R.id.imgsp:
                lang = "es";
                imgne.setImageResource(R.drawable.selenglish_icon);
                imgsp.setImageResource(R.drawable.spenish_icon);
                break;
            case R.id.btndone:
                if (!lang.equals("")) {
                    // From API 24 the locale is set through Configuration.setLocale; older
                    // versions set the locale field. Both call updateConfiguration, then run the
                    // same steps in the same order.
                    if (Build.VERSION.SDK_INT >= 24) {
                        Locale locale = new Locale(lang);
                        // Also changes the process-wide default Locale, which affects
                        // locale-sensitive formatting throughout the app, not only resource
                        // lookup.
                        Locale.setDefault(locale);
                        Configuration config = getResources().getConfiguration();
                        config.setLocale(locale);
                        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
                        // Runs after updateConfiguration so that getString already resolves
                        // against the new locale.
                        messages();
                        Constant.selectlang = lang;
                        SharedPreferences.Editor edit = getSharedPreferences("PREFERENCE", MODE_PRIVATE).edit();
                        edit.putString("language", lang);
                        // commit writes synchronously, so the new language is on disk before the
                        // next screen starts. Its boolean result is not checked.
                        edit.commit();
                        startActivity(new Intent(getApplicationContext(), SettingActivity.class));
                        overridePendingTransition(0, 0);
                        finish();
                    } else {
                        Locale locale = new Locale(lang);
                        Locale.setDefault(locale);
                        Resources res = getResources();
                        Configuration conf = res.getConfiguration();
                        conf.locale = locale;
                        res.updateConfiguration(conf, res.getDisplayMetrics());
                        messages();
                        Constant.selectlang = lang;
                        SharedPreferences.Editor edit = getSharedPreferences("PREFERENCE", MODE_PRIVATE).edit();
                        edit.putString("language", lang);
                        edit.commit();
                        startActivity(new Intent(getApplicationContext(), SettingActivity.class));
                        overridePendingTransition(0, 0);
                        finish();
                    }
                } else {
                    // This text is a fixed English literal, not a string resource, so it does not
                    // follow the chosen language.
                    Toast.makeText(ChangeLanguage.this, "Please Choose Your Language", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }


    /**
     * Copies localized strings into static Constant fields, which other screens read in place of
     * resources. Those fields keep the language that was current at the last call. A message that
     * must follow a language change has to be assigned here, because only the fields set here are
     * refreshed.
     */
    public void messages() {
        Constant.Network_message = getResources().getString(R.string.networkmessage);
        Constant.emailmsg = getResources().getString(R.string.emailmsg);
        Constant.numofvolmsg = getResources().getString(R.string.numofvolmsg);
        Constant.tothrcmplmsg = getResources().getString(R.string.tothrcmplmsg);
        Constant.passmsg = getResources().getString(R.string.passmsg);
        Constant.cnfpassmsg = getResources().getString(R.string.cnfpassmsg);
        Constant.clientidmsg = getResources().getString(R.string.clientidmsg);
        Constant.valid_email = getResources().getString(R.string.valid_email);
        Constant.passwordotmatch_message = getResources().getString(R.string.passwordotmatch_message);
        Constant.passwordlong_message = getResources().getString(R.string.passwordlong_message);
        Constant.validemail_message = getResources().getString(R.string.validemail_message);
        Constant.logout_msg = getResources().getString(R.string.logout_msg);
        Constant.sign_msg = getResources().getString(R.string.sign_msg);
        Constant.cmptimemore_msg = getResources().getString(R.string.cmptimemore_msg);
        Constant.adddebtname_mseg = getResources().getString(R.string.adddebtname_mseg);
        Constant.adddebtamount_mseg = getResources().getString(R.string.adddebtamount_mseg);
        Constant.minimamamt_msg = getResources().getString(R.string.minimamamt_msg);
        Constant.addaction_msg = getResources().getString(R.string.addaction_msg);
        Constant.addac_msg = getResources().getString(R.string.addac_msg);
        Constant.sseladdac_msg = getResources().getString(R.string.sseladdac_msg);
        Constant.sseloneormore_msg = getResources().getString(R.string.sseloneormore_msg);
        Constant.oldpass_msg = getResources().getString(R.string.oldpass_msg);
        Constant.newpass_msg = getResources().getString(R.string.newpass_msg);
        Constant.reenternew_msg = getResources().getString(R.string.reenternew_msg);
        Constant.passnotmatch_msg = getResources().getString(R.string.passnotmatch_msg);
        Constant.adddeposit_msg = getResources().getString(R.string.adddeposit_msg);
        Constant.deletedeposit_msg = getResources().getString(R.string.deletedeposit_msg);
        Constant.deletedebit_msg = getResources().getString(R.string.deletedebit_msg);
        Constant.addpayment_msg = getResources().getString(R.string.addpayment_msg);
        Constant.cursvngbal_msg = getResources().getString(R.string.cursvngbal_msg);
        Constant.cgoal_msg = getResources().getString(R.string.cgoal_msg);
        Constant.deletepayment_msg = getResources().getString(R.string.deletepayment_msg);

        // The rest of the fields are refreshed the same way, each from one string resource.
        Constant.moreactionitem = getResources().getString(R.string.acitems);
        Constant.oneactionitem = getResources().getString(R.string.acitem);
        Constant.completettext = getResources().getString(R.string.complete);
        Constant.paidtext = getResources().getString(R.string.paid);
        Constant.oktext = getResources().getString(R.string.ok);
        Constant.canceltext = getResources().getString(R.string.cancel);
        Constant.goalreached = getResources().getString(R.string.goalreach);
        Constant.highesttolowest = getResources().getString(R.string.highsttolowest);
        Constant.lowesttohighest = getResources().getString(R.string.lowesttohighest);
        Constant.noactionitems = getResources().getString(R.string.noactionitem);
    }
}
