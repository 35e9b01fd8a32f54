/*
 * Runs one shared scenario, job, over three forms: DKTI, DKTI follow-up and reforestation. Each
 * test passes job its menu items, list, draft and send buttons, upload endpoint, date field, the
 * theme prefix and place expected in Historique, and an array of field ids paired by index with
 * the values typed into them. setUp grants fine location before MainActivity opens. job goes from
 * the new form, with a date from the picker and the typed fields, through a refused send, a draft,
 * a reopen, a second save at another position and a send, and ends in Historique.
 */
package com.tortavan.waptraining.Fragments;

import static com.tortavan.waptraining.TestSupport.click;
import static com.tortavan.waptraining.TestSupport.error;
import static com.tortavan.waptraining.TestSupport.text;
import static com.tortavan.waptraining.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.DatePickerDialog;
import android.os.SystemClock;

import androidx.recyclerview.widget.RecyclerView;

import com.tortavan.waptraining.Activities.MainActivity;
import com.tortavan.waptraining.Models.Fichier;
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
import org.robolectric.shadows.ShadowDialog;

import api.ApiServer;

/** The DKTI, DKTI follow-up and reforestation forms, from MainActivity's menu to the stand-in and Historique. */
@RunWith(RobolectricTestRunner.class)
public class DktiFormsTest {

