/*
 * Drives MainActivity under Robolectric against a local ApiServer, with TestSupport logging in
 * before each test. openMain builds the activity and waits until themes are in the local database.
 * open then clicks a navigation item and returns whatever fragment sits in lytMainActivity, and
 * every test reaches its screens through these two helpers. The tests cover every menu entry and
 * its title, the Pépinière entry's two targets, the GPS fix a cogestion draft stores, and profile
 * edits through UpdateActivity. Those edits are checked both in the server's accounts.jsonl and in
 * the profile screen.
 */
package com.tortavan.waptraining.Activities;

import static com.tortavan.waptraining.TestSupport.click;
import static com.tortavan.waptraining.TestSupport.error;
import static com.tortavan.waptraining.TestSupport.started;
import static com.tortavan.waptraining.TestSupport.text;
import static com.tortavan.waptraining.TestSupport.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.tortavan.waptraining.Activities.Pepiniere.HomePepiniereActivity;
import com.tortavan.waptraining.Activities.Pepiniere.LoginPepiniereActivity;
import com.tortavan.waptraining.Fragments.AutreActiviteFragment;
import com.tortavan.waptraining.Fragments.BenefMaterielFragment;
import com.tortavan.waptraining.Fragments.CogestionFragment;
import com.tortavan.waptraining.Fragments.ComptageEHFragment;
import com.tortavan.waptraining.Fragments.ConfirmationPaiementFragment;
import com.tortavan.waptraining.Fragments.CvaFragment;
import com.tortavan.waptraining.Fragments.DktiFragment;
import com.tortavan.waptraining.Fragments.EducEnvFragment;
import com.tortavan.waptraining.Fragments.FichierFragment;
import com.tortavan.waptraining.Fragments.FormFragment;
import com.tortavan.waptraining.Fragments.HimoFragment;
import com.tortavan.waptraining.Fragments.Local.LocalAutreActiviteFragment;
import com.tortavan.waptraining.Fragments.Local.LocalCogestionFragment;
import com.tortavan.waptraining.Fragments.Local.LocalComptageEHFragment;
import com.tortavan.waptraining.Fragments.Local.LocalCvaFragment;
import com.tortavan.waptraining.Fragments.Local.LocalDBFragment;
import com.tortavan.waptraining.Fragments.Local.LocalDktiFragment;
import com.tortavan.waptraining.Fragments.Local.LocalEducEnvFragment;
import com.tortavan.waptraining.Fragments.Local.LocalHimoFragment;
import com.tortavan.waptraining.Fragments.Local.LocalPiscicultureFragment;
import com.tortavan.waptraining.Fragments.Local.LocalProdBioFragment;
import com.tortavan.waptraining.Fragments.Local.LocalRecupTerreFragment;
import com.tortavan.waptraining.Fragments.Local.LocalSuiviDktiFragment;
import com.tortavan.waptraining.Fragments.NoteFragment;
import com.tortavan.waptraining.Fragments.OuvrierFragment;
import com.tortavan.waptraining.Fragments.PiscicultureFragment;
import com.tortavan.waptraining.Fragments.ProductionFragment;
import com.tortavan.waptraining.Fragments.ProfilFragment;
import com.tortavan.waptraining.Fragments.ReboisementFragment;
import com.tortavan.waptraining.Fragments.SuiviDktiFragment;
import com.tortavan.waptraining.Fragments.ThemeFragment;
import com.tortavan.waptraining.Models.Cogestion;
import com.tortavan.waptraining.R;
import com.tortavan.waptraining.TestSupport;
import com.tortavan.waptraining.Utils.DatabaseHandler;
import com.tortavan.waptraining.Utils.PrefManager;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import api.ApiServer;

