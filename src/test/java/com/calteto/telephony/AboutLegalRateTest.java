/*
 * Drives the about, legal and rate activities under Robolectric and checks the intents their
 * buttons fire, the text they show and when they finish. Most tests build a screen directly with
 * an idEval extra of false. The menu test and the tenth-launch test go through Device instead,
 * which launches CTelephony and clears its first-run notice and permission request first. Started
 * activities are read back in order from the shadow's queue, so each click is checked before the
 * next one queues another intent.
 */
package com.calteto.telephony;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import com.google.android.gms.common.GooglePlayServicesUtil;

/** The about, legal and rate screens. */
@RunWith(RobolectricTestRunner.class)
public class AboutLegalRateTest {

    /** The buttons of a layout, found by the text the about screen gives them. */
    private static View button(android.app.Activity activity, int text) {
        // findViewsWithText matches by case-insensitive containment, so the first match in tree
        // order is taken; get(0) throws IndexOutOfBoundsException when no view carries the text.
        java.util.ArrayList<View> found = new java.util.ArrayList<View>();
        activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(text), View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }

    @Test
    public void aboutFromTheMenuShowsTheTextAndItsButtonsOpenTheirScreens() {
        // start clicks through the first-run notice and grants the permissions, so the menu is
        // reached as on a fresh install.
        Device device = new Device();
        CTelephony app = device.start();
        shadowOf(app).clickMenuItem(R.id.about);
        // getNextStartedActivity pops the oldest queued intent, here the one the About menu item
        // fired.
        Intent intent = shadowOf(app).getNextStartedActivity();
        // Building the screen from that intent carries whatever extras CTelephony put in it.
        about screen = Robolectric.buildActivity(about.class, intent).setup().get();
        assertEquals(app.getString(R.string.About_mail),
                ((TextView) screen.findViewById(R.id.About_Author)).getText().toString());

        button(screen, R.string.About_legal).performClick();
        assertEquals(legal.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        button(screen, R.string.About_pdap).performClick();
        // This button leaves the app for a store search, so only the data URI is compared.
        assertEquals("market://search?q=sampleapps", shadowOf(screen).getNextStartedActivity().getDataString());
        button(screen, R.string.About_rateapp).performClick();
        Intent rate = shadowOf(screen).getNextStartedActivity();
        assertEquals(rateapp.class.getName(), rate.getComponent().getClassName());
        // With a default of true, the assertion fails if the extra is missing, so the about screen
        // must pass idEval as false explicitly.
        assertFalse(rate.getBooleanExtra("idEval", true));
        button(screen, R.string.About_privacy).performClick();
        Intent privacy = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals(app.getString(R.string.privacy_url), privacy.getDataString());
    }

    @Test
    public void aboutNamesTheFullVersionWithoutEvaluation() {
        // With idEval false, the author text must end with the mail string directly followed by
        // the type string.
        about screen = Robolectric.buildActivity(about.class, new Intent().putExtra("idEval", false)).setup().get();
        String text = ((TextView) screen.findViewById(R.id.About_Author)).getText().toString();
        assertTrue(text, text.endsWith(screen.getString(R.string.About_mail) + screen.getString(R.string.About_type)));
    }

    @Test
    public void legalShowsTheNoticeInTwoParts() {
        legal screen = Robolectric.buildActivity(legal.class).setup().get();
        String notice = GooglePlayServicesUtil.getOpenSourceSoftwareLicenseInfo(screen);
        // The notice must be longer than 1000 characters for the two-part split to be visible.
        assertTrue(notice.length() > 1000);
        TextView text = (TextView) screen.findViewById(R.id.legal);
        // Right after setup only the first 1000 characters are shown.
        assertEquals(notice.substring(0, 1000), text.getText().toString());
        // Running the main looper 100 ms forward lets the delayed second part land; the text is
        // then the whole notice minus its last character.
        ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(notice.substring(0, notice.length() - 1), text.getText().toString());
        // nothing more is queued, not even as far ahead as the wall clock's count of milliseconds
        ShadowLooper.idleMainLooper(System.currentTimeMillis(), java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(notice.substring(0, notice.length() - 1), text.getText().toString());
    }

    @Test
    public void rateButtonsOpenTheirPagesAndClose() {
        rateapp screen = Robolectric.buildActivity(rateapp.class, new Intent().putExtra("idEval", false)).setup().get();
        // B3 opens its page and also finishes the screen, so a fresh screen is built before trying
        // the others.
        screen.findViewById(R.id.B3).performClick();
        assertEquals(screen.getString(R.string.Rate_tw), shadowOf(screen).getNextStartedActivity().getDataString());
        assertTrue(screen.isFinishing());
        screen = Robolectric.buildActivity(rateapp.class, new Intent().putExtra("idEval", false)).setup().get();
        screen.findViewById(R.id.B5).performClick();
        assertEquals(screen.getString(R.string.Rate_fb), shadowOf(screen).getNextStartedActivity().getDataString());
        // B5 and B6 open their pages but leave the screen running, unlike B3 and B1.
        screen.findViewById(R.id.B6).performClick();
        assertEquals(screen.getString(R.string.Rate_gp), shadowOf(screen).getNextStartedActivity().getDataString());
        assertFalse(screen.isFinishing());
        screen.findViewById(R.id.B1).performClick();
        // B1 opens this app's own store page and then finishes the screen.
        assertEquals("market://details?id=com.calteto.telephony", shadowOf(screen).getNextStartedActivity().getDataString());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void rateWithoutAStoreSaysSo() {
        rateapp screen = Robolectric.buildActivity(rateapp.class, new Intent().putExtra("idEval", false)).setup().get();
        // checkActivities(true) makes startActivity throw ActivityNotFoundException when nothing
        // resolves the intent, which is how a device without a store is modelled.
        shadowOf(screen.getApplication()).checkActivities(true);
        screen.findViewById(R.id.B1).performClick();
        // The failed B1 click must still show the no-account toast and finish.
        assertEquals(screen.getString(R.string.rate_err_noaccount), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void ratePromptComesFromTheTenthLaunch() {
        SharedPreferences prefs = new Device().prefs;
        // The same fresh preferences are passed every time, and calls one to nine must all say no.
        for (int launch = 1; launch < 10; launch++) {
            assertFalse(rateapp.shouldShowRatePrompt(prefs));
        }
        // The tenth call and the one after it both say yes, so once reached the prompt keeps
        // coming.
        assertTrue(rateapp.shouldShowRatePrompt(prefs));
        assertTrue(rateapp.shouldShowRatePrompt(prefs));
    }

    @Test
    public void evaluationStartOpensTheRatePromptOnTheTenthLaunch() {
        Device device = new Device();
        // A stored count of 8 makes the first start the ninth launch and the relaunch the tenth.
        device.prefs.edit().putLong("count", 8).commit();
        shadowOf(Device.bluetooth()).setEnabled(true);
        CTelephony app = device.start();
        // started drains the queue looking for rateapp, so null means no rate screen was among the
        // first start's intents.
        assertEquals(null, Device.started(app, rateapp.class));
        // The first activity is torn down before launch builds a second one on the same
        // preferences.
        device.controller.pause().stop().destroy();
        app = device.launch();
        Intent intent = Device.started(app, rateapp.class);
        // The relaunch marks the prompt with idEval true, the opposite of what the about screen
        // sends.
        assertTrue(intent.getBooleanExtra("idEval", false));
        rateapp screen = Robolectric.buildActivity(rateapp.class, intent).setup().get();
        // Opened with idEval true, the screen stays up and shows its B1 button.
        assertFalse(screen.isFinishing());
        assertTrue(screen.findViewById(R.id.B1) != null);
    }
}
