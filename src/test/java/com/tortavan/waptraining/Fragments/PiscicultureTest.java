/*
 * Tests the fish-farming form and its draft list under Robolectric against a local ApiServer.
 * Drafts are saved with btnTampon, found again through the local list screen, and reopened by
 * tapping their card. Pressing btnComplete validates the form, sends the record, marks the stored
 * row as sent and adds a history row. Stored values keep the 90-day and 180-day figures joined by
 * "***", 90-day first.
 */
package com.tortavan.waptraining.Fragments;

import static com.tortavan.waptraining.TestSupport.click;
import static com.tortavan.waptraining.TestSupport.error;
import static com.tortavan.waptraining.TestSupport.text;
import static com.tortavan.waptraining.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.tortavan.waptraining.Activities.MainActivity;
import com.tortavan.waptraining.Models.Pisciculture;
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

/** The Pisciculture form (PiscicultureFragment) and its draft list (LocalPiscicultureFragment). */
@RunWith(RobolectricTestRunner.class)
public class PiscicultureTest {

    /**
     * Not reassigned in this class, so tearDown stops the server that setUp started.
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
        api.stop();
    }

    /**
     * A new 90-day fish-farming record with its two photos is refused while its date is written with slashes and
     * its cause of death is empty, then saved as a draft, listed, reopened filled, sent to the stand-in (marked sent
     * under the stand-in's id, with a history row), and deleted from the list.
     */
    @Test
    public void draftListReopenSendDelete() throws Exception {
        TestSupport.tapMenu(main, R.id.nav_new_pisciculture);
        // A fixed GPS position is given before saving, because the form records the device
        // location.
        TestSupport.gpsFix(12.25, 2.5);
        type(main, R.id.editDebut, "15/3/2024");
        type(main, R.id.editCommune, "Tanguiéta");
        type(main, R.id.editVillage, "Batia");
        type(main, R.id.editNomBenef, "Sabi Moussa 97000000");
        type(main, R.id.editNbrBac, "2");
        type(main, R.id.editNbrBassin, "1");
        type(main, R.id.editNbrAlevin, "500");
        type(main, R.id.editPoidsAlevin, "5");
        type(main, R.id.editPoissonVivant, "480");
        type(main, R.id.editPoidsPoisson, "250");
        type(main, R.id.editPoissonMort, "20");
        type(main, R.id.editPoissonReplace, "10");
        type(main, R.id.editAliments, "Son de riz");
        type(main, R.id.editAutreApport, "Termites");
        type(main, R.id.editNbrVidange, "3");
        type(main, R.id.editQteConso, "10");
        type(main, R.id.editQteVendue, "90");
        type(main, R.id.editPrixUnitVente, "1500");
        TestSupport.takePhoto(main, R.id.btnImg1);
        TestSupport.takePhoto(main, R.id.btnImg2);
        // Both errors appear after one press, and no upload reaches the server.
        click(main, R.id.btnComplete);
        assertEquals("Veuillez entrer une date jj-mm-aaaa", error(main, R.id.editDebut));
        assertEquals("Veuillez entrer la cause de mortalité", error(main, R.id.editCause));
        assertTrue(api.uploads("pisciculture").isEmpty());
        type(main, R.id.editCause, "Chaleur");

        // The date is fixed only after the refused press, so the draft is saved with a valid date
        // and the cause typed above.
        type(main, R.id.editDebut, "15-3-2024");
        main.findViewById(R.id.btnTampon).performClick();
        TestSupport.waitForDialog("Enregistrement temporaire effectué");
        TestSupport.closeDialog();
        // The draft card shows the beneficiary name in upper case.
        View card = TestSupport.firstCard(openList(), 1);
        assertEquals("SABI MOUSSA 97000000", text(card, R.id.txtBeneficiaire));
        card.performClick();
        TestSupport.idle();
        // Six reopened fields are joined with "|" so that a single assertion checks that the draft
        // restores dates, text and counts.
        assertEquals("15-3-2024|Tanguiéta|500|480|Chaleur|3", text(main, R.id.editDebut) + "|"
                + text(main, R.id.editCommune) + "|" + text(main, R.id.editNbrAlevin) + "|"
                + text(main, R.id.editPoissonVivant) + "|" + text(main, R.id.editCause) + "|"
                + text(main, R.id.editNbrVidange));

        main.findViewById(R.id.btnComplete).performClick();
        TestSupport.waitForDialog("Données de l'activité sauvegardées et envoyées avec succès");
        TestSupport.closeDialog();
        List<Path> sent = api.uploads("pisciculture");
        assertEquals(1, sent.size());
        String record = Files.readString(sent.get(0));
        String sep = ApiServer.SEPARATOR;
        assertTrue(record.contains(sep + "Tanguiéta" + sep + "Batia" + sep));
        // Each figure is sent as its 90-day value, "***" and the 180-day value; the blank 180-day
        // side is sent as "0" for counts and "neant" for the cause.
        assertTrue(record.contains(sep + "90 jours" + sep + "480***0" + sep + "250***0" + sep + "20***0" + sep
                + "Chaleur***neant" + sep));
        // 135000.0 is the 90 units sold times the unit price of 1500.
        assertTrue(record.contains(sep + "135000.0" + sep));
        DatabaseHandler db = new DatabaseHandler(main);
        Pisciculture stored = db.getAllLocalPisciculture().get(0);
        // After sending, the stored row has etat_data 1 and online_id 1, the id the server gave
        // it.
        assertEquals("1|1", stored.getEtat_data() + "|" + stored.getOnline_id());
        // The history place is the commune and the village joined by a space.
        assertEquals("Tanguiéta Batia", db.getAllLocalFichiers().get(0).getLieu());

        card = openList().findViewHolderForAdapterPosition(0).itemView;
        // The card's popup menu deletes the row, which empties both the database and the list.
        TestSupport.choosePopupItem(card.findViewById(R.id.btnDeleteForm), R.id.id_delete_form);
        assertEquals(0, new DatabaseHandler(main).countPisciculture());
        assertEquals(0, openList().getAdapter().getItemCount());
    }

