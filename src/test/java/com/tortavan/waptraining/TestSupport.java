package com.tortavan.waptraining;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.tortavan.waptraining.Activities.MainActivity;
import com.tortavan.waptraining.Models.User;
import com.tortavan.waptraining.Utils.PrefManager;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import api.ApiServer;

/**
 * What the tests share: the API stand-in on the port that app_url_api names, waiting, dialogs, GPS, login, and the
 * person's steps on a screen (menu, fields, lists, photos).
 */
public final class TestSupport {

    private TestSupport() {
    }

    public static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The port of app_url_api, where the app finds the API. */
    public static int apiPort() {
        return Uri.parse(app().getString(R.string.app_url_api)).getPort();
    }

    /** Starts the API stand-in on a fresh copy of its seed data. */
    public static ApiServer startApi() throws Exception {
        return ApiServer.start(apiPort(), Files.createTempDirectory("api-data"));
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

    /** The permissions granted, as the person grants them when the app asks. */
    public static void grantPermissions(String... permissions) {
        shadowOf((Application) app()).grantPermissions(permissions);
    }

    /** What the forms ask for: location, camera and storage. */
    public static void grantFormPermissions() {
        grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** MainActivity as a logged-in person opens it, after the first theme download. */
    public static MainActivity openMain() {
        logIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitForDialog("Liste des thèmes mise à jour avec succès !");
        closeDialog();
        return main;
    }

    /** openMain with the forms' permissions granted. */
    public static MainActivity startMain() {
        grantFormPermissions();
        return openMain();
    }

    /** Taps an item of the activity's options menu (MainActivity's screens). */
    public static void tapMenu(Activity a, int itemId) {
        shadowOf(a).clickMenuItem(itemId);
        idle();
    }

    /** A list screen opened from the menu. */
    public static RecyclerView openList(Activity a, int menuId, int listId) {
        tapMenu(a, menuId);
        return a.findViewById(listId);
    }

    /** The list's first card; the list must show the given count. */
    public static View firstCard(RecyclerView list, int count) {
        assertEquals(count, list.getAdapter().getItemCount());
        return list.findViewHolderForAdapterPosition(0).itemView;
    }

    /** The list's first row, once it is laid out. */
    public static View firstRow(RecyclerView list) {
        waitFor(() -> list.getChildCount() > 0);
        return list.getChildAt(0);
    }

    /** The list laid out tall enough to hold every row. */
    public static RecyclerView laidOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 20000);
        return list;
    }

    public static void type(Activity a, int id, String value) {
        ((TextView) a.findViewById(id)).setText(value);
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The field's error, or null. */
    public static String error(Activity a, int id) {
        CharSequence e = ((TextView) a.findViewById(id)).getError();
        return e == null ? null : e.toString();
    }

    public static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    /** The class of the next activity that the activity started. */
    public static String started(Activity a) {
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    /** Waits until the activity starts another, and returns its class. */
    public static String waitForStart(Activity a) {
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        return started(a);
    }

    /**
     * Taps a form's photo button, picks "Camera" in its chooser (if it has one) and answers the camera: a small JPEG
     * written to the file that EXTRA_OUTPUT names, then RESULT_OK. Returns the intent the camera got.
     */
    public static Intent takePhoto(Activity activity, int buttonId) throws Exception {
        // The device: a camera app, and DCIM/Camera under the external storage root (the FileProvider's
        // external-path). FileProvider keeps its roots in a static cache; Robolectric gives each test new folders.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.android.camera";
        camera.activityInfo.name = "Camera";
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera").mkdirs();
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();

        ShadowActivity.IntentForResult before = shadowOf(activity).peekNextStartedActivityForResult();
        activity.findViewById(buttonId).performClick();
        idle();
        // Nothing new started: the button showed its chooser.
        if (shadowOf(activity).peekNextStartedActivityForResult() == before) {
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            idle();
        }
        Intent shot = shadowOf(activity).getNextStartedActivityForResult().intent;
        String name = ((Uri) shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getLastPathSegment();
        Path photo;
        try (Stream<Path> files = Stream.concat(Files.walk(Environment.getExternalStorageDirectory().toPath()),
                Files.walk(activity.getExternalFilesDir(null).toPath()))) {
            photo = files.filter(f -> f.getFileName().toString().equals(name)).findFirst().get();
        }
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(30, 120, 60));
        try (OutputStream out = Files.newOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(activity).receiveResult(shot, Activity.RESULT_OK, new Intent());
        idle();
        return shot;
    }

    /** Taps a button that opens an androidx PopupMenu, then the menu's item. */
    public static void choosePopupItem(View button, int itemId) {
        button.performClick();
        idle();
        PopupWindow popup = shadowOf((Application) app()).getLatestPopupWindow();
        ListView items = popup.getContentView() instanceof ListView ? (ListView) popup.getContentView()
                : popup.getContentView().findViewById(android.R.id.list);
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (((MenuItem) items.getAdapter().getItem(i)).getItemId() == itemId) {
                items.performItemClick(null, i, itemId);
            }
        }
        idle();
    }
}
