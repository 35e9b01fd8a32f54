/*
 * Drives the elephant-count form (ComptageEH) end to end under Robolectric. saveDraft fills a new
 * count from MainActivity's menu, with a GPS fix, group numbers and four photos, and stores it as
 * a draft; openList opens the local draft list and returns its first card once the given number of
 * cards shows. The test saves two identical drafts, reopens and sends the first after one refused
 * attempt, meets the duplicate warning on the second, and then deletes it. It checks the database,
 * the records the ApiServer received, and the dialogs at each step.
 */
package com.tortavan.waptraining.Fragments;

import static com.tortavan.waptraining.TestSupport.click;
import static com.tortavan.waptraining.TestSupport.error;
import static com.tortavan.waptraining.TestSupport.text;
import static com.tortavan.waptraining.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.tortavan.waptraining.Activities.MainActivity;
import com.tortavan.waptraining.Models.ComptageEH;
import com.tortavan.waptraining.R;
import com.tortavan.waptraining.TestSupport;
import com.tortavan.waptraining.Utils.DatabaseHandler;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import api.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class ComptageEHTest {

    /**
     * Started in setUp before MainActivity and stopped in tearDown; uploads("comptage_eh") lists
     * what the count form sent.
     */
    private ApiServer api;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        api = TestSupport.startApi();
        main = TestSupport.startMain();
    }

    @After
    public void tearDown() {
        // Runs even after a failed test, so no server is left running into the next one.
        api.stop();
    }

    /**
     * Two drafts of the same count (photos, GPS) are listed; the first reopens filled, is refused with a
     * total of 0, then sent: draft gone, history row. The second is the same record: duplicate warning,
     * draft kept, until the list's delete removes it.
     */
    @Test
    public void draftListReopenSendDuplicateDelete() throws Exception {
        DatabaseHandler db = new DatabaseHandler(main);
        // Saving the same count twice makes the second draft a duplicate of the record sent below.
        saveDraft();
        saveDraft();
        List<ComptageEH> drafts = db.getAllLocalComptageEH();
        assertEquals(2, drafts.size());
        // The group counts are stored as one string: 8, 10 and 6 from the three typed fields, then
        // 0 for the two slots left empty.
        assertEquals("8-10-6-0-0", drafts.get(0).getNbr_by_group());
        assertEquals(11.5, drafts.get(0).getLati(), 0);
        assertNotNull(drafts.get(0).getImg_colonie4());

        View card = openList(2);
        // The card shows 24, the typed total, which here also equals 8 + 10 + 6.
        assertEquals("24", text(card, R.id.txtNbrTotal));
        assertEquals("Karimama Kofonou", text(card, R.id.txtLieu));
        assertEquals("Position GPS correcte", text(card, R.id.txtGps));
        card.performClick();
        TestSupport.idle();
        assertEquals("DIALLO Awa", text(main, R.id.editNomObserv));
        assertEquals("10", text(main, R.id.editNbrByGroup2));

        // A total of 0 gets "Doit être au moins 1", and the upload list stays empty.
        type(main, R.id.editNbrTotalEH, "0");
        click(main, R.id.btnSaveComplete);
        assertEquals("Doit être au moins 1", error(main, R.id.editNbrTotalEH));
        assertEquals(0, api.uploads("comptage_eh").size());
        type(main, R.id.editNbrTotalEH, "24");
        main.findViewById(R.id.btnSaveComplete).performClick();
        TestSupport.waitForDialog("envoyées avec succès");
        TestSupport.closeDialog();
        List<Path> sent = api.uploads("comptage_eh");
        assertEquals(1, sent.size());
        // The group string must appear as a whole field between separators in the uploaded record.
        assertTrue(Files.readString(sent.get(0)).contains(ApiServer.SEPARATOR + "8-10-6-0-0" + ApiServer.SEPARATOR));
        // One row is left, the second draft, and one history row is written with place "Karimama
        // Kofonou".
        assertEquals(1, db.countComptageEH());
        assertEquals(1, db.getAllLocalFichiers().size());
        assertEquals("Karimama Kofonou", db.getAllLocalFichiers().get(0).getLieu());

        // Sending the identical remaining draft gives "Donnée doublon": still one upload, one
        // draft and one history row.
        openList(1).performClick();
        TestSupport.idle();
        main.findViewById(R.id.btnSaveComplete).performClick();
        TestSupport.waitForDialog("Donnée doublon");
        TestSupport.closeDialog();
        assertEquals(1, api.uploads("comptage_eh").size());
        assertEquals(1, db.countComptageEH());
        assertEquals(1, db.getAllLocalFichiers().size());

        // The popup's delete item removes the last draft, so the count drops to 0.
        TestSupport.choosePopupItem(openList(1).findViewById(R.id.btnDelete), R.id.id_delete_form);
        assertEquals(0, db.countComptageEH());
    }

    /** A new count from the menu, with its four photos, saved as a draft. */
    private void saveDraft() throws Exception {
        TestSupport.tapMenu(main, R.id.nav_new_comptage_eh);
        // The fix is given after the form opens, so both drafts store latitude 11.5.
        TestSupport.gpsFix(11.5, 2.1);
        type(main, R.id.editDateObserv, "5-3-2024");
        type(main, R.id.editCommune, "Karimama");
        type(main, R.id.editVillage, "Kofonou");
        type(main, R.id.editNbrTotalEH, "24");
        type(main, R.id.editNbrGroup, "3");
        type(main, R.id.editNbrByGroup1, "8");
        type(main, R.id.editNbrByGroup2, "10");
        type(main, R.id.editNbrByGroup3, "6");
        type(main, R.id.editNbrGroupBranch, "2");
        type(main, R.id.editNbrBranchArbre, "4");
        type(main, R.id.editNbrArbre, "2");
        type(main, R.id.editCommentaire, "Colonie sur deux fromagers");
        TestSupport.takePhoto(main, R.id.btnImg1);
        TestSupport.takePhoto(main, R.id.btnImg2);
        TestSupport.takePhoto(main, R.id.btnImg3);
        TestSupport.takePhoto(main, R.id.btnImg4);
        // btnSaveTampon stores a draft without sending; the confirmation is closed so the next
        // step starts without a dialog open.
        main.findViewById(R.id.btnSaveTampon).performClick();
        TestSupport.waitForDialog("Enregistrement temporaire effectué");
        TestSupport.closeDialog();
    }

    /** LocalComptageEH from the menu; returns its first card once the list shows the given count. */
    private View openList(int count) {
        // Returns once the list holds count cards, so each check runs against the current drafts.
        return TestSupport.firstCard(
                TestSupport.openList(main, R.id.nav_local_comptage_eh, R.id.lytRecyViewLocalComptageEH), count);
    }
}
