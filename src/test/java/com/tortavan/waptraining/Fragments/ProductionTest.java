/*
 * Tests the production form under Robolectric against a local ApiServer, from draft to sent
 * record, history row and deletion. saveDraft fills every field, takes four photos, sets a GPS
 * position and stores a draft; openDraft finds it in the local list and reopens it. The reopened
 * draft is switched to another type, sent as a record of 27 separated fields, and then removed
 * from the drafts. A second identical send gets the server's duplicate answer and leaves the draft
 * stored.
 */
package com.tortavan.waptraining.Fragments;

import static com.tortavan.waptraining.TestSupport.click;
import static com.tortavan.waptraining.TestSupport.error;
import static com.tortavan.waptraining.TestSupport.firstRow;
import static com.tortavan.waptraining.TestSupport.text;
import static com.tortavan.waptraining.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.RadioButton;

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

import api.ApiServer;

/**
 * Uses one draft per send, so each part of the test starts from saveDraft.
 */
@RunWith(RobolectricTestRunner.class)
public class ProductionTest {

    private ApiServer api;
    private MainActivity activity;
    private DatabaseHandler db;

    @Before
    public void setUp() throws Exception {
        api = TestSupport.startApi();
        activity = TestSupport.startMain();
        // Reads what the form stored in the app's database.
        db = new DatabaseHandler(TestSupport.app());
    }

    @After
    public void tearDown() {
        api.stop();
    }

    /**
     * A Démo culinaire draft of type "Autre" with its photos is listed and reopened with its type;
     * switched to "Transformation" it takes that theme's description, more members than people is
     * refused, then the record reaches the stand-in and becomes a history row; the same record
     * again gets the duplicate warning, and the list's menu deletes a draft.
     */
    @Test
    public void productionDraftSendDuplicateAndDelete() throws Exception {
        saveDraft();
        // The fourth radio button stores the type "Autre", and the typed description is kept.
        assertEquals("Autre", db.getLocalProd(1).getType_prod());
        assertEquals("Repas au moringa", db.getLocalProd(1).getDescript_prod());
        openDraft();
        assertTrue(((RadioButton) activity.findViewById(R.id.rdBtnProd4)).isChecked());
        assertEquals("Repas au moringa", text(activity, R.id.editDescriptProd));
        assertEquals("CVA Moringa", text(activity, R.id.editCvaCulinaireProd));
        // Choosing "Transformation" replaces the description with that theme's text.
        click(activity, R.id.rdBtnProd3);
        assertEquals("Séchage et conservation des légumes", text(activity, R.id.editDescriptProd));

        // Nine members exceed the seven people (3 men + 4 women), so the send is refused with an
        // error on the members field.
        type(activity, R.id.editMembreGrpProd, "9");
        click(activity, R.id.btnSaveCompleteProd);
        assertEquals("Le nbr de Membres doit être <= nbr total", error(activity, R.id.editMembreGrpProd));
        assertTrue(api.uploads("prod").isEmpty());

        // Seven equals the total and is accepted.
        type(activity, R.id.editMembreGrpProd, "7");
        click(activity, R.id.btnSaveCompleteProd);
        TestSupport.waitForDialog("envoyées avec succès");
        TestSupport.closeDialog();
        List<Path> sent = api.uploads("prod");
        assertEquals(1, sent.size());
        // Limit -1 keeps trailing empty fields, so the record has exactly 27 fields.
        String[] record = Files.readString(sent.get(0)).split(Pattern.quote(ApiServer.SEPARATOR), -1);
        assertEquals(27, record.length);
        assertEquals("Transformation", record[3]);
        assertEquals("Séchage et conservation des légumes", record[10]);
        assertEquals("7", record[17]);
        assertEquals("7", record[18]);
        // Field 20 matches the first coordinate passed to gpsFix in saveDraft.
        assertEquals("11.1", record[20]);
        // Two of the photo fields are checked only by their start, because their full text depends
        // on the captured image.
        assertTrue(record[22].startsWith("/9j/") && record[25].startsWith("/9j/"));
        assertEquals("CVA Moringa", record[26]);
        // A sent record's draft is removed, and a history row with its type and place is added.
        assertEquals(0, db.getProdsCount());
        List<Fichier> history = db.getAllLocalFichiers();
        assertEquals(1, history.size());
        assertEquals("Transformation", history.get(0).getTheme());
        assertEquals("Tanguieta Batia", history.get(0).getLieu());

        // The same record again.
        saveDraft();
        openDraft();
        click(activity, R.id.rdBtnProd3);
        type(activity, R.id.editMembreGrpProd, "7");
        // The identical record gets the duplicate answer, with no new upload and the draft still
        // stored.
        click(activity, R.id.btnSaveCompleteProd);
        TestSupport.waitForDialog("Donnée doublon");
        TestSupport.closeDialog();
        assertEquals(1, api.uploads("prod").size());
        assertEquals(1, db.getProdsCount());

        // The list's popup menu deletes the draft.
        View row = firstRow(TestSupport.openList(activity, R.id.nav_local_production, R.id.lytRecyViewLocalProd));
        TestSupport.choosePopupItem(row.findViewById(R.id.btnDeleteProd), R.id.id_delete_form);
        assertEquals(0, db.getProdsCount());
    }

    private void saveDraft() throws Exception {
        TestSupport.tapMenu(activity, R.id.nav_new_production);
        // The name field is filled in from the logged-in account before anything is typed.
        assertEquals("DIALLO Awa", text(activity, R.id.editNomProd));
        click(activity, R.id.rdBtnProd4);
        type(activity, R.id.editDescriptProd, "Repas au moringa");
        type(activity, R.id.editCvaCulinaireProd, "CVA Moringa");
        type(activity, R.id.editDebProd, "1-3-2024");
        type(activity, R.id.editFinProd, "2-3-2024");
        type(activity, R.id.editCommuneProd, "Tanguieta");
        type(activity, R.id.editVillageProd, "Batia");
        type(activity, R.id.editCtcProd, "90000003");
        type(activity, R.id.editHomProd, "3");
        type(activity, R.id.editFemProd, "4");
        type(activity, R.id.editMembreGrpProd, "6");
        type(activity, R.id.editMembreActifProd, "5");
        TestSupport.takePhoto(activity, R.id.btnImgProd1);
        TestSupport.takePhoto(activity, R.id.btnImgProd2);
        TestSupport.takePhoto(activity, R.id.btnImgProd3);
        TestSupport.takePhoto(activity, R.id.btnImgProd4);
        // The GPS position is set just before saving, so the draft stores it and the list shows it
        // as correct.
        TestSupport.gpsFix(11.1, 1.9);
        click(activity, R.id.btnSaveTamponProd);
        TestSupport.waitForDialog("Enregistrement temporaire effectué");
        TestSupport.closeDialog();
        assertEquals(1, db.getProdsCount());
    }

    private void openDraft() {
        View row = firstRow(TestSupport.openList(activity, R.id.nav_local_production, R.id.lytRecyViewLocalProd));
        // The list card shows the commune and village and the GPS status, which the test checks
        // before reopening the draft.
        assertEquals("Tanguieta Batia", text(row, R.id.txtLieuProd));
        assertEquals("Position GPS correcte", text(row, R.id.txtGpsProd));
        row.performClick();
        TestSupport.idle();
    }
}
