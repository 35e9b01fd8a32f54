/*
 * Drives the home screens of MainActivity's menu under Robolectric against a local ApiServer. Each
 * test checks what a screen stores in DatabaseHandler and PrefManager, what reaches the server,
 * and which dialogs and toasts it shows. setUp starts the server before opening the activity,
 * because the first ThemeFragment opening downloads the themes. Tests switch screens with
 * TestSupport.tapMenu, fill and press views with type and click, then wait for a dialog by its
 * text. leaveWhileWaiting swaps the server for a bare socket so that a call fails after its screen
 * has been left, and every caller stops api first.
 */
package com.tortavan.waptraining.Fragments;

import static com.tortavan.waptraining.TestSupport.click;
import static com.tortavan.waptraining.TestSupport.error;
import static com.tortavan.waptraining.TestSupport.started;
import static com.tortavan.waptraining.TestSupport.text;
import static com.tortavan.waptraining.TestSupport.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.os.Environment;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.tortavan.waptraining.Activities.MainActivity;
import com.tortavan.waptraining.Activities.UpdateActivity;
import com.tortavan.waptraining.Models.Fichier;
import com.tortavan.waptraining.Models.Theme;
import com.tortavan.waptraining.R;
import com.tortavan.waptraining.TestSupport;
import com.tortavan.waptraining.Utils.DatabaseHandler;
import com.tortavan.waptraining.Utils.PrefManager;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import api.ApiServer;

