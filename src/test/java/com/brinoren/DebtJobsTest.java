/*
 * Exercises the debt tracker screens against the stub server. Each test seeds debts and payments
 * straight through the web API with debt, opens the list from the home tile with debts, and drills
 * into one debt with detail. It then drives forms, confirm dialogs and date pickers, and waits for
 * the list or detail to show the server's new figures. The list shows what is still owed on each
 * debt, while the detail and the edit forms show the debt's full amount, and the worked figures in
 * the assertions keep the two apart.
 */
package com.brinoren;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.widget.ProgressBar;
import android.widget.Spinner;

import com.brinoren.Activity.Debittracker.AddnewDebit;
import com.brinoren.Activity.Debittracker.Addpayment;
import com.brinoren.Activity.Debittracker.DebitDetail;
import com.brinoren.Activity.Debittracker.DebitMain;
import com.brinoren.Activity.Debittracker.EditDebt;
import com.brinoren.Activity.Debittracker.EditPayment;
import com.brinoren.Activity.MainActivity;
import com.brinoren.Utils.Constant;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;

/** The debt tracker, from the home screen through its own screens. */
public class DebtJobsTest extends ServerTest {
    /**
     * Row views read in this order when a debt or payment row is flattened into the expected
     * strings, with fields joined by spaces and rows by " | ".
     */
    private static final int[] DEBT_ROW = {R.id.tv_title, R.id.tv_amt, R.id.tv_progress};
    private static final int[] PAYMENT_ROW = {R.id.tv_date, R.id.tv_amt};
    private MainActivity main;
    private String email;

    @Before
    public void openHome() throws Exception {
        // The email is kept so the test can count this account's stored debts on the stub server
        // after deletes.
        email = newClient();
        main = home();
    }

    /** Sets up a debt and its payments (amount@yyyy-M-d) through the web API; gives its id. */
    private static String debt(String name, String amount, String... payments) throws Exception {
        // Each call posts form fields with the session token; the new debt's id comes from the
        // response's data object and ties each payment to it.
        String id = call("POST", "debt/create", token(), "name=" + name + "&amount=" + amount)
                .getJSONObject("data").getString("id");
        for (String p : payments) {
            // A payment written as "600@2024-1-15" splits into amount 600 and date 2024-1-15.
            String[] amountAndDate = p.split("@");
            call("POST", "payment", token(), "debt_id=" + id + "&amount=" + amountAndDate[0] + "&paymentdate=" + amountAndDate[1]);
        }
        return id;
    }

    /** Home screen's debt tile, waiting for the given number of rows. */
    private DebitMain debts(int count) throws Exception {
        main.findViewById(R.id.ll_debtmain).performClick();
        DebitMain list = next(main, DebitMain.class);
        // This waits only on the number of rows, so tests that need particular values wait again
        // with waitFor.
        waitUntil(count + " debts", () -> rows(list, R.id.rv_debtlist).size() == count);
        return list;
    }

    /** A debt's "view detail" from the list, waiting for its payments to load. */
    private static DebitDetail detail(DebitMain list, int row, String title) throws Exception {
        rows(list, R.id.rv_debtlist).get(row).findViewById(R.id.tv_viewdetail).performClick();
        DebitDetail detail = next(list, DebitDetail.class);
        // Waiting for the title confirms the detail has loaded the chosen debt before its figures
        // are read.
        waitFor(title, () -> text(detail, R.id.tv_title));
        return detail;
    }

    private static String shown(Activity a, int id) {
        // Runs of whitespace, such as a line break inside the percentage text, collapse to one
        // space so the text compares as a single line.
        return text(a, id).replaceAll("\\s+", " ").trim();
    }

    private static String debtTable(Activity a) {
        return table(a, R.id.rv_debtlist, DEBT_ROW);
    }

