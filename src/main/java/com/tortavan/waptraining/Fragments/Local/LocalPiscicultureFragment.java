/*
 * Lists the Pisciculture records saved in the local database and opens one for viewing when it is
 * tapped. onCreateView inflates the layout, sets the action bar title and attaches a vertical
 * RecyclerView with its adapter, then calls chargerFormations, which reads the row count and, if
 * it is above zero, feeds a copy of each stored record to the adapter. A tap reads the id at that
 * position from listeFormation and replaces the main container with a PiscicultureFragment that
 * carries the id.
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

import com.tortavan.waptraining.Adapters.PiscicultureAdapter;
import com.tortavan.waptraining.Fragments.PiscicultureFragment;
import com.tortavan.waptraining.Listeners.PiscicultureClickListener;
import com.tortavan.waptraining.Models.Pisciculture;
import com.tortavan.waptraining.R;
import com.tortavan.waptraining.Utils.DatabaseHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link LocalPiscicultureFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class LocalPiscicultureFragment extends Fragment {
    // TODO: Rename parameter arguments, choose names that match
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    // TODO: Rename and change types of parameters
    private String mParam1;
    private String mParam2;

    /**
     * Built once in onCreateView around the initial empty listeFormation, then filled only through
     * addUnePisci calls in chargerFormations.
     */
    private PiscicultureAdapter adapterFormation;
    private DatabaseHandler dbLocal;

    private LinearLayoutManager monLinearLayout;

    private LinearLayout lytLocalDB;

    private RecyclerView recyclerViewFormation;

    /**
     * Starts empty and is handed to the adapter; chargerFormations then points this field at the
     * list returned by the database, and the click handler reads the field at click time, so it
     * indexes that loaded list.
     */
    private List<Pisciculture> listeFormation=new ArrayList<>();

    private ArrayList<String> listeFormString=new ArrayList<>();

    /**
     * Both are set by chargerFormations: tailleDB holds the stored row count, and dbExiste becomes
     * true only when that count is above zero.
     */
    private boolean dbExiste=false;
    private int tailleDB=0;


    public LocalPiscicultureFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment LocalPiscicultureFragment.
     */
    // TODO: Rename and change types and number of parameters
    public static LocalPiscicultureFragment newInstance(String param1, String param2) {
        // Stores both strings in the argument bundle so onCreate can read them back into mParam1
        // and mParam2 after the fragment is created.
        LocalPiscicultureFragment fragment = new LocalPiscicultureFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        lytLocalDB = (LinearLayout) inflater.inflate(R.layout.fragment_local_pisciculture, container, false);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle("Sauvegarde locale");

        //données locales
        recyclerViewFormation = (RecyclerView) lytLocalDB.findViewById(R.id.lytRecyViewLocalPisci);
        // The default LinearLayoutManager stacks rows vertically in the order the adapter holds
        // them.
        monLinearLayout = new LinearLayoutManager(getContext());
        recyclerViewFormation.setLayoutManager(monLinearLayout);

        adapterFormation = new PiscicultureAdapter(listeFormation, getContext(), new PiscicultureClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Position is used as an index into listeFormation, which matches the adapter only
                // because chargerFormations adds items in that list's index order.
                int idPise = listeFormation.get(position).getId();
                Fragment fragment = PiscicultureFragment.newInstance("", "");
                Bundle argument = new Bundle();
                argument.putInt("formIdSelected", idPise);
                fragment.setArguments(argument);

                // The detail fragment takes the place of whatever is in lytMainActivity; commit
                // schedules the change rather than running it at once.
                FragmentTransaction ft = getParentFragmentManager().beginTransaction();
                ft.replace(R.id.lytMainActivity, fragment);
                ft.commit();
            }
        });
        recyclerViewFormation.setAdapter(adapterFormation);
        // Must run after adapterFormation is assigned, since loading calls addUnePisci on it and
        // would fail on a null adapter.
        chargerFormations();
        return lytLocalDB;
    }

    private void chargerFormations(){
        // chargement des donnees existante dans la base de donnees
        dbLocal = new DatabaseHandler(getContext());

        // With zero rows the block is skipped: the list stays empty, no items are added and
        // dbExiste stays false.
        tailleDB = dbLocal.countPisciculture();
        if (tailleDB>0){
            listeFormation = dbLocal.getAllLocalPisciculture();

            for (int i=0;i<listeFormation.size();i++){
                String commune = listeFormation.get(i).getCommune();
                String village = listeFormation.get(i).getVillage();
                String codeTheme= listeFormation.get(i).getTheme_cva();
                String codeMaillon= listeFormation.get(i).getMaillon();
                String debut= listeFormation.get(i).getDebut();
                double lati= listeFormation.get(i).getLati();
                double longi= listeFormation.get(i).getLongi();
                // Each loaded record is rebuilt from id, online id, theme, maillon, commune,
                // village, beneficiary name, start date and coordinates; for example, three stored
                // rows give three addUnePisci calls for i = 0, 1 and 2.
                Pisciculture formation = new Pisciculture(
                        listeFormation.get(i).getId(), listeFormation.get(i).getOnline_id(),
                        codeTheme, codeMaillon,
                        commune, village, listeFormation.get(i).getNom_benef(),
                        debut,
                        lati, longi
                );
                adapterFormation.addUnePisci(formation);
            }
            dbExiste=true;
        }
    }
}
