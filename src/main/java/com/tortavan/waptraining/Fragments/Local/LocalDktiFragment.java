/*
 * Lists the Dkti records saved in the local database and opens the tapped one in DktiFragment.
 * onCreateView inflates the layout, titles the action bar and attaches a DktiAdapter built on the
 * empty listeDkti. It then calls chargerDkti, which gives the adapter a copy of each stored row.
 * The tap handler reads the row's id from listeDkti and passes it under "formIdSelected" to a
 * DktiFragment that replaces the content of lytMainActivity.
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

import com.tortavan.waptraining.Adapters.DktiAdapter;
import com.tortavan.waptraining.Fragments.DktiFragment;
import com.tortavan.waptraining.Listeners.DktiClickListener;
import com.tortavan.waptraining.Models.Dkti;
import com.tortavan.waptraining.R;
import com.tortavan.waptraining.Utils.DatabaseHandler;

import java.util.ArrayList;
import java.util.List;

public class LocalDktiFragment extends Fragment {
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private DatabaseHandler dbLocal;
    private LinearLayout lytLocalSuivi;

    private RecyclerView recyclerViewDkti;
    private LinearLayoutManager monLinearLayout;
    /**
     * Given to the adapter while empty; a load with rows points it at the database list, which the
     * tap handler indexes at click time.
     */
    private List<Dkti> listeDkti = new ArrayList<Dkti>();
    private boolean dbExiste = false;
    private int tailleDB = 0;


    private DktiAdapter adapterDkti;

    private String mParam1;
    private String mParam2;



    public static LocalDktiFragment newInstance(String param1, String param2) {
        LocalDktiFragment fragment = new LocalDktiFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public LocalDktiFragment() {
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
     * The host must be an AppCompatActivity with a support action bar, since the title is set
     * through a direct cast.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        lytLocalSuivi = (LinearLayout) inflater.inflate(R.layout.fragment_local_dkti, container, false);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle("Sauvegarde locale");
        recyclerViewDkti = (RecyclerView) lytLocalSuivi.findViewById(R.id.lytRecyViewLocalDkti);

        //instanciation du linearlayout
        monLinearLayout = new LinearLayoutManager(getContext());
        recyclerViewDkti.setLayoutManager(monLinearLayout);

        // The position indexes listeDkti, so this relies on the adapter showing rows in that
        // list's order.
        adapterDkti = new DktiAdapter(listeDkti, getContext(), new DktiClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                //Créer une instance de DktiFragment
                int id = listeDkti.get(position).getId();
                Fragment nouveauFragment = new DktiFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("formIdSelected", id);
                nouveauFragment.setArguments(bundle);
                // Replaces the fragment in lytMainActivity without addToBackStack, so the back
                // stack does not restore this list.
                FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
                transaction.replace(R.id.lytMainActivity, nouveauFragment);
                transaction.commit();

            }
        });
        recyclerViewDkti.setAdapter(adapterDkti);
        // Runs after setAdapter because every row is added through adapterDkti.
        chargerDkti();
        return lytLocalSuivi;
    }

    /**
     * A count of 0 or less skips the full query, leaving the adapter empty and dbExiste false.
     * Otherwise each row is rebuilt from twelve values, including online id, contact_grp and
     * superficie_mesure, and appended in the order getAllLocalDkti returns.
     */
    private void chargerDkti(){
        dbLocal = new DatabaseHandler(getContext());
        tailleDB = dbLocal.countDkti();
        if (tailleDB > 0 ){
            listeDkti = dbLocal.getAllLocalDkti();

            for (Dkti dkti : listeDkti) {
                int id = dkti.getId();
                String on_id = dkti.getOnline_id();
                String animateur = dkti.getAnimateur();
                String type_intervention = dkti.getType_intervention();
                String debut = dkti.getDebut();
                String fin = dkti.getFin();
                String commune = dkti.getCommune();
                String village = dkti.getVillage();
                String contact_grp = dkti.getContact_grp();
                double superficie_mesure = dkti.getSuperficie_mesure();
                double lati = dkti.getLati();
                double longi = dkti.getLongi();

                // The arguments follow the order of the reads above, from id through to longi.
                Dkti ccteh = new Dkti(id, on_id, animateur, type_intervention, debut, fin, commune, village, contact_grp, superficie_mesure, lati, longi);

                adapterDkti.addUneDkti(ccteh);
            }
            dbExiste = true;
        }
    }
}