    @Test
    public void listsDebtsWithTheirTotalInBothOrders() throws Exception {
        DebitMain empty = debts(0);
        waitFor("You have not added any debts yet.", () -> text(empty, R.id.tv_erro));
        assertEquals("$0.00", text(empty, R.id.tv_ttdebt));
        empty.findViewById(R.id.iv_back).performClick();
        back(empty, main);

        // Owed figures: Loan is 5000 minus 600 and 400, leaving 4000 at 20% paid; Car is 900 minus
        // 300, leaving 600 at 33%; Card owes 250 unpaid; the total is 4850. The default order is
        // by amount owed, highest first.
        debt("Car", "900", "300@2024-1-15");
        debt("Card", "250");
        debt("Loan", "5000", "600@2024-1-15", "400@2024-2-3");
        DebitMain list = debts(3);
        Spinner order = list.findViewById(R.id.sp_chhose);
        assertEquals(Constant.highesttolowest, order.getSelectedItem());
        assertEquals("Loan $4000.00 20% Paid | Car $600.00 33% Paid | Card $250.00 0% Paid", debtTable(list));
        assertEquals("$4850.00", text(list, R.id.tv_ttdebt));

        // The second spinner entry reverses the order, and the total stays the same.
        order.setSelection(1);
        assertEquals(Constant.lowesttohighest, order.getSelectedItem());
        waitFor("Card $250.00 0% Paid | Car $600.00 33% Paid | Loan $4000.00 20% Paid", () -> debtTable(list));
        assertEquals("$4850.00", text(list, R.id.tv_ttdebt));
    }

    @Test
    public void addsADebt() throws Exception {
        debt("Car", "900");
        DebitMain list = debts(1);
        list.findViewById(R.id.iv_add).performClick();
        AddnewDebit add = next(list, AddnewDebit.class);
        type(add, R.id.et_debtamount, "2500");
        // Submitting an amount without a name must stop at a dialog asking for the name.
        add.findViewById(R.id.bt_next).performClick();
        assertEquals(Constant.adddebtname_mseg, dialogMessage());

        type(add, R.id.et_debtname, "Loan");
        refusesMalformedAmount(add, R.id.et_debtamount, R.id.bt_next);
        // The toast record is cleared so the next toast read comes from this submit, not from the
        // malformed-amount check.
        ShadowToast.reset();
        // The field shows the typed amount with a leading dollar sign, and an amount of 1 is
        // refused as below the minimum.
        type(add, R.id.et_debtamount, "1");
        assertEquals("$1", text(add, R.id.et_debtamount));
        add.findViewById(R.id.bt_next).performClick();
        assertEquals(Constant.minimamamt_msg, ShadowToast.getTextOfLatestToast());

        type(add, R.id.et_debtamount, "2500");
        add.findViewById(R.id.bt_next).performClick();
        waitUntil("the form to close", add::isFinishing);
        back(add, list);
        // The new debt of 2500 sorts above Car's 900, and the total becomes 2500 + 900 = 3400.
        waitFor("Loan $2500.00 0% Paid | Car $900.00 0% Paid", () -> debtTable(list));
        assertEquals("$3400.00", text(list, R.id.tv_ttdebt));
    }

