/*
 * Exercises the Formation CVA form and its draft list in MainActivity under Robolectric, with a
 * local ApiServer receiving the "cva" uploads. draftListReopenSendDuplicate and completeSaveRules
 * fill the form, check its validation errors and then read the uploaded record. popupDeletesDraft
 * and stockAndReload work on the draft list. stockAndReload registers the nested Storage provider
 * so that pickFolder can answer the system folder picker with a real folder mapped to a document
 * tree, the screen's reads going straight to the files. The DatabaseHandler is read directly
 * between steps to count drafts and history rows.
 */
package com.tortavan.waptraining.Fragments;

import static com.tortavan.waptraining.TestSupport.click;
import static com.tortavan.waptraining.TestSupport.error;
import static com.tortavan.waptraining.TestSupport.text;
import static com.tortavan.waptraining.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.tortavan.waptraining.Activities.MainActivity;
import com.tortavan.waptraining.Models.Formation;
import com.tortavan.waptraining.R;
import com.tortavan.waptraining.TestSupport;
import com.tortavan.waptraining.Utils.DatabaseHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import api.ApiServer;

/** The Formation CVA form (FormFragment) and its draft list (LocalDBFragment). */
@RunWith(RobolectricTestRunner.class)
public class FormationCvaTest {

    /**
     * Started before each test and stopped in tearDown; uploads("cva") lists what it received.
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
     * Two drafts of the same training with its three photos are listed; the first reopens filled, is refused while
     * its satisfaction does not add up to 100 %, is sent to the stand-in: draft gone, history row. The second is the
     * same record: duplicate warning, draft kept.
     */
    @Test
    public void draftListReopenSendDuplicate() throws Exception {
        // Opened on the activity, so it reads the same database the screens write.
        DatabaseHandler db = new DatabaseHandler(main);
        saveDraft();
        // Two identical drafts: the first is sent, the second later serves as the duplicate.
        saveDraft();

        // firstCard is given the expected card count, two, and returns the first card.
        View card = TestSupport.firstCard(openList(), 2);
        assertEquals("Tanguiéta Batia", text(card, R.id.txtLieuForm));
        card.performClick();
        TestSupport.idle();
        // The fields are joined with "|" so one assertion shows all five values read back from the
        // draft.
        assertEquals("Tanguiéta|Batia|12|50|20", text(main, R.id.editCommuneForm) + "|"
                + text(main, R.id.editVillageForm) + "|" + text(main, R.id.editNbrH) + "|" + text(main, R.id.editSatis1)
                + "|" + text(main, R.id.editSatis3));
        // The class photo is shown again from the stored draft.
        assertNotNull(((ImageView) main.findViewById(R.id.imgClasse)).getDrawable());

        // 40+30+20 makes 90, so the complete save must refuse with the grid error on the first
        // field.
        type(main, R.id.editSatis1, "40");
        click(main, R.id.btnSaveComplete);
        assertEquals("La satisfaction globale doit faire 100% et être conforme à la grille",
                error(main, R.id.editSatis1));
        assertTrue(api.uploads("cva").isEmpty());

        // 50+30+20 = 100 restores the grid.
        type(main, R.id.editSatis1, "50");
        main.findViewById(R.id.btnSaveComplete).performClick();
        TestSupport.waitForDialog("Données sauvegardées et envoyées avec succès");
        TestSupport.closeDialog();
        List<Path> sent = api.uploads("cva");
        assertEquals(1, sent.size());
        String record = Files.readString(sent.get(0));
        String sep = ApiServer.SEPARATOR;
        assertTrue(record.contains(sep + "Tanguiéta" + sep + "Batia" + sep));
        // The empty fourth and fifth grades are sent as 0; then come 12 men, 9 women, their total
        // 21, 15 group members, 10 active members, and the latitude and longitude set by gpsFix.
        assertTrue(record.contains(sep + "50-30-20-0-0" + sep + "12" + sep + "9" + sep + "21" + sep + "15" + sep + "10"
                + sep + "12.25" + sep + "2.5" + sep));
        // Only the sent draft is gone; the second stays, and the sent one becomes the single
        // history row.
        assertEquals(1, db.getFormationsCount());
        assertEquals(1, db.getAllLocalFichiers().size());
        assertEquals("Tanguiéta Batia", db.getAllLocalFichiers().get(0).getLieu());

        // The card left is the second draft, identical to the record just sent.
        TestSupport.firstCard(openList(), 1).performClick();
        TestSupport.idle();
        main.findViewById(R.id.btnSaveComplete).performClick();
        TestSupport.waitForDialog("Donnée doublon");
        // The duplicate answer adds no upload, keeps the draft and adds no history row.
        assertEquals(1, api.uploads("cva").size());
        assertEquals(1, db.getFormationsCount());
        assertEquals(1, db.getAllLocalFichiers().size());
    }

