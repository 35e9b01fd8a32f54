package com.tortavan.waptraining.Fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.tortavan.waptraining.Activities.MainActivity;
import com.tortavan.waptraining.Models.Fichier;
import com.tortavan.waptraining.R;
import com.tortavan.waptraining.TestSupport;
import com.tortavan.waptraining.Utils.DatabaseHandler;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import api.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class EducEnvTest {

    private ApiServer api;
    private MainActivity activity;
    private DatabaseHandler db;

    @Before
    public void setUp() throws Exception {
        api = TestSupport.startApi();
        activity = TestSupport.startMain();
        db = new DatabaseHandler(TestSupport.app());
        // The phone's camera app; this form opens it directly. FileProvider keeps its roots in a
        // static cache, and Robolectric gives each test new folders.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.android.camera";
        camera.activityInfo.name = "com.android.camera.Camera";
        shadowOf(TestSupport.app().getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @After
    public void tearDown() {
        api.stop();
    }

    /**
     * An Education Env draft with its four photos is listed and reopened filled; a satisfaction
     * grid that is not 100 is refused, then the record reaches the stand-in and becomes a history
     * row; the same record again gets the duplicate warning, and the list's menu deletes a draft.
     */
    @Test
    public void educEnvDraftSendDuplicateAndDelete() throws Exception {
        saveDraft();
        assertEquals("Tri des déchets", db.getLocalEduc(1).getTheme_educ());
        assertEquals("Tanguieta____12", db.getLocalEduc(1).getLieu_educ());
        openDraft();
        assertEquals("Tanguieta", text(R.id.editCommuneEduc));
        assertEquals("12", text(R.id.editNbFEvalEduc));
        assertEquals("60", text(R.id.editSatisEduc1));

        type(R.id.editSatisEduc5, "0");
        click(R.id.btnSaveCompleteEduc);
        assertEquals("La satisfaction globale doit faire 100% et être conforme à la grille",
                ((TextView) activity.findViewById(R.id.editSatisEduc1)).getError().toString());
        assertTrue(api.uploads("educ").isEmpty());

        type(R.id.editSatisEduc5, "5");
        click(R.id.btnSaveCompleteEduc);
        TestSupport.waitForDialog("envoyées avec succès");
        TestSupport.closeDialog();
        List<Path> sent = api.uploads("educ");
        assertEquals(1, sent.size());
        String[] record = Files.readString(sent.get(0)).split(Pattern.quote(ApiServer.SEPARATOR), -1);
        assertEquals(30, record.length);
        assertEquals("Tanguieta", record[7]);
        assertEquals("Tri des déchets", record[9]);
        assertEquals("60-20-10-5-5", record[14]);
        assertEquals("27", record[17]);
        assertEquals("11.1", record[20]);
        assertTrue(record[22].startsWith("/9j/") && record[25].startsWith("/9j/"));
        assertEquals(0, db.getEducsCount());
        List<Fichier> history = db.getAllLocalFichiers();
        assertEquals(1, history.size());
        assertEquals("Tri des déchets", history.get(0).getTheme());
        assertEquals("Tanguieta Batia", history.get(0).getLieu());

        // The same record again, made in the app opened anew (no GPS fix yet, so again no stamp).
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        saveDraft();
        openDraft();
        click(R.id.btnSaveCompleteEduc);
        TestSupport.waitForDialog("Donnée doublon");
        TestSupport.closeDialog();
        assertEquals(1, api.uploads("educ").size());
        assertEquals(1, db.getEducsCount());

        // The list's popup menu deletes the draft.
        shadowOf(activity).clickMenuItem(R.id.nav_local_educ_env);
        TestSupport.idle();
        TestSupport.choosePopupItem(firstRow(R.id.lytRecyViewLocalEduc).findViewById(R.id.btnDeleteEduc), R.id.id_delete_form);
        assertEquals(0, db.getEducsCount());
    }

    /** A new record; the GPS fix comes after the photos, so they carry no time stamp. */
    private void saveDraft() throws Exception {
        shadowOf(activity).clickMenuItem(R.id.nav_new_educ_env);
        TestSupport.idle();
        assertEquals("DIALLO Awa", text(R.id.editNomEduc));
        type(R.id.editDescriptEduc, "Tri des déchets à l'école");
        type(R.id.editDebEduc, "1-3-2024");
        type(R.id.editFinEduc, "2-3-2024");
        type(R.id.editCommuneEduc, "Tanguieta");
        type(R.id.editVillageEduc, "Batia");
        type(R.id.editEcoleEduc, "2");
        type(R.id.editCtcEduc, "90000002");
        type(R.id.editNbGarcEduc, "12");
        type(R.id.editNbFilleEduc, "15");
        type(R.id.editNbFEvalEduc, "12");
        type(R.id.editSatisEduc1, "60");
        type(R.id.editSatisEduc2, "20");
        type(R.id.editSatisEduc3, "10");
        type(R.id.editSatisEduc4, "5");
        type(R.id.editSatisEduc5, "5");
        photo(R.id.btnImgEduc1);
        photo(R.id.btnImgEduc2);
        photo(R.id.btnImgEduc3);
        photo(R.id.btnImgEduc4);
        TestSupport.gpsFix(11.1, 1.9);
        click(R.id.btnSaveTamponEduc);
        TestSupport.waitForDialog("Enregistrement temporaire effectué");
        TestSupport.closeDialog();
        assertEquals(1, db.getEducsCount());
    }

    private void openDraft() {
        shadowOf(activity).clickMenuItem(R.id.nav_local_educ_env);
        TestSupport.idle();
        View row = firstRow(R.id.lytRecyViewLocalEduc);
        assertEquals("Tanguieta Batia", ((TextView) row.findViewById(R.id.txtLieuEduc)).getText().toString());
        assertEquals("Position GPS correcte", ((TextView) row.findViewById(R.id.txtGpsEduc)).getText().toString());
        row.performClick();
        TestSupport.idle();
    }

    /** The camera answer: a JPEG written where the camera was told to, then RESULT_OK. */
    private void photo(int button) throws Exception {
        click(button);
        Intent camera = shadowOf(activity).peekNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The FileProvider's "pictures" root is the app's external files folder.
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.write(activity.getExternalFilesDir(null).toPath().resolve(output.getPath().substring("/pictures/".length())), jpeg());
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        TestSupport.idle();
    }

    private static byte[] jpeg() {
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(30, 120, 60));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
        return bytes.toByteArray();
    }

    private View firstRow(int list) {
        RecyclerView rv = activity.findViewById(list);
        TestSupport.waitFor(() -> rv.getChildCount() > 0);
        return rv.getChildAt(0);
    }

    private void type(int id, String value) {
        ((TextView) activity.findViewById(id)).setText(value);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        TestSupport.idle();
    }
}
