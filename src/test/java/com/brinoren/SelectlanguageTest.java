package com.brinoren;

import android.content.Context;

import com.brinoren.Activity.Selectlanguage;
import com.brinoren.Activity.SplashActivity;
import com.brinoren.Utils.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Choosing the language at first start. */
@RunWith(RobolectricTestRunner.class)
public class SelectlanguageTest {

    @Test
    public void firstStartSavesTheChoiceAndAppliesIt() {
        Selectlanguage screen = Robolectric.buildActivity(Selectlanguage.class).setup().get();
        screen.findViewById(R.id.btndone).performClick();
        assertEquals("Please Choose Your Language", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());

        screen.findViewById(R.id.imgsp).performClick();
        screen.findViewById(R.id.btndone).performClick();
        assertEquals(SplashActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals("es", screen.getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE).getString("language", ""));
        assertEquals("Por favor, ingrese una dirección de correo electrónico.", Constant.emailmsg);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals("Iniciar sesión", ServerTest.text(splash, R.id.bt_login));
    }

    @Test
    public void laterStartGoesStraightToTheSplash() {
        RuntimeEnvironment.getApplication().getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE).edit()
                .putString("language", "es").commit();
        Selectlanguage screen = Robolectric.buildActivity(Selectlanguage.class).setup().get();
        assertTrue(screen.isFinishing());
        assertEquals(SplashActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Por favor, ingrese una dirección de correo electrónico.", Constant.emailmsg);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals("Iniciar sesión", ServerTest.text(splash, R.id.bt_login));
    }
}
