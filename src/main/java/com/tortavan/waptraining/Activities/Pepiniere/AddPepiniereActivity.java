/*
 * Adds the form fragment once, passing on the nursery id from the launching intent. Up and system
 * Back both go through retourHomePepiniere, so leaving always opens the nursery home and closes
 * this screen. The GPS methods hand each call to a tracker owned by this activity, which is
 * stopped on destroy.
 */
package com.tortavan.waptraining.Activities.Pepiniere;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.tortavan.waptraining.Fragments.Pepiniere.AddPepiniereFragment;
import com.tortavan.waptraining.R;
import com.tortavan.waptraining.Utils.GpsTracker;

/**
 * Ajout ou modification d'une pépinière : héberge AddPepiniereFragment ("pepiniereId" 0 pour une
 * nouvelle) et lui fournit la position GPS.
 */
public class AddPepiniereActivity extends AppCompatActivity {

    /**
     * The form reaches this tracker only through the host's three public GPS methods.
     */
    private GpsTracker gpsTracker = new GpsTracker(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_pepiniere);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle("Pépinière");
        actionBar.setDisplayHomeAsUpEnabled(true);

        // Skipped after recreation, because the fragment manager restores the fragment together
        // with the arguments it was first given.
        if (savedInstanceState == null) {
            Fragment fragment = new AddPepiniereFragment();
            Bundle args = new Bundle();
            // A missing extra gives 0, so opening the screen without an id starts a new nursery.
            args.putInt("pepiniereId", getIntent().getIntExtra("pepiniereId", 0));
            fragment.setArguments(args);
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.lytAddPepiniere, fragment);
            fragmentTransaction.commit();
        }

        //Back : retour à HomePepiniereActivity, comme Up
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // The callback is registered as enabled and tied to this activity's lifecycle. It
                // replaces the default Back, which would only close the screen.
                retourHomePepiniere();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            retourHomePepiniere();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Shared by Up and Back. It starts the home screen and then finishes this one, so the form
     * does not remain on the back stack.
     */
    private void retourHomePepiniere() {
        Intent i = new Intent(getApplicationContext(), HomePepiniereActivity.class);
        startActivity(i);
        finish();
    }

    /********************************************GPS*********************************************************/

    public void currentPositionByGps() {
        // Starts a position request. The fragment reaches it through its host activity.
        gpsTracker.currentPositionByGps();
    }

    public boolean isCoordGpsFetch() {
        return gpsTracker.isCoordGpsFetch();
    }

    public double[] currentPosition() {
        // The coordinates come straight from the tracker, with no copy or check.
        return gpsTracker.currentPosition();
    }

    @Override
    protected void onDestroy() {
        // The tracker is stopped before the activity is torn down.
        gpsTracker.stop();
        super.onDestroy();
    }
}
