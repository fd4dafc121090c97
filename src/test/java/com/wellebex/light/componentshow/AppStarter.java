package com.wellebex.light.componentshow;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import pinke.stub.PinkeServer;

/**
 * Starts the program as a phone would, in Robolectric (the host): the stand-in server, then the launcher
 * activity taken from the manifest; grants the permissions a user grants in the system dialog, idles the
 * main looper until the home screen and prints the activity reached and the texts on screen.
 * Not part of the normal test run: README's start command runs it (mvn test -Dtest=AppStarter).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStarter {

    @Test
    public void start() throws Exception {
        PinkeServer server = startServer();
        try {
            Activity home = launch(true);
            System.out.println("activity: " + home.getClass().getName());
            for (String text : visibleTexts(home.getWindow().getDecorView())) {
                System.out.println("  " + text);
            }
        } finally {
            server.stop();
        }
    }

    /** The stand-in server on a free loopback port, with the app pointed at it. */
    public static PinkeServer startServer() throws Exception {
        PinkeServer server = PinkeServer.start(0);
        System.setProperty("pinke.server", server.getBaseUrl());
        return server;
    }

    /** Starts the launcher activity and follows the activities it starts; returns the last one reached. */
    public static Activity launch(boolean grantPermissions) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        String launcher = intent.getComponent().getClassName();
        Activity current = start(intent);
        long deadline = System.currentTimeMillis() + 30000;
        long lastChange = System.currentTimeMillis();
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                current = next.getComponent().getClassName().endsWith("PermissionsActivity")
                        ? answerPermissions(current, next, grantPermissions) : start(next);
                lastChange = System.currentTimeMillis();
                continue;
            }
            boolean left = !current.getClass().getName().equals(launcher);
            if (current.isFinishing() || System.currentTimeMillis() - lastChange > (left ? 1000 : 5000)) {
                break;
            }
            Thread.sleep(50);
        }
        return current;
    }

    /** What the system dialog does: the user grants (or refuses) what the app asks for. */
    private static Activity answerPermissions(Activity caller, Intent request, boolean grant) throws Exception {
        ActivityController<? extends Activity> c = controller(request);
        Activity permissions = c.setup().get();
        String[] asked = shadowOf(permissions).getLastRequestedPermission().requestedPermissions;
        int[] results = new int[asked.length];
        for (int i = 0; i < asked.length; i++) {
            results[i] = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        if (grant) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        }
        permissions.onRequestPermissionsResult(shadowOf(permissions).getLastRequestedPermission().requestCode,
                asked, results);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(caller).receiveResult(request, shadowOf(permissions).getResultCode(),
                shadowOf(permissions).getResultIntent());
        return caller;
    }

    private static Activity start(Intent intent) throws Exception {
        return controller(intent).setup().get();
    }

    @SuppressWarnings("unchecked")
    private static ActivityController<? extends Activity> controller(Intent intent) throws Exception {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent);
    }

    /** The texts of the visible TextViews under a view, in screen order. */
    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(visibleTexts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
