/*
 * Lets the user attach photos to the action item picked before and upload them. On create it
 * fetches the item's stored photos, downloads them one at a time with Glide and writes each as a
 * JPEG into a Habitit folder, so old and new photos sit together in filelist as local files. New
 * photos come from the camera or the gallery and go to CropActivity; when Constant.croppingimage
 * is set, onResume saves Constant.croppedImage the same way. Submitting posts every file in
 * filelist with the item name and a PUT override, and closes the screen on success.
 */
package com.brinoren.Activity.Actionplan;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.brinoren.Interface.OnItemClickListener;
import com.brinoren.R;
import com.brinoren.Utils.AppControler;
import com.brinoren.Utils.Constant;
import com.brinoren.adapter.AddImagesListAdapter;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActionPhotoTake extends AppCompatActivity implements View.OnClickListener, OnItemClickListener {
    /**
     * Request codes that onActivityResult uses to tell gallery picks from camera shots.
     */
    private int SELECT_FROM_GALLERY = 0, REQUEST_CAMERA = 1;
    ImageView iv_back;
    TextView header;
    LinearLayout ll_selection, ll_showimg, ll_addimg, ll_takephoto, ll_gallery;
    String mCurrentPhotoPath;
    Button bt_submit;
    /**
     * Local JPEG files to upload, both downloaded server photos and new ones; the strip shows this
     * list and deletions remove from it.
     */
    ArrayList<File> filelist = new ArrayList<>();
    /**
     * URLs of the photos already stored on the server; getBitmapToList downloads them in this
     * order.
     */
    ArrayList<String> listPhotos = new ArrayList<>();
    RecyclerView rv_img;
    AddImagesListAdapter addImagesListAdapter;
    RecyclerView.LayoutManager mLayoutManager;
    public static final int RequestPermissionCode = 1;
    public static final int cameraRequestPermissionCode = 2;
    ProgressDialog dialog;
    String RootDir;
    String Habitit;
    /**
     * size is the number of URLs to download and current the index now loading; current moves up
     * until it reaches size - 1.
     */
    int size = 0, current = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_action_photo_take);
        getSupportActionBar().hide();
        bt_submit = (Button) findViewById(R.id.bt_submit);
        header = (TextView) findViewById(R.id.header);
        ll_addimg = (LinearLayout) findViewById(R.id.ll_addimg);
        ll_showimg = (LinearLayout) findViewById(R.id.ll_showimg);
        ll_selection = (LinearLayout) findViewById(R.id.ll_selection);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        ll_addimg.setOnClickListener(this);
        bt_submit.setOnClickListener(this);
        rv_img = (RecyclerView) findViewById(R.id.rv_img);
        ll_takephoto = (LinearLayout) findViewById(R.id.ll_takephoto);
        ll_gallery = (LinearLayout) findViewById(R.id.ll_gallery);
        ll_takephoto.setOnClickListener(this);
        ll_gallery.setOnClickListener(this);
        dialog = new ProgressDialog(this);
        dialog.setMessage("loading...");
        dialog.setCancelable(false);
        // Title stored by ActionMain when the item was picked.
        header.setText(Constant.action_name);
        // Both lists start empty so the downloads fill filelist from scratch.
        listPhotos.clear();
        filelist.clear();
        getphotos();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Each image source needs storage permission, then camera permission; a missing one is
            // requested and the click does nothing else, so the user taps again after granting it.
            case R.id.ll_addimg:
                if (checkPermission()) {
                    if (camerracheckPermission()) {
                        openImageChooser();
                    } else
                        camererequestPermission();
                } else
                    requestPermission();

                break;
            case R.id.iv_back:
                finish();
                break;
            case R.id.bt_submit:
                // Downloaded server photos are in filelist too, so an item that already has photos
                // can be submitted without adding new ones.
                if (filelist.size() > 0) {
                    actionitemphotos();
                } else {
                    Toast.makeText(this, "" + Constant.sseloneormore_msg, Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.ll_gallery:
                if (checkPermission()) {
                    if (camerracheckPermission()) {
                        selectGalleryIntent();
                    } else
                        camererequestPermission();
                } else
                    requestPermission();
                break;
            case R.id.ll_takephoto:
                if (checkPermission()) {
                    if (camerracheckPermission()) {
                        selectCameraIntent();
                    } else
                        camererequestPermission();
                } else
                    requestPermission();

                break;

        }
    }

    /**
     * GETs appurl + "actionitem/" + Constant.actionid and reads the photos array of the first
     * object in data; an item without photos leaves the selection panel showing.
     */
    public void getphotos() {
        dialog.show();
        if (AppControler.isNetworkAvailable(ActionPhotoTake.this)) {
            final AsyncHttpClient client = new AsyncHttpClient(80, 443);
            client.addHeader("Authorization", "Bearer " + Constant.usertoken);
            client.addHeader("Accept", "application/json");
            client.addHeader("X-Requested-With", "XMLHttpRequest");
            client.addHeader("X-localization", Constant.selectlang);
            client.setTimeout(80000);
            client.get(AppControler.appurl + "actionitem/" + Constant.actionid, new TextHttpResponseHandler() {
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
                            String successtag = jsonObject.getString("success");
                            if (successtag.equals("true")) {
                                listPhotos.clear();
                                // An empty data array makes getJSONObject(0) throw JSONException,
                                // which the catch below handles by dismissing the dialog.
                                JSONArray jsonArray = jsonObject.getJSONArray("data").getJSONObject(0).getJSONArray("photos");
                                if (jsonArray.length() != 0) {
                                    ll_selection.setVisibility(View.GONE);
                                    ll_showimg.setVisibility(View.VISIBLE);
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        listPhotos.add(jsonArray.getJSONObject(i).getString("supportingdoc_url"));
                                    }
                                    // The dialog stays up through the downloads and is dismissed
                                    // in getBitmapToList once the last index is saved or a
                                    // download fails.
                                    size = listPhotos.size();
                                    current = 0;
                                    if (size != 0) {
                                        getBitmapToList();
                                    } else
                                        dialog.dismiss();
                                } else {
                                    dialog.dismiss();
                                    ll_selection.setVisibility(View.VISIBLE);
                                    ll_showimg.setVisibility(View.GONE);

                                }
                            } else if (successtag.equals("false")) {
                                dialog.dismiss();
                                String message = jsonObject.getString("message");
                                Toast.makeText(ActionPhotoTake.this, "" + message, Toast.LENGTH_SHORT).show();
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
            Toast.makeText(ActionPhotoTake.this, Constant.Network_message, Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Sends all of filelist as multipart fields supportingdoc[0], supportingdoc[1] and so on, plus
     * the item name; on success it toasts the server's message and closes the screen.
     */
    public void actionitemphotos() {
        dialog.show();
        if (AppControler.isNetworkAvailable(ActionPhotoTake.this)) {
            final AsyncHttpClient client = new AsyncHttpClient(80, 443);
            client.addHeader("Authorization", "Bearer " + Constant.usertoken);
            client.addHeader("Accept", "application/json");
            client.addHeader("X-Requested-With", "XMLHttpRequest");
            client.addHeader("X-localization", Constant.selectlang);
            client.setTimeout(80000);
            RequestParams params = new RequestParams();
            params.add("name", Constant.action_name);
            // The request goes out through client.post, so _method carries the PUT verb inside the
            // form body.
            params.add("_method", "PUT");
            if (filelist.size() != 0) {
                for (int i = 0; i < filelist.size(); i++) {
                    try {
                        // A file that can't be opened is left out and the others keep their
                        // indexes, e.g. a failure at 1 sends only [0] and [2].
                        params.put("supportingdoc[" + i + "]", filelist.get(i));
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
            client.post(AppControler.appurl + "actionitemphotos/" + Constant.actionid, params, new TextHttpResponseHandler() {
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
                            String successtag = jsonObject.getString("success");
                            if (successtag.equals("true")) {
                                String message = jsonObject.getString("message");
                                Toast.makeText(ActionPhotoTake.this, "" + message, Toast.LENGTH_SHORT).show();
                                dialog.dismiss();
                                finish();
                            } else if (successtag.equals("false")) {
                                dialog.dismiss();
                                String message = jsonObject.getString("message");
                                Toast.makeText(ActionPhotoTake.this, "" + message, Toast.LENGTH_SHORT).show();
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
            Toast.makeText(ActionPhotoTake.this, Constant.Network_message, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (Constant.croppingimage) {
            // The flag is cleared before saving so a later resume does not save the same cropped
            // bitmap again.
            Constant.croppingimage = false;
            saveImage(Constant.croppedImage);
        }

    }


    /**
     * Called after each save; it attaches a new horizontal adapter every time and shows the photo
     * strip or the selection panel depending on whether filelist has files.
     */
    public void loadimagdata() {

        if (filelist.size() > 0) {
            ll_selection.setVisibility(View.GONE);
            ll_showimg.setVisibility(View.VISIBLE);
            rv_img.setHasFixedSize(true);
            mLayoutManager = new LinearLayoutManager(ActionPhotoTake.this, LinearLayoutManager.HORIZONTAL, false);
            rv_img.setLayoutManager(mLayoutManager);
            addImagesListAdapter = new AddImagesListAdapter(ActionPhotoTake.this, filelist);
            rv_img.setAdapter(addImagesListAdapter);
            // This activity takes the item clicks, so delete taps arrive in onItemClick.
            addImagesListAdapter.setOnItemClickListener(this);
        } else {
            ll_selection.setVisibility(View.VISIBLE);
            ll_showimg.setVisibility(View.GONE);
        }
    }

    void openImageChooser() {
        final CharSequence[] items = {"Take Photo", "Choose from Library",
                "Cancel"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                // Choices are matched by their label text, so the strings here must stay equal to
                // those in items.
                if (items[item].equals("Take Photo")) {
                    selectCameraIntent();
                } else if (items[item].equals("Choose from Library")) {
                    selectGalleryIntent();
                } else if (items[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    private void selectCameraIntent() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Goes on only when some app can take the picture and the temp file was made; otherwise
        // the tap has no visible effect.
        if (intent.resolveActivity(getPackageManager()) != null) {
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (Exception ex) {
            }
            if (photoFile != null) {
                // The camera writes into this file, so onActivityResult builds the URL from
                // mCurrentPhotoPath instead of the returned Intent.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                startActivityForResult(Intent.createChooser(intent, "Select Camera"), REQUEST_CAMERA);
            }
        }
    }

    private File createImageFile() throws IOException {
        // createTempFile adds random characters after the JPEG_ prefix and yyyyMMdd_HHmmss stamp;
        // the file lives in the app's external Pictures folder.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(imageFileName, ".jpg", storageDir);
        mCurrentPhotoPath = image.getAbsolutePath();
        return image;
    }

    private void selectGalleryIntent() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // The picked content URI comes back in onActivityResult under SELECT_FROM_GALLERY.
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), SELECT_FROM_GALLERY);

    }


    void saveImage(Bitmap finalBitmap) {
        // Files go to a Habitit folder at the root of external storage, named by the current time
        // in milliseconds plus ".jpeg".
        RootDir = Environment.getExternalStorageDirectory() + File.separator + "Habitit";
        File myDir = new File(RootDir);
        myDir.mkdirs();
        Habitit = System.currentTimeMillis() + ".jpeg";
        File file = new File(myDir, Habitit);
        if (file.exists())
            file.delete();
        try {
            FileOutputStream out = new FileOutputStream(file);
            // JPEG quality 60 keeps uploads smaller than full quality.
            finalBitmap.compress(Bitmap.CompressFormat.JPEG, 60, out);
            out.flush();
            out.close();
            // Only a file whose bytes were written goes into filelist, and the strip is refreshed.
            filelist.add(file);
            loadimagdata();

        } catch (Exception e) {
            // On a write error the file is not added and the strip stays as it was.
            e.printStackTrace();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results are ignored; both sources pass the image URL to CropActivity as the
        // uriImage extra.
        if (resultCode == Activity.RESULT_OK) {
            String imageUrl = null;
            if (requestCode == SELECT_FROM_GALLERY) {
                // The gallery returns a content URI in the Intent's data.
                Uri selectedImageUri = data.getData();
                imageUrl = selectedImageUri.toString();

            } else if (requestCode == REQUEST_CAMERA) {
                imageUrl = "file://" + mCurrentPhotoPath;
            }
            if (imageUrl != null) {
                Log.d("IMAGE URI :", imageUrl);
            }

            // The cropped result comes back through Constant.croppedImage and is saved in
            // onResume.
            Intent intent_crop = new Intent(ActionPhotoTake.this, CropActivity.class).putExtra("uriImage", imageUrl);
            startActivity(intent_crop);
        }
    }


    private void requestPermission() {

        ActivityCompat.requestPermissions(ActionPhotoTake.this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, RequestPermissionCode);

    }

    public boolean checkPermission() {
        // Below API 23 permissions are granted at install time, so the check returns true.
        if (Build.VERSION.SDK_INT >= 23) {
            return ContextCompat.checkSelfPermission(ActionPhotoTake.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        } else
            return true;
    }

    private void camererequestPermission() {

        ActivityCompat.requestPermissions(ActionPhotoTake.this, new String[]{android.Manifest.permission.CAMERA}, cameraRequestPermissionCode);

    }

    public boolean camerracheckPermission() {
        if (Build.VERSION.SDK_INT >= 23) {
            // Same API 23 rule as checkPermission, for the camera.
            return ContextCompat.checkSelfPermission(ActionPhotoTake.this, android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
        } else
            return true;
    }

    @Override
    public void onItemClick(View view, int posistion) {
        // Only taps on the delete icon remove anything; the position indexes filelist, and the
        // file itself stays on disk.
        if (view.getId() == R.id.iv_delete_addimage) {
            filelist.remove(posistion);
            addImagesListAdapter.notifyDataSetChanged();
        }
    }

    // Downloads the listed photos one after another, saving each into filelist
    private void getBitmapToList() {
        // Loads listPhotos[current] as a bitmap with a 50-second timeout and starts the next index
        // only after the current one is saved, so downloads run strictly in order. With three
        // URLs, index 0 saves and moves to 1, 1 moves to 2, and 2 equals size - 1 and dismisses
        // the dialog.
        Glide.with(ActionPhotoTake.this).asBitmap()
                .load(listPhotos.get(current))
                .apply(new RequestOptions()
                        .timeout(50000)
                        .placeholder(R.mipmap.ic_launcher))
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                        // saveImage also refreshes the strip, so the photos appear one by one as
                        // they arrive.
                        saveImage(bitmap);
                        if (current < size - 1) {
                            current = current + 1;
                            getBitmapToList();
                        } else {
                            // Reached only once the last index has been saved. With a single
                            // photo, current stays 0 and equals size - 1 right away.
                            dialog.dismiss();
                        }
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        // A failed download ends the chain, so the dialog is freed and the user told.
                        dialog.dismiss();
                        Toast.makeText(ActionPhotoTake.this, Constant.Network_message, Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
