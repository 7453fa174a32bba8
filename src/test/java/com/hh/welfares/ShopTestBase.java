/*
 * Runs each test under Robolectric with the shop server obtained before it and a cleared default
 * EventBus after it. Tests drive the app by idling the main looper in polling loops that sleep in
 * real time (waitFor, idleFor) and read the screens each step started through nextStarted. They
 * make users by copying user 1 of server.store and install one as the app's current user with
 * loginAs. assertNotSentInClear checks only the requests recorded in server.plain after a mark, so
 * a test reads the list's size before the step it checks.
 */
package com.hh.welfares;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dorlaria.beans.gen.MpUsers;
import com.google.gson.JsonObject;
import com.hh.welfares.app.ShopApp;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Pattern;

import shopserver.ShopServer;

/**
 * Runs a test under Robolectric against the replacement shop server, which starts once per JVM.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ShopTestBase {

    /**
     * Set before every test, so it is never null inside a test method; subclasses reach
     * server.store and server.plain through it.
     */
    protected ShopServer server;

    @Before
    public void startServer() {
        server = ShopServer.start();
    }

    /** Each test gets a new default EventBus, so screens of earlier tests hear nothing. */
    @After
    public void newEventBus() throws Exception {
        // Nulling the private static field makes the next EventBus.getDefault() build a new bus,
        // and subscribers registered by this test's screens are dropped with the old one.
        Field f = EventBus.class.getDeclaredField("defaultInstance");
        f.setAccessible(true);
        f.set(null, null);
    }

    /** Runs the main looper until the condition holds; fails after 15 s. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        // A wall-clock deadline: the loop sleeps for real between idles, so work done off the main
        // looper gets time to finish.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Idles before checking, so a condition already met by queued main-thread work returns
            // without any sleep.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            // The condition is checked before the deadline, so a condition met on the last pass
            // still succeeds; fail throws, which ends the loop.
            if (System.currentTimeMillis() > end)
                fail("timed out waiting for " + what);
            // With 20 ms between polls, the 15 s limit is about 750 passes.
            sleep(20);
        }
    }

    /** Runs the main looper for the given time, for replies that should change nothing. */
    protected static void idleFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(20);
        }
        // One last idle runs whatever arrived during the final sleep.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** The next screen started, passing over the home tab's ad page, which opens whenever its reply comes. */
    protected static Intent nextStarted() {
        Intent i;
        do {
            // Each call removes one intent from the application's started list, so skipped ad
            // intents are gone for good; null once the list is empty.
            i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (i != null && AdPageActivity.class.getName().equals(i.getComponent().getClassName()));
        return i;
    }

    /** The text of the TextView with this id under root. */
    protected static String text(View root, int id) {
        // A view that is no TextView throws ClassCastException; an id not found under root throws
        // NullPointerException.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Types into the screen's EditText with this id. */
    protected static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** A new user of the replacement server, with password "123456" and pay password "". */
    protected JsonObject newUser() {
        // The fresh id goes into every field that must be unique, so users made in one run never
        // collide.
        long id = server.store.nextId();
        // A deep copy, so user 1 keeps its own fields while the new user inherits its password and
        // other fields.
        JsonObject u = server.store.users.get(1L).deepCopy();
        u.addProperty("user_id", id);
        u.addProperty("user_name", "user" + id);
        // Zero-padded to eight digits: id 42 gives "139" then "00000042", an 11-digit mobile; ids
        // past eight digits make it longer.
        u.addProperty("mobile", "139" + String.format("%08d", id));
        u.addProperty("user_no", "E" + id);
        u.addProperty("token", "token" + id);
        server.store.users.put(id, u);
        return u;
    }

    /** None of the requests that came over plain http since the mark (a count of server.plain) carried a secret. */
    protected void assertNotSentInClear(int mark, String... secrets) {
        // Copied first, so requests arriving meanwhile do not change the list being walked.
        List<String> sent = new ArrayList<>(server.plain);
        // Starts at the mark, so earlier requests are not checked; each secret is quoted and
        // bounded by \b, so the secret 123456 is not matched inside 1234567.
        for (String r : sent.subList(mark, sent.size()))
            for (String secret : secrets)
                assertFalse("sent over plain http: " + r, Pattern.compile("\\b" + Pattern.quote(secret) + "\\b").matcher(r).find());
    }

    /** Makes the user the app's current user, with the fields the login screens store. */
    protected static MpUsers loginAs(JsonObject u) {
        // Any key missing from u throws NullPointerException at its get call; userName takes
        // real_name, userCode takes user_name, and attribute1 takes the token.
        MpUsers user = new MpUsers();
        user.userId = u.get("user_id").getAsLong();
        user.userName = u.get("real_name").getAsString();
        user.userCode = u.get("user_name").getAsString();
        user.nickName = u.get("nick_name").getAsString();
        user.avatar = u.get("user_face").getAsString();
        user.attribute1 = u.get("token").getAsString();
        user.attribute2 = u.get("consumption_amount").getAsString();
        // Set to the fixed value as it stands, not read from u.
        user.attribute3 = "byname";
        user.password = u.get("password").getAsString();
        // Screens built after this call see this user; the returned object is the one installed.
        ShopApp.getInstance().setCurrentUser(user);
        return user;
    }
}