    /**
     * The 180-day follow-up of a 90-day draft keeps the 90-day values beside the new ones and updates the same
     * draft; the draft, with a count still left empty, reopens at 180 days and can be completed and saved again.
     */
    @Test
    public void followUpAt180Days() throws Exception {
        TestSupport.tapMenu(main, R.id.nav_new_pisciculture);
        type(main, R.id.editCommune, "Tanguiéta");
        type(main, R.id.editPoissonVivant, "480");
        type(main, R.id.editCause, "Chaleur");
        saveDraft("Enregistrement temporaire effectué");
        openList().findViewHolderForAdapterPosition(0).itemView.performClick();
        TestSupport.idle();
        // Choosing 180 days on the reopened draft keeps its 90-day values, so the typed values go
        // to the 180-day side.
        main.findViewById(R.id.rdBtn180).performClick();
        type(main, R.id.editPoissonVivant, "470");
        type(main, R.id.editCause, "Aucune");
        // The second save updates the same draft, as its message and the single stored row below
        // show.
        saveDraft("Données temporaires modifiées avec succès");

        openList().findViewHolderForAdapterPosition(0).itemView.performClick();
        TestSupport.idle();
        // The draft reopens at 180 days and shows only the 180-day values, with the dead-fish
        // count still empty.
        assertEquals("470||Aucune", text(main, R.id.editPoissonVivant) + "|" + text(main, R.id.editPoissonMort)
                + "|" + text(main, R.id.editCause));
        type(main, R.id.editPoissonMort, "5");
        saveDraft("Données temporaires modifiées avec succès");
        List<Pisciculture> stored = new DatabaseHandler(main).getAllLocalPisciculture();
        assertEquals(1, stored.size());
        // The 90-day dead count was never typed, so it is stored as an empty string before "***5",
        // unlike the "0" of a sent record.
        assertEquals("180 jours|480***470|***5|Chaleur***Aucune", stored.get(0).getIntervalle() + "|"
                + stored.get(0).getPoisson_vivant() + "|" + stored.get(0).getPoisson_mort() + "|"
                + stored.get(0).getCause());
    }

    /**
     * Saves the open form as a draft and closes the dialog that carries the expected message.
     */
    private void saveDraft(String message) {
        main.findViewById(R.id.btnTampon).performClick();
        TestSupport.waitForDialog(message);
        TestSupport.closeDialog();
    }

    private RecyclerView openList() {
        // Opens the local pisciculture list screen from the menu and returns its RecyclerView.
        return TestSupport.openList(main, R.id.nav_local_pisciculture, R.id.lytRecyViewLocalPisci);
    }
}