    @Test
    public void editsADebtFromItsRowAndFromItsDetail() throws Exception {
        debt("Loan", "5000");
        debt("Car", "900", "300@2024-1-15");
        DebitMain list = debts(2);
        // Car owes 600 after its 300 payment, so it is the second row and the one edited.
        waitFor("Loan $5000.00 0% Paid | Car $600.00 33% Paid", () -> debtTable(list));
        rows(list, R.id.rv_debtlist).get(1).findViewById(R.id.tv_edit).performClick();
        EditDebt edit = next(list, EditDebt.class);
        assertEquals("Car", text(edit, R.id.et_debtname));
        // The edit form shows the full amount of 900, not the 600 still owed.
        assertEquals("$900.00", text(edit, R.id.et_debtamount));

        refusesMalformedAmount(edit, R.id.et_debtamount, R.id.bt_next);
        type(edit, R.id.et_debtname, "Car loan");
        type(edit, R.id.et_debtamount, "1200");
        edit.findViewById(R.id.bt_next).performClick();
        waitUntil("the form to close", edit::isFinishing);
        back(edit, list);
        // With the amount raised to 1200 and 300 already paid, the row shows 900 owed at 25% paid,
        // and the total is 5000 + 900 = 5900.
        waitFor("Loan $5000.00 0% Paid | Car loan $900.00 25% Paid", () -> debtTable(list));
        assertEquals("$5900.00", text(list, R.id.tv_ttdebt));

        DebitDetail detail = detail(list, 1, "Car loan");
        // Editing from the detail opens the same form with the new full amount, and the detail
        // refreshes its title once the form closes.
        detail.findViewById(R.id.bt_edit).performClick();
        EditDebt fromDetail = next(detail, EditDebt.class);
        assertEquals("$1200.00", text(fromDetail, R.id.et_debtamount));
        type(fromDetail, R.id.et_debtname, "Van loan");
        fromDetail.findViewById(R.id.bt_next).performClick();
        waitUntil("the form to close", fromDetail::isFinishing);
        back(fromDetail, detail);
        waitFor("Van loan", () -> text(detail, R.id.tv_title));
        assertEquals("$1200.00", text(detail, R.id.tt_debt));
    }

    @Test
    public void deletesADebtFromTheListAndFromItsDetail() throws Exception {
        debt("Car", "900");
        debt("Card", "250");
        debt("Loan", "5000");
        DebitMain list = debts(3);
        waitFor("Loan $5000.00 0% Paid | Car $900.00 0% Paid | Card $250.00 0% Paid", () -> debtTable(list));
        rows(list, R.id.rv_debtlist).get(1).findViewById(R.id.tv_delete).performClick();
        assertEquals(Constant.deletedebit_msg, dialogMessage());
        // Cancelling the confirm must leave all three debts on the server.
        press(BUTTON_NEGATIVE);
        assertEquals(3, server.account(email).debts.size());

        rows(list, R.id.rv_debtlist).get(1).findViewById(R.id.tv_delete).performClick();
        // Confirming deletes Car, the middle row, so the total drops to 5000 + 250.
        press(BUTTON_POSITIVE);
        waitFor("Loan $5000.00 0% Paid | Card $250.00 0% Paid", () -> debtTable(list));
        assertEquals("$5250.00", text(list, R.id.tv_ttdebt));

        DebitDetail detail = detail(list, 0, "Loan");
        // Deleting from the detail asks the same confirmation and closes the detail, which leaves
        // only Card in the list and on the server.
        detail.findViewById(R.id.bt_delete).performClick();
        assertEquals(Constant.deletedebit_msg, dialogMessage());
        press(BUTTON_POSITIVE);
        waitUntil("the detail to close", detail::isFinishing);
        back(detail, list);
        waitFor("Card $250.00 0% Paid", () -> debtTable(list));
        assertEquals("$250.00", text(list, R.id.tv_ttdebt));
        assertEquals(1, server.account(email).debts.size());
    }

    @Test
    public void showsADebtWithItsPaymentsAndPaidPercentage() throws Exception {
        debt("Car", "900");
        debt("Loan", "5000", "600@2024-1-15", "400@2024-2-3");
        DebitDetail detail = detail(debts(2), 0, "Loan");
        // The detail splits the debt into its full amount of 5000 and the 4000 still owed after
        // 600 + 400; 1000 / 5000 gives 20% on both the text and the bar. Payments are shown as
        // MM/dd/yy with their amounts.
        assertEquals("$5000.00", text(detail, R.id.tt_debt));
        assertEquals("$4000.00", text(detail, R.id.tv_amtshow));
        assertEquals("20% " + Constant.paidtext, shown(detail, R.id.tv_percentage));
        assertEquals(20, ((ProgressBar) detail.findViewById(R.id.progressBar)).getProgress());
        assertEquals("01/15/24 $600.00 | 02/03/24 $400.00", table(detail, R.id.rv_debitdetail, PAYMENT_ROW));
    }

