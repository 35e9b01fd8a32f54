/*
 * Drives the Education Env form of MainActivity end to end under Robolectric against a local
 * ApiServer. saveDraft fills and stores a record, and openDraft reopens it from the draft list.
 * The test then checks the satisfaction rule, the fields of the uploaded record, the move from
 * draft to history, the duplicate refusal and the popup delete. The DatabaseHandler is read
 * directly between screen actions to count drafts and history rows, and the steps wait for the
 * screen's dialog before going on.
 */
package com.tortavan.waptraining.Fragments;

import static com.tortavan.waptraining.TestSupport.click;
import static com.tortavan.waptraining.TestSupport.error;
import static com.tortavan.waptraining.TestSupport.firstRow;
import static com.tortavan.waptraining.TestSupport.text;
import static com.tortavan.waptraining.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.provider.MediaStore;
import android.view.View;

import com.tortavan.waptraining.Activities.MainActivity;
import com.tortavan.waptraining.Models.Fichier;
import com.tortavan.waptraining.R;
import com.tortavan.waptraining.TestSupport;
import com.tortavan.waptraining.Utils.DatabaseHandler;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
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

    /**
     * Started before each test and stopped after it; its uploads("educ") list is what the
     * assertions read as sent records.
     */
    private ApiServer api;
    /**
     * Replaced mid-test by a newly built MainActivity, so the helpers read this field and keep no
     * copy of their own.
     */
    private MainActivity activity;
    /**
     * Opened on the application context, so it sees the same database the activity writes.
     */
    private DatabaseHandler db;

    @Before
    public void setUp() throws Exception {
        api = TestSupport.startApi();
        activity = TestSupport.startMain();
        db = new DatabaseHandler(TestSupport.app());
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
        // The draft stores the commune and the evaluated count joined by four underscores in its
        // place column; the reopened form splits them back, as the next assertions show.
        assertEquals("Tri des déchets", db.getLocalEduc(1).getTheme_educ());
        assertEquals("Tanguieta____12", db.getLocalEduc(1).getLieu_educ());
        openDraft();
        assertEquals("Tanguieta", text(activity, R.id.editCommuneEduc));
        assertEquals("12", text(activity, R.id.editNbFEvalEduc));
        assertEquals("60", text(activity, R.id.editSatisEduc1));

        // 60+20+10+5+0 makes 95, not 100, so the complete save must stop with the grid error and
        // send nothing.
        type(activity, R.id.editSatisEduc5, "0");
        click(activity, R.id.btnSaveCompleteEduc);
        assertEquals("La satisfaction globale doit faire 100% et être conforme à la grille",
                error(activity, R.id.editSatisEduc1));
        assertTrue(api.uploads("educ").isEmpty());

        // Back to 60+20+10+5+5 = 100, so the save goes through.
        type(activity, R.id.editSatisEduc5, "5");
        click(activity, R.id.btnSaveCompleteEduc);
        TestSupport.waitForDialog("envoyées avec succès");
        TestSupport.closeDialog();
        List<Path> sent = api.uploads("educ");
        assertEquals(1, sent.size());
        // The limit -1 keeps trailing empty fields, so the count of 30 holds even when the last
        // columns are blank.
        String[] record = Files.readString(sent.get(0)).split(Pattern.quote(ApiServer.SEPARATOR), -1);
        assertEquals(30, record.length);
        assertEquals("Tanguieta", record[7]);
        assertEquals("Tri des déchets", record[9]);
        assertEquals("60-20-10-5-5", record[14]);
        // 27 is the sum of the 12 boys and 15 girls typed in saveDraft.
        assertEquals("27", record[17]);
        // The latitude given to gpsFix.
        assertEquals("11.1", record[20]);
        // Photo fields carry base64 JPEG data, which starts with "/9j/".
        assertTrue(record[22].startsWith("/9j/") && record[25].startsWith("/9j/"));
        // A sent record leaves the draft table and is kept as a history row whose place is commune
        // and village joined by a space.
        assertEquals(0, db.getEducsCount());
        List<Fichier> history = db.getAllLocalFichiers();
        assertEquals(1, history.size());
        assertEquals("Tri des déchets", history.get(0).getTheme());
        assertEquals("Tanguieta Batia", history.get(0).getLieu());

        // The same record again, made in the app opened anew (no GPS fix yet, so again no stamp).
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Passes only because the sending removed the first draft, since saveDraft asserts a count
        // of exactly one.
        saveDraft();
        openDraft();
        click(activity, R.id.btnSaveCompleteEduc);
        TestSupport.waitForDialog("Donnée doublon");
        TestSupport.closeDialog();
        // The upload count stays at one, so the duplicate answer stores no second file, and the
        // draft is kept.
        assertEquals(1, api.uploads("educ").size());
        assertEquals(1, db.getEducsCount());

        // The list's popup menu deletes the draft.
        View row = firstRow(TestSupport.openList(activity, R.id.nav_local_educ_env, R.id.lytRecyViewLocalEduc));
        // Opens the row's popup from its delete button and picks the delete item.
        TestSupport.choosePopupItem(row.findViewById(R.id.btnDeleteEduc), R.id.id_delete_form);
        assertEquals(0, db.getEducsCount());
    }

    /** A new record; the GPS fix comes after the photos, so they carry no time stamp. */
    private void saveDraft() throws Exception {
        TestSupport.tapMenu(activity, R.id.nav_new_educ_env);
        // The blank form comes with the author field already filled with the user name.
        assertEquals("DIALLO Awa", text(activity, R.id.editNomEduc));
        type(activity, R.id.editDescriptEduc, "Tri des déchets à l'école");
        type(activity, R.id.editDebEduc, "1-3-2024");
        type(activity, R.id.editFinEduc, "2-3-2024");
        type(activity, R.id.editCommuneEduc, "Tanguieta");
        type(activity, R.id.editVillageEduc, "Batia");
        type(activity, R.id.editEcoleEduc, "2");
        type(activity, R.id.editCtcEduc, "90000002");
        type(activity, R.id.editNbGarcEduc, "12");
        type(activity, R.id.editNbFilleEduc, "15");
        type(activity, R.id.editNbFEvalEduc, "12");
        type(activity, R.id.editSatisEduc1, "60");
        type(activity, R.id.editSatisEduc2, "20");
        type(activity, R.id.editSatisEduc3, "10");
        type(activity, R.id.editSatisEduc4, "5");
        type(activity, R.id.editSatisEduc5, "5");
        // Each of the four photo buttons must lead to the camera.
        photo(R.id.btnImgEduc1);
        photo(R.id.btnImgEduc2);
        photo(R.id.btnImgEduc3);
        photo(R.id.btnImgEduc4);
        TestSupport.gpsFix(11.1, 1.9);
        // The dialog is closed before the count is read.
        click(activity, R.id.btnSaveTamponEduc);
        TestSupport.waitForDialog("Enregistrement temporaire effectué");
        TestSupport.closeDialog();
        assertEquals(1, db.getEducsCount());
    }

    private void openDraft() {
        View row = firstRow(TestSupport.openList(activity, R.id.nav_local_educ_env, R.id.lytRecyViewLocalEduc));
        // The row shows commune and village, and the GPS position from saveDraft counts as
        // correct.
        assertEquals("Tanguieta Batia", text(row, R.id.txtLieuEduc));
        assertEquals("Position GPS correcte", text(row, R.id.txtGpsEduc));
        // Clicking the row opens the draft in the form; idle runs the pending main-looper work so
        // the fields are filled before they are read.
        row.performClick();
        TestSupport.idle();
    }

    /** The camera answer; this form opens the camera without a chooser. */
    private void photo(int button) throws Exception {
        // The intent takePhoto returns must be the plain camera capture action.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, TestSupport.takePhoto(activity, button).getAction());
    }
}
