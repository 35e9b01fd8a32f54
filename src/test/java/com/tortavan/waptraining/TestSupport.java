package com.tortavan.waptraining;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.tortavan.waptraining.Models.User;
import com.tortavan.waptraining.Utils.PrefManager;

import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import api.ApiServer;

/** What the tests share: the API stand-in on the port that app_url_api names, waiting, dialogs, GPS, login. */
public final class TestSupport {

    private TestSupport() {
    }

    public static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the API stand-in on a fresh copy of its seed data. */
    public static ApiServer startApi() throws Exception {
        int port = Uri.parse(app().getString(R.string.app_url_api)).getPort();
        return ApiServer.start(port, Files.createTempDirectory("api-data"));
    }

    /** Runs the main looper (Volley, AsyncTask and OkHttp callbacks deliver there) until the condition holds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The latest dialog's message, or "" when it has none or none is showing. */
    public static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d == null || !d.isShowing()) return "";
        TextView message = d.findViewById(android.R.id.message);
        TextView title = d.findViewById(androidx.appcompat.R.id.alertTitle);
        return (title == null ? "" : title.getText() + ": ") + (message == null ? "" : message.getText());
    }

    /** Waits for a showing dialog whose title or message holds the text, and returns it. */
    public static String waitForDialog(String text) {
        waitFor(() -> dialogText().contains(text));
        return dialogText();
    }

    public static void closeDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d instanceof AlertDialog) {
            ((AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        } else if (d != null) {
            d.dismiss();
        }
        idle();
    }

    /** The seeded account, stored as LoginActivity stores it after a login. */
    public static void logIn() {
        PrefManager pref = new PrefManager(app());
        pref.setUserCredentials(new User(1, "DIALLO Awa", "formateur1", "Formateur", "formateur1@example.org",
                "Niger", "Niamey", "+22790000000", null, "2021-01-05"));
        pref.setIsUserAlreadyLogged(true);
    }

    /** A GPS fix, as the device's LocationManager would give it. */
    public static void gpsFix(double lat, double lng) {
        LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setAccuracy(5);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        shadowOf(lm).simulateLocation(l);
        idle();
    }
}