    @Test
    public void addsAPayment() throws Exception {
        debt("Loan", "5000", "600@2024-1-15");
        DebitDetail detail = detail(debts(1), 0, "Loan");
        detail.findViewById(R.id.iv_add).performClick();
        Addpayment pay = next(detail, Addpayment.class);
        // An empty submit must be refused with a dialog before the amount format is checked.
        pay.findViewById(R.id.bt_submit).performClick();
        assertEquals(Constant.addpayment_msg, dialogMessage());
        refusesMalformedAmount(pay, R.id.et_payamt, R.id.bt_submit);

        type(pay, R.id.et_payamt, "400");
        pay.findViewById(R.id.bt_submit).performClick();
        waitUntil("the form to close", pay::isFinishing);
        back(pay, detail);
        // A new payment is dated today, so the expected row uses today's date in the list's
        // format; 600 + 400 paid keeps the debt at 20% with 4000 owed.
        String today = new SimpleDateFormat("MM/dd/yy").format(new Date());
        waitFor("01/15/24 $600.00 | " + today + " $400.00", () -> table(detail, R.id.rv_debitdetail, PAYMENT_ROW));
        assertEquals("20% " + Constant.paidtext, shown(detail, R.id.tv_percentage));
        assertEquals("$4000.00", text(detail, R.id.tv_amtshow));
    }

    @Test
    public void editsAPayment() throws Exception {
        debt("Loan", "5000", "600@2024-1-15", "400@2024-2-3");
        DebitDetail detail = detail(debts(1), 0, "Loan");
        rows(detail, R.id.rv_debitdetail).get(1).findViewById(R.id.bt_edit).performClick();
        EditPayment edit = next(detail, EditPayment.class);
        assertEquals("$400.00", text(edit, R.id.et_payamt));
        assertEquals("February 03 2024", text(edit, R.id.tv_paymentdate));

        refusesMalformedAmount(edit, R.id.et_payamt, R.id.bt_submit);
        type(edit, R.id.et_payamt, "750");
        // DatePickerDialog counts months from zero, so month 2 picks March 5, 2024, which the form
        // shows after the positive button.
        edit.findViewById(R.id.tv_paymentdate).performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(2024, 2, 5);
        press(BUTTON_POSITIVE);
        assertEquals("March 05 2024", text(edit, R.id.tv_paymentdate));
        edit.findViewById(R.id.bt_submit).performClick();
        waitUntil("the form to close", edit::isFinishing);
        back(edit, detail);
        // Paid becomes 600 + 750 = 1350, which is 27% of 5000 and leaves 3650 owed.
        waitFor("01/15/24 $600.00 | 03/05/24 $750.00", () -> table(detail, R.id.rv_debitdetail, PAYMENT_ROW));
        assertEquals("27% " + Constant.paidtext, shown(detail, R.id.tv_percentage));
        assertEquals("$3650.00", text(detail, R.id.tv_amtshow));
    }

    @Test
    public void deletesAPayment() throws Exception {
        debt("Loan", "5000", "600@2024-1-15", "400@2024-2-3");
        DebitDetail detail = detail(debts(1), 0, "Loan");
        // Deleting the first payment leaves only 400 paid: 8% of 5000, with 4600 owed.
        rows(detail, R.id.rv_debitdetail).get(0).findViewById(R.id.bt_delete).performClick();
        assertEquals(Constant.deletepayment_msg, dialogMessage());
        press(BUTTON_POSITIVE);
        waitFor("02/03/24 $400.00", () -> table(detail, R.id.rv_debitdetail, PAYMENT_ROW));
        assertEquals("8% " + Constant.paidtext, shown(detail, R.id.tv_percentage));
        assertEquals("$4600.00", text(detail, R.id.tv_amtshow));
    }
}
