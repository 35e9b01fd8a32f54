/*
 * Shows one locally stored nursery: header text, an auto-advancing slider of up to four photos,
 * and two tabs that swap a details fragment or a species fragment into lytContent. The nursery is
 * loaded once in onCreate by the id in the "pepiniereId" extra and kept in currentPep, which the
 * tab listener reads later. A Handler loop advances the slider every 3 seconds until onDestroy
 * removes it. The home button opens HomePepiniereActivity and finishes this screen.
 */
package com.tortavan.waptraining.Activities.Pepiniere;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.tortavan.waptraining.Fragments.Pepiniere.DetailPepFragment;
import com.tortavan.waptraining.Fragments.Pepiniere.EspecePepFragment;
import com.tortavan.waptraining.Models.Pepiniere;
import com.tortavan.waptraining.R;
import com.tortavan.waptraining.Utils.DatabaseHandler;
import com.tortavan.waptraining.Utils.ViewPagerAdapter;

public class ShowPepiniereActivity extends AppCompatActivity {

    /**
     * Main-thread handler for the slider runnable; the runnable reposts itself, so one
     * removeCallbacks call stops the loop.
     */
    private Handler mHandler;
    private Runnable runnable = null;
    private DatabaseHandler dbPepiniere;
    private ViewPager mViewPager;
    private ViewPagerAdapter mViewPagerAdapter;
    private TabLayout lytTab;
    private FrameLayout lytContent;
    private TextView txtNomPepiniere, txtUpdatedAt, txtCommune, txtVillage;

    /**
     * One slot per stored image path, in order img1 to img4; a slot stays null when its path is
     * null.
     */
    private Bitmap[] imagesSlider = new Bitmap[4];

    private Pepiniere currentPep;

