/*
 * Checks that each information button opens TermsPrivacy with the expected title and web page. It
 * also checks that picking a language in the settings is stored, applied to Constant's messages
 * and to the string resources, and shown when the settings screen reopens. assertPage is the
 * shared tap-and-check step for the page tests.
 */
package com.brinoren;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebView;

import com.brinoren.Activity.MainActivity;
import com.brinoren.Activity.Setting.ChangeLanguage;
import com.brinoren.Activity.Setting.Myclassesdetail;
import com.brinoren.Activity.Setting.SettingActivity;
import com.brinoren.Activity.Setting.TermsPrivacy;
import com.brinoren.Utils.Constant;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The information pages, and changing the language in the settings. */
public class PagesAndLanguageJobsTest extends ServerTest {
    /**
     * All five settings pages load this one address.
     */
    private static final String MISSION = "https://www.mission.example";
    private MainActivity main;

    @Before
    public void openHome() throws Exception {
        newClient();
        main = home();
    }

    @Test
    public void classRegistrationPagesOpenWithTheirTitles() throws Exception {
        main.findViewById(R.id.ll_myclasses).performClick();
        Myclassesdetail classes = next(main, Myclassesdetail.class);
        // Both class buttons load the same page; only their titles differ.
        assertPage(classes, R.id.ll_inpersonclasses, "In-Person Classes", "https://classes.example/");
        assertPage(classes, R.id.ll_onlineclases, "Online Classes", "https://classes.example/");
    }

    @Test
    public void resourcesPageOpensFromHome() throws Exception {
        assertPage(main, R.id.ll_resource, "My Resources",
                "https://www.resources.example/homeownership-center/community-resources/");
    }

    @Test
    public void settingsButtonsOpenTheirPages() throws Exception {
        main.findViewById(R.id.iv_setting).performClick();
        SettingActivity settings = next(main, SettingActivity.class);
        assertPage(settings, R.id.bt_whowerr, "Who We Are", MISSION);
        assertPage(settings, R.id.bt_ourmission, "Our Mission", MISSION);
        assertPage(settings, R.id.bt_ourteam, "Our Team", MISSION);
        assertPage(settings, R.id.bt_privacy, "Privacy Policy", MISSION);
        assertPage(settings, R.id.bt_terms, "Terms & Conditions", MISSION);
    }

    @Test
    public void languageChangedInSettingsIsSavedAndApplied() throws Exception {
        main.findViewById(R.id.iv_setting).performClick();
        SettingActivity before = next(main, SettingActivity.class);
        before.findViewById(R.id.bt_changelang).performClick();
        ChangeLanguage change = next(before, ChangeLanguage.class);
        // Tapping imgsp and then btndone must store "es", return to a new settings screen, and
        // switch both Constant's messages and the string resources to Spanish.
        change.findViewById(R.id.imgsp).performClick();
        change.findViewById(R.id.btndone).performClick();
        SettingActivity settings = next(change, SettingActivity.class);
        assertEquals("es", settings.getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE).getString("language", ""));
        assertEquals("es", Constant.selectlang);
        assertEquals("Por favor, agregue su firma", Constant.sign_msg);
        assertEquals("Por favor, ingrese el número de voluntarios", Constant.numofvolmsg);
        assertEquals("Clases presenciales", settings.getString(R.string.inpersonclasses));
        assertEquals("Cambiar idioma", text(settings, R.id.bt_changelang));
    }

    /** Taps the view and checks the page that TermsPrivacy shows. */
    private static void assertPage(Activity from, int view, String title, String url) throws Exception {
        from.findViewById(view).performClick();
        TermsPrivacy page = next(from, TermsPrivacy.class);
        assertEquals(title, text(page, R.id.tv_title));
        // The WebView shadow records the last URL loaded, so the page address can be checked
        // directly.
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
    }
}