/** MainActivity's menu, its GPS position for the forms, and the profile update. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * A new server is assigned in every setUp. Tests read its JSON-lines files to see what the app
     * sent.
     */
    private ApiServer api;

    @Before
    public void setUp() throws Exception {
        // The server is started before logIn, so the login runs with the server already up.
        api = TestSupport.startApi();
        TestSupport.logIn();
    }

    @After
    public void tearDown() {
        // The @After method runs even when a test fails, so the server is stopped after every
        // test.
        api.stop();
    }

    /** MainActivity after a login, with the themes downloaded. */
    private static MainActivity openMain() {
        // setup() takes the activity through create, start and resume, so the menu and the first
        // fragment exist when it returns.
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The themes are not in the database until the download ends. Waiting for at least one
        // stored theme lets every test start from a filled ThemeFragment.
        TestSupport.waitFor(() -> new DatabaseHandler(a).getThemesCount() > 0);
        // Closes the dialog left up after the download, so later dialog checks and clicks do not
        // meet it.
        TestSupport.closeDialog();
        return a;
    }

    private static Fragment open(MainActivity a, int menuId) {
        // Sends the navigation item to the activity as a tap would. idle() then lets the fragment
        // transaction run before the container is read.
        shadowOf(a).clickMenuItem(menuId);
        TestSupport.idle();
        // A screen that downloads on opening (NoteFragment) gets its answer before the next one replaces it
        TestSupport.waitFor(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog)
                || !ShadowDialog.getLatestDialog().isShowing());
        // The caller checks this fragment's class. It is null if nothing was placed in
        // lytMainActivity.
        return a.getSupportFragmentManager().findFragmentById(R.id.lytMainActivity);
    }

    /** It opens on the themes; each menu entry shows its screen under its title; Pépinière goes to its login or home. */
    @Test
    public void menuReachesEveryScreen() {
        // Each row is {menu id, expected fragment class, expected action-bar title}. All
        // local-save entries share "Sauvegarde locale", so for them only the class check tells the
        // screens apart.
        Object[][] screens = {
                {R.id.nav_themes, ThemeFragment.class, "Thèmes"},
                {R.id.nav_notes, NoteFragment.class, "Commentaires"},
                {R.id.nav_historique, FichierFragment.class, "Historique"},
                {R.id.nav_profil, ProfilFragment.class, "Profile"},
                {R.id.nav_ouvriers, OuvrierFragment.class, "Ouvrier HIMO"},
                {R.id.nav_materiel, BenefMaterielFragment.class, "Matériel"},
                {R.id.nav_paiement, ConfirmationPaiementFragment.class, "Paiement"},
                {R.id.nav_new_formation, FormFragment.class, "Formation CVA"},
                {R.id.nav_new_cva, CvaFragment.class, "Suivi CVA"},
                {R.id.nav_new_pisciculture, PiscicultureFragment.class, "Pisciculture"},
                {R.id.nav_new_himo, HimoFragment.class, "Infrastructure"},
                {R.id.nav_new_educ_env, EducEnvFragment.class, "Education Env"},
                {R.id.nav_new_production, ProductionFragment.class, "Démo culinaire"},
                {R.id.nav_new_cogestion, CogestionFragment.class, "Cogestion"},
                {R.id.nav_new_autre_activite, AutreActiviteFragment.class, "Autre Activité"},
                {R.id.nav_new_comptage_eh, ComptageEHFragment.class, "Comptage Roussette paillée"},
                {R.id.nav_new_dkti, DktiFragment.class, "DKTI"},
                {R.id.nav_new_suivi_dkti, SuiviDktiFragment.class, "Suivi DKTI"},
                {R.id.nav_new_reboisement, ReboisementFragment.class, "Reboisement"},
                {R.id.nav_local_formation, LocalDBFragment.class, "Sauvegarde locale"},
                {R.id.nav_local_cva, LocalCvaFragment.class, "Sauvegarde locale"},
                {R.id.nav_local_pisciculture, LocalPiscicultureFragment.class, "Sauvegarde locale"},
                {R.id.nav_local_himo, LocalHimoFragment.class, "Sauvegarde locale"},
                {R.id.nav_local_educ_env, LocalEducEnvFragment.class, "Sauvegarde locale"},
                {R.id.nav_local_production, LocalProdBioFragment.class, "Sauvegarde locale"},
                {R.id.nav_local_cogestion, LocalCogestionFragment.class, "Sauvegarde locale"},
                {R.id.nav_local_autre_activite, LocalAutreActiviteFragment.class, "Sauvegarde locale"},
                {R.id.nav_local_comptage_eh, LocalComptageEHFragment.class, "Sauvegarde locale"},
                {R.id.nav_local_dkti, LocalDktiFragment.class, "Sauvegarde locale"},
                {R.id.nav_local_suivi_dkti, LocalSuiviDktiFragment.class, "Sauvegarde locale"},
                {R.id.nav_local_reboisement, LocalRecupTerreFragment.class, "Sauvegarde locale"},
        };
        MainActivity a = openMain();
        // Before any click, the container already holds ThemeFragment, the screen MainActivity
        // opens on.
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.lytMainActivity) instanceof ThemeFragment);
        for (Object[] s : screens) {
            Fragment f = open(a, (Integer) s[0]);
            // The expected title doubles as the assertion message, so a failing class check names
            // the menu entry that broke.
            assertEquals(s[2].toString(), s[1], f.getClass());
            assertEquals(s[2], a.getSupportActionBar().getTitle().toString());
        }

        // Unlike the other entries, Pépinière starts an activity instead of swapping a fragment,
        // and MainActivity finishes itself.
        shadowOf(a).clickMenuItem(R.id.nav_pepiniere);
        assertEquals(LoginPepiniereActivity.class.getName(), started(a));
        assertTrue(a.isFinishing());

        // Setting the pépinière login flag changes the target. A freshly built MainActivity then
        // sends the same item to HomePepiniereActivity instead of the login.
        new PrefManager(a).setIsUserAlreadyLoggedPepeniere(true);
        MainActivity b = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(b).clickMenuItem(R.id.nav_pepiniere);
        assertEquals(HomePepiniereActivity.class.getName(), started(b));
    }

    /** No position before a fix ({1, 1}); after one, a new form's draft stores it. */
    @Test
    public void formDraftStoresGpsFix() {
        // The permission is granted before openMain, so MainActivity already has it when it is
        // created.
        TestSupport.grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity a = openMain();
        open(a, R.id.nav_new_cogestion);
        // Without a fix, isCoordGpsFetch is false and currentPosition returns exactly {1.0, 1.0},
        // compared with zero tolerance.
        assertFalse(a.isCoordGpsFetch());
        assertArrayEquals(new double[]{1.0, 1.0}, a.currentPosition(), 0);

        // After the fix of 11.25, 2.5, the flag turns true. The form is opened again so the new
        // fragment is created after the fix.
        TestSupport.gpsFix(11.25, 2.5);
        assertTrue(a.isCoordGpsFetch());
        Fragment form = open(a, R.id.nav_new_cogestion);
        // btnTamponCogest stores a temporary draft. The wait on its confirmation dialog keeps the
        // database read below from running before the save.
        form.getView().findViewById(R.id.btnTamponCogest).performClick();
        TestSupport.waitForDialog("Enregistrement temporaire effectué");

        // The draft is the first local cogestion row, and its lati and longi must equal the fix
        // exactly.
        Cogestion saved = new DatabaseHandler(a).getAllLocalCogestion().get(0);
        assertEquals(11.25, saved.getLati(), 0);
        assertEquals(2.5, saved.getLongi(), 0);
    }

    /**
     * Opens the profile and taps btnEditer. It then builds UpdateActivity from the very intent the
     * profile started, so any extras it carries reach the edit screen.
     */
    private static UpdateActivity openUpdate(MainActivity a) {
        Fragment profil = open(a, R.id.nav_profil);
        profil.getView().findViewById(R.id.btnEditer).performClick();
        Intent edit = shadowOf(a).getNextStartedActivity();
        assertEquals(UpdateActivity.class.getName(), edit.getComponent().getClassName());
        return Robolectric.buildActivity(UpdateActivity.class, edit).setup().get();
    }

    /** A changed town reaches the stand-in and the profile; a bad e-mail is refused with its error. */
    @Test
    public void profileUpdateReachesApiAndProfil() throws Exception {
        MainActivity a = openMain();
        UpdateActivity u = openUpdate(a);
        type(u, R.id.editVille, "Tillabéri");
        u.findViewById(R.id.btnUpdate).performClick();
        // The wait ends once UpdateActivity has finished itself after the update.
        TestSupport.waitFor(u::isFinishing);

        // The first record in accounts.jsonl is the logged-in account. Its ville shows that the
        // change reached the server.
        Map<String, Object> account = api.read("accounts.jsonl").get(0);
        assertEquals("Tillabéri", account.get("ville"));
        // Opening the profile again creates a new fragment, which must show the new town.
        Fragment profil = open(a, R.id.nav_profil);
        assertEquals("Tillabéri", text(profil.getView(), R.id.ville_user));

        UpdateActivity bad = openUpdate(a);
        // An address without "@" must be refused at the field.
        type(bad, R.id.editEmail, "awa.example.org");
        click(bad, R.id.btnUpdate);
        assertEquals("Adresse email incorrecte", error(bad, R.id.editEmail));
        // The screen stays open, and the server record keeps the original e-mail, so the refused
        // update never reached the server.
        assertFalse(bad.isFinishing());
        assertEquals("formateur1@example.org", api.read("accounts.jsonl").get(0).get("email"));
    }
}
