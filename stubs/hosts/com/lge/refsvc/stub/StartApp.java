package com.lge.refsvc.stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;

import com.lge.refsvc.P10_Login_Activity;
import com.lge.refsvc.P20_Function_Activity;
import com.lge.refsvc.P30_ModelId_Activity;
import com.lge.refsvc.Phone;
import com.lge.refsvc.app.SessionManager;
import com.lge.refsvc.item.CustomDialog;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Start runner for the README's start command (not a test: its name matches none of surefire's
 * test patterns, so only -Dtest=StartApp runs it). It starts the REST stand-in, points the
 * server-address setting at it, runs the launcher P00_Loading_Activity under Robolectric, plays the
 * phone (grants the permissions P00 asks for, idles the main looper) and prints what each screen
 * shows, until the app stands on the login screen, on P20/P30 after auto-login, or on a dialog that
 * waits for the user. -Drefsvc.autologin=id:password stores that user as a login with auto-login
 * checked would, so the start signs in by itself.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    private static final List<String> FIRST_SCREENS = Arrays.asList(P10_Login_Activity.class.getName(),
            P20_Function_Activity.class.getName(), P30_ModelId_Activity.class.getName());

    @Test
    public void start() throws Exception {
        RestStandIn rest = new RestStandIn();
        rest.start();
        try {
            Phone.fresh(rest.baseUrl());
            String login = System.getProperty("refsvc.autologin", "");
            if (login.contains(":")) {
                SessionManager session = new SessionManager(Phone.app());
                session.setUserId(login.substring(0, login.indexOf(':')));
                session.setPassword(login.substring(login.indexOf(':') + 1));
                session.setAutoLogin(true);
            }
            System.out.println("== start: server " + rest.baseUrl());
            Activity screen = Phone.startApp();
            System.out.println("== permissions granted: " + Arrays.toString(shadowOf(screen).getLastRequestedPermission().requestedPermissions));
            show(screen);
            final Activity[] on = { screen };
            final String[] said = { null, null };
            while (true) {
                boolean moved = Phone.waitFor(() -> shadowOf(on[0]).peekNextStartedActivity() != null
                        || Phone.dialog() != null || changed(said), 30000);
                if (!moved) {
                    System.out.println("== nothing more happened for 30 s");
                    return;
                }
                if (Phone.dialog() != null) {
                    System.out.println("== dialog waits for the user:\n" + Phone.texts(Phone.shown(CustomDialog.class).getWindow().getDecorView()));
                    return;
                }
                Intent next = shadowOf(on[0]).getNextStartedActivity();
                if (next == null) continue;
                if (next.getComponent() == null) {
                    System.out.println("== the app opens " + next);
                    return;
                }
                on[0] = Phone.open(next);
                show(on[0]);
                if (FIRST_SCREENS.contains(next.getComponent().getClassName())) return;
            }
        } finally {
            rest.stop();
        }
    }

    /** Prints a new toast or progress message; true when there was one. */
    private static boolean changed(String[] said) {
        boolean any = false;
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null && !toast.equals(said[0])) {
            System.out.println("== toast: " + toast);
            said[0] = toast;
            any = true;
        }
        Dialog d = ShadowDialog.getLatestDialog();
        String progress = d instanceof ProgressDialog && d.isShowing()
                ? String.valueOf(shadowOf((ProgressDialog) d).getMessage()) : null;
        if (progress != null && !progress.equals(said[1])) {
            System.out.println("== progress: " + progress);
            any = true;
        }
        said[1] = progress;
        return any;
    }

    private static void show(Activity screen) {
        System.out.println("== screen " + screen.getClass().getSimpleName() + ":\n" + Phone.texts(screen.getWindow().getDecorView()));
    }
}
