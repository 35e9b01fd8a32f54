package com.tortavan.waptraining.Fragments;

import static com.tortavan.waptraining.TestSupport.click;
import static com.tortavan.waptraining.TestSupport.error;
import static com.tortavan.waptraining.TestSupport.text;
import static com.tortavan.waptraining.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.tortavan.waptraining.Activities.MainActivity;
import com.tortavan.waptraining.Models.Cva;
import com.tortavan.waptraining.R;
import com.tortavan.waptraining.TestSupport;
import com.tortavan.waptraining.Utils.DatabaseHandler;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.views.MapView;
import org.robolectric.RobolectricTestRunner;

import api.ApiServer;

/** The Suivi CVA form (CvaFragment), its map trace and its draft list (LocalCvaFragment). */
@RunWith(RobolectricTestRunner.class)
public class CvaTest {

    private ApiServer api;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        api = TestSupport.startApi();
        main = TestSupport.startMain();
        TestSupport.tapMenu(main, R.id.nav_new_cva);
    }

    @After
    public void tearDown() {
        api.stop();
    }

    /**
     * The map shows and follows the fixes; the fixes between btnStartTrajet and btnEndTrajet trace the site's
     * outline, whose area (a square of 0.001° at latitude 12.25: about 111.2 m by 108.7 m), computed at the next
     * fix, shows and is kept with the draft; btnAddLocation adds the current fix to the positions.
     */
    @Test
    public void traceGivesArea() {
        MapView map = main.findViewById(R.id.mapView);
        assertTrue(map.isShown());
        fix(12.249, 2.499);
        assertEquals(12.249, map.getMapCenter().getLatitude(), 1e-4);
        main.findViewById(R.id.btnStartTrajet).performClick();
        fix(12.25, 2.5);
        fix(12.251, 2.5);
        fix(12.251, 2.501);
        fix(12.25, 2.501);
        main.findViewById(R.id.btnEndTrajet).performClick();
        fix(12.25, 2.5);
        String shown = text(main, R.id.textViewAdresse);
        assertTrue(shown, shown.endsWith(" m\u00B2"));
        double area = Double.parseDouble(shown.replace(" m\u00B2", "").replace(',', '.'));
        assertEquals(111.2 * 108.7, area, 60);

        main.findViewById(R.id.btnAddLocation).performClick();
        assertTrue(text(main, R.id.txtPointsGps).endsWith("\nPosition n°1: 12.25 2.5"));
        main.findViewById(R.id.btnTampon).performClick();
        TestSupport.waitForDialog("Enregistrement temporaire effectué");
        assertEquals(area, new DatabaseHandler(main).getAllLocalCva().get(0).getSuperficie_declare(), 0.01);
    }

    /**
     * A new follow-up with its two photos is refused while "formations reçues" is empty, then saved as a draft,
     * listed, reopened filled, and sent to the stand-in: marked sent under the stand-in's id, with a history row.
     */
    @Test
    public void draftListReopenSend() throws Exception {
        TestSupport.gpsFix(12.25, 2.5);
        type(main, R.id.editDebut, "15-3-2024");
        type(main, R.id.editFin, "30-6-2024");
        type(main, R.id.editCommune, "Tanguiéta");
        type(main, R.id.editVillage, "Batia");
        type(main, R.id.editNomBenef, "Sabi Moussa 97000000");
        type(main, R.id.editQteSemence, "20");
        type(main, R.id.editQteObtenue, "500");
        type(main, R.id.editQteConso, "100");
        type(main, R.id.editPrixUnitVente, "250");
        type(main, R.id.editDepenseTotale, "30000");
        TestSupport.takePhoto(main, R.id.btnImg1);
        TestSupport.takePhoto(main, R.id.btnImg2);
        click(main, R.id.btnComplete);
        assertEquals("Veuillez entrer les formations reçues", error(main, R.id.editFormRecu));
        assertTrue(api.uploads("suivi_cva").isEmpty());

        type(main, R.id.editFormRecu, "Transformation du miel");
        main.findViewById(R.id.btnTampon).performClick();
        TestSupport.waitForDialog("Enregistrement temporaire effectué");
        TestSupport.closeDialog();
        View card = TestSupport.firstCard(TestSupport.openList(main, R.id.nav_local_cva, R.id.lytRecyViewLocalCva), 1);
        assertEquals("SABI MOUSSA 97000000", text(card, R.id.txtBeneficiaire));
        card.performClick();
        TestSupport.idle();
        assertEquals("Tanguiéta|Batia|Transformation du miel|500.0", text(main, R.id.editCommune) + "|"
                + text(main, R.id.editVillage) + "|" + text(main, R.id.editFormRecu) + "|"
                + text(main, R.id.editQteObtenue));

        main.findViewById(R.id.btnComplete).performClick();
        TestSupport.waitForDialog("Données de l'activité sauvegardées et envoyées avec succès");
        List<Path> sent = api.uploads("suivi_cva");
        assertEquals(1, sent.size());
        String record = Files.readString(sent.get(0));
        String sep = ApiServer.SEPARATOR;
        assertTrue(record.contains(sep + "Tanguiéta" + sep + "Batia" + sep));
        assertTrue(record.contains(sep + "SABI MOUSSA 97000000" + sep));
        assertTrue(record.contains(sep + "12.25" + sep + "2.5" + sep));
        DatabaseHandler db = new DatabaseHandler(main);
        Cva stored = db.getAllLocalCva().get(0);
        assertEquals("1|1", stored.getEtat_data() + "|" + stored.getOnline_id());
        assertEquals("Tanguiéta Batia", db.getAllLocalFichiers().get(0).getLieu());
    }

    /**
     * For a transformation, the beneficiary's entry needs a phone number, and the record sent straight from the
     * new form carries the day's date, the expenses (raw material bought plus other expenses), the receipts (sales
     * plus other gain) and the revenue.
     */
    @Test
    public void transformationRules() throws Exception {
        TestSupport.gpsFix(12.25, 2.5);
        click(main, R.id.rdBtnTransformation);
        type(main, R.id.editDebut, "15-3-2024");
        type(main, R.id.editFin, "30-6-2024");
        type(main, R.id.editCommune, "Tanguiéta");
        type(main, R.id.editVillage, "Batia");
        type(main, R.id.editNomBenef, "Sabi Moussa");
        type(main, R.id.editFormRecu, "Beurre de karité");
        type(main, R.id.editQteSemence, "100");
        type(main, R.id.editPrixRawMatiere, "200");
        type(main, R.id.editDepenseAutre, "5000");
        type(main, R.id.editQteObtenue, "80");
        type(main, R.id.editAutreGain, "2000");
        type(main, R.id.editQteConso, "10");
        type(main, R.id.editPrixUnitVente, "600");
        TestSupport.takePhoto(main, R.id.btnImg1);
        TestSupport.takePhoto(main, R.id.btnImg2);
        click(main, R.id.btnComplete);
        assertEquals("Numéro de téléphone manquant", error(main, R.id.editNomBenef));
        assertTrue(api.uploads("suivi_cva").isEmpty());

        type(main, R.id.editNomBenef, "Sabi Moussa 97000000");
        main.findViewById(R.id.btnComplete).performClick();
        TestSupport.waitForDialog("Données de l'activité sauvegardées et envoyées avec succès");
        String record = Files.readString(api.uploads("suivi_cva").get(0));
        String sep = ApiServer.SEPARATOR;
        assertTrue(record.contains(sep + "Transformation" + sep));
        Calendar today = Calendar.getInstance();
        assertTrue(record.contains(sep + "30-6-2024" + sep + today.get(Calendar.DAY_OF_MONTH) + "/"
                + (today.get(Calendar.MONTH) + 1) + "/" + today.get(Calendar.YEAR) + sep));
        assertTrue(record.contains(sep + "600.0" + sep + "50000.0" + sep + "5000.0" + sep + "25000.0" + sep + "25000.0"
                + sep + "100.0" + sep + "200.0" + sep));
        assertTrue(record.endsWith(sep + "2000.0"));
    }

    /** A fix a few seconds after the last one, as the GPS gives them while walking. */
    private void fix(double lat, double lng) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        TestSupport.gpsFix(lat, lng);
    }
}