    /** A new training from the menu, with its three photos, saved as a draft. */
    private void saveDraft() throws Exception {
        TestSupport.tapMenu(main, R.id.nav_new_formation);
        // The GPS position is set before the photos are taken.
        TestSupport.gpsFix(12.25, 2.5);
        type(main, R.id.editDebForm, "15-3-2024");
        type(main, R.id.editFinForm, "16-3-2024");
        type(main, R.id.editCommuneForm, "Tanguiéta");
        type(main, R.id.editVillageForm, "Batia");
        type(main, R.id.editOrgBene, "Groupement Tiyeri");
        type(main, R.id.editCtcForm, "97000000");
        type(main, R.id.editNbrH, "12");
        type(main, R.id.editNbrF, "9");
        type(main, R.id.editNbrMembreGrp, "15");
        type(main, R.id.editNbrMembreActif, "10");
        type(main, R.id.editSatis1, "50");
        type(main, R.id.editSatis2, "30");
        type(main, R.id.editSatis3, "20");
        TestSupport.takePhoto(main, R.id.btnImgClasse);
        TestSupport.takePhoto(main, R.id.btnImgEval);
        TestSupport.takePhoto(main, R.id.btnImgPresence);
        main.findViewById(R.id.btnSaveTampon).performClick();
        TestSupport.waitForDialog("Enregistrement temporaire effectué");
        TestSupport.closeDialog();
    }

    /**
     * The complete save of a new training checks every field at once: more members than participants, a contact
     * without a number and missing photos are refused with their errors; once mended, the record is sent.
     */
    @Test
    public void completeSaveRules() throws Exception {
        TestSupport.tapMenu(main, R.id.nav_new_formation);
        TestSupport.gpsFix(12.25, 2.5);
        type(main, R.id.editDebForm, "15-3-2024");
        type(main, R.id.editFinForm, "16-3-2024");
        type(main, R.id.editCommuneForm, "Tanguiéta");
        type(main, R.id.editVillageForm, "Batia");
        type(main, R.id.editOrgBene, "Groupement Tiyeri");
        // A contact without digits counts as a missing number.
        type(main, R.id.editCtcForm, "néant");
        type(main, R.id.editNbrH, "12");
        type(main, R.id.editNbrF, "9");
        // 22 members against 12+9 = 21 participants is one too many.
        type(main, R.id.editNbrMembreGrp, "22");
        type(main, R.id.editNbrMembreActif, "10");
        // A single grade of 100 makes the grid valid, so it raises no error here.
        type(main, R.id.editSatis1, "100");
        click(main, R.id.btnSaveComplete);
        // String concatenation writes a null error as "null", which shows that the active-member
        // field, 10 being no more than the members, got no error; the photo error sits on the hint
        // text view.
        assertEquals("Le nbr de membres doit être <= le nbr total de participants|Numéro de téléphone manquant|"
                + "Veuillez sélectionner une image de la classe|null", error(main, R.id.editNbrMembreGrp) + "|"
                + error(main, R.id.editCtcForm) + "|" + error(main, R.id.txtHintImgClasse) + "|"
                + error(main, R.id.editNbrMembreActif));
        assertTrue(api.uploads("cva").isEmpty());

        // 21 equals the participant total, which the rule accepts.
        type(main, R.id.editNbrMembreGrp, "21");
        type(main, R.id.editCtcForm, "97000000");
        TestSupport.takePhoto(main, R.id.btnImgClasse);
        TestSupport.takePhoto(main, R.id.btnImgEval);
        TestSupport.takePhoto(main, R.id.btnImgPresence);
        main.findViewById(R.id.btnSaveComplete).performClick();
        TestSupport.waitForDialog("Données sauvegardées et envoyées avec succès");
        assertEquals(1, api.uploads("cva").size());
        String sep = ApiServer.SEPARATOR;
        String record = Files.readString(api.uploads("cva").get(0));
        // The members field now carries 21, equal to the participant total.
        assertTrue(record.contains(sep + "100-0-0-0-0" + sep + "12" + sep + "9" + sep + "21" + sep + "21" + sep + "10"
                + sep));
    }

