/*
 * Shows the image named by the uriImage intent extra in a crop view and hands the cropped bitmap
 * back through static fields on Constant. Glide decodes the image into a bitmap, then the callback
 * reveals the crop view and hides the progress bar. The crop button stores the result and raises
 * Constant.croppingimage before closing, while the back button closes without touching either
 * field.
 */
package com.brinoren.Activity.Actionplan;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.brinoren.R;
import com.brinoren.Utils.Constant;
import com.naver.android.helloyako.imagecrop.view.ImageCropView;

public class CropActivity extends AppCompatActivity {

    private ImageCropView imageCropView;

    public static final String TAG = "CropActivity";
    private float[] positionInfo;
    ProgressBar pb;
    String uriImage;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);
        getSupportActionBar().hide();

        imageCropView = findViewById(R.id.image_crop);

        uriImage = getIntent().getStringExtra("uriImage");

        pb=findViewById(R.id.pb);

        // Without the extra nothing is loaded, so the progress bar is never hidden and the toast
        // is the only sign of the problem.
        if (uriImage!=null ) {


            Glide.with(this)
                    .asBitmap()
                    .load(uriImage)
                    .apply(new RequestOptions().placeholder(R.mipmap.ic_launcher))
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            imageCropView.setVisibility(View.VISIBLE);
                            // The bitmap arrives asynchronously, so the view is made visible only
                            // once there is an image to crop.
                            imageCropView.setImageBitmap(resource);
                            pb.setVisibility(View.GONE);
                        }
                    });
        }else {
            Toast.makeText(CropActivity.this, "Url null", Toast.LENGTH_SHORT).show();
        }

        findViewById(R.id.crop_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks made while a pinch-zoom is still changing the scale are ignored, so the
                // crop is only taken after the scale has settled.
                if(!imageCropView.isChangingScale()) {

                    Constant.croppedImage=imageCropView.getCroppedImage();

                    // The flag is set after the bitmap is stored, so code that sees it true also
                    // finds the image already in place.
                    Constant.croppingimage=true;
                    finish();
                }
            }
        });



        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }

}
