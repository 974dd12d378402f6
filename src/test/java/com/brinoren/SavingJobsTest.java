/*
 * Exercises the saving tracker against the stub server. The helper goal seeds a goal and dated
 * deposits through the web API, loadedHome waits until the home screen knows whether a goal
 * exists, and savings opens the overview through the home tile. The total saved is the starting
 * balance plus every deposit, and progress is that total as a share of the goal; each test traces
 * these figures after a form closes. Deposits are listed by date, oldest first, whatever order
 * they were created in.
 */
package com.brinoren;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;

import com.brinoren.Activity.MainActivity;
import com.brinoren.Activity.Savingtracker.AddDeposit;
import com.brinoren.Activity.Savingtracker.Createsavinggoal;
import com.brinoren.Activity.Savingtracker.EditDeposit;
import com.brinoren.Activity.Savingtracker.Editsavinggoal;
import com.brinoren.Activity.Savingtracker.Savingmain;
import com.brinoren.Utils.Constant;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The saving tracker, from the home screen through its own screens. */
public class SavingJobsTest extends ServerTest {
    private static final int[] DEPOSIT_ROW = {R.id.tv_date, R.id.tv_amt};
    /**
     * Kept to count this account's deposits on the stub server after a delete.
     */
    private String email;

    @Before
    public void newAccount() throws Exception {
        email = newClient();
    }

    /** Sets up a saving goal and dated deposits (amount@yyyy-M-d) through the web API. */
    private static void goal(String goal, String current, String... deposits) throws Exception {
        call("POST", "savinggoal", token(), "goal=" + goal + "&currentsaving=" + current);
        for (String d : deposits) {
            // A deposit such as "500@2024-3-1" splits into amount 500 and date 2024-3-1.
            String[] amountAndDate = d.split("@");
            call("POST", "deposit", token(), "amount=" + amountAndDate[0] + "&depositdate=" + amountAndDate[1]);
        }
    }