/** The home screens of MainActivity's menu, logged in with the seeded account. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Reassigned when a test restarts the server on the same data directory; tearDown stops
     * whichever instance is current.
     */
    private ApiServer api;
    private MainActivity main;
    private DatabaseHandler db;

    /** MainActivity opens on ThemeFragment, which downloads the themes on its first opening. */
    @Before
    public void setUp() throws Exception {
        api = TestSupport.startApi();
        // Built on the application context so the tests can read back the rows the screens wrote.
        db = new DatabaseHandler(TestSupport.app());
        main = TestSupport.openMain();
    }

    @After
    public void tearDown() {
        // The null check covers a startApi failure that happens before api is assigned.
        if (api != null) api.stop();
    }

    private Fragment screen() {
        // The fragment now shown in the main container; tests use it to see which screen the app
        // went back to and to find rows by tag.
        return main.getSupportFragmentManager().findFragmentById(R.id.lytMainActivity);
    }

    /** The list laid out tall enough to hold every row. */
    private RecyclerView list(int id) {
        return TestSupport.laidOut(main.findViewById(id));
    }

    private View row(int listId, int position) {
        // findViewHolderForAdapterPosition returns null for rows that are not laid out, so list()
        // lays the RecyclerView out first.
        return list(listId).findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void themesDownloadCacheRefreshAndCardToast() throws Exception {
        // First opening (setUp): stored in the database and the preferences, and listed.
        List<Theme> stored = db.getAllLocalThemes();
        // Nine themes come from the server's seed data, and the first stored row keeps its support
        // path.
        assertEquals(9, stored.size());
        assertEquals("Transformation du miel", stored.get(0).getIntitule());
        assertEquals("supports/miel.pdf", stored.get(0).getPath_support());
        PrefManager pref = new PrefManager(TestSupport.app());
        // The preferences hold one entry per theme, joined with "___" as organisation, title and
        // description, plus three distinct organisations.
        assertEquals(9, pref.getPrefThemeIntitule().size());
        assertTrue(pref.getPrefThemeIntitule().contains("CVA Miel___Transformation du miel___Récolte, extraction et conditionnement du miel"));
        assertEquals(3, pref.getPrefOrgForm().size());
        assertTrue(pref.getPrefOrgForm().contains("RBT-WAP/GIC-WAP"));
        assertEquals(9, list(R.id.lytRecyViewTheme).getAdapter().getItemCount());
        assertEquals("Beurre de karité", text(row(R.id.lytRecyViewTheme, 1), R.id.txtIntitule));

        // Tapping a card shows its own title as a toast, here the title of row 1.
        row(R.id.lytRecyViewTheme, 1).performClick();
        assertEquals("Beurre de karité", ShadowToast.getTextOfLatestToast());

        // Next opening: from the database, no request (the stand-in is stopped).
        // A request would show its progress dialog at once.
        api.stop();
        // The shown-dialog count is taken before the tap, so an equal count afterwards proves that
        // no request opened a progress dialog.
        int dialogs = ShadowDialog.getShownDialogs().size();
        TestSupport.tapMenu(main, R.id.nav_themes);
        assertEquals(9, list(R.id.lytRecyViewTheme).getAdapter().getItemCount());
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());

        // Refresh with the stand-in stopped: the connection error.
        click(main, R.id.btnRefreshTheme);
        // The error dialog text is "Erreur: " followed by the connection-error string resource.
        assertEquals("Erreur: " + main.getString(R.string.volley_error_connection), TestSupport.waitForDialog("Erreur"));
        TestSupport.closeDialog();

        // Refresh with the stand-in back and a theme added: downloaded again, nothing doubled, each card's tap
        // toasts its own title.
        api = ApiServer.start(TestSupport.apiPort(), api.dataDir());
        Files.writeString(api.dataDir().resolve("themes.jsonl"), "{\"domaine\":\"Apiculture\",\"intitule\":\"Ruches kenyanes\","
                + "\"description\":\"Construction\",\"path_support\":\"\"}\n", StandardOpenOption.APPEND);
        click(main, R.id.btnRefreshTheme);
        TestSupport.waitForDialog("Liste des thèmes mise à jour avec succès !");
        // Ten themes rather than nineteen shows that a refresh replaces the stored list instead of
        // adding the download to it.
        assertEquals(10, db.getAllLocalThemes().size());
        assertEquals(10, list(R.id.lytRecyViewTheme).getAdapter().getItemCount());
        row(R.id.lytRecyViewTheme, 9).performClick();
        assertEquals("Ruches kenyanes", ShadowToast.getTextOfLatestToast());

        // Refreshed, then left before the answer: the failure comes to a screen no longer shown.
        TestSupport.closeDialog();
        api.stop();
        // api is already stopped, so leaveWhileWaiting can bind the API port itself.
        leaveWhileWaiting(R.id.btnRefreshTheme);
    }

    @Test
    public void themeSupportDownloadsIntoDocuments() throws Exception {
        // Both storage permissions are granted first, because the support is written to the public
        // Documents directory.
        TestSupport.grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);

        row(R.id.lytRecyViewTheme, 0).findViewById(R.id.btnDownloadSupport).performClick();
        // The expected file name is today's date as yyyyMMdd, then "_" and the base name of the
        // theme's support path, so "supports/miel.pdf" gives "yyyyMMdd_miel.pdf".
        String name = new SimpleDateFormat("yyyyMMdd").format(new Date()) + "_miel.pdf";
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "WapTrainingThemes/" + name);
        assertEquals("Succès: Fichier téléchargé : " + file.getAbsolutePath(), TestSupport.waitForDialog("Fichier téléchargé"));
        // The saved file must match the server's support file byte for byte.
        assertArrayEquals(Files.readAllBytes(api.dataDir().resolve("supports/miel.pdf")), Files.readAllBytes(file.toPath()));
        TestSupport.closeDialog();

        // "Transformation des produits maraîchers" has no support.
        row(R.id.lytRecyViewTheme, 6).findViewById(R.id.btnDownloadSupport).performClick();
        assertEquals("Aucun support pour cette formation", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void notesDownloadStoreListAndRefresh() throws Exception {
        TestSupport.tapMenu(main, R.id.nav_notes);
        // Opening the notes screen for the first time downloads them and shows this dialog.
        TestSupport.waitForDialog("Commentaires mises à jour !");
        TestSupport.closeDialog();
        assertEquals(2, db.getNotesCount());
        assertEquals("KONE Ibrahim", db.getAllLocalNotes().get(0).getAuteur());
        // The stored date keeps the app's own format, two spaces before the time included.
        assertEquals("15 mars 2021 à  09:30", db.getAllLocalNotes().get(0).getCreated_at());
        assertEquals(2, list(R.id.lytRecyViewNote).getAdapter().getItemCount());
        assertEquals("Tri des déchets", text(row(R.id.lytRecyViewNote, 1), R.id.txtNoteTheme));

        // Reopened from the database, then refreshed with a new note on the stand-in: each card's tap toasts its
        // own author.
        TestSupport.tapMenu(main, R.id.nav_notes);
        // A copy of the first note line with a different author is appended, so the refresh has
        // exactly one new note to bring.
        Files.writeString(api.dataDir().resolve("notes.jsonl"), Files.readAllLines(api.dataDir().resolve("notes.jsonl"))
                .get(0).replace("KONE Ibrahim", "BIO Zakari") + "\n", StandardOpenOption.APPEND);
        click(main, R.id.btnRefreshNote);
        TestSupport.waitForDialog("Commentaires mises à jour !");
        // Three notes rather than five shows that the two notes already stored are not stored
        // twice.
        assertEquals(3, db.getNotesCount());
        assertEquals(3, list(R.id.lytRecyViewNote).getAdapter().getItemCount());
        row(R.id.lytRecyViewNote, 2).performClick();
        assertEquals("BIO Zakari", ShadowToast.getTextOfLatestToast());

        // Refreshed with the stand-in stopped: the error, and the stored notes stay.
        TestSupport.closeDialog();
        api.stop();
        click(main, R.id.btnRefreshNote);
        TestSupport.waitForDialog(main.getString(R.string.volley_error_connection));
        // A failed refresh leaves the stored notes and the list as they were.
        assertEquals(3, db.getNotesCount());
        assertEquals(3, list(R.id.lytRecyViewNote).getAdapter().getItemCount());
        TestSupport.closeDialog();
        leaveWhileWaiting(R.id.btnRefreshNote);
        // The server is brought back up on the same data directory after the failed call.
        api = ApiServer.start(TestSupport.apiPort(), api.dataDir());
    }

    @Test
    public void historyListsSentRecords() {
        // Stored as a form send stores it.
        db.addLocalFichier(new Fichier("Paiement : Tri des déchets", "5-3-2021 à 6-3-2021", "Confirmation de paiement envoyée le 7/3/2021"));
        TestSupport.tapMenu(main, R.id.nav_historique);
        View card = row(R.id.lytRecyViewFichier, 0);
        assertEquals(1, list(R.id.lytRecyViewFichier).getAdapter().getItemCount());
        assertEquals("Paiement : Tri des déchets", text(card, R.id.txtFichierTheme));
        assertEquals("5-3-2021 à 6-3-2021", text(card, R.id.txtFichierLieu));
        card.performClick();
        // A history card only reminds the user that its data was already sent.
        assertEquals("Donnée déjà envoyée", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void profileShowsUserAndOpensEdit() {
        // The profile fields show the seeded account, and the registration date has a prefix.
        TestSupport.tapMenu(main, R.id.nav_profil);
        assertEquals("DIALLO Awa", text(main, R.id.nom_user));
        assertEquals("formateur1", text(main, R.id.ident_user));
        assertEquals("formateur1@example.org", text(main, R.id.email_user));
        assertEquals("Niamey", text(main, R.id.ville_user));
        assertEquals("Enregistré le : 2021-01-05", text(main, R.id.created_user));

        click(main, R.id.btnEditer);
        // started() reports which activity the edit button launched.
        assertEquals(UpdateActivity.class.getName(), started(main));
    }

    @Test
    public void workersRefuseEmptyFieldAndKeepSaved() {
        TestSupport.tapMenu(main, R.id.nav_ouvriers);
        TextView liste = main.findViewById(R.id.txtListOuvrier);
        // An empty worker list shows a placeholder text instead of lines.
        assertEquals("Aucun ouvrier enregistré", liste.getText().toString());

        type(main, R.id.editOuvrierName, "moussa diallo");
        type(main, R.id.editOuvrierType, "Maçon");
        type(main, R.id.editOuvrierRefPiece, "CNI 1234");
        // With the phone still empty the save is refused, so nothing is stored and the placeholder
        // stays.
        click(main, R.id.btnSaveOuvrier);
        assertEquals(0, db.getAllLocalOuvrier().size());
        assertEquals("Aucun ouvrier enregistré", liste.getText().toString());

        type(main, R.id.editOuvrierPhone, "+22790111111");
        click(main, R.id.btnSaveOuvrier);
        assertEquals(1, db.getAllLocalOuvrier().size());
        // The name is stored with its first word in upper case and the following word capitalised,
        // and the country is filled in without any input.
        assertEquals("MOUSSA Diallo", db.getAllLocalOuvrier().get(0).getFull_name());
        assertEquals("Bénin", db.getAllLocalOuvrier().get(0).getPays());
        assertTrue(liste.getText().toString().contains("• MOUSSA Diallo"));

        TestSupport.tapMenu(main, R.id.nav_ouvriers);
        // Reopening the screen rebuilds the list from the database, with one bullet line per
        // worker, each ending in a newline.
        assertEquals("• MOUSSA Diallo\n", text(main, R.id.txtListOuvrier));
    }

    @Test
    public void equipmentReachesApiThenThemes() throws Exception {
        TestSupport.tapMenu(main, R.id.nav_materiel);
        type(main, R.id.editCva, "CVA Miel");
        // The count is typed with spaces around it and sent as "12", so it is trimmed before
        // sending.
        type(main, R.id.editNbrBenef, " 12 ");
        type(main, R.id.editTypeMateriel, "Extracteur");
        click(main, R.id.btnSaveMateriel);
        TestSupport.waitForDialog("Succès: Envoi effectué avec succès !");
        List<Map<String, Object>> sent = api.read("materiels.jsonl");
        assertEquals(1, sent.size());
        // Fields not typed are filled in: user_id from the logged-in account, the country, and
        // "Néant" for the empty observation.
        assertEquals("1", sent.get(0).get("user_id"));
        assertEquals("Bénin", sent.get(0).get("pays"));
        assertEquals("CVA Miel", sent.get(0).get("cva"));
        assertEquals("12", sent.get(0).get("nbr_beneficiaire"));
        assertEquals("Extracteur", sent.get(0).get("type_materiel"));
        assertEquals("Néant", sent.get(0).get("observation"));
        // After a successful send the app returns to ThemeFragment once the main looper is idle.
        TestSupport.idle();
        assertTrue(screen() instanceof ThemeFragment);

        // A count too large for an int is refused, and nothing is sent.
        TestSupport.tapMenu(main, R.id.nav_materiel);
        // 99999999999 is larger than Integer.MAX_VALUE (2147483647), so the count cannot be parsed
        // and the form is refused before any request.
        type(main, R.id.editNbrBenef, "99999999999");
        click(main, R.id.btnSaveMateriel);
        TestSupport.waitForDialog("Nombre de bénéficiaires incorrect");
        TestSupport.closeDialog();
        assertEquals(1, api.read("materiels.jsonl").size());

        api.stop();
        type(main, R.id.editNbrBenef, "3");
        // With api stopped, the count is changed to a valid value so that this press makes a real
        // call, which leaveWhileWaiting then lets fail.
        leaveWhileWaiting(R.id.btnSaveMateriel);
    }

    /** Taps the button, leaves for another screen while the API holds the call, then lets the call fail. */
    private void leaveWhileWaiting(int buttonId) throws Exception {
        // Binding works only because every caller has stopped api; try-with-resources closes the
        // listening socket at the end.
        try (ServerSocket held = new ServerSocket(TestSupport.apiPort())) {
            click(main, buttonId);
            // The progress dialog is captured before leaving, since screen() and the latest dialog
            // change after the menu tap.
            Dialog waiting = ShadowDialog.getLatestDialog();
            // accept() blocks until the app's request connects, so the call is known to be in
            // flight before the menu tap.
            Socket call = held.accept();
            TestSupport.tapMenu(main, R.id.nav_ouvriers);
            // Closing the accepted socket without answering makes the request fail while another
            // screen is shown.
            call.close();
            // The test returns once the captured progress dialog has been dismissed.
            TestSupport.waitFor(() -> !waiting.isShowing());
        }
    }

    @Test
    public void paymentRowsPhotoDatesAndSend() throws Exception {
        TestSupport.grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // The txt extension is mapped to a MIME type in the shadow map, which the photo handling
        // otherwise could not resolve.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("txt", "text/plain");
        TestSupport.tapMenu(main, R.id.nav_paiement);
        // Extra rows are built at run time and found by tag, with the row index as suffix
        // (editNom1, lytRowUser1), so the form's root view is kept.
        View form = screen().getView();

        // Rows: refused while the last amount is empty, added, and the last one removed.
        click(main, R.id.btnAddRowUser);
        // Row 0's amount is still empty, so no row 1 is created.
        assertEquals("Veuillez remplir la ligne avant d'en ajouter à nouveau", ShadowToast.getTextOfLatestToast());
        assertNull(form.findViewWithTag("lytRowUser1"));
        type(main, R.id.editNom0, "jean dupont");
        type(main, R.id.editMontant0, "1500");
        click(main, R.id.btnAddRowUser);
        ((EditText) form.findViewWithTag("editNom1")).setText("awa diallo");
        ((EditText) form.findViewWithTag("editMontant1")).setText("2000");
        click(main, R.id.btnAddRowUser);
        assertNotNull(form.findViewWithTag("lytRowUser2"));
        // The delete button removes the last row, here row 2, and keeps rows 0 and 1.
        click(main, R.id.btnDeleteRowUser);
        assertNull(form.findViewWithTag("lytRowUser2"));
        assertNotNull(form.findViewWithTag("lytRowUser1"));

        // Photo: the camera writes a JPEG where EXTRA_OUTPUT names.
        TestSupport.takePhoto(main, R.id.btnImgPaiement1);
        assertNotNull(((ImageView) main.findViewById(R.id.imgViewPaiement1)).getDrawable());
        // After a photo the image view has a drawable and the photo's label text is cleared.
        assertEquals("", text(main, R.id.txtImgPaiement1));

        // Too short a date is refused; nothing is sent.
        type(main, R.id.editDebutAct, "5-");
        type(main, R.id.editFinAct, "6-3-2021");
        type(main, R.id.editDescription, "Paiement des animateurs");
        click(main, R.id.btnSendConfirm);
        assertNotNull(error(main, R.id.editDebutAct));
        assertEquals(0, api.uploads("paiement").size());

        type(main, R.id.editDebutAct, "5-3-2021");
        // The theme is read from the spinner's default selection, because it is sent and stored as
        // it stands.
        String theme = ((Spinner) main.findViewById(R.id.spinThemePaiement)).getSelectedItem().toString();
        click(main, R.id.btnSendConfirm);
        TestSupport.waitForDialog("Succès: Paiement confirmé avec succès !");
        List<Path> sent = api.uploads("paiement");
        assertEquals(1, sent.size());
        // Splitting with limit -1 keeps trailing empty fields, so the indexes below hold even when
        // the last fields are blank.
        String[] record = new String(Files.readAllBytes(sent.get(0)), StandardCharsets.UTF_8).split(Pattern.quote(ApiServer.SEPARATOR), -1);
        assertEquals("1", record[0]);
        assertEquals(theme, record[1]);
        assertEquals("5-3-2021", record[2]);
        assertEquals("6-3-2021", record[3]);
        assertEquals("Paiement des animateurs", record[4]);
        // Field 5 is the encoded photo, so only its length is checked.
        assertTrue(record[5].length() > 100);
        // Each row is sent as the formatted name, "@@@", the amount and "__@__"; field 7 is the
        // total, 1500 + 2000 = 3500.
        assertEquals("JEAN Dupont@@@1500__@__AWA Diallo@@@2000__@__", record[6]);
        assertEquals("3500", record[7]);

        List<Fichier> history = db.getAllLocalFichiers();
        assertEquals(1, history.size());
        // The history row's theme is "Paiement : " followed by the spinner theme, and its place
        // holds both dates joined by " à ".
        assertEquals("Paiement : " + theme, history.get(0).getTheme());
        assertEquals("5-3-2021 à 6-3-2021", history.get(0).getLieu());
        TestSupport.idle();
        assertTrue(screen() instanceof ThemeFragment);

        // The same payment again: the stand-in's duplicate answer, nothing more recorded.
        TestSupport.closeDialog();
        TestSupport.tapMenu(main, R.id.nav_paiement);
        // The form is fetched again, because the menu tap built a new fragment and the old view is
        // gone.
        form = screen().getView();
        type(main, R.id.editNom0, "jean dupont");
        type(main, R.id.editMontant0, "1500");
        click(main, R.id.btnAddRowUser);
        ((EditText) form.findViewWithTag("editNom1")).setText("awa diallo");
        ((EditText) form.findViewWithTag("editMontant1")).setText("2000");
        TestSupport.takePhoto(main, R.id.btnImgPaiement1);
        type(main, R.id.editDebutAct, "5-3-2021");
        type(main, R.id.editFinAct, "6-3-2021");
        type(main, R.id.editDescription, "Paiement des animateurs");
        click(main, R.id.btnSendConfirm);
        // Sending the same payment again gets the server's duplicate answer, so there is no second
        // upload and no second history row.
        TestSupport.waitForDialog("Donnée doublon");
        assertEquals(1, api.uploads("paiement").size());
        assertEquals(1, db.getAllLocalFichiers().size());
    }
}
