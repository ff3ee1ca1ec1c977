package com.cysanex.dailyoffer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.widget.EditText;

import com.cysanex.dailyoffer.controllers.ConfirmationActivity;
import com.cysanex.dailyoffer.factories.Factory;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/** The host's part shared by the tests: a new process, waiting while idling, started activities and services, input. */
public final class Host {

    private Host() {
    }

    /** A new process: Factory's per-process caches are empty, as each test has a new application. */
    public static Application newProcess() {
        for (Field field : Factory.class.getDeclaredFields()) {
            ReflectionHelpers.setStaticField(field, null);
        }
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the service of that class once the app has asked for it, until it stops itself. */
    public static void runStartedService(Class<? extends Service> cls) {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            Intent intent;
            while (found[0] == null && (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                found[0] = intent.getComponent() != null && cls.getName().equals(intent.getComponent().getClassName()) ? intent : null;
            }
            return found[0] != null;
        });
        runService(cls, found[0]);
    }

    /** Runs the service with that intent until it stops itself. */
    public static void runService(Class<? extends Service> cls, Intent intent) {
        ServiceController<? extends Service> controller = Robolectric.buildService(cls, intent).create().startCommand(0, 1);
        waitFor(() -> shadowOf(controller.get()).isStoppedBySelf());
        controller.destroy();
        ShadowLooper.idleMainLooper();
    }

    /** Idles the main looper (background threads post to it) until the condition holds, at most 30 s, then once more. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    public static <T extends Activity> T startNext(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Answers the confirmation screen the app opened with that button and hands its result back. */
    public static Activity confirm(Activity from, int button) {
        Intent request = shadowOf(from).peekNextStartedActivityForResult().intent;
        Activity confirmation = startNext(from, ConfirmationActivity.class);
        confirmation.findViewById(button).performClick();
        shadowOf(from).receiveResult(request, shadowOf(confirmation).getResultCode(), shadowOf(confirmation).getResultIntent());
        return confirmation;
    }

    /** Types the name into a create/edit screen and presses OK. */
    public static void enterName(Activity screen, String name) {
        ((EditText) screen.findViewById(R.id.CREATEEDITENTITY_ET_NAME)).setText(name);
        screen.findViewById(R.id.CREATEEDITENTITY_BT_OK).performClick();
    }
}