    /** Starts the app and waits until the home screen has loaded the profile's saving-goal flag. */
    private static MainActivity loadedHome() throws Exception {
        MainActivity main = home();
        // The home tile chooses between the create form and the overview from the creategoal flag,
        // so it must not be tapped before the profile has stored that flag.
        waitUntil("the profile", () -> main.getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE)
                .contains("creategoal"));
        return main;
    }

    /** Home screen's saving tile once a goal exists, waiting for the overview to load. */
    private static Savingmain savings(String total) throws Exception {
        MainActivity main = loadedHome();
        main.findViewById(R.id.ll_saving).performClick();
        Savingmain overview = next(main, Savingmain.class);
        waitFor(total, () -> text(overview, R.id.tt_saving));
        return overview;
    }

    private static String progress(Activity a) {
        // Collapses whitespace so progress text broken over lines compares as one line.
        return text(a, R.id.tv_svprogress).replaceAll("\\s+", " ").trim();
    }

    private static String deposits(Activity a) {
        return table(a, R.id.rv_savings, DEPOSIT_ROW);
    }

    @Test
    public void setsASavingGoalThenTheHomeScreenOpensSavingmain() throws Exception {
        MainActivity main = loadedHome();
        main.findViewById(R.id.ll_saving).performClick();
        Createsavinggoal create = next(main, Createsavinggoal.class);
        type(create, R.id.et_cgoal, "5000");
        // With only a goal entered, the form asks for the current balance.
        create.findViewById(R.id.bt_submit).performClick();
        assertEquals(Constant.cursvngbal_msg, dialogMessage());
        refusesMalformedAmount(create, R.id.et_savingbal, R.id.bt_submit);
        // Clearing the toasts makes the minimum-amount toast below the latest one.
        ShadowToast.reset();

        type(create, R.id.et_savingbal, "1");
        create.findViewById(R.id.bt_submit).performClick();
        assertEquals(Constant.minimamamt_msg, ShadowToast.getTextOfLatestToast());

        type(create, R.id.et_savingbal, "1200");
        // A valid goal goes straight to the overview and closes the form: 1200 of 5000 is 24%.
        create.findViewById(R.id.bt_submit).performClick();
        Savingmain overview = next(create, Savingmain.class);
        assertTrue(create.isFinishing());
        waitFor("$1200.00", () -> text(overview, R.id.tt_saving));
        assertEquals("$5000.00", text(overview, R.id.tv_svgoal));
        assertEquals("24% " + Constant.goalreached, progress(overview));

        overview.findViewById(R.id.iv_back).performClick();
        back(overview, main);
        // Back on the home screen, the tile opens the overview only once the reloaded profile
        // reports a goal.
        waitUntil("the profile to say a goal exists", () -> main.getSharedPreferences("PREFERENCE",
                Context.MODE_PRIVATE).getBoolean("creategoal", false));
        main.findViewById(R.id.ll_saving).performClick();
        Savingmain again = next(main, Savingmain.class);
        waitFor("$5000.00", () -> text(again, R.id.tv_svgoal));
    }

    @Test
    public void showsTheSavingsOverview() throws Exception {
        // 1000 + 500 + 250 gives 1750 saved, 35% of 5000 on both the text and the bar; the March
        // deposit, created first, is listed after the January one.
        goal("5000", "1000", "500@2024-3-1", "250@2024-1-10");
        Savingmain overview = savings("$1750.00");
        assertEquals("$5000.00", text(overview, R.id.tv_svgoal));
        assertEquals("35% " + Constant.goalreached, progress(overview));
        assertEquals(35, ((ProgressBar) overview.findViewById(R.id.progressBarMusic)).getProgress());
        assertEquals("01/10/24 $250.00 | 03/01/24 $500.00", deposits(overview));
        assertEquals(View.GONE, overview.findViewById(R.id.ll_pay).getVisibility());
    }

    @Test
    public void addsADeposit() throws Exception {
        goal("5000", "1000", "500@2024-3-1");
        Savingmain overview = savings("$1500.00");
        overview.findViewById(R.id.iv_add).performClick();
        AddDeposit add = next(overview, AddDeposit.class);
        add.findViewById(R.id.bt_submit).performClick();
        assertEquals(Constant.adddeposit_msg, dialogMessage());
        refusesMalformedAmount(add, R.id.et_depoamt, R.id.bt_submit);

        // The new deposit is dated today and comes after March; the total is 1000 + 500 + 300 =
        // 1800, which is 36%.
        type(add, R.id.et_depoamt, "300");
        add.findViewById(R.id.bt_submit).performClick();
        waitUntil("the form to close", add::isFinishing);
        back(add, overview);
        String today = new SimpleDateFormat("MM/dd/yy").format(new Date());
        waitFor("03/01/24 $500.00 | " + today + " $300.00", () -> deposits(overview));
        assertEquals("$1800.00", text(overview, R.id.tt_saving));
        assertEquals("36% " + Constant.goalreached, progress(overview));
    }

    @Test
    public void editsADeposit() throws Exception {
        goal("5000", "1000", "500@2024-3-1", "250@2024-1-10");
        Savingmain overview = savings("$1750.00");
        // Row 1 is the March deposit of 500, second once sorted by date.
        rows(overview, R.id.rv_savings).get(1).findViewById(R.id.bt_edit).performClick();
        EditDeposit edit = next(overview, EditDeposit.class);
        assertEquals("$500.00", text(edit, R.id.et_depoamt));
        assertEquals("March 01 2024", text(edit, R.id.tv_depositedate));

        refusesMalformedAmount(edit, R.id.et_depoamt, R.id.bt_submit);
        type(edit, R.id.et_depoamt, "900");
        // Months count from zero, so month 11 sets December 24, 2023, which moves the edited
        // deposit ahead of January's; the total becomes 1000 + 900 + 250 = 2150, which is 43%.
        edit.findViewById(R.id.tv_depositedate).performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(2023, 11, 24);
        press(BUTTON_POSITIVE);
        edit.findViewById(R.id.bt_submit).performClick();
        waitUntil("the form to close", edit::isFinishing);
        back(edit, overview);
        waitFor("12/24/23 $900.00 | 01/10/24 $250.00", () -> deposits(overview));
        assertEquals("$2150.00", text(overview, R.id.tt_saving));
        assertEquals("43% " + Constant.goalreached, progress(overview));
    }

    @Test
    public void deletesADeposit() throws Exception {
        goal("5000", "1000", "500@2024-3-1", "250@2024-1-10");
        Savingmain overview = savings("$1750.00");
        // Deleting the March deposit leaves 1000 + 250 = 1250, which is 25%, and one deposit on
        // the server.
        rows(overview, R.id.rv_savings).get(1).findViewById(R.id.bt_delete).performClick();
        assertEquals(Constant.deletedeposit_msg, dialogMessage());
        press(BUTTON_POSITIVE);
        waitFor("01/10/24 $250.00", () -> deposits(overview));
        assertEquals("$1250.00", text(overview, R.id.tt_saving));
        assertEquals("25% " + Constant.goalreached, progress(overview));
        assertEquals(1, server.account(email).deposits.size());
    }

    @Test
    public void editsTheSavingGoal() throws Exception {
        goal("5000", "1000", "500@2024-3-1");
        Savingmain overview = savings("$1500.00");
        overview.findViewById(R.id.tv_edit).performClick();
        Editsavinggoal edit = next(overview, Editsavinggoal.class);
        // The form loads the goal and the starting balance of 1000 set through goal, without the
        // deposits.
        waitFor("$5000.00", () -> text(edit, R.id.et_cgoal));
        assertEquals("$1000.00", text(edit, R.id.et_savingbal));

        refusesMalformedAmount(edit, R.id.et_cgoal, R.id.bt_submit);
        // A new goal of 8000 and a balance of 1500 plus the 500 deposit give 2000 saved, which is
        // 25%.
        type(edit, R.id.et_cgoal, "8000");
        type(edit, R.id.et_savingbal, "1500");
        edit.findViewById(R.id.bt_submit).performClick();
        waitUntil("the form to close", edit::isFinishing);
        back(edit, overview);
        waitFor("$8000.00", () -> text(overview, R.id.tv_svgoal));
        assertEquals("$2000.00", text(overview, R.id.tt_saving));
        assertEquals("25% " + Constant.goalreached, progress(overview));
    }
}
