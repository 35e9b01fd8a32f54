/*
 * Each menu choice swaps one fragment into the container, so only one screen is shown at a time.
 * New-form entries go through loadNewForm, which tags the fragment as a blank record, while
 * saved-draft entries open their list screens directly. The nursery entry leaves for another
 * activity and closes this one, so the main screen does not stay behind it. The GPS methods hand
 * each call to a single tracker that belongs to the activity and is stopped when the activity is
 * destroyed.
 */
package com.tortavan.waptraining.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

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
import com.tortavan.waptraining.R;
import com.tortavan.waptraining.Utils.GpsTracker;
import com.tortavan.waptraining.Utils.PrefManager;

/**
 * Ecran principal : ses fragments passent tous par le conteneur lytMainActivity, et son menu mène
 * à chaque écran. Il fournit aussi la position GPS aux formulaires.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Created in onCreate and read only by the nursery branch, to check whether a nursery login is
     * already stored.
     */
    private PrefManager prefManMain;
    /**
     * Built with the activity as its context when the activity object is created. Forms reach it
     * only through the three public GPS methods below.
     */
    private GpsTracker gpsTracker = new GpsTracker(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        prefManMain = new PrefManager(this);

        //Ecran d'accueil : les thèmes
        if (savedInstanceState == null) {
            // This runs only on a first launch. After a rotation the fragment manager restores the
            // fragment already in the container, and loading again would throw away that screen
            // and its input.
            loadFragment(ThemeFragment.newInstance("Ok", "Ok"));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        // Returning true makes the inflated main_menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.nav_themes) {
            // Plain screens get no arguments beyond the two strings passed to newInstance.
            loadFragment(ThemeFragment.newInstance("Ok", "Ok"));
        } else if (id == R.id.nav_notes) {
            loadFragment(NoteFragment.newInstance("", ""));
        } else if (id == R.id.nav_historique) {
            loadFragment(FichierFragment.newInstance("", ""));
        } else if (id == R.id.nav_profil) {
            loadFragment(ProfilFragment.newInstance("", ""));
        } else if (id == R.id.nav_ouvriers) {
            loadFragment(OuvrierFragment.newInstance("", ""));
        } else if (id == R.id.nav_materiel) {
            loadFragment(BenefMaterielFragment.newInstance("", ""));
        } else if (id == R.id.nav_paiement) {
            loadFragment(ConfirmationPaiementFragment.newInstance("", ""));
        }
        //Nouveaux formulaires
        else if (id == R.id.nav_new_formation) {
            // formIdSelected 0 means "no stored draft". DktiFragment, for example, then prefills
            // only the animator name and inserts a new row on a draft save.
            loadNewForm(FormFragment.newInstance("", ""));
        } else if (id == R.id.nav_new_cva) {
            loadNewForm(CvaFragment.newInstance("", ""));
        } else if (id == R.id.nav_new_pisciculture) {
            loadNewForm(PiscicultureFragment.newInstance("", ""));
        } else if (id == R.id.nav_new_himo) {
            // Some forms are built with their no-argument constructor. loadNewForm still gives
            // them their arguments, so they follow the same path as the newInstance ones.
            loadNewForm(new HimoFragment());
        } else if (id == R.id.nav_new_educ_env) {
            loadNewForm(EducEnvFragment.newInstance("", ""));
        } else if (id == R.id.nav_new_production) {
            loadNewForm(ProductionFragment.newInstance("", ""));
        } else if (id == R.id.nav_new_cogestion) {
            loadNewForm(CogestionFragment.newInstance("", ""));
        } else if (id == R.id.nav_new_autre_activite) {
            loadNewForm(new AutreActiviteFragment());
        } else if (id == R.id.nav_new_comptage_eh) {
            loadNewForm(new ComptageEHFragment());
        } else if (id == R.id.nav_new_dkti) {
            loadNewForm(new DktiFragment());
        } else if (id == R.id.nav_new_suivi_dkti) {
            loadNewForm(new SuiviDktiFragment());
        } else if (id == R.id.nav_new_reboisement) {
            loadNewForm(ReboisementFragment.newInstance("", ""));
        }
        //Sauvegardes locales
        else if (id == R.id.nav_local_formation) {
            // The saved-draft lists are loaded without formIdSelected, because they are list
            // screens rather than forms.
            loadFragment(LocalDBFragment.newInstance("", ""));
        } else if (id == R.id.nav_local_cva) {
            loadFragment(LocalCvaFragment.newInstance("", ""));
        } else if (id == R.id.nav_local_pisciculture) {
            loadFragment(LocalPiscicultureFragment.newInstance("", ""));
        } else if (id == R.id.nav_local_himo) {
            loadFragment(LocalHimoFragment.newInstance("", ""));
        } else if (id == R.id.nav_local_educ_env) {
            loadFragment(LocalEducEnvFragment.newInstance("", ""));
        } else if (id == R.id.nav_local_production) {
            loadFragment(LocalProdBioFragment.newInstance("", ""));
        } else if (id == R.id.nav_local_cogestion) {
            loadFragment(LocalCogestionFragment.newInstance("", ""));
        } else if (id == R.id.nav_local_autre_activite) {
            loadFragment(LocalAutreActiviteFragment.newInstance("", ""));
        } else if (id == R.id.nav_local_comptage_eh) {
            loadFragment(LocalComptageEHFragment.newInstance("", ""));
        } else if (id == R.id.nav_local_dkti) {
            loadFragment(LocalDktiFragment.newInstance("", ""));
        } else if (id == R.id.nav_local_suivi_dkti) {
            loadFragment(LocalSuiviDktiFragment.newInstance("", ""));
        } else if (id == R.id.nav_local_reboisement) {
            loadFragment(LocalRecupTerreFragment.newInstance("", ""));
        }
        //Pépinière : comme idSitePepiniere de LoginActivity
        else if (id == R.id.nav_pepiniere) {
            // In both cases finish() removes MainActivity from the back stack, so Back from the
            // nursery screens does not come back here.
            if (prefManMain.isUserAlreadyLoggedPepeniere()) {
                Intent intent = new Intent(getApplicationContext(), HomePepiniereActivity.class);
                startActivity(intent);
                finish();
            } else {
                Intent intent = new Intent(getApplicationContext(), LoginPepiniereActivity.class);
                startActivity(intent);
                finish();
            }
        }

        // Handled items also reach the superclass, and its result is what the method returns. The
        // selected screen has already been loaded at this point.
        return super.onOptionsItemSelected(item);
    }

    //Nouveau formulaire : formIdSelected à 0
    private void loadNewForm(Fragment fragment) {
        // setArguments swaps in this Bundle as the fragment's whole argument set, replacing any
        // Bundle the fragment already carries. It must run before loadFragment commits, because a
        // fragment cannot take new arguments once it has been added.
        Bundle bundle = new Bundle();
        bundle.putInt("formIdSelected", 0);
        fragment.setArguments(bundle);
        loadFragment(fragment);
    }

    private void loadFragment(Fragment fragment) {
        // The transaction is never added to the back stack. Each replace therefore discards the
        // previous screen, and Back leaves the activity instead of stepping through the screens.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.lytMainActivity, fragment);
        // commit() schedules the swap on the main thread rather than doing it at once.
        transaction.commit();
    }

    /********************************************GPS*********************************************************/

    public void currentPositionByGps() {
        // Starts a position request on the shared tracker. The forms call it through their host
        // activity.
        gpsTracker.currentPositionByGps();
    }

    public boolean isCoordGpsFetch() {
        // Tells callers whether the tracker has obtained coordinates yet, before they read
        // currentPosition().
        return gpsTracker.isCoordGpsFetch();
    }

    public double[] currentPosition() {
        // The array comes straight from the tracker. It is not copied or checked here.
        return gpsTracker.currentPosition();
    }

    @Override
    protected void onDestroy() {
        // The tracker is stopped before super.onDestroy(), so position updates end together with
        // the activity.
        gpsTracker.stop();
        super.onDestroy();
    }
}
