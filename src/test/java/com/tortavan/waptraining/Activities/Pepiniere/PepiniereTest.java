/*
 * Exercises the pépinière side of the app under Robolectric: the login form and SMS check, the
 * home's login_pep call and list download, the add and edit form, the detail page and the drawer
 * menu. A local ApiServer is started before each test and stopped after it. Tests read its
 * pepinieres.jsonl to see what the app sent, or rewrite it to change what the app receives.
 * Helpers chain the screens: home() builds HomePepiniereActivity with the login extras and waits
 * for the list, openAddForm() and showPage() go on from there, and db() reads the local
 * DatabaseHandler. A species row is one string with fields joined by "***" and ended by "__@@__".
 */
package com.tortavan.waptraining.Activities.Pepiniere;

import static com.tortavan.waptraining.TestSupport.error;
import static com.tortavan.waptraining.TestSupport.started;
import static com.tortavan.waptraining.TestSupport.text;
import static com.tortavan.waptraining.TestSupport.type;
import static com.tortavan.waptraining.TestSupport.waitForStart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.tortavan.waptraining.Activities.LoginActivity;
import com.tortavan.waptraining.Activities.MainActivity;
import com.tortavan.waptraining.Models.Pepiniere;
import com.tortavan.waptraining.R;
import com.tortavan.waptraining.TestSupport;
import com.tortavan.waptraining.Utils.DatabaseHandler;
import com.tortavan.waptraining.Utils.PrefManager;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import api.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class PepiniereTest {

    /**
     * A new server is assigned in every setUp. Tests read and rewrite its data files.
     */
    private ApiServer api;
    /**
     * Uses the application context, so it reads the same preferences the activities write during a
     * test.
     */
    private final PrefManager pref = new PrefManager(TestSupport.app());

    @Before
    public void setUp() throws Exception {
        // No login is done here. Each test reaches its state through home(), validLogin or
        // TestSupport.logIn as it needs.
        api = TestSupport.startApi();
    }

    @After
    public void tearDown() {
        api.stop();
    }

    /** LoginPepiniereActivity refuses each bad field and sends nothing; txtBack returns to LoginActivity. */
    @Test
    public void loginFormRefusesBadFieldsAndBackReturnsToLogin() {
        // Each value is meant to fail its field's check. The phones have 7 and 9 digits against
        // the 8 used in validLogin, the first name is blank, and the others are two letters, with
        // the village two letters once trimmed.
        LoginPepiniereActivity a = openLoginPepiniere();
        type(a, R.id.editCodeLog, "PE");
        type(a, R.id.editPhoneLog, "9000000");
        type(a, R.id.editPhone2Log, "900000020");
        type(a, R.id.editNomLog, "Is");
        type(a, R.id.editPrenomLog, "  ");
        type(a, R.id.editCommuneLog, "Ta");
        type(a, R.id.editVillageLog, "Mo ");
        a.findViewById(R.id.btnLoginPep).performClick();
        // Every field must carry its own error, not just the first one checked.
        for (int id : new int[]{R.id.editCodeLog, R.id.editPhoneLog, R.id.editPhone2Log, R.id.editNomLog,
                R.id.editPrenomLog, R.id.editCommuneLog, R.id.editVillageLog}) {
            assertNotNull(error(a, id));
        }
        // With any field refused, no screen is started.
        assertNull(shadowOf(a).getNextStartedActivity());

        a.findViewById(R.id.txtBack).performClick();
        assertEquals(LoginActivity.class.getName(), started(a));
        assertTrue(a.isFinishing());
    }

    /** Valid fields open VerifiyPhoneActivity, whose SMS code opens the home with the extras; a wrong code is refused. */
    @Test
    public void smsCodeOpensHomeAndWrongCodeIsRefused() {
        // pays and ong are not typed in the form, so the login screen adds them to the intent
        // itself.
        Intent verify = validLogin("90000001");
        assertEquals(VerifiyPhoneActivity.class.getName(), verify.getComponent().getClassName());
        assertEquals("PEP2021", verify.getStringExtra("code"));
        assertEquals("Bénin", verify.getStringExtra("pays"));
        assertEquals("RBT-WAP_GIC-WAP", verify.getStringExtra("ong"));

        VerifiyPhoneActivity v = Robolectric.buildActivity(VerifiyPhoneActivity.class, verify).setup().get();
        // The latest dialog is the SMS progress dialog. It has already been dismissed by the time
        // setup() returns.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("Envoi du code SMS. Veuillez patienter...", shadowOf(progress).getMessage().toString());
        assertFalse(progress.isShowing());
        // The SMS shows up in the log under the tag "SMS". The last entry is the message just
        // sent, which begins with the phone number prefixed by +229.
        List<ShadowLog.LogItem> sms = ShadowLog.getLogsForTag("SMS");
        String message = sms.get(sms.size() - 1).msg;
        assertTrue(message, message.startsWith("+22990000001"));
        // The six-digit verification code is read from the end of the message.
        String code = message.substring(message.length() - 6);

        // Builds a wrong code that differs only in its first digit: a leading 1 becomes 2, and any
        // other first digit becomes 1. For example, "123456" gives "223456" and "987654" gives
        // "187654".
        type(v, R.id.editCode, code.startsWith("1") ? "2" + code.substring(1) : "1" + code.substring(1));
        v.findViewById(R.id.btnCheckCode).performClick();
        // idle() lets the refusal toast appear before it is read.
        TestSupport.idle();
        assertEquals("Code de vérification incorrect", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(v).getNextStartedActivity());

        type(v, R.id.editCode, code);
        v.findViewById(R.id.btnCheckCode).performClick();
        TestSupport.idle();
        // The home intent carries the typed phone and name forward, along with the ong the login
        // screen added.
        Intent home = shadowOf(v).getNextStartedActivity();
        assertEquals(HomePepiniereActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("90000001", home.getStringExtra("phone"));
        assertEquals("Issa", home.getStringExtra("nom"));
        assertEquals("RBT-WAP_GIC-WAP", home.getStringExtra("ong"));
        assertTrue(v.isFinishing());
    }

    /** login_pep refuses an unknown code, stores the operator, and the organisation's list is downloaded, stored and refreshed. */
    @Test
    public void homeLogsOperatorInAndDownloadsTheOrganisationList() throws Exception {
        // PEP1999 is a code login_pep refuses, so the home sends the operator back to the login
        // screen.
        HomePepiniereActivity refused = Robolectric.buildActivity(HomePepiniereActivity.class,
                homeIntent("PEP1999", "90000009")).setup().get();
        // The refusal arrives after the server answers, so the test waits until some activity is
        // started.
        TestSupport.waitFor(() -> shadowOf(refused).peekNextStartedActivity() != null);
        Intent back = shadowOf(refused).getNextStartedActivity();
        assertEquals(LoginPepiniereActivity.class.getName(), back.getComponent().getClassName());
        // Building the login screen from the returned intent is what shows the "Code Programme
        // erroné" toast.
        Robolectric.buildActivity(LoginPepiniereActivity.class, back).setup();
        assertEquals("Code Programme erroné", ShadowToast.getTextOfLatestToast());
        // A refused login leaves the pépinière login flag false.
        assertFalse(pref.isUserAlreadyLoggedPepeniere());

        // With PEP2021, login_pep accepts the operator. The id, name and organisation it returns
        // are stored in PrefManager.
        HomePepiniereActivity h = home();
        assertEquals(1, pref.getPrefUserPepId());
        assertEquals("Issa", pref.getPrefUserPepNom());
        assertEquals("RBT-WAP_GIC-WAP", pref.getPrefUserPepOng());
        // The list download stores the organisation's single seeded pépinière under the server's
        // id 1.
        assertEquals(1, db().countPepiniere());
        assertEquals(1, db().getAllLocalPepiniere().get(0).getOnline_id());
        assertEquals("Pépinière de Tamou", text(card(h, 0), R.id.txtNomPepiniere));
        // The card counts species rows in the stored string, and the seed has one row.
        assertEquals("1 espèces produites", text(card(h, 0), R.id.txtNbrEspece));
        TestSupport.closeDialog();

        // A second pépinière of the organisation reaches the stand-in, then the button downloads the list again.
        String second = Files.readAllLines(api.dataDir().resolve("pepinieres.jsonl")).get(0)
                .replace("\"id\":1,", "\"id\":2,").replace("de Tamou", "de Moli");
        Files.writeString(api.dataDir().resolve("pepinieres.jsonl"), second + "\n", StandardOpenOption.APPEND);
        // btnGetPepiniere downloads the list again. A count of 2 shows the first record was not
        // stored twice.
        h.findViewById(R.id.btnGetPepiniere).performClick();
        TestSupport.waitForDialog("Données mises à jour");
        assertEquals(2, db().countPepiniere());
        assertEquals(2, recycler(h).getAdapter().getItemCount());
        assertEquals("Pépinière de Moli", text(card(h, 1), R.id.txtNomPepiniere));
    }

    /**
     * A species row is added only after the last one is complete; photos carry the GPS fix; the draft is stored and
     * listed, and its page shows its first photo and its rows' current counts.
     */
    @Test
    public void addFormTakesRowsAndPhotosAndKeepsTheDraft() throws Exception {
        // The form opens with one empty species row.
        AddPepiniereActivity a = openAddForm();
        // Adding while row 0 is empty is refused with a toast, and no view tagged "editVariete1"
        // appears. Row fields are found by tag name plus row index.
        a.findViewById(R.id.btnAddRowPep).performClick();
        assertEquals("Veuillez remplir la ligne avant d'en ajouter à nouveau", ShadowToast.getTextOfLatestToast());
        assertNull(a.findViewById(android.R.id.content).findViewWithTag("editVariete1"));
        fillRow(a, 0, "Locale", "100");
        a.findViewById(R.id.btnAddRowPep).performClick();
        assertNotNull(a.findViewById(android.R.id.content).findViewWithTag("editVariete1"));
        fillRow(a, 1, "Greffée", "50");

        // The fix is set before the photos, so each photo's coordinate string carries it.
        TestSupport.gpsFix(11.25, 2.5);
        takePhotos(a);
        fillHeader(a, "2000");
        // btnSaveTampon stores a local draft without contacting the server, so online_id stays 0.
        a.findViewById(R.id.btnSaveTampon).performClick();

        List<Pepiniere> rows = db().getAllLocalPepiniere();
        assertEquals(2, rows.size());
        // Index 0 is the pépinière downloaded by home(); index 1 is the new draft.
        Pepiniere draft = rows.get(1);
        assertEquals("Pépinière de Kérou", draft.getNom_pepiniere());
        assertEquals(0, draft.getOnline_id());
        // The initial pot count is the sum of the rows' editPotInit values: 100 + 50 = 150.
        assertEquals(150, draft.getNbr_plant_pot_init());
        // Two rows, each ended by "__@@__", split into two parts.
        assertEquals(2, draft.getEspece_pepiniere().split("__@@__").length);
        // Each coordinate string starts with latitude and longitude joined by "***", here
        // "11.25***2.5***".
        assertTrue(draft.getCoord1(), draft.getCoord1().startsWith("11.25***2.5***"));
        assertTrue(draft.getCoord4(), draft.getCoord4().startsWith("11.25***2.5***"));
        assertEquals(11.25, draft.getLati(), 0);

        // After the draft is saved, the form starts the home screen.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(HomePepiniereActivity.class.getName(), next.getComponent().getClassName());
        HomePepiniereActivity h = Robolectric.buildActivity(HomePepiniereActivity.class, next).setup().get();
        TestSupport.idle();
        assertEquals(2, recycler(h).getAdapter().getItemCount());
        assertEquals("Pépinière de Kérou", text(card(h, 1), R.id.txtNomPepiniere));

        // Card 1 is the draft, so its page shows what was just saved.
        ShowPepiniereActivity s = showPage(h, 1);
        ViewPager slider = s.findViewById(R.id.viewPagerMain);
        // The first slide holds a bitmap decoded from the first photo.
        assertTrue(((ImageView) slider.getChildAt(0)).getDrawable() instanceof BitmapDrawable);
        ((TabLayout) s.findViewById(R.id.lytTab)).getTabAt(1).select();
        // Tab 1 is the species tab. idle() lets its content be drawn before txtEspece is read.
        TestSupport.idle();
        // The page shows current counts: 80 pot plants and 30 bare-root plants from editPotActu
        // and editRacineActu, not the initial 100 and 40.
        assertTrue(text(s, R.id.txtEspece).contains("\nVariété : Locale\nDate de semis : 1-3-2021\nNbr de plants en pot : 80"
                + "\nPrix de vente unitaire plant en pot : 100\nNbr de plants à racine nue : 30"
                + "\nPrix de vente unitaire plant à racine nue : 50\n"));
    }

    /**
     * The complete save refuses a bad field, then sends the record; the new pépinière is stored under the
     * stand-in's id and the list opens with it.
     */
    @Test
    public void addFormSendsThePepiniereToTheOrganisationList() throws Exception {
        // Gives the txt extension the text/plain type in Robolectric's MimeTypeMap before the form
        // is sent.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("txt", "text/plain");
        AddPepiniereActivity a = openAddForm();
        fillRow(a, 0, "Locale", "100");
        TestSupport.gpsFix(11.25, 2.5);
        takePhotos(a);
        // A capacity of 5 is a value the complete save refuses, as the editCapacity error below
        // shows.
        fillHeader(a, "5");
        a.findViewById(R.id.btnSavePep).performClick();
        assertEquals("Formulaire incomplet", ShadowToast.getTextOfLatestToast());
        assertNotNull(error(a, R.id.editCapacity));

        type(a, R.id.editCapacity, "2000");
        // Clears anything started earlier, so the wait below sees only what follows the second
        // save.
        shadowOf(a).clearNextStartedActivities();
        a.findViewById(R.id.btnSavePep).performClick();
        // The send is not finished when the click returns, so the test waits until the form starts
        // the next screen.
        TestSupport.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(HomePepiniereActivity.class.getName(), next.getComponent().getClassName());
        // The server's file now holds the seeded record and the new one. Its numbers come back as
        // Long, hence 1L and 2000L.
        List<Map<String, Object>> sent = api.read("pepinieres.jsonl");
        assertEquals(2, sent.size());
        Map<String, Object> pep = sent.get(1);
        assertEquals("Pépinière de Kérou", pep.get("nom_pepiniere"));
        // user_pepiniere_id is the operator's id, which login_pep stored as 1.
        assertEquals(1L, pep.get("user_pepiniere_id"));
        assertEquals(2000L, pep.get("capacity"));
        assertEquals("RBT-WAP_GIC-WAP", pep.get("ong_appartenance"));
        assertTrue(((String) pep.get("coord2")).startsWith("11.25***2.5***"));
        // A non-empty img3 shows the third photo was sent with the record.
        assertFalse(((String) pep.get("img3")).isEmpty());
        Pepiniere stored = db().getAllLocalPepiniere().get(1);
        // Joins name, online id and etat_data into one string, so a single assertion reports all
        // three. The online id 2 is the id the server gave the new record.
        assertEquals("Pépinière de Kérou|2|1", stored.getNom_pepiniere() + "|" + stored.getOnline_id() + "|"
                + stored.getEtat_data());

        HomePepiniereActivity h = Robolectric.buildActivity(HomePepiniereActivity.class, next).setup().get();
        TestSupport.idle();
        assertEquals(2, recycler(h).getAdapter().getItemCount());
        assertEquals("Pépinière de Kérou", text(card(h, 1), R.id.txtNomPepiniere));
    }

    /** A card's btnEditPep opens the stored pépinière filled, with its species rows, and saves it again. */
    @Test
    public void editOpensTheStoredPepiniereAndSavesItAgain() throws Exception {
        // Gives the txt extension the text/plain type in Robolectric's MimeTypeMap before the
        // edited record is sent.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("txt", "text/plain");
        HomePepiniereActivity h = home();
        TestSupport.closeDialog();
        // btnEditPep on card 0 opens the form for the downloaded pépinière.
        card(h, 0).findViewById(R.id.btnEditPep).performClick();
        Intent edit = shadowOf(h).getNextStartedActivity();
        assertEquals(AddPepiniereActivity.class.getName(), edit.getComponent().getClassName());
        // Permissions are granted before the form is built, as in openAddForm.
        TestSupport.grantFormPermissions();
        AddPepiniereActivity a = Robolectric.buildActivity(AddPepiniereActivity.class, edit).setup().get();
        TestSupport.idle();

        assertEquals("Pépinière de Tamou", text(a, R.id.editNomPepiniere));
        assertEquals("Moli", text(a, R.id.editVillagePep));
        assertEquals("10000", text(a, R.id.editCapacity));
        View form = a.findViewById(android.R.id.content);
        // The species row is rebuilt from the stored string. The spinner selects the species, and
        // only one row exists, so "editVariete1" is absent.
        assertEquals("Moringa", ((Spinner) form.findViewWithTag("spinNomEspece0")).getSelectedItem());
        assertEquals("Moringa oleifera", ((EditText) form.findViewWithTag("editVariete0")).getText().toString());
        assertEquals("450", ((EditText) form.findViewWithTag("editPotActu0")).getText().toString());
        assertNull(form.findViewWithTag("editVariete1"));

        ((EditText) form.findViewWithTag("editPotActu0")).setText("420");
        a.findViewById(R.id.btnSavePep).performClick();
        assertEquals(HomePepiniereActivity.class.getName(), waitForStart(a));
        // The local row with id 1 now holds the edited current pot count.
        assertEquals(420, db().getLocalPepiniere(1).getNbr_plant_pot_actu());
        List<Map<String, Object>> sent = api.read("pepinieres.jsonl");
        // Still one record on the server, so the edit updated the existing pépinière instead of
        // adding one.
        assertEquals(1, sent.size());
        assertEquals(420L, sent.get(0).get("nbr_plant_pot_actu"));
        // The nine fields are species, variety, sowing date, initial and current pot counts, pot
        // price, initial and current bare-root counts, and bare-root price. The edited 420 is the
        // fifth field.
        assertEquals("Moringa***Moringa oleifera***5-3-2021***500***420***100***200***180***50__@@__",
                sent.get(0).get("espece_pepiniere"));
        assertEquals("Tamou", sent.get(0).get("commune"));
    }

    /**
     * Tapping a card opens its page: name, date, place, the two tabs (species rows of the current and the older
     * layout, each value under its label) and the slider; Up goes back.
     */
    @Test
    public void cardOpensThePepinierePage() throws Exception {
        Path seed = api.dataDir().resolve("pepinieres.jsonl");
        // Appends a second row in the older layout after the seeded row's terminator. It has eight
        // fields, with a provenance after the variety and a single count and price for each kind
        // of plant.
        Files.writeString(seed, Files.readString(seed).replace("***50__@@__",
                "***50__@@__Karité***Vitellaria paradoxa***Kandi***1-2-2019***300***150***60***75__@@__"));
        HomePepiniereActivity h = home();
        TestSupport.closeDialog();
        ShowPepiniereActivity s = showPage(h, 0);

        assertEquals("Pépinière de Tamou", text(s, R.id.txtNomPepiniere));
        // The date is written in French with a two-digit day, and only its start is compared.
        assertTrue(text(s, R.id.txtUpdatedAt), text(s, R.id.txtUpdatedAt).startsWith("05 avril 2021"));
        assertEquals("Tamou", text(s, R.id.txtCommune));
        assertEquals("Moli", text(s, R.id.txtVillage));

        TabLayout tabs = s.findViewById(R.id.lytTab);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Info", tabs.getTabAt(0).getText());
        assertEquals("Espèces produites", tabs.getTabAt(1).getText());
        // The operator's name and first name are joined by a space, and the capacity carries the
        // suffix " plants".
        assertEquals("Issa Moussa", text(s, R.id.txtNomPep));
        assertEquals("10000 plants", text(s, R.id.txtCapacity));
        tabs.getTabAt(1).select();
        TestSupport.idle();
        // Every row, the last included, is followed by this separator line.
        String line = "\n______________________________________________\n";
        // The older row shows its provenance line and uses its single counts, 300 and 60, as the
        // plant numbers.
        assertEquals("Espèce en production : Moringa\nVariété : Moringa oleifera\nDate de semis : 5-3-2021"
                + "\nNbr de plants en pot : 450\nPrix de vente unitaire plant en pot : 100\nNbr de plants à racine nue : 180"
                + "\nPrix de vente unitaire plant à racine nue : 50" + line + "Espèce en production : Karité"
                + "\nVariété : Vitellaria paradoxa\nProvenance : Kandi\nDate de semis : 1-2-2019\nNbr de plants en pot : 300"
                + "\nPrix de vente unitaire plant en pot : 150\nNbr de plants à racine nue : 60"
                + "\nPrix de vente unitaire plant à racine nue : 75" + line, text(s, R.id.txtEspece));

        ViewPager slider = s.findViewById(R.id.viewPagerMain);
        // The slider holds one page per photo slot, four in all.
        assertEquals(4, slider.getAdapter().getCount());
        // After 3 seconds of main-looper time, the slider has moved from slide 0 to slide 1 on its
        // own.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(1, slider.getCurrentItem());
        assertTrue(slider.getChildCount() > 0);

        // Up from the page starts the home screen and finishes the page.
        shadowOf(s).clickMenuItem(android.R.id.home);
        assertEquals(HomePepiniereActivity.class.getName(), started(s));
        assertTrue(s.isFinishing());
    }

    /** WAP Training opens LoginActivity on the first use or without a login, else MainActivity. */
    @Test
    public void menuWapTrainingOpensLoginOrMain() {
        // home() logs the pépinière operator in, so the menu below is reached with a stored
        // pépinière login.
        home();
        assertEquals(LoginActivity.class.getName(), menu(R.id.nav_wap_training).getComponent().getClassName());
        // The entry is checked a second time, so the target stays LoginActivity after a first use
        // while there is still no WAP Training login.
        assertEquals(LoginActivity.class.getName(), menu(R.id.nav_wap_training).getComponent().getClassName());
        // Once TestSupport logs in to WAP Training, the same entry opens MainActivity.
        TestSupport.logIn();
        assertEquals(MainActivity.class.getName(), menu(R.id.nav_wap_training).getComponent().getClassName());
    }

    /** Info and Privacy open AboutActivity's pages; Déconnexion clears the stored pépinières and the login. */
    @Test
    public void menuAboutPagesAndLogout() {
        home();
        // Each menu intent starts AboutActivity, and its page text tells the two entries apart.
        AboutActivity info = Robolectric.buildActivity(AboutActivity.class, menu(R.id.nav_info)).setup().get();
        assertTrue(text(info, R.id.txtAbout).contains("les pépinières"));
        AboutActivity privacy = Robolectric.buildActivity(AboutActivity.class, menu(R.id.nav_privacy)).setup().get();
        assertTrue(text(privacy, R.id.txtAbout).startsWith("Données personnelles"));
        shadowOf(privacy).clickMenuItem(android.R.id.home);
        assertEquals(HomePepiniereActivity.class.getName(), started(privacy));

        // A home built without extras runs on the stored login.
        HomePepiniereActivity h = Robolectric.buildActivity(HomePepiniereActivity.class).setup().get();
        // Déconnexion empties the local pépinière table, clears the login flag and finishes the
        // home.
        shadowOf(h).clickMenuItem(R.id.nav_deconnexion);
        assertEquals(0, db().countPepiniere());
        assertFalse(pref.isUserAlreadyLoggedPepeniere());
        assertTrue(h.isFinishing());
    }

    /*********************************** Helpers ***********************************/

    private LoginPepiniereActivity openLoginPepiniere() {
        // Reaches the pépinière login through LoginActivity's idSitePepiniere link, so the screen
        // is built from the intent the app itself sends.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.idSitePepiniere).performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(LoginPepiniereActivity.class.getName(), next.getComponent().getClassName());
        LoginPepiniereActivity a = Robolectric.buildActivity(LoginPepiniereActivity.class, next).setup().get();
        TestSupport.idle();
        return a;
    }

    /** Fills LoginPepiniereActivity as the operator would and returns the screen it opens. */
    private Intent validLogin(String phone) {
        LoginPepiniereActivity a = openLoginPepiniere();
        type(a, R.id.editCodeLog, "PEP2021");
        type(a, R.id.editPhoneLog, phone);
        type(a, R.id.editPhone2Log, "90000002");
        type(a, R.id.editNomLog, "Issa");
        type(a, R.id.editPrenomLog, "Moussa");
        type(a, R.id.editCommuneLog, "Tamou");
        type(a, R.id.editVillageLog, "Moli");
        a.findViewById(R.id.btnLoginPep).performClick();
        // This is null when a field is refused, since the form then starts nothing.
        return shadowOf(a).getNextStartedActivity();
    }

    /** The extras VerifiyPhoneActivity gives HomePepiniereActivity after the SMS code. */
    private static Intent homeIntent(String code, String phone) {
        // The code and phone vary by caller, so a test can pass a code that login_pep refuses. The
        // other extras are those of the seeded operator.
        return new Intent(TestSupport.app(), HomePepiniereActivity.class)
                .putExtra("code", code).putExtra("phone", phone).putExtra("phone2", "90000002")
                .putExtra("nom", "Issa").putExtra("prenom", "Moussa").putExtra("commune", "Tamou")
                .putExtra("village", "Moli").putExtra("ong", "RBT-WAP_GIC-WAP");
    }

    /** The seeded operator's first home: login_pep, then the organisation's list. */
    private HomePepiniereActivity home() {
        HomePepiniereActivity h = Robolectric.buildActivity(HomePepiniereActivity.class,
                homeIntent("PEP2021", "90000001")).setup().get();
        // The list download ends with this dialog. Callers close it themselves with
        // TestSupport.closeDialog.
        TestSupport.waitForDialog("Données mises à jour");
        return h;
    }

    /**
     * Builds a home without extras and clicks a drawer item. Every entry used with this helper
     * must finish the home, which is asserted before the started intent is returned.
     */
    private Intent menu(int id) {
        HomePepiniereActivity h = Robolectric.buildActivity(HomePepiniereActivity.class).setup().get();
        shadowOf(h).clickMenuItem(id);
        assertTrue(h.isFinishing());
        return shadowOf(h).getNextStartedActivity();
    }

    /** The floating button of the home opens the adding form. */
    private AddPepiniereActivity openAddForm() {
        // home() comes first, so an operator is logged in and one pépinière is stored before the
        // form opens.
        HomePepiniereActivity h = home();
        TestSupport.closeDialog();
        h.findViewById(R.id.btnAddPepiniere).performClick();
        Intent add = shadowOf(h).getNextStartedActivity();
        assertEquals(AddPepiniereActivity.class.getName(), add.getComponent().getClassName());
        // Permissions are granted before the form is built.
        TestSupport.grantFormPermissions();
        AddPepiniereActivity a = Robolectric.buildActivity(AddPepiniereActivity.class, add).setup().get();
        TestSupport.idle();
        // The operator field is prefilled with the name and first name stored at login.
        assertEquals("Issa Moussa", text(a, R.id.editNomPep));
        return a;
    }

    /**
     * Fills every header field the complete save checks. Only the capacity varies, so a test can
     * pass a refused value.
     */
    private void fillHeader(Activity a, String capacity) {
        type(a, R.id.editNomPepiniere, "Pépinière de Kérou");
        type(a, R.id.editVillagePep, "Brignamaro");
        type(a, R.id.editAnExp, "3");
        type(a, R.id.editCapacity, capacity);
        type(a, R.id.editDateActu, "2-5-2021");
    }

    /**
     * Finds each field by its tag plus the row index, such as "editPotInit1". Current counts are
     * fixed at 80 pot and 30 bare-root plants, with initial bare-root at 40.
     */
    private void fillRow(Activity a, int row, String variete, String potInit) {
        View form = a.findViewById(android.R.id.content);
        String[][] values = {{"editVariete", variete}, {"editDateSemis", "1-3-2021"}, {"editPotInit", potInit},
                {"editPotActu", "80"}, {"editPrixPot", "100"}, {"editRacineInit", "40"}, {"editRacineActu", "30"},
                {"editPrixRacine", "50"}};
        for (String[] v : values) {
            ((EditText) form.findViewWithTag(v[0] + row)).setText(v[1]);
        }
    }

    /** The four photos, each taken with the camera (picked in the form's chooser). */
    private void takePhotos(AddPepiniereActivity a) throws Exception {
        // Each slot is {photo button, image view, hint text}. After a photo, the image view holds
        // a drawable and the hint is empty.
        int[][] slots = {{R.id.btnImg1, R.id.imgView1, R.id.txtHintImg1}, {R.id.btnImg2, R.id.imgView2, R.id.txtHintImg2},
                {R.id.btnImg3, R.id.imgView3, R.id.txtHintImg3}, {R.id.btnImg4, R.id.imgView4, R.id.txtHintImg4}};
        for (int[] slot : slots) {
            // The button's chooser must lead to the camera, which is checked through the intent's
            // action.
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, TestSupport.takePhoto(a, slot[0]).getAction());
            assertNotNull(((ImageView) a.findViewById(slot[1])).getDrawable());
            assertEquals("", text(a, slot[2]));
        }
    }

    /** Taps the card at this position and opens the page it starts. */
    private static ShowPepiniereActivity showPage(HomePepiniereActivity h, int position) {
        // Tapping a card starts ShowPepiniereActivity. The page is built from that same intent so
        // it shows that card's pépinière.
        card(h, position).performClick();
        Intent show = shadowOf(h).getNextStartedActivity();
        assertEquals(ShowPepiniereActivity.class.getName(), show.getComponent().getClassName());
        ShowPepiniereActivity s = Robolectric.buildActivity(ShowPepiniereActivity.class, show).setup().get();
        TestSupport.idle();
        return s;
    }

    /**
     * A new handler on the application context reads the database the activities wrote.
     */
    private static DatabaseHandler db() {
        return new DatabaseHandler(TestSupport.app());
    }

    private static RecyclerView recycler(Activity a) {
        // laidOut is applied before returning, because findViewHolderForAdapterPosition only finds
        // holders for items already laid out.
        return TestSupport.laidOut(a.findViewById(R.id.recyViewPepiniere));
    }

    private static View card(Activity a, int position) {
        // A position with no laid-out holder gives null here, and the test then fails with a
        // NullPointerException.
        return recycler(a).findViewHolderForAdapterPosition(position).itemView;
    }
}
