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
import com.tortavan.waptraining.Models.AutreActivite;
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
public class AutreActiviteTest {

    private ApiServer api;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        api = TestSupport.startApi();
        main = TestSupport.startMain();
    }

    @After
    public void tearDown() {
        api.stop();
    }

    /**
     * A draft saved before the GPS has a fix is listed with a wrong position, and deleted.
     * Two drafts of the same activity (domain Elevage, photos, GPS) are listed; the first reopens filled,
     * is refused with a short village, then sent: draft gone, history row. The second is the same record:
     * duplicate warning, draft kept, until the list's delete removes it.
     */
    @Test
    public void draftListReopenSendDuplicateDelete() throws Exception {
        DatabaseHandler db = new DatabaseHandler(main);
        saveDraft();
        assertEquals(10.311, db.getAllLocalAutreActivites().get(0).getLati(), 0);
        assertEquals("Position GPS incorrecte", text(openList(1), R.id.txtGpsAct));
        TestSupport.choosePopupItem(openList(1).findViewById(R.id.btnDeleteAct), R.id.id_delete_form);
        // A draft keeps the position known when its form opened; the first form started the GPS.
        TestSupport.gpsFix(11.5, 2.1);
        saveDraft();
        saveDraft();
        List<AutreActivite> drafts = db.getAllLocalAutreActivites();
        assertEquals(2, drafts.size());
        assertEquals("Elevage", drafts.get(0).getDomaine_act());
        assertEquals(11.5, drafts.get(0).getLati(), 0);
        assertNotNull(drafts.get(0).getImg_act_4());

        View card = openList(2);
        assertEquals("Lutte contre les feux de brousse", text(card, R.id.txtThemeAct));
        assertEquals("Position GPS correcte", text(card, R.id.txtGpsAct));
        assertEquals("Kérou Firou", text(card, R.id.txtLieuAct));
        card.performClick();
        TestSupport.idle();
        assertEquals("Firou", text(main, R.id.editVillageAct));
        assertEquals("12", text(main, R.id.editNbrHomAct));
        assertTrue(((RadioButton) main.findViewById(R.id.rdBtnElevage)).isChecked());

        type(main, R.id.editVillageAct, "Fi");
        click(main, R.id.btnSaveAct);
        assertEquals("Village incorrect", error(main, R.id.editVillageAct));
        assertEquals(0, api.uploads("autre_activite").size());
        type(main, R.id.editVillageAct, "Firou");
        main.findViewById(R.id.btnSaveAct).performClick();
        TestSupport.waitForDialog("envoyées avec succès");
        TestSupport.closeDialog();
        List<Path> sent = api.uploads("autre_activite");
        assertEquals(1, sent.size());
        assertTrue(Files.readString(sent.get(0)).contains(ApiServer.SEPARATOR + "Elevage" + ApiServer.SEPARATOR));
        assertEquals(1, db.getAutreActivitesCount());
        assertEquals(1, db.getAllLocalFichiers().size());
        assertEquals("Kérou Firou", db.getAllLocalFichiers().get(0).getLieu());

        openList(1).performClick();
        TestSupport.idle();
        main.findViewById(R.id.btnSaveAct).performClick();
        TestSupport.waitForDialog("Donnée doublon");
        TestSupport.closeDialog();
        assertEquals(1, api.uploads("autre_activite").size());
        assertEquals(1, db.getAutreActivitesCount());
        assertEquals(1, db.getAllLocalFichiers().size());

        TestSupport.choosePopupItem(openList(1).findViewById(R.id.btnDeleteAct), R.id.id_delete_form);
        assertEquals(0, db.getAutreActivitesCount());
    }

    /** A new activity of domain Elevage from the menu, with its four photos, saved as a draft. */
    private void saveDraft() throws Exception {
        TestSupport.tapMenu(main, R.id.nav_new_autre_activite);
        main.findViewById(R.id.rdBtnElevage).performClick();
        type(main, R.id.editDebutAct, "5-3-2024");
        type(main, R.id.editFinAct, "6-3-2024");
        type(main, R.id.editCommuneAct, "Kérou");
        type(main, R.id.editVillageAct, "Firou");
        type(main, R.id.editDescriptAct, "Vaccination du bétail");
        type(main, R.id.editContactAct, "+22990001122");
        type(main, R.id.editNbrHomAct, "12");
        type(main, R.id.editNbrFemAct, "7");
        TestSupport.takePhoto(main, R.id.btnImgAct1);
        TestSupport.takePhoto(main, R.id.btnImgAct2);
        TestSupport.takePhoto(main, R.id.btnImgAct3);
        TestSupport.takePhoto(main, R.id.btnImgAct4);
        main.findViewById(R.id.btnTamponAct).performClick();
        TestSupport.waitForDialog("Enregistrement temporaire effectué");
        TestSupport.closeDialog();
    }

    /** LocalAutreActivite from the menu; returns its first card once the list shows the given count. */
    private View openList(int count) {
        return TestSupport.firstCard(
                TestSupport.openList(main, R.id.nav_local_autre_activite, R.id.recyViewLocalAutreAct), count);
    }
}
