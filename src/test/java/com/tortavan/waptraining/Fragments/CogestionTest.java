/*
 * Drives the cogestion form end to end under Robolectric. saveDraft fills a new LAB record from
 * MainActivity's menu, with a GPS fix and four photos, and stores it as a draft; openList opens
 * the local draft list and returns its first card once the expected number of cards shows. The
 * single test chains these, checking the database through DatabaseHandler, the records the
 * ApiServer received, and the dialogs' messages. Each step depends on the drafts, uploads and
 * history rows left by the one before, so the order of the steps cannot change.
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
import android.widget.RadioButton;

import com.tortavan.waptraining.Activities.MainActivity;
import com.tortavan.waptraining.Models.Cogestion;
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
public class CogestionTest {

    /**
     * Started in setUp before MainActivity and stopped in tearDown; uploads(endpoint) lists the
     * records it received for that endpoint.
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
        // JUnit runs @After even when the test fails, so the server is stopped after every test.
        api.stop();
    }

    /**
     * Two drafts of the same LAB cogestion (photos, GPS) are listed; the first reopens filled, is refused
     * with a short commune, then sent: draft gone, history row. The second is the same record: duplicate
     * warning, draft kept, until the list's delete removes it.
     */
    @Test
    public void draftListReopenSendDuplicateDelete() throws Exception {
        DatabaseHandler db = new DatabaseHandler(main);
        // Two identical drafts are saved on purpose: once the first is sent, the second becomes
        // the duplicate.
        saveDraft();
        saveDraft();
        List<Cogestion> drafts = db.getAllLocalCogestion();
        assertEquals(2, drafts.size());
        assertEquals("LAB", drafts.get(0).getType_cogest());
        // The latitude 11.5 comes from the gpsFix in saveDraft; a delta of 0 demands that exact
        // value.
        assertEquals(11.5, drafts.get(0).getLati(), 0);
        assertNotNull(drafts.get(0).getImg_cogest4());

        // openList(2) waits for both drafts; this first card is the one reopened and sent below.
        View card = openList(2);
        assertEquals("Gestion concertée des ressources", text(card, R.id.txtThemeCogest));
        assertEquals("Tanguiéta Batia", text(card, R.id.txtLieuCogest));
        assertEquals("Position GPS correcte", text(card, R.id.txtGpsCogest));
        card.performClick();
        TestSupport.idle();
        assertEquals("Tanguiéta", text(main, R.id.editCommuneCogest));
        assertEquals("4", text(main, R.id.editNbOpCogest1));
        assertTrue(((RadioButton) main.findViewById(R.id.rdBtnLab)).isChecked());

        // A two-letter commune is refused with "Commune incorrecte", and the empty upload list
        // shows that nothing was sent.
        type(main, R.id.editCommuneCogest, "Ta");
        click(main, R.id.btnCompleteCogest);
        assertEquals("Commune incorrecte", error(main, R.id.editCommuneCogest));
        assertEquals(0, api.uploads("cogestion").size());
        type(main, R.id.editCommuneCogest, "Tanguiéta");
        main.findViewById(R.id.btnCompleteCogest).performClick();
        TestSupport.waitForDialog("envoyées avec succès");
        TestSupport.closeDialog();
        List<Path> sent = api.uploads("cogestion");
        assertEquals(1, sent.size());
        // LAB must sit between two separators, so it matches a whole field of the record and not
        // part of another.
        assertTrue(Files.readString(sent.get(0)).contains(ApiServer.SEPARATOR + "LAB" + ApiServer.SEPARATOR));
        // The count of 1 is the remaining second draft, and the single history row carries the
        // place "Tanguiéta Batia", the commune and village joined by a space.
        assertEquals(1, db.getCogestionsCount());
        assertEquals(1, db.getAllLocalFichiers().size());
        assertEquals("Tanguiéta Batia", db.getAllLocalFichiers().get(0).getLieu());

        // The remaining draft holds the same data, so sending it gives "Donnée doublon": no second
        // upload, and both counts stay at 1.
        openList(1).performClick();
        TestSupport.idle();
        main.findViewById(R.id.btnCompleteCogest).performClick();
        TestSupport.waitForDialog("Donnée doublon");
        TestSupport.closeDialog();
        assertEquals(1, api.uploads("cogestion").size());
        assertEquals(1, db.getCogestionsCount());
        assertEquals(1, db.getAllLocalFichiers().size());

        // Deleting through the card's popup item is the only step that removes the duplicate
        // draft.
        TestSupport.choosePopupItem(openList(1).findViewById(R.id.btnDeleteCogest), R.id.id_delete_form);
        assertEquals(0, db.getCogestionsCount());
    }

    /** A new cogestion of type LAB from the menu, with its four photos, saved as a draft. */
    private void saveDraft() throws Exception {
        TestSupport.tapMenu(main, R.id.nav_new_cogestion);
        // The fix is given right after the form opens, so each draft saves latitude 11.5 and
        // longitude 2.1.
        TestSupport.gpsFix(11.5, 2.1);
        main.findViewById(R.id.rdBtnLab).performClick();
        type(main, R.id.editDebutCogest, "5-3-2024");
        type(main, R.id.editFinCogest, "6-3-2024");
        type(main, R.id.editCommuneCogest, "Tanguiéta");
        type(main, R.id.editVillageCogest, "Batia");
        type(main, R.id.editNbOpCogest1, "4");
        type(main, R.id.editNbOpCogest2, "2");
        type(main, R.id.editQualiteCogest, "Président");
        type(main, R.id.editDescriptCogest, "Réunion du comité de gestion");
        type(main, R.id.editContactCogest, "+22790001122");
        TestSupport.takePhoto(main, R.id.btnImgCogest1);
        TestSupport.takePhoto(main, R.id.btnImgCogest2);
        TestSupport.takePhoto(main, R.id.btnImgCogest3);
        TestSupport.takePhoto(main, R.id.btnImgCogest4);
        // The confirmation dialog is awaited and closed before returning, so the next menu tap
        // does not find it still open.
        main.findViewById(R.id.btnTamponCogest).performClick();
        TestSupport.waitForDialog("Enregistrement temporaire effectué");
        TestSupport.closeDialog();
    }

    /** LocalCogestion from the menu; returns its first card once the list shows the given count. */
    private View openList(int count) {
        // firstCard waits for count cards, so the card comes from a list that already reflects the
        // last save, send or delete.
        return TestSupport.firstCard(
                TestSupport.openList(main, R.id.nav_local_cogestion, R.id.lytRecyViewLocalCogestion), count);
    }
}