    /** The card's popup menu deletes the draft. */
    @Test
    public void popupDeletesDraft() throws Exception {
        TestSupport.tapMenu(main, R.id.nav_new_formation);
        // A draft needs only the commune to be saved.
        type(main, R.id.editCommuneForm, "Matéri");
        main.findViewById(R.id.btnSaveTampon).performClick();
        TestSupport.waitForDialog("Enregistrement temporaire effectué");
        TestSupport.closeDialog();
        // Adapter position 0 is the only card.
        View card = openList().findViewHolderForAdapterPosition(0).itemView;
        TestSupport.choosePopupItem(card.findViewById(R.id.btnDeleteForm), R.id.id_delete_form);
        assertEquals(0, new DatabaseHandler(main).getFormationsCount());
        // The list reopened shows no card.
        assertEquals(0, openList().getAdapter().getItemCount());
    }

    /**
     * btnStockData empties the folder picked and writes one .trg file per stored training; btnReloadData replaces
     * the trainings with those of the .trg files of the folder picked, skipping a training already loaded.
     */
    @Test
    public void stockAndReload() throws Exception {
        // Registers Storage under the external-storage documents authority, so DocumentsContract
        // calls on the picked tree reach it.
        Robolectric.setupContentProvider(Storage.class, Storage.AUTHORITY);
        File photo = new File(main.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "classe.jpg");
        try (OutputStream out = new FileOutputStream(photo)) {
            // A real 40 by 30 JPEG, so the stock has a non-empty photo to carry.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        DatabaseHandler db = new DatabaseHandler(main);
        db.addLocalFormation(training("Tanguiéta", "15-3-2024", photo.getPath()));
        // The second training has no photo.
        db.addLocalFormation(training("Matéri", "20-3-2024", null));
        File documents = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
        File folder = new File(documents, "WapTrainingStock");
        folder.mkdirs();
        // An old stock file that the stock must remove.
        Files.writeString(new File(folder, "ancien.trg").toPath(), "ancien");
        // Another folder picked by mistake: its files stay, and the stock is written in WapTrainingStock.
        File other = new File(documents, "Rapports");
        other.mkdirs();
        Files.writeString(new File(other, "rapport.txt").toPath(), "à garder");

        openList();
        // The button asks for confirmation first; the positive button leads on to the folder
        // picker.
        click(main, R.id.btnStockData);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Picking "Rapports" still writes into WapTrainingStock and leaves rapport.txt in place.
        pickFolder(other);
        assertTrue(new File(other, "rapport.txt").exists());
        File[] stock = folder.listFiles();
        // Two files: ancien.trg is gone, and one .trg file is written per stored training.
        assertEquals(2, stock.length);
        String all = Files.readString(stock[0].toPath()) + Files.readString(stock[1].toPath());
        assertTrue(stock[0].getName().endsWith(".trg") && stock[1].getName().endsWith(".trg"));
        // The stock text is URL-encoded, so é appears as its UTF-8 percent escape, while the start
        // date is written as is.
        assertTrue(all.contains("Tangui%C3%A9ta") && all.contains("Mat%C3%A9ri") && all.contains("20-3-2024"));

        // copie.trg repeats one training and notes.txt is not a .trg file; neither may add a
        // training.
        Files.copy(stock[0].toPath(), new File(folder, "copie.trg").toPath());
        Files.writeString(new File(folder, "notes.txt").toPath(), "pas une formation");
        db.deleteAllFormation();
        // A training that the reload must replace.
        db.addLocalFormation(training("Kérou", "1-4-2024", null));
        openList();
        click(main, R.id.btnReloadData);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        pickFolder(folder);
        List<Formation> loaded = db.getAllLocalFormations();
        // Two trainings out of three .trg files: Kérou is gone, the copy is skipped and notes.txt
        // is ignored.
        assertEquals(2, loaded.size());
        // The load order is not relied on; the Tanguiéta training is picked by its commune.
        Formation tanguieta = loaded.get(0).getLieu_form().equals("Tanguiéta") ? loaded.get(0) : loaded.get(1);
        assertEquals("Tanguiéta|Batia|15-3-2024|50-30-20-0-0|12|9|12.25", tanguieta.getLieu_form() + "|"
                + tanguieta.getVillage_form() + "|" + tanguieta.getDeb_form() + "|" + tanguieta.getSatisfaction() + "|"
                + tanguieta.getNb_h() + "|" + tanguieta.getNb_f() + "|" + tanguieta.getLati());
        // The photo is written back as a file with content.
        assertTrue(new File(tanguieta.getImg_classe()).length() > 0);
    }

    /**
     * Builds a stored training with the given commune, a start and end date both set to debut, the
     * given path as its class photo, the grid 50-30-20-0-0 and the latitude 12.25 that the reload
     * assertions expect.
     */
    private Formation training(String commune, String debut, String photo) {
        return new Formation(0, 1, 0, 0, "DIALLO Awa", "Formateur", "DIALLO Awa", debut, debut, "Bénin", commune,
                "Batia", "Transformation du miel", "RBT-WAP/GIC-WAP", "Groupement Tiyeri", "97000000", "50-30-20-0-0",
                15, 10, 12, 9, 21, photo, null, null, null, 12.25, 2.5, "0*0", "0*0", "", "", "", "");
    }

    /** Answers the folder picker the screen opened with this folder of the phone's storage. */
    private void pickFolder(File folder) {
        // Waits until the screen asks for an activity result, then takes that request and checks
        // that it is the document-tree picker.
        TestSupport.waitFor(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
        Intent asked = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, asked.getAction());
        // The tree uri uses the folder path as its document id, matching Storage, whose ids are
        // paths.
        Uri tree = DocumentsContract.buildTreeDocumentUri(Storage.AUTHORITY, folder.getPath());
        // Only the files present at this point are registered; each document uri inside the tree
        // gets a supplier that reads the file itself, since these streams do not go through
        // Storage.
        for (File f : folder.listFiles()) {
            shadowOf(main.getContentResolver()).registerInputStreamSupplier(
                    DocumentsContract.buildDocumentUriUsingTree(tree, f.getPath()), () -> {
                        try {
                            return new FileInputStream(f);
                        } catch (IOException e) {
                            // The supplier cannot throw a checked exception, so a missing file
                            // fails the test as an AssertionError.
                            throw new AssertionError(e);
                        }
                    });
        }
        // Hands the tree back as the picker's answer.
        shadowOf(main).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(tree));
        // The dialog showing right after the answer is taken as the loading dialog, and the helper
        // returns once it has closed so the assertions run after the work.
        Dialog loading = ShadowDialog.getLatestDialog();
        TestSupport.waitFor(() -> !loading.isShowing());
    }

