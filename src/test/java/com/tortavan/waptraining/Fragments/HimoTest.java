/*
 * Runs the HIMO flow of MainActivity under Robolectric against a local ApiServer. Workers are
 * registered on the Ouvriers screen, saveDraft stores a HIMO record with photos, openDraft reopens
 * it, and attend fills attendance rows found by tag before the complete save. The uploads under
 * "himos" are then read back, the record file field by field and the attendance file by its text.
 * DatabaseHandler counts show the draft turning into a history row, the duplicate keeping it and
 * the list deleting it.
 */
package com.tortavan.waptraining.Fragments;

import static com.tortavan.waptraining.TestSupport.click;
import static com.tortavan.waptraining.TestSupport.error;
import static com.tortavan.waptraining.TestSupport.firstRow;
import static com.tortavan.waptraining.TestSupport.text;
import static com.tortavan.waptraining.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import api.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class HimoTest {

    private ApiServer api;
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
     * Workers are registered, a HIMO draft with its photos is listed and reopened, attendance rows
     * need a registered worker and days, a bad place is refused, the sending carries both files and
     * turns the draft into a history row; the same record again is refused, and the list deletes a draft.
     */
    @Test
    public void himoDraftAttendanceSendAndDelete() throws Exception {
        // Two workers registered as a person does, through the Ouvriers screen.
        TestSupport.tapMenu(activity, R.id.nav_ouvriers);
        // Typed in lowercase; the attendance rows later name them "DIALLO Amadou" and "SOW Awa".
        registerWorker("diallo amadou");
        registerWorker("sow awa");
        assertEquals(2, db.getAllLocalOuvrier().size());

        saveDraft();
        openDraft();
        assertEquals("Tanguieta", text(activity, R.id.editCommune));
        assertEquals("1-3-2024", text(activity, R.id.editDebut));

        // Attendance: a row is added after a registered worker with his days only.
        attend(0, "Inconnu", "2000", "5");
        // A row with an unknown worker stops the add with a dialog, and no row 1 appears.
        click(activity, R.id.btnAddRow);
        TestSupport.waitForDialog("Ouvrier non enregistré");
        TestSupport.closeDialog();
        View rows = activity.findViewById(R.id.vertLytAttendance);
        // Rows are found by tag: the name, rate and days tags end with the row index, counted from
        // 0.
        assertNull(rows.findViewWithTag("editAttendeeName1"));
        attend(0, "DIALLO Amadou", "2000", "5");
        // With a registered worker, a rate and days, a second row appears.
        click(activity, R.id.btnAddRow);
        assertNotNull(rows.findViewWithTag("editAttendeeName1"));
        // Row 1 is still empty, so a third row is refused with a toast.
        click(activity, R.id.btnAddRow);
        assertEquals("Veuillez remplir la ligne avant d'en ajouter à nouveau", ShadowToast.getTextOfLatestToast());
        assertNull(rows.findViewWithTag("editAttendeeName2"));
        attend(1, "SOW Awa", "1500", "4");

        // A row whose worker is not registered stops the sending.
        attend(1, "Inconnu", "1500", "4");
        // The unknown worker in row 1 stops the complete save with its dialog.
        click(activity, R.id.btnSaveComplete);
        TestSupport.waitForDialog("Ouvrier non enregistré");
        TestSupport.closeDialog();
        attend(1, "SOW Awa", "1500", "4");

        // Two letters are refused as a place, and nothing is sent.
        type(activity, R.id.editLieu, "Ba");
        click(activity, R.id.btnSaveComplete);
        assertEquals("Lieu incorrect", error(activity, R.id.editLieu));
        assertTrue(api.uploads("himos").isEmpty());

        type(activity, R.id.editLieu, "Batia");
        click(activity, R.id.btnSaveComplete);
        TestSupport.waitForDialog("envoyées avec succès");
        TestSupport.closeDialog();
        List<Path> sent = api.uploads("himos");
        // Two uploads: the record file named 1_himo0.txt, then the attendance file.
        assertEquals(2, sent.size());
        assertEquals("1_himo0.txt", sent.get(0).getFileName().toString());
        String[] record = Files.readString(sent.get(0)).split(Pattern.quote(ApiServer.SEPARATOR), -1);
        // The limit -1 keeps trailing empty fields, so the count is 17.
        assertEquals(17, record.length);
        assertEquals("Tanguieta", record[4]);
        assertEquals("2", record[7]);
        // Photo fields carry base64 JPEG data, which starts with "/9j/".
        assertTrue(record[9].startsWith("/9j/") && record[11].startsWith("/9j/"));
        // The amount total, 2000×5 + 1500×4 = 10000 + 6000 = 16000, written as a double.
        assertEquals("16000.0", record[14]);
        assertEquals("11.1", record[15]);
        String attendance = Files.readString(sent.get(1));
        // Fields joined by "__@@__": name, type, id reference and phone from the registration,
        // then the rate 2000, 5 days and 2000×5 = 10000.
        assertTrue(attendance.contains("DIALLO Amadou__@@__Manoeuvre__@@__CNI-1__@@__90000001__@@__2000__@@__5__@@__10000"));
        assertTrue(attendance.contains("SOW Awa"));
        // The sent draft is removed and one history row holds commune and place.
        assertEquals(0, db.getHimoCount());
        List<Fichier> history = db.getAllLocalFichiers();
        assertEquals(1, history.size());
        assertEquals("Tanguieta Batia", history.get(0).getLieu());

        // The same record again: the stand-in answers 300, the duplicate warning; the draft stays.
        saveDraft();
        openDraft();
        // The attendance rows are filled again before the second sending.
        attend(0, "DIALLO Amadou", "2000", "5");
        click(activity, R.id.btnAddRow);
        attend(1, "SOW Awa", "1500", "4");
        click(activity, R.id.btnSaveComplete);
        TestSupport.waitForDialog("Attention: Donnée doublon");
        TestSupport.closeDialog();
        // Still two uploads: the duplicate stores neither file, and the draft stays.
        assertEquals(2, api.uploads("himos").size());
        assertEquals(1, db.getHimoCount());

        // The list's delete text removes the draft, and its row.
        RecyclerView list = TestSupport.openList(activity, R.id.nav_local_himo, R.id.lytRecyViewHimo);
        // The delete text acts without a confirmation, as the count read right after shows.
        firstRow(list).findViewById(R.id.txtDeleteHimo).performClick();
        assertEquals(0, db.getHimoCount());
        // Same list instance, so the adapter itself dropped the row.
        assertEquals(0, list.getAdapter().getItemCount());
    }

    private void registerWorker(String name) {
        // Both workers share type, id reference and phone; only the name differs.
        type(activity, R.id.editOuvrierName, name);
        type(activity, R.id.editOuvrierType, "Manoeuvre");
        type(activity, R.id.editOuvrierRefPiece, "CNI-1");
        type(activity, R.id.editOuvrierPhone, "90000001");
        click(activity, R.id.btnSaveOuvrier);
    }

    /** Fills an attendance row: worker, daily rate, days. */
    private void attend(int row, String name, String rate, String days) {
        // The row's fields are set directly, found by tag inside the attendance layout.
        View rows = activity.findViewById(R.id.vertLytAttendance);
        ((TextView) rows.findViewWithTag("editAttendeeName" + row)).setText(name);
        ((TextView) rows.findViewWithTag("editAttendeeTaux" + row)).setText(rate);
        ((TextView) rows.findViewWithTag("editAttendeeJour" + row)).setText(days);
    }

    private void saveDraft() throws Exception {
        TestSupport.tapMenu(activity, R.id.nav_new_himo);
        type(activity, R.id.editDebut, "1-3-2024");
        type(activity, R.id.editFin, "15-3-2024");
        type(activity, R.id.editCommune, "Tanguieta");
        type(activity, R.id.editLieu, "Batia");
        type(activity, R.id.editDescription, "Piste rurale");
        // The GPS position is set before the photos are taken.
        TestSupport.gpsFix(11.1, 1.9);
        TestSupport.takePhoto(activity, R.id.btnImg1);
        TestSupport.takePhoto(activity, R.id.btnImg2);
        TestSupport.takePhoto(activity, R.id.btnImg3);
        click(activity, R.id.btnSaveLocal);
        TestSupport.waitForDialog("Enregistrement temporaire effectué");
        TestSupport.closeDialog();
        // Exactly one draft, which holds on the second call only because the first draft was sent.
        assertEquals(1, db.getHimoCount());
    }

    private void openDraft() {
        View row = firstRow(TestSupport.openList(activity, R.id.nav_local_himo, R.id.lytRecyViewHimo));
        // Commune and place are joined by two spaces in the row.
        assertEquals("Tanguieta  Batia", text(row, R.id.txtLieuHimo));
        // idle lets the form fill from the draft before its fields are read.
        row.performClick();
        TestSupport.idle();
    }
}