    private int valIdPepiniere;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_pepiniere);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        dbPepiniere = new DatabaseHandler(this);

        mHandler = new Handler();
        lytContent = findViewById(R.id.lytContent);
        lytTab = findViewById(R.id.lytTab);
        txtNomPepiniere = findViewById(R.id.txtNomPepiniere);
        txtUpdatedAt = findViewById(R.id.txtUpdatedAt);
        txtCommune = findViewById(R.id.txtCommune);
        txtVillage = findViewById(R.id.txtVillage);

        mViewPager = findViewById(R.id.viewPagerMain);

        // The id defaults to 0 when the extra is absent; the record returned for it feeds every
        // view and fragment below.
        valIdPepiniere = getIntent().getIntExtra("pepiniereId", 0);
        currentPep = dbPepiniere.getLocalPepiniere(valIdPepiniere);
        txtNomPepiniere.setText(currentPep.getNom_pepiniere());
        txtUpdatedAt.setText(currentPep.getUpdated_at());
        txtCommune.setText(currentPep.getCommune());
        txtVillage.setText(currentPep.getVillage());

        String strFileImg1 = currentPep.getImg1();
        if (strFileImg1 != null){
            // Image paths are stored as plain file paths, as AddPepiniereFragment writes them. A
            // file that fails to decode leaves that slide null.
            try {
                Bitmap myBitmap1 = BitmapFactory.decodeFile(strFileImg1);
                imagesSlider[0] = myBitmap1;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        String strFileImg2 = currentPep.getImg2();
        if (strFileImg2 != null){
            try {
                Bitmap myBitmap2 = BitmapFactory.decodeFile(strFileImg2);
                imagesSlider[1] = myBitmap2;

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        String strFileImg3 = currentPep.getImg3();
        if (strFileImg3 != null){
            try {
                Bitmap myBitmap3 = BitmapFactory.decodeFile(strFileImg3);
                imagesSlider[2] = myBitmap3;

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        String strFileImg4 = currentPep.getImg4();
        if (strFileImg4 != null){
            try {
                Bitmap myBitmap4 = BitmapFactory.decodeFile(strFileImg4);
                imagesSlider[3] = myBitmap4;

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Slider images
        mViewPagerAdapter = new ViewPagerAdapter(this, imagesSlider);
        // The adapter receives the whole array, null slots included.
        mViewPager.setAdapter(mViewPagerAdapter);
        // The count of 4 matches the array size, so the slider wraps after the fourth page
        // whatever number of images decoded.
        startAutoSlider(4);

        // tab layout
        TabLayout.Tab firstTab = lytTab.newTab();
        firstTab.setText("Info");
        lytTab.addTab(firstTab);

        TabLayout.Tab secondTab = lytTab.newTab();
        secondTab.setText("Espèces produites");
        lytTab.addTab(secondTab);

        //some event on tab selected
        lytTab.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                Fragment fragment = null;
                // Position 0 is the Info tab and 1 the species tab, in the order they were added
                // above.
                switch (tab.getPosition()) {
                    case 0:
                        fragment = new DetailPepFragment();
                        Bundle args = new Bundle();
                        // Same arguments as the Info fragment built at the end of onCreate; keep
                        // both sets of keys in step when adding one.
                        args.putString("nom_pep", currentPep.getNom_pep());
                        args.putString("phone1", currentPep.getPhone1());
                        args.putString("phone2", currentPep.getPhone2());
                        args.putInt("an_exp", currentPep.getAn_exp());
                        args.putInt("capacity", currentPep.getCapacity());
                        args.putString("material_dispo", currentPep.getMaterial_dispo());
                        fragment.setArguments(args);
                        break;
                    case 1:
                        fragment = new EspecePepFragment();
                        Bundle args2 = new Bundle();
                        args2.putString("espece_pepiniere", currentPep.getEspece_pepiniere());
                        fragment.setArguments(args2);
                        break;
                }

                // replace drops whatever fragment lytContent held, so only the selected tab's
                // content exists.
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.lytContent, fragment);
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                fragmentTransaction.commit();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // firstTab was selected automatically when it was added, before this listener existed, so
        // this call counts as a reselect and does not reach onTabSelected; that is why the Info
        // fragment is committed directly below.
        lytTab.selectTab(firstTab);


        // show detail pep
        Fragment fragmentInfo = new DetailPepFragment();
        Bundle args = new Bundle();
        args.putString("nom_pep", currentPep.getNom_pep());
        args.putString("phone1", currentPep.getPhone1());
        args.putString("phone2", currentPep.getPhone2());
        args.putInt("an_exp", currentPep.getAn_exp());
        args.putInt("capacity", currentPep.getCapacity());
        args.putString("material_dispo", currentPep.getMaterial_dispo());
        fragmentInfo.setArguments(args);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.lytContent, fragmentInfo);
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        fragmentTransaction.commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow opens HomePepiniereActivity explicitly and closes this screen.
        if (item.getItemId() == android.R.id.home) {
            Intent i = new Intent(getApplicationContext(), HomePepiniereActivity.class);
            startActivity(i);
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Schedules a runnable that moves to the next page every 3000 ms and reposts itself. With
     * count 4 the pages go 0, 1, 2, 3, then pos becomes 4 and is reset to 0.
     */
    private void startAutoSlider(final int count) {
        runnable = new Runnable() {
            @Override
            public void run() {
                int pos = mViewPager.getCurrentItem();
                pos = pos + 1;
                if (pos >= count) pos = 0;
                mViewPager.setCurrentItem(pos);
                // Reposting from inside run keeps the loop alive; it stops only when onDestroy
                // removes the callback.
                mHandler.postDelayed(runnable, 3000);
            }
        };
        mHandler.postDelayed(runnable, 3000);
    }

    @Override
    public void onDestroy() {
        // Stops the self-reposting loop so it does not keep driving the ViewPager of a destroyed
        // activity.
        if (runnable != null) mHandler.removeCallbacks(runnable);
        super.onDestroy();
    }

}