    /**
     * The phone's shared storage as the system's folder picker hands it out: documents whose ids are file paths.
     * (Files are read through the ContentResolver streams pickFolder registers.)
     */
    public static class Storage extends ContentProvider {
        /**
         * Authority of the system's external storage documents provider, so uris built with it
         * look like those the picker returns.
         */
        static final String AUTHORITY = "com.android.externalstorage.documents";

        @Override
        public boolean onCreate() {
            // Returning true reports the provider as loaded.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Document ids are file paths, so the id names the file.
            File doc = new File(DocumentsContract.getDocumentId(uri));
            // A uri ending in "children" lists the folder's files; any other uri describes the
            // document alone.
            File[] docs = uri.getLastPathSegment().equals("children") ? doc.listFiles() : new File[]{doc};
            MatrixCursor cursor = new MatrixCursor(projection);
            for (File f : docs) {
                MatrixCursor.RowBuilder row = cursor.newRow();
                for (String column : projection) {
                    // The display name gives the file name, the MIME type marks folders with the
                    // directory type and other files as octet-stream, and any other column, such
                    // as the document id, gets the path.
                    row.add(column.equals(DocumentsContract.Document.COLUMN_DISPLAY_NAME) ? f.getName()
                            : column.equals(DocumentsContract.Document.COLUMN_MIME_TYPE) ? (f.isDirectory()
                            ? DocumentsContract.Document.MIME_TYPE_DIR : "application/octet-stream") : f.getPath());
                }
            }
            return cursor;
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // The method name DocumentsContract.deleteDocument sends through ContentResolver.call;
            // the document uri in the extras names the file to delete.
            if (method.equals("android:deleteDocument")) {
                new File(DocumentsContract.getDocumentId(extras.getParcelable(DocumentsContract.EXTRA_URI))).delete();
            }
            return null;
        }

        @Override
        public String getType(Uri uri) {
            // The remaining operations are not used here and do nothing.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private RecyclerView openList() {
        // Opens the draft list from the drawer and returns its RecyclerView.
        return TestSupport.openList(main, R.id.nav_local_formation, R.id.lytRecyViewLocalFormation);
    }
}
