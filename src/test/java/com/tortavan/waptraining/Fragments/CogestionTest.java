package com.tortavan.waptraining.Fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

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
     * Two drafts of the same LAB cogestion (photos, GPS) are listed; the first reopens filled, is refused
     * with a short commune, then sent: draft gone, history row. The second is the same record: duplicate
     * warning, draft kept, until the list's delete removes it.
     */
    @Test
    public void draftListReopenSendDuplicateDelete() throws Exception {
        DatabaseHandler db = new DatabaseHandler(main);
        saveDraft();
        saveDraft();
        List<Cogestion> drafts = db.getAllLocalCogestion();
        assertEquals(2, drafts.size());
        assertEquals("LAB", drafts.get(0).getType_cogest());
        assertEquals(11.5, drafts.get(0).getLati(), 0);
        assertNotNull(drafts.get(0).getImg_cogest4());

        View card = openList(2);
        assertEquals("Gestion concertée des ressources", cardText(card, R.id.txtThemeCogest));
        assertEquals("Tanguiéta Batia", cardText(card, R.id.txtLieuCogest));
        assertEquals("Position GPS correcte", cardText(card, R.id.txtGpsCogest));
        card.performClick();
        TestSupport.idle();
        assertEquals("Tanguiéta", field(R.id.editCommuneCogest).getText().toString());
        assertEquals("4", field(R.id.editNbOpCogest1).getText().toString());
        assertTrue(((RadioButton) main.findViewById(R.id.rdBtnLab)).isChecked());

        field(R.id.editCommuneCogest).setText("Ta");
        main.findViewById(R.id.btnCompleteCogest).performClick();
        TestSupport.idle();
        assertEquals("Commune incorrecte", field(R.id.editCommuneCogest).getError().toString());
        assertEquals(0, api.uploads("cogestion").size());
        field(R.id.editCommuneCogest).setText("Tanguiéta");
        main.findViewById(R.id.btnCompleteCogest).performClick();
        TestSupport.waitForDialog("envoyées avec succès");
        TestSupport.closeDialog();
        List<Path> sent = api.uploads("cogestion");
        assertEquals(1, sent.size());
        assertTrue(Files.readString(sent.get(0)).contains(ApiServer.SEPARATOR + "LAB" + ApiServer.SEPARATOR));
        assertEquals(1, db.getCogestionsCount());
        assertEquals(1, db.getAllLocalFichiers().size());
        assertEquals("Tanguiéta Batia", db.getAllLocalFichiers().get(0).getLieu());

        openList(1).performClick();
        TestSupport.idle();
        main.findViewById(R.id.btnCompleteCogest).performClick();
        TestSupport.waitForDialog("Donnée doublon");
        TestSupport.closeDialog();
        assertEquals(1, api.uploads("cogestion").size());
        assertEquals(1, db.getCogestionsCount());
        assertEquals(1, db.getAllLocalFichiers().size());

        TestSupport.choosePopupItem(openList(1).findViewById(R.id.btnDeleteCogest), R.id.id_delete_form);
        assertEquals(0, db.getCogestionsCount());
    }

    /** A new cogestion of type LAB from the menu, with its four photos, saved as a draft. */
    private void saveDraft() throws Exception {
        shadowOf(main).clickMenuItem(R.id.nav_new_cogestion);
        TestSupport.idle();
        TestSupport.gpsFix(11.5, 2.1);
        main.findViewById(R.id.rdBtnLab).performClick();
        field(R.id.editDebutCogest).setText("5-3-2024");
        field(R.id.editFinCogest).setText("6-3-2024");
        field(R.id.editCommuneCogest).setText("Tanguiéta");
        field(R.id.editVillageCogest).setText("Batia");
        field(R.id.editNbOpCogest1).setText("4");
        field(R.id.editNbOpCogest2).setText("2");
        field(R.id.editQualiteCogest).setText("Président");
        field(R.id.editDescriptCogest).setText("Réunion du comité de gestion");
        field(R.id.editContactCogest).setText("+22790001122");
        TestSupport.takePhoto(main, R.id.btnImgCogest1);
        TestSupport.takePhoto(main, R.id.btnImgCogest2);
        TestSupport.takePhoto(main, R.id.btnImgCogest3);
        TestSupport.takePhoto(main, R.id.btnImgCogest4);
        main.findViewById(R.id.btnTamponCogest).performClick();
        TestSupport.waitForDialog("Enregistrement temporaire effectué");
        TestSupport.closeDialog();
    }

    /** LocalCogestion from the menu; returns its first card once the list shows the given count. */
    private View openList(int count) {
        shadowOf(main).clickMenuItem(R.id.nav_local_cogestion);
        TestSupport.idle();
        RecyclerView list = main.findViewById(R.id.lytRecyViewLocalCogestion);
        assertEquals(count, list.getAdapter().getItemCount());
        return list.findViewHolderForAdapterPosition(0).itemView;
    }

    private EditText field(int id) {
        return main.findViewById(id);
    }

    private static String cardText(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }
}
