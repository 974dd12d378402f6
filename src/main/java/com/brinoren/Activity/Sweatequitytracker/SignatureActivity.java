/*
 * Lets the user draw a signature on a pad. Save stores the pad's bitmap in the static
 * Constant.Signature and finishes the activity. The date label shows today's date in the device
 * locale. Save and Clear are enabled once a stroke is completed and disabled again when the pad is
 * cleared.
 */
package com.brinoren.Activity.Sweatequitytracker;

import android.Manifest;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.github.gcacace.signaturepad.views.SignaturePad;
import com.brinoren.R;
import com.brinoren.Utils.Constant;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SignatureActivity extends AppCompatActivity implements View.OnClickListener {
    private SignaturePad mSignaturePad;
    private Button mClearButton, mSaveButton;
    TextView tv_sigdate, iv_elogin_back;

    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static String[] PERMISSIONS_STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signature);
        this.getSupportActionBar().hide();

        mSignaturePad = (SignaturePad) findViewById(R.id.signature_pad);
        tv_sigdate = (TextView) findViewById(R.id.tv_sigdate);
        iv_elogin_back = (TextView) findViewById(R.id.iv_elogin_back);

        iv_elogin_back.setOnClickListener(this);
        tv_sigdate.setText(getDateTime());

        // The listener is registered before the buttons are looked up. This works because its
        // callbacks fire only on later drawing, and by then both button fields are set.
        mSignaturePad.setOnSignedListener(new SignaturePad.OnSignedListener() {
            @Override
            public void onStartSigning() {

            }

            @Override
            public void onSigned() {
                mSaveButton.setEnabled(true);
                mClearButton.setEnabled(true);
            }

            @Override
            public void onClear() {
                mSaveButton.setEnabled(false);
                mClearButton.setEnabled(false);
            }
        });
        mClearButton = (Button) findViewById(R.id.clear_button);
        mSaveButton = (Button) findViewById(R.id.save_button);
        mClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mSignaturePad.clear();
            }
        });

        mSaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Save replaces any earlier bitmap in Constant.Signature, while the back label
                // leaves the previous value untouched.
                Bitmap bitmap = mSignaturePad.getSignatureBitmap();
                Constant.Signature = bitmap;
                finish();
            }
        });
    }

    /**
     * Formats the current moment with a full month name, a two-digit day and a four-digit year,
     * using the device's default locale for month names.
     */
    public static String getDateTime() {
        Date date = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM dd, yyyy", Locale.getDefault());
        return dateFormat.format(date);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_elogin_back:
                finish();
                break;

        }


    }

}
