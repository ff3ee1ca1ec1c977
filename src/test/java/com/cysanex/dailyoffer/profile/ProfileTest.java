/*
 * Drives the profile registration screen under Robolectric against a stub backend. One test walks
 * from the home screen through the profile menu into the edit screen and submits valid data. It
 * then checks the stored user, the saved preferences, the contest dialog and the refilled form.
 * Other tests check the validators case by case, the screen's reaction to each server status, and
 * how the contest banner text follows the fields. Helpers fill the three fields, submit and wait
 * for the progress dialog to close, read the last alert message, and find a user by e-mail in the
 * stub's users data; users and preferences carry over between steps inside a test.
 */
package com.cysanex.dailyoffer.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SyncResult;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.cysanex.dailyoffer.Host;
import com.cysanex.dailyoffer.R;
import com.cysanex.dailyoffer.TestBackend;
import com.cysanex.dailyoffer.controllers.ContestDialogFragment;
import com.cysanex.dailyoffer.controllers.HomeActivity;
import com.cysanex.dailyoffer.controllers.ProfileActivity;
import com.cysanex.dailyoffer.controllers.ProfileMenuActivity;
import com.cysanex.dailyoffer.factories.Factory;
import com.cysanex.dailyoffer.models.Contest;
import com.cysanex.dailyoffer.providers.LocationContract;
import com.cysanex.dailyoffer.services.impl.Validator;
import com.cysanex.dailyoffer.sync.SyncAdapter;
import com.cysanex.dailyoffer.util.AccountHelper;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/**
 * Job 12: Home -> Profile menu -> Edit profile, registration against the stub backend, the
 * validators, the server's answers and the contest banner.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * One day in milliseconds, 24 × 60 × 60 × 1000 = 86,400,000, used to place a contest between
     * 60 and 30 days in the past.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    /**
     * The Robolectric application, used for strings, preferences and the content resolver.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Obtains the stub backend in setup, so it exists before any screen is built.
        TestBackend.get();
    }

    @Test
    public void validInputIsRegisteredSavedAndClosed() throws Exception {
        // The home screen is set up first, then the location sync loads the stub's contests, so
        // the contest is known when registration later succeeds.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        runLocationSync();
        // click returns the intent the home button started; building the menu from it follows the
        // path a user takes.
        ProfileMenuActivity menu = Robolectric.buildActivity(ProfileMenuActivity.class,
                click(home, R.id.HOME_BT_PROFILE)).setup().get();
        // The edit intent is kept so the profile screen can be reopened with it at the end.
        Intent edit = click(menu, R.id.PROFILEMENU_BT_EDITPROFILE);
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, edit).setup().get();

        fill(profile, "eleni@example.com", "2000000000022", "+306912345678");
        ((CompoundButton) profile.findViewById(R.id.LOGIN_SW_SUBSCRIBE)).setChecked(true);
        profile.findViewById(R.id.LOGIN_BT_SUBMIT).performClick();
        // Submitting valid data shows a progress dialog while the request runs; the test waits for
        // it to close before reading the backend.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        Host.waitFor(() -> !progress.isShowing());

        // The stub keeps each field as a string, so the switch state arrives as "true".
        JsonObject user = user("eleni@example.com");
        assertNotNull(user);
        assertEquals("2000000000022", user.get("loyalty_card").getAsString());
        assertEquals("+306912345678", user.get("telephone").getAsString());
        assertEquals("true", user.get("newsletter").getAsString());
        SharedPreferences prefs = app.getSharedPreferences("profile_preferences", 0);
        // No TelephonyManager id here: the UUID kept in the profile preferences is sent.
        assertEquals(prefs.getString("unique_installation_id", null), user.get("deviceId").getAsString());
        // A toast confirms registration, and the state preserver then reports the device as
        // registered.
        assertEquals(app.getString(R.string.user_registered), ShadowToast.getTextOfLatestToast());
        assertTrue(Factory.createStatePreserver(app).isRegistered());
        // The same values are kept in profile_preferences, and the form is refilled from them
        // below.
        assertEquals("eleni@example.com", prefs.getString("email", null));
        assertEquals("2000000000022", prefs.getString("card", null));
        assertEquals("+306912345678", prefs.getString("phone", null));
        assertTrue(prefs.getBoolean("subscribe", false));

        // contest-1 of the stub runs now: its dialog shows, and closing it closes the screen.
        ContestDialogFragment contest = (ContestDialogFragment) profile.getSupportFragmentManager()
                .findFragmentByTag("contest_dialog");
        assertTrue(contest.getDialog().isShowing());
        // findViewsWithText matches the message text anywhere in the dialog's window, so exactly
        // one view must carry it.
        ArrayList<View> shown = new ArrayList<>();
        contest.getDialog().getWindow().getDecorView().findViewsWithText(shown,
                app.getString(R.string.contest_dialog_message), View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, shown.size());
        assertFalse(profile.isFinishing());
        // The main looper is idled after cancelling so any queued dismissal work runs before
        // finishing is checked.
        contest.getDialog().cancel();
        ShadowLooper.idleMainLooper();
        assertTrue(profile.isFinishing());

        // A second instance built from the same intent must load the saved values into the fields
        // and the switch.
        ProfileActivity again = Robolectric.buildActivity(ProfileActivity.class, edit).setup().get();
        assertEquals("eleni@example.com", text(again, R.id.LOGIN_ET_EMAIL));
        assertEquals("2000000000022", text(again, R.id.LOGIN_ET_CARDNO));
        assertEquals("+306912345678", text(again, R.id.LOGIN_ET_PHONENO));
        assertTrue(((CompoundButton) again.findViewById(R.id.LOGIN_SW_SUBSCRIBE)).isChecked());
        // Cancel closes the screen without submitting.
        again.findViewById(R.id.LOGIN_BT_CANCEL).performClick();
        assertTrue(again.isFinishing());
    }

    @Test
    public void validatorsCheckCardDigitAndEdges() {
        // The card cases fit the EAN-13 check digit. In 4006381333931 the first twelve digits,
        // weighted 1,3,1,3…, sum to 89, and (10 − 89 mod 10) mod 10 = 1 matches the last digit. So
        // the same body ending in 2 fails, as do 12 or 14 digits, a letter, or an empty string.
        Validator v = new Validator(app);
        assertTrue(v.isCardNumberValid("4006381333931"));
        assertTrue(v.isCardNumberValid("2000000000015"));
        assertTrue(v.isCardNumberValid("1300000000000")); // sum 10: check digit 0, not 10
        assertFalse(v.isCardNumberValid("4006381333932"));
        assertFalse(v.isCardNumberValid("400638133393"));
        assertFalse(v.isCardNumberValid("40063813339310"));
        assertFalse(v.isCardNumberValid("400638133393a"));
        assertFalse(v.isCardNumberValid(""));

        // E-mails need a local part, a single @, no spaces, and a domain ending in a dot plus at
        // least two letters.
        assertTrue(v.isEmailValid("maria@example.com"));
        assertTrue(v.isEmailValid("a.b+c_d@mail.example.gr"));
        assertFalse(v.isEmailValid("maria@example"));
        assertFalse(v.isEmailValid("maria@example.c"));
        assertFalse(v.isEmailValid("@example.com"));
        assertFalse(v.isEmailValid("maria@@example.com"));
        assertFalse(v.isEmailValid("ma ria@example.com"));
        assertFalse(v.isEmailValid(""));

        // Phones are ten digits, optionally after +30 or 0030; nine digits, an eleventh digit, a
        // hyphen or a plus in the middle all fail.
        assertTrue(v.isPhoneNumberValid("2101234567"));
        assertTrue(v.isPhoneNumberValid("+302101234567"));
        assertTrue(v.isPhoneNumberValid("00302101234567"));
        assertFalse(v.isPhoneNumberValid("210123456"));
        assertFalse(v.isPhoneNumberValid("003021012345678"));
        assertFalse(v.isPhoneNumberValid("210-1234567"));
        assertFalse(v.isPhoneNumberValid("30+2101234567"));
        assertFalse(v.isPhoneNumberValid(""));
    }

    @Test
    public void eachServerAnswerIsHandled() throws Exception {
        // Built without an intent; the banner starts hidden because no contest was synced in this
        // test.
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        TextView banner = (TextView) profile.findViewById(R.id.message);
        assertEquals(View.GONE, banner.getVisibility());

        // 401: maria's e-mail is registered from another device.
        assertEquals(app.getString(R.string.email_already_in_use),
                submit(profile, "maria@example.com", "2000000000022"));
        // A 401 shows the in-use message and switches the banner to the submission error text.
        assertBanner(banner, R.string.contest_message_submission_error);
        // 409: maria's card under another e-mail.
        assertEquals(app.getString(R.string.registration_failed),
                submit(profile, "kostas@example.com", "4006381333931"));
        // A rejected registration stores nothing under the new e-mail.
        assertNull(user("kostas@example.com"));

        // The last alert is kept so the 400 case can show that it opens no new dialog.
        AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
        // Hiding the banner first shows that the 400 handler itself makes it visible again.
        banner.setVisibility(View.GONE);
        // A 400 with an empty body marks the e-mail and card fields as wrong, while the phone
        // error stays invisible.
        profile.onResponseReady(400, "");
        assertSame(last, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(View.VISIBLE, profile.findViewById(R.id.LOGIN_TV_EMAILERRMSG).getVisibility());
        assertEquals(View.VISIBLE, profile.findViewById(R.id.LOGIN_TV_CARDNOERRMSG).getVisibility());
        assertEquals(View.INVISIBLE, profile.findViewById(R.id.LOGIN_TV_PHONENOERRMSG).getVisibility());
        assertBanner(banner, R.string.contest_message_submission_error);

        // A 503 with a null body shows the generic submission error and keeps the screen open
        // without saving the profile.
        profile.onResponseReady(503, null);
        assertEquals(app.getString(R.string.contest_message_submission_error),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(profile.isFinishing());
        assertFalse(app.getSharedPreferences("profile_preferences", 0).contains("email"));

        // 200 with no contest running: the screen closes without a dialog.
        submit(profile, "kostas@example.com", "2000000000039");
        // 2000000000039 is a valid card (2 + 3 × 3 = 11, check digit 9) that is not yet
        // registered, so the answer is 200. With no contest known, the screen finishes and no
        // contest dialog fragment is added.
        assertTrue(profile.isFinishing());
        assertNull(profile.getSupportFragmentManager().findFragmentByTag("contest_dialog"));
    }

    @Test
    public void bannerFollowsFieldsWhileContestRuns() throws Exception {
        // Loads the stub's contests into the content provider before the screen is built, so the
        // banner shows from the start.
        runLocationSync();
        // An ended, inactive contest row beside the stub's running contest-1 must not hide it.
        Contest ended = new Contest();
        ended.id = "contest-0";
        ended.type = "spring";
        ended.active = false;
        ended.start = System.currentTimeMillis() - 60 * DAY;
        ended.end = System.currentTimeMillis() - 30 * DAY;
        // The contest's own content values get an updated time before they are inserted through
        // the provider.
        ContentValues row = ended.getContentValues();
        row.put("updated", System.currentTimeMillis());
        app.getContentResolver().insert(LocationContract.Contests.CONTENT_URI, row);
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        TextView banner = (TextView) profile.findViewById(R.id.message);
        // With all fields empty, the running contest gives the empty-form text.
        assertBanner(banner, R.string.contest_message_empty);

        // The user count is taken so the test can show that no request reached the stub.
        int users = TestBackend.get().data("users").size();
        // All three values are invalid: the banner keeps the empty-form text, all three error
        // labels show, and no progress dialog opens because nothing is sent.
        fill(profile, "maria@", "4006381333932", "12345");
        profile.findViewById(R.id.LOGIN_BT_SUBMIT).performClick();
        assertBanner(banner, R.string.contest_message_empty);
        assertEquals(View.VISIBLE, profile.findViewById(R.id.LOGIN_TV_EMAILERRMSG).getVisibility());
        assertEquals(View.VISIBLE, profile.findViewById(R.id.LOGIN_TV_CARDNOERRMSG).getVisibility());
        assertEquals(View.VISIBLE, profile.findViewById(R.id.LOGIN_TV_PHONENOERRMSG).getVisibility());
        assertNull(ShadowDialog.getLatestDialog());

        // With only the e-mail now valid, the banner turns to the error text and the e-mail label
        // hides, still without a request.
        fill(profile, "maria@example.com", "4006381333932", "12345");
        profile.findViewById(R.id.LOGIN_BT_SUBMIT).performClick();
        assertBanner(banner, R.string.contest_message_error);
        assertEquals(View.INVISIBLE, profile.findViewById(R.id.LOGIN_TV_EMAILERRMSG).getVisibility());
        assertNull(ShadowDialog.getLatestDialog());
        // Idling the looper gives any queued request a chance to run before the count is compared.
        ShadowLooper.idleMainLooper();
        assertEquals(users, TestBackend.get().data("users").size());

        // All fields valid gives the complete text; this e-mail is already registered elsewhere,
        // so the server's answer turns the banner to the submission error.
        fill(profile, "maria@example.com", "2000000000015", "2101234567");
        profile.findViewById(R.id.LOGIN_BT_SUBMIT).performClick();
        assertBanner(banner, R.string.contest_message_complete);
        Dialog progress = ShadowDialog.getLatestDialog();
        Host.waitFor(() -> !progress.isShowing());
        assertBanner(banner, R.string.contest_message_submission_error);
    }

    /** The host's part: the sync framework runs the app's sync adapter once (stub's contests). */
    private void runLocationSync() {
        // Calls the adapter's sync directly with the app's account and an empty bundle, so the
        // contests are in the provider when the call returns.
        new SyncAdapter(app, true).onPerformSync(AccountHelper.getAccount(app), new Bundle(),
                "com.cysanex.dailyoffer", null, new SyncResult());
    }

    /** Submits e-mail, card and a valid phone; returns the message of the dialog that follows. */
    private String submit(ProfileActivity profile, String email, String card) throws Exception {
        // The phone is always the same valid ten-digit number, so only the e-mail and the card
        // decide the outcome.
        fill(profile, email, card, "2101234567");
        profile.findViewById(R.id.LOGIN_BT_SUBMIT).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        Host.waitFor(() -> !progress.isShowing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Null when no alert dialog followed, or when the latest alert is the progress dialog
        // itself, meaning the answer opened none.
        return dialog == null || dialog == progress ? null : shadowOf(dialog).getMessage().toString();
    }

    /**
     * Overwrites all three fields, so each call replaces the previous submission's values.
     */
    private static void fill(Activity activity, String email, String card, String phone) {
        ((EditText) activity.findViewById(R.id.LOGIN_ET_EMAIL)).setText(email);
        ((EditText) activity.findViewById(R.id.LOGIN_ET_CARDNO)).setText(card);
        ((EditText) activity.findViewById(R.id.LOGIN_ET_PHONENO)).setText(phone);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The banner must be visible and show exactly the given string resource.
     */
    private void assertBanner(TextView banner, int textId) {
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(app.getString(textId), banner.getText().toString());
    }

    /**
     * Clicks a view and returns the intent it started, or null if none; each call takes that
     * intent off the shadow's queue.
     */
    private static Intent click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Scans the stub's users for an exact e-mail match and returns null when none matches; every
     * entry must have an email field.
     */
    private static JsonObject user(String email) {
        for (JsonElement user : TestBackend.get().data("users")) {
            if (email.equals(user.getAsJsonObject().get("email").getAsString())) {
                return user.getAsJsonObject();
            }
        }
        return null;
    }
}
