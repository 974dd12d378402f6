/*
 * Walks the action plan screens end to end: an item made through the API is listed, a second is
 * added through Addactionitem, and one row is picked and opened in ActionPhotoTake. Pictures pass
 * through the gallery and CropActivity before they are uploaded. ActivityController handles let
 * the tests pause and resume the list and photo screens by hand, and each resume makes the list
 * fetch its items again. The second test also stalls replies by locking the server object and then
 * stops the server, to check when the photo screen's progress dialog goes away.
 */
package com.brinoren;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.brinoren.Activity.Actionplan.ActionMain;
import com.brinoren.Activity.Actionplan.ActionPhotoTake;
import com.brinoren.Activity.Actionplan.Addactionitem;
import com.brinoren.Activity.Actionplan.CropActivity;
import com.brinoren.Activity.MainActivity;
import com.brinoren.Utils.Constant;
import com.brinoren.stub.ApiServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Listing and picking action items, adding one, and giving it photos. */
public class ActionPlanJobsTest extends ServerTest {
    /**
     * Gives each test a fresh directory for the generated picture and removes it afterwards.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void itemIsAddedPickedAndGivenACroppedPhotoThatComesBack() throws Exception {
        String email = newClient();
        // The first item exists before the screens open, so the list starts with one row.
        call("POST", "actionitem", token(), "name=Fix+the+roof");
        MainActivity main = home();
        main.findViewById(R.id.ll_action).performClick();
        ActivityController<ActionMain> listScreen = nextScreen(main, ActionMain.class);
        ActionMain list = listScreen.get();
        RecyclerView items = list.findViewById(R.id.rv_actiondetail);
        waitUntil("the item", () -> items.getAdapter() != null);
        // The title is the item count followed by a fixed suffix: one item gives 1 +
        // oneactionitem, and two give 2 + moreactionitem.
        assertEquals(1 + Constant.oneactionitem, text(list, R.id.tv_title));

        list.findViewById(R.id.iv_add).performClick();
        // Pausing the list now and resuming it after the add screen closes is what makes it
        // refetch, so the wait below can see two items.
        listScreen.pause();
        Addactionitem add = next(list, Addactionitem.class);
        add.findViewById(R.id.bt_submit).performClick();
        assertEquals(Constant.addaction_msg, dialogMessage());
        type(add, R.id.et_actionnm, "Paint the fence");
        add.findViewById(R.id.bt_submit).performClick();
        waitUntil("the item added", add::isFinishing);
        listScreen.resume();
        waitUntil("two items", () -> items.getAdapter().getItemCount() == 2);
        assertEquals(2 + Constant.moreactionitem, text(list, R.id.tv_title));

        // Submitting with no row picked toasts a prompt and opens nothing.
        list.findViewById(R.id.bt_submit).performClick();
        assertEquals(Constant.sseladdac_msg, ShadowToast.getTextOfLatestToast());
        // Position 1 is the newly added item, listed after the first.
        ActivityController<ActionPhotoTake> photoScreen = pick(listScreen, 1, "Paint the fence");
        ActionPhotoTake photos = photoScreen.get();
        waitUntil("the item's photos", () -> !ShadowDialog.getLatestDialog().isShowing());
        photos.findViewById(R.id.bt_submit).performClick();
        // Submitting with no photo chosen is refused with a toast.
        assertEquals(Constant.sseloneormore_msg, ShadowToast.getTextOfLatestToast());

        // Storage and camera permissions are granted before the gallery is used.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        crop(photoScreen, picture());
        assertEquals(1, ((RecyclerView) photos.findViewById(R.id.rv_img)).getAdapter().getItemCount());
        photos.findViewById(R.id.bt_submit).performClick();
        waitUntil("the upload", photos::isFinishing);

        ApiServer.ActionItem item = server.account(email).actionItems.get(1);
        assertEquals(1, item.photos.size());
        Bitmap uploaded = BitmapFactory.decodeByteArray(item.photos.get(0).bytes, 0, item.photos.get(0).bytes.length);
        // Cropping the 40 x 20 picture to a square on its shorter side gives 20 x 20.
        assertEquals("the centred square of 40 x 20", 20, uploaded.getWidth());
        assertEquals(20, uploaded.getHeight());

        // Reopening the item shows the stored photo and hides the panel for choosing new ones.
        reload(listScreen);
        ActionPhotoTake reopened = pick(listScreen, 1, "Paint the fence").get();
        RecyclerView strip = reopened.findViewById(R.id.rv_img);
        waitUntil("the stored photo", () -> strip.getAdapter() != null && strip.getAdapter().getItemCount() == 1);
        assertEquals(View.VISIBLE, reopened.findViewById(R.id.ll_showimg).getVisibility());
        assertEquals(View.GONE, reopened.findViewById(R.id.ll_selection).getVisibility());
    }

    @Test
    public void storedPhotosAllArriveBeforeASubmitAndFailuresFreeTheScreen() throws Exception {
        String email = newClient();
        call("POST", "actionitem", token(), "name=Fix+the+roof");
        MainActivity main = home();
        main.findViewById(R.id.ll_action).performClick();
        ActivityController<ActionMain> listScreen = nextScreen(main, ActionMain.class);
        RecyclerView items = listScreen.get().findViewById(R.id.rv_actiondetail);
        waitUntil("the item", () -> items.getAdapter() != null);
        ActivityController<ActionPhotoTake> photoScreen = pick(listScreen, 0, "Fix the roof");
        waitUntil("the item's photos", () -> !ShadowDialog.getLatestDialog().isShowing());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        File folder = new File(Environment.getExternalStorageDirectory(), "Habitit"), picture = picture();
        // A plain file where the folder should be makes saving the cropped picture fail. The
        // screen must then keep its selection panel and list nothing.
        assertTrue("storage that can't take the picture", folder.createNewFile());
        crop(photoScreen, picture);
        assertEquals("an unwritten picture is not listed", View.VISIBLE, photoScreen.get().findViewById(R.id.ll_selection).getVisibility());
        // With the file gone, the next two crops save, so two photos are uploaded.
        folder.delete();
        crop(photoScreen, picture);
        crop(photoScreen, picture);
        photoScreen.get().findViewById(R.id.bt_submit).performClick();
        waitUntil("the upload", photoScreen.get()::isFinishing);
        assertEquals(2, server.account(email).actionItems.get(0).photos.size());

        reload(listScreen);
        ActionPhotoTake reopened;
        // -1 means the dialog has not been dismissed yet; an array lets the lambda write it.
        int[] listedWhenFreed = {-1};
        // The stand-in answers nothing while its lock is held, so the dialog is watched before any photo arrives.
        synchronized (server) {
            reopened = pick(listScreen, 0, "Fix the roof").get();
            RecyclerView strip = reopened.findViewById(R.id.rv_img);
            // Records how many photos were listed at the moment the dialog was dismissed.
            ShadowDialog.getLatestDialog().setOnDismissListener(d -> listedWhenFreed[0] = strip.getAdapter().getItemCount());
        }
        waitUntil("the stored photos", () -> listedWhenFreed[0] >= 0);
        assertEquals("both in before the screen is freed", 2, listedWhenFreed[0]);
        reopened.findViewById(R.id.bt_submit).performClick();
        waitUntil("the upload", reopened::isFinishing);

        reload(listScreen);
        synchronized (server) {
            pick(listScreen, 0, "Fix the roof");
        }
        // Once the list's reply waits on the main looper, the stand-in goes down, so the photo downloads fail.
        while (shadowOf(Looper.getMainLooper()).isIdle()) {
            Thread.sleep(5);
        }
        // Stopping the server makes the pending photo downloads fail, and the screen must still
        // dismiss its dialog and report the network message.
        server.stop();
        waitUntil("the screen freed after a failed download", () -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(Constant.Network_message, ShadowToast.getTextOfLatestToast());
    }

    /** Goes back to the list and waits until it is reloaded. */
    private static void reload(ActivityController<ActionMain> listScreen) throws Exception {
        // Each load gives the list a new adapter, so a change of adapter identity shows that the
        // reload finished.
        RecyclerView items = listScreen.get().findViewById(R.id.rv_actiondetail);
        RecyclerView.Adapter before = items.getAdapter();
        listScreen.resume();
        waitUntil("the list reloaded", () -> items.getAdapter() != before);
    }

