/*
 * Robolectric tests of the account flows reached from LoginActivity: login, forgotten password,
 * registration and the pépinière-site link. Each test gets a fresh API server from TestSupport in
 * setUp, and tearDown stops it. The tests drive the screens by typing into fields and clicking
 * views. They then check field errors, dialog texts, started activities, stored preferences and
 * the server's data files.
 */
package com.tortavan.waptraining.Activities;

import static com.tortavan.waptraining.TestSupport.error;
import static com.tortavan.waptraining.TestSupport.started;
import static com.tortavan.waptraining.TestSupport.text;
import static com.tortavan.waptraining.TestSupport.type;
import static com.tortavan.waptraining.TestSupport.waitForStart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import com.tortavan.waptraining.Activities.Pepiniere.HomePepiniereActivity;
import com.tortavan.waptraining.Activities.Pepiniere.LoginPepiniereActivity;
import com.tortavan.waptraining.R;
import com.tortavan.waptraining.TestSupport;
import com.tortavan.waptraining.Utils.PrefManager;

import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import api.ApiServer;

/** The account jobs from the launcher (the personal-data notice is LaunchTest's). */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Recreated for each test by setUp; loginRefusals also stops it mid-test so the app meets an
     * unreachable server.
     */
    private ApiServer api;

    @Before
    public void setUp() throws Exception {
        api = TestSupport.startApi();
    }

    @After
    public void tearDown() {
        api.stop();
    }

    /** LoginActivity with the personal-data notice closed. */
    private static LoginActivity openLogin() {
        // Launching shows the personal-data notice first; it is awaited and closed so later dialog
        // checks see only the screen's own dialogs.
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TestSupport.waitForDialog("données");
        TestSupport.closeDialog();
        return a;
    }

    private static void logInAs(LoginActivity a, String ident, String password) {
        type(a, R.id.editIdentLog, ident);
        type(a, R.id.editPasswordLog, password);
        a.findViewById(R.id.btnLogin).performClick();
    }

    /** The seeded account logs in: its details are stored and MainActivity opens. */
    @Test
    public void loginStoresUserAndOpensMain() {
        LoginActivity a = openLogin();
        logInAs(a, "formateur1", "secret123");
        assertEquals(MainActivity.class.getName(), waitForStart(a));
        PrefManager pref = new PrefManager(a);
        // The stored profile must match the server's record for formateur1, with user id 1.
        assertTrue(pref.isUserAlreadyLogged());
        assertEquals(1, pref.getPrefUserId());
        assertEquals("DIALLO Awa", pref.getPrefUserNom());
        assertEquals("formateur1", pref.getPrefUserIdent());
        assertEquals("formateur1@example.org", pref.getPrefUserEmail());
        assertEquals("Niamey", pref.getPrefUserVille());
        // LoginActivity finishes itself after opening MainActivity, so Back does not return to the
        // login form.
        assertTrue(a.isFinishing());
    }

    /** Too short fields send nothing; wrong credentials and a stopped stand-in show their error dialogs. */
    @Test
    public void loginRefusals() {
        LoginActivity a = openLogin();
        // Dialog count taken before the click; if it is unchanged afterwards, no request was sent
        // and no server reply was shown.
        int shown = ShadowDialog.getShownDialogs().size();
        // Two characters is under the identifier minimum of 3, and three is under the password
        // minimum of 4, so both fields get an error.
        logInAs(a, "ab", "123");
        TestSupport.idle();
        assertEquals("Veuillez entrer au moins 3 caractères", error(a, R.id.editIdentLog));
        assertEquals("Veuillez entrer au moins 4 caractères", error(a, R.id.editPasswordLog));
        assertEquals(shown, ShadowDialog.getShownDialogs().size());

        logInAs(a, "formateur1", "mauvais1");
        // A valid-length identifier clears the earlier field error; the refusal now comes from the
        // server as a dialog.
        assertNull(error(a, R.id.editIdentLog));
        assertTrue(TestSupport.waitForDialog("incorrect").startsWith("Erreur"));
        TestSupport.closeDialog();

        // With the server stopped the request itself fails, which gives an "Erreur: Erreur..."
        // dialog and starts no next activity.
        api.stop();
        logInAs(a, "formateur1", "secret123");
        TestSupport.waitFor(() -> TestSupport.dialogText().startsWith("Erreur: Erreur"));
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    /** A known address gets a new password by mail; a short one is refused, an unknown one reported. */
    @Test
    public void forgottenPassword() throws Exception {
        LoginActivity a = openLogin();
        askPassword(a, "a@b.c");
        assertEquals("Veuillez entrez une adresse mail valide", ShadowToast.getTextOfLatestToast());

        askPassword(a, "formateur1@example.org");
        assertTrue(TestSupport.waitForDialog("nouveau mot de passe").startsWith("Succès"));
        // The server writes outgoing mail to mails.txt in its data directory; the recipient line
        // proves the mail went to this address.
        assertTrue(Files.readString(api.dataDir().resolve("mails.txt")).contains("A : formateur1@example.org"));
        TestSupport.closeDialog();

        askPassword(a, "personne@example.org");
        TestSupport.waitForDialog("n'existe pas");
    }

    private static void askPassword(LoginActivity a, String email) {
        // The link opens a dialog holding the email field, and that dialog is the latest one
        // shown.
        a.findViewById(R.id.txtPasswordForgot).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.passwordForgotEmail)).setText(email);
        d.findViewById(R.id.btnNewPassword).performClick();
        // Lets the click's work run before the caller checks the result.
        TestSupport.idle();
    }

    private static RegisterActivity openRegister() {
        LoginActivity login = openLogin();
        login.findViewById(R.id.txtRegister).performClick();
        // The register link only fires an intent; RegisterActivity is then built from that same
        // intent.
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(RegisterActivity.class, next).setup().get();
    }

    private static void fillRegister(RegisterActivity r, String ident) {
        // "kone" and "mARIAM" are typed in mixed case so the stored name "KONE Mariam" shows the
        // surname upper-cased and the first name capitalised.
        type(r, R.id.editNom, "kone");
        type(r, R.id.editPrenom, "mARIAM");
        type(r, R.id.editIdent, ident);
        type(r, R.id.editEmail, "mariam@example.org");
        type(r, R.id.editVille, "Cotonou");
        type(r, R.id.editTel1, "+229 97000000");
        // The optional second number keeps the bare country prefix the screen fills in.
        type(r, R.id.editTel2, "+229 ");
        type(r, R.id.editPassword, "motdepasse");
        r.findViewById(R.id.btnRegister).performClick();
    }

    /** A new account is created on the stand-in, LoginActivity opens, and the account waits for validation. */
    @Test
    public void registerCreatesWaitingAccount() throws Exception {
        RegisterActivity r = openRegister();
        fillRegister(r, "mkone");
        assertEquals(LoginActivity.class.getName(), waitForStart(r));
        List<Map<String, Object>> accounts = api.read("accounts.jsonl");
        Map<String, Object> added = accounts.get(accounts.size() - 1);
        assertEquals("KONE Mariam", added.get("nom_complet"));
        assertEquals("mkone", added.get("identifiant"));
        // Title and country are not typed: "Formateur" and "Bénin" come from defaults, and Bénin
        // matches the +229 numbers typed.
        assertEquals("Formateur", added.get("titre"));
        assertEquals("Bénin", added.get("pays"));
        assertEquals("+229 97000000", added.get("tel1"));
        // The second number left at its bare +229 prefix is stored as "Neant".
        assertEquals("Neant", added.get("tel2"));
        // New accounts start unvalidated, which the login below reports as a warning dialog.
        assertEquals(false, added.get("valide"));

        LoginActivity a = openLogin();
        logInAs(a, "mkone", "motdepasse");
        assertTrue(TestSupport.waitForDialog("pas encore été validé").startsWith("Attention"));
    }

    /** The field rules, the country's phone prefixes, a taken identifier, and the way back to login. */
    @Test
    public void registerRules() throws Exception {
        RegisterActivity r = openRegister();
        Spinner pays = r.findViewById(R.id.editPays);
        // Selecting country positions 1 and 2 rewrites the phone prefixes to +226 and +227; idle
        // lets the spinner's selection listener run first.
        pays.setSelection(1);
        TestSupport.idle();
        assertEquals("+226 ", text(r, R.id.editTel1));
        assertEquals("+226 ", text(r, R.id.editTel2));
        pays.setSelection(2);
        TestSupport.idle();
        assertEquals("+227 ", text(r, R.id.editTel2));

        // Account and dialog counts are recorded so the checks after the click can prove the
        // invalid form sent nothing.
        int accounts = api.read("accounts.jsonl").size();
        int shown = ShadowDialog.getShownDialogs().size();
        // Every field breaks a rule: "ko" and "Ab" have two letters, the first name is empty and
        // the email has no @. The phone numbers are malformed, and the password has 5 characters
        // against a minimum of 6.
        type(r, R.id.editNom, "ko");
        type(r, R.id.editPrenom, "");
        type(r, R.id.editIdent, "mk");
        type(r, R.id.editEmail, "mariam example.org");
        type(r, R.id.editVille, "Ab");
        type(r, R.id.editTel1, "+227 90000000000");
        type(r, R.id.editTel2, "123");
        type(r, R.id.editPassword, "12345");
        r.findViewById(R.id.btnRegister).performClick();
        TestSupport.idle();
        assertEquals("Veuillez entrer votre nom de famille", error(r, R.id.editNom));
        assertEquals("Veuillez entrer votre prénom", error(r, R.id.editPrenom));
        assertEquals("Veuillez entrer au moins 3 caractères", error(r, R.id.editIdent));
        assertEquals("Adresse email incorrecte", error(r, R.id.editEmail));
        assertEquals("Veuillez entrer au moins 3 caractères", error(r, R.id.editVille));
        assertEquals("Numéro de téléphone incorrect", error(r, R.id.editTel1));
        assertEquals("Numéro de téléphone incorrect", error(r, R.id.editTel2));
        assertEquals("Veuillez entrer au moins 6 caractères", error(r, R.id.editPassword));
        assertEquals(shown, ShadowDialog.getShownDialogs().size());

        // formateur1 already exists, so the form passes the local checks and the server refuses
        // it: no record is added and the screen stays open.
        fillRegister(r, "formateur1");
        assertNull(error(r, R.id.editIdent));
        assertTrue(TestSupport.waitForDialog("déjà un compte").startsWith("Erreur"));
        assertEquals(accounts, api.read("accounts.jsonl").size());
        assertFalse(r.isFinishing());

        r.findViewById(R.id.txtLogin).performClick();
        assertEquals(LoginActivity.class.getName(), started(r));
    }

    /** "Site pépinière" opens the operator login, or the pépinière list for an operator already logged in. */
    @Test
    public void sitePepiniere() {
        LoginActivity a = openLogin();
        a.findViewById(R.id.idSitePepiniere).performClick();
        assertEquals(LoginPepiniereActivity.class.getName(), started(a));

        // With the operator login flag set in preferences, a fresh LoginActivity sends the same
        // link to the pépinière home instead.
        new PrefManager(a).setIsUserAlreadyLoggedPepeniere(true);
        LoginActivity b = openLogin();
        b.findViewById(R.id.idSitePepiniere).performClick();
        assertEquals(HomePepiniereActivity.class.getName(), started(b));
    }
}
