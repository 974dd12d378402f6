/*
 * Holds process-wide static state shared between screens. This covers session values such as the
 * user id and token, the ids and texts of the item chosen on one screen for use by the next,
 * validation and confirmation messages, image data, and a helper that shows a one-button alert.
 * Nothing is stored persistently: every field lives only as long as the process, and fields
 * without an initializer are null until some code assigns them. Readers depend on the writer
 * running first, as Debitmainadapter does when it fills the debitmain fields before starting
 * DebitDetail.
 */
package com.brinoren.Utils;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.support.v7.app.AlertDialog;

public class Constant {
    /**
     * Session values kept only in memory; in a restarted process they start as null and must be
     * set again before use.
     */
    public static String userid;
    public static String usertoken;
    public static String logout_msg="Are You sure you want to logout";
    public static String seeting_title;
    /**
     * These messages are not final, so any code may overwrite them; until then they hold these
     * literal English texts, and several of them share the same wording.
     */
    public static String currentgoal_msg="Please enter mininum amount should be $1";
    public static String passwordotmatch_message="Please enter the same password again.";
    public static String passwordlong_message="Your password should be at least 6 characters long.";
    public static String validemail_message="Please enter a valid email address.";
    public static String tothrcmplmsg= "Please enter total hours completed";
    public static String cgoal_msg="Please enter current goal balance";
    public static String cursvngbal_msg ="Please enter current saving balance";
    public static String clientidmsg="Please enter the client Id.";
    public static String emailmsg="Please enter an email address.";
    public static String passmsg="Please enter the password";
    public static String cnfpassmsg="Please re-enter the password.";
    public static String Network_message="Please check your internet connection.";
    public static  String valid_email="Please enter valid email id";
    public static String cuubal_msg="Please enter mininum amount should be $1";
    public static String minimamamt_msg="Please enter mininum amount should be $1";
    public static String cmptimemore_msg="Please complete time more than start time";
    public static String numofvolmsg="Please enter number Of volunteers";
    /**
     * Fields with no initializer, such as these and oktext, canceltext and paidtext, read as null
     * until assigned; Debitmainadapter concatenates paidtext into a label, where a null prints as
     * the word null.
     */
    public static String lowesttohighest;
    public static String highesttolowest;
    public static  String  adddebtname_mseg="Please enter debt name";
    public static String adddebtamount_mseg="Please enter debt amount";
    public static  String oldpass_msg="Please enter current passwrod";
    public static String newpass_msg="Please enter new password";
    public static String reenternew_msg="Please Re-enter new password";
    public static String passnotmatch_msg="Password does not match";
    public static String sign_msg="Please enter the sign";
    public static String oktext;
    public static String canceltext;
    /**
     * Values of the payment currently being handled; only one set is held at a time, so choosing
     * another payment overwrites them.
     */
    public static String payamt,paydate,payid;

    public static String depoamt,depodate,depoid;
    public static String goaiid,goalreached;


    /**
     * Filled by Debitmainadapter's view-detail click with the chosen debt's id, title and amount,
     * right before it starts DebitDetail.
     */
    public static String debitmainname;
    public static String completettext;
    public static String paidtext;
    public static String debitmainid;
    public static String debitmainamt;
    public static String addpayment_msg="Please enter payment amount";
    public static String addac_msg="Please add action item";
    public static String addaction_msg="Please enter action name";
    public static String sseloneormore_msg="Please select one or more photo";
    public static String sseladdac_msg="Please select one action item";
    public static String deletepayment_msg="Are you sure you want to delete this payment?";
    public static String deletedeposit_msg="Are you sure you want to delete this deposit?";
    public static String adddeposit_msg="Please enter deposit amount";
    public static String noactionitems;
    public static String oneactionitem;
    public static String moreactionitem;
    public static String deletedebit_msg="Are you sure you want to delete this debt?";
    public static String actionid;
    public static String customurldata;

    /**
     * Image state kept in statics; a Bitmap held in croppedImage or Signature stays in memory
     * until the field is overwritten or set to null.
     */
    public static boolean croppingimage=false;
    public static Bitmap croppedImage;
    public static String action_name;
    public static String selectlang;

    /**
     * Shows msg in a dialog whose only button, labelled Ok, just dismisses it; ctx must be able to
     * host a dialog window, such as an Activity, and the call returns at once without waiting for
     * the user.
     */
    public static void showmessage(Context ctx, String msg){
        AlertDialog.Builder builder=new AlertDialog.Builder(ctx);
        builder.setMessage(msg);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog=builder.create();
        alertDialog.show();
    }

    public static Bitmap Signature;

    public static String ourmissionuri="https://www.mission.example";
    public static String resourcelink="https://www.resources.example/homeownership-center/community-resources/";
    public static String classregistratinolink="https://classes.example/";

}
