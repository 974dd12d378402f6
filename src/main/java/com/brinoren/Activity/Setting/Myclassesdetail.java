/*
 * Shows two entries, in-person classes and online classes, and both open TermsPrivacy with the
 * same link, Constant.classregistratinolink, under different titles. The title and link are passed
 * through the static Constant.seeting_title and Constant.customurldata, not intent extras, so both
 * must be set before startActivity.
 */
package com.brinoren.Activity.Setting;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brinoren.R;
import com.brinoren.Utils.Constant;

public class Myclassesdetail extends AppCompatActivity implements View.OnClickListener {

    LinearLayout ll_inpersonclasses, ll_onlineclases;
    ImageView iv_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myclassesdetail);
        getSupportActionBar().hide();


        iv_back = (ImageView) findViewById(R.id.iv_back);
        ll_inpersonclasses = (LinearLayout) findViewById(R.id.ll_inpersonclasses);
        ll_onlineclases = (LinearLayout) findViewById(R.id.ll_onlineclases);

        ll_inpersonclasses.setOnClickListener(this);
        ll_onlineclases.setOnClickListener(this);
        iv_back.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The two cases differ only in the title string resource.
            case R.id.ll_inpersonclasses:
                Constant.seeting_title = getResources().getString(R.string.inpersonclasses);
                Constant.customurldata = Constant.classregistratinolink;
                startActivity(new Intent(Myclassesdetail.this, TermsPrivacy.class));
                break;
            case R.id.ll_onlineclases:
                Constant.seeting_title = getResources().getString(R.string.onlineclasses);
                Constant.customurldata = Constant.classregistratinolink;
                startActivity(new Intent(Myclassesdetail.this, TermsPrivacy.class));
                break;
            // Back arrow and system Back both close this screen with no transition animation.
            case R.id.iv_back:
                overridePendingTransition(0, 0);
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        overridePendingTransition(0, 0);
        finish();
    }
}