    private ApiServer api;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        api = TestSupport.startApi();
        // The permission is granted before openMain, so the form starts with location already
        // allowed and can take the later GPS fixes.
        TestSupport.grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        main = TestSupport.openMain();
    }

    @After
    public void tearDown() {
        api.stop();
    }

    @Test
    public void dkti() throws Exception {
        // values[i] is typed into ids[i]; ids[0], here the commune, is the required field left
        // empty for the refused send.
        job(R.id.nav_new_dkti, R.id.nav_local_dkti, R.id.lytRecyViewLocalDkti, R.id.btnTamponDkti,
                R.id.btnCompleteDkti, "dkti", R.id.editDebutDkti, "Suivi des bénéf", "Tanguiéta Batia",
                new int[]{R.id.editCommuneDkti, R.id.editAnimateurDkti, R.id.editFinDkti, R.id.editVillageDkti,
                        R.id.editContactDkti},
                "Tanguiéta", "SOUNON Marc", "20-3-2024", "Batia", "97000000");
    }

    @Test
    public void suiviDkti() throws Exception {
        // The eleven ids match the eleven values; the first, the beneficiary, is the field left
        // empty.
        job(R.id.nav_new_suivi_dkti, R.id.nav_local_suivi_dkti, R.id.lytRecyViewLocalSuiviDkti, R.id.btnTamponSuivi,
                R.id.btnCompleteSuivi, "suivi_dkti", R.id.editDebutSuivi, "Suivi des bénéf", "Matéri Dassari",
                new int[]{R.id.editBenefSuivi, R.id.editNomSuivi, R.id.editFinSuivi, R.id.editCommuneSuivi,
                        R.id.editVillageSuivi, R.id.editEspeceSuivi, R.id.editNbrPlantSuivi,
                        R.id.editNbrPlantActuSuivi, R.id.editNbrEspeceSuivi, R.id.editTailleInitSuivi,
                        R.id.editTailleActuSuivi},
                "Groupement Tiyeri", "SOUNON Marc", "20-3-2024", "Matéri", "Dassari", "Karité", "120", "100", "3",
                "20", "45");
    }

    @Test
    public void reboisement() throws Exception {
        // The lieu "Kérou Brignamaro" joins the values typed into editLieuRecup and
        // editVillageRecup.
        job(R.id.nav_new_reboisement, R.id.nav_local_reboisement, R.id.lytRecyViewLocalRecup, R.id.btnTamponRecup,
                R.id.btnCompleteRecup, "reboisement", R.id.editDebutRecup, "Récupération de", "Kérou Brignamaro",
                new int[]{R.id.editEspeceRecup, R.id.editNomRecup, R.id.editFinRecup, R.id.editLieuRecup,
                        R.id.editVillageRecup, R.id.editContactRecup, R.id.editNbrHomRecup, R.id.editNbrFemRecup,
                        R.id.editNbrPlantRecup, R.id.editNbrPlantActuRecup},
                "Anacardier", "SOUNON Marc", "20-3-2024", "Kérou", "Brignamaro", "96000000", "12", "9", "300",
                "250");
    }

    /**
     * One form's job. A new record, its start date picked in the DatePickerDialog and the fields typed (ids[i] gets
     * values[i]), is refused while its required field ids[0] is empty, then saved as a draft, listed, reopened
     * filled, saved again elsewhere (keeping its first position), sent to the stand-in, and then gone from the list
     * and shown in Historique as theme and place.
     */
    private void job(int newMenu, int localMenu, int listId, int tampon, int complete, String endpoint, int dateId,
                     String theme, String lieu, int[] ids, String... values) throws Exception {
        TestSupport.tapMenu(main, newMenu);
        TestSupport.gpsFix(12.25, 2.5);
        // Focusing the date field opens a DatePickerDialog, taken as the latest shown dialog.
        main.findViewById(dateId).requestFocus();
        TestSupport.idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so month 2 is March and the field later reads
        // "15-3-2024".
        picker.updateDate(2024, 2, 15);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        // The loop starts at 1, so ids[0] stays empty for the refusal below.
        for (int i = 1; i < ids.length; i++) {
            type(main, ids[i], values[i]);
        }
        // Counting the shown dialogs before the click proves the refused send opened no new
        // dialog.
        int shown = ShadowDialog.getShownDialogs().size();
        click(main, complete);
        assertNotNull(error(main, ids[0]));
        assertEquals(shown, ShadowDialog.getShownDialogs().size());

        type(main, ids[0], values[0]);
        main.findViewById(tampon).performClick();
        TestSupport.waitForDialog("Enregistrement temporaire effectué");
        TestSupport.closeDialog();
        // Three seconds pass and a fix at 9.5, 1.5 arrives before the reopen; the sent record must
        // still carry 12.25 and 2.5.
        SystemClock.sleep(3000);
        TestSupport.gpsFix(9.5, 1.5);
        TestSupport.firstCard(TestSupport.openList(main, localMenu, listId), 1).performClick();
        TestSupport.idle();
        assertEquals("15-3-2024", text(main, dateId));
        for (int i = 0; i < ids.length; i++) {
            assertEquals(values[i], text(main, ids[i]));
        }

        // Saved again as a draft elsewhere: the draft keeps the position it was first saved at.
        main.findViewById(tampon).performClick();
        // Saving an existing draft again shows a message containing "modifiées" instead of the
        // first save's message.
        TestSupport.waitForDialog("modifiées");
        TestSupport.closeDialog();
        // The draft is reopened after the save, so the send starts from what was stored.
        TestSupport.firstCard(TestSupport.openList(main, localMenu, listId), 1).performClick();
        TestSupport.idle();

        main.findViewById(complete).performClick();
        TestSupport.waitForDialog("envoyées avec succès");
        TestSupport.closeDialog();
        List<Path> sent = api.uploads(endpoint);
        assertEquals(1, sent.size());
        String record = Files.readString(sent.get(0));
        // The first position, 12.25 and 2.5, must appear as adjacent fields.
        assertTrue(record.contains(ApiServer.SEPARATOR + "12.25" + ApiServer.SEPARATOR + "2.5"));
        for (String v : values) {
            // Each value must be a whole field between separators; the value is passed as the
            // message to name the one missing.
            assertTrue(v, record.contains(ApiServer.SEPARATOR + v + ApiServer.SEPARATOR));
        }
        // After the send the draft list is empty and Historique shows exactly one row.
        assertEquals(0, TestSupport.openList(main, localMenu, listId).getAdapter().getItemCount());
        RecyclerView history = TestSupport.openList(main, R.id.nav_historique, R.id.lytRecyViewFichier);
        assertEquals(1, history.getAdapter().getItemCount());
        Fichier f = new DatabaseHandler(main).getAllLocalFichiers().get(0);
        // Theme and place are compared as one string, so a failure shows both.
        assertEquals(theme + "|" + lieu, f.getTheme() + "|" + f.getLieu());
    }
}