    /** Picks the picture from the gallery, crops it and comes back to the photo screen. */
    private static void crop(ActivityController<ActionPhotoTake> photoScreen, File picture) throws Exception {
        ActionPhotoTake photos = photoScreen.get();
        photos.findViewById(R.id.ll_gallery).performClick();
        // The started intent wraps the real request in EXTRA_INTENT, as a chooser does, and that
        // inner action must be GET_CONTENT.
        ShadowActivity.IntentForResult gallery = shadowOf(photos).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) gallery.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // Paused before the result arrives and resumed after cropping, as the screen would be
        // behind the gallery and crop screens.
        photoScreen.pause();
        // Hands back the picture's file URI as the gallery's reply.
        shadowOf(photos).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        CropActivity crop = next(photos, CropActivity.class);
        // The crop view's progress bar is hidden once the picture has loaded; cropping earlier
        // would have nothing to crop.
        waitUntil("the picture in the crop view", () -> crop.findViewById(R.id.pb).getVisibility() == View.GONE);
        crop.findViewById(R.id.crop_btn).performClick();
        photoScreen.resume();
    }

    /** Taps the row, checks that only it is marked, and submits to open the photo screen. */
    private static ActivityController<ActionPhotoTake> pick(ActivityController<ActionMain> listScreen, int position, String name) throws Exception {
        ActionMain list = listScreen.get();
        RecyclerView items = list.findViewById(R.id.rv_actiondetail);
        items.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Runs the work the click posted to the main looper, so the dots are redrawn before they
        // are checked.
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < items.getAdapter().getItemCount(); i++) {
            ImageView dot = items.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.iv_select);
            // Only the tapped row shows the green dot; every other row shows the gray one.
            assertEquals(i == position ? R.drawable.greendot : R.drawable.graydot, shadowOf(dot.getDrawable()).getCreatedFromResId());
        }
        list.findViewById(R.id.bt_submit).performClick();
        listScreen.pause();
        ActivityController<ActionPhotoTake> photoScreen = nextScreen(list, ActionPhotoTake.class);
        assertEquals(name, text(photoScreen.get(), R.id.header));
        return photoScreen;
    }

    /** A 40 x 20 JPEG, red on the left half and blue on the right, as a gallery would hand it over. */
    private File picture() throws Exception {
        // ARGB_8888 gives each pixel its own colour, so the two halves keep distinct colours.
        Bitmap bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 40; x++) {
            for (int y = 0; y < 20; y++) {
                bitmap.setPixel(x, y, x < 20 ? Color.RED : Color.BLUE);
            }
        }
        File file = temp.newFile("picked.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Compressed as JPEG at quality 90 into the temporary file.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }
}
