/*
 * Lists the ComptageEH records saved in the local database and opens the tapped one in
 * ComptageEHFragment. onCreateView inflates the layout, titles the action bar and attaches a
 * ComptageEHAdapter built on the empty listeComptageEH, then calls chargerComptageEH to feed it
 * copies of the stored rows. The tap handler looks up the row's id in listeComptageEH and passes
 * it under "formIdSelected" to the detail fragment, which replaces the content of lytMainActivity.
 */
package com.tortavan.waptraining.Fragments.Local;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tortavan.waptraining.Adapters.ComptageEHAdapter;
import com.tortavan.waptraining.Fragments.ComptageEHFragment;
import com.tortavan.waptraining.Listeners.ComptageEHClickListener;
import com.tortavan.waptraining.Models.ComptageEH;
import com.tortavan.waptraining.R;
import com.tortavan.waptraining.Utils.DatabaseHandler;

import java.util.ArrayList;
import java.util.List;

public class LocalComptageEHFragment extends Fragment {
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private DatabaseHandler dbLocal;
    private LinearLayout lytLocalComptageEH;

    private RecyclerView recyclerViewComptageEH;
    private LinearLayoutManager monLinearLayout;
    /**
     * Empty when given to the adapter; after a load with rows it refers to the database list,
     * which the tap handler indexes at click time.
     */
    private List<ComptageEH> listeComptageEH = new ArrayList<ComptageEH>();
    private boolean dbExiste = false;
    private int tailleDB = 0;

    private ComptageEHAdapter adapterComptageEH;

    private String mParam1;
    private String mParam2;



    public static LocalComptageEHFragment newInstance(String param1, String param2) {
        LocalComptageEHFragment fragment = new LocalComptageEHFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public LocalComptageEHFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    /**
     * The host must be an AppCompatActivity with a support action bar, because the title is set
     * through a direct cast.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        lytLocalComptageEH = (LinearLayout) inflater.inflate(R.layout.fragment_local_comptage_e_h, container, false);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle("Sauvegarde locale");
        recyclerViewComptageEH = (RecyclerView) lytLocalComptageEH.findViewById(R.id.lytRecyViewLocalComptageEH);

        //instanciation du linearlayout
        monLinearLayout = new LinearLayoutManager(getContext());
        recyclerViewComptageEH.setLayoutManager(monLinearLayout);

        // The position indexes listeComptageEH, so this relies on the adapter listing rows in that
        // list's order.
        adapterComptageEH = new ComptageEHAdapter(listeComptageEH, getContext(), new ComptageEHClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                //Créer une instance de ComptageEHFragment
                int id = listeComptageEH.get(position).getId();
                // Built with the public constructor, so its only argument is the record id set
                // just below.
                Fragment nouveauFragment = new ComptageEHFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("formIdSelected", id);
                nouveauFragment.setArguments(bundle);
                // Replaces the fragment in lytMainActivity without addToBackStack, so Back does
                // not bring this list back through the fragment back stack.
                FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
                transaction.replace(R.id.lytMainActivity, nouveauFragment);
                transaction.commit();

            }
        });
        recyclerViewComptageEH.setAdapter(adapterComptageEH);
        // Loading comes after setAdapter because each row is added through adapterComptageEH.
        chargerComptageEH();
        return lytLocalComptageEH;
    }

    /**
     * Skips the full query when countComptageEH returns 0 or less, leaving the list empty and
     * dbExiste false. Otherwise each row is rebuilt field by field, including nbr_total_eh and
     * both coordinates, and appended in the order returned by getAllLocalComptageEH.
     */
    private void chargerComptageEH(){
        dbLocal = new DatabaseHandler(getContext());
        tailleDB = dbLocal.countComptageEH();
        if (tailleDB > 0 ){
            listeComptageEH = dbLocal.getAllLocalComptageEH();

            for (ComptageEH CcEH_fr : listeComptageEH) {
                int id = CcEH_fr.getId();
                String nom_observ = CcEH_fr.getNom_observ();
                String date_observ = CcEH_fr.getDate_observ();
                String commune = CcEH_fr.getCommune();
                String village = CcEH_fr.getVillage();
                int nbr_total_eh = CcEH_fr.getNbr_total_eh();
                double lati = CcEH_fr.getLati();
                double longi = CcEH_fr.getLongi();

                ComptageEH ccteh = new ComptageEH(id, nom_observ, date_observ, commune, village, nbr_total_eh, lati, longi);

                adapterComptageEH.addUnComptageEH(ccteh);
            }
            dbExiste = true;
        }
    }
}
