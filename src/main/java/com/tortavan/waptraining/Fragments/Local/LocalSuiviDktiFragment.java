/*
 * Shows the SuiviDkti forms saved in the local database as a vertical list, and opens
 * SuiviDktiFragment for the form the user taps. onCreateView inflates the layout, sets the action
 * bar title and attaches a SuiviDktiAdapter. It then calls chargerDkti, which fills that adapter
 * from DatabaseHandler. A tap finds the row's database id in listeDkti and passes it as
 * "formIdSelected" while replacing the content of lytMainActivity.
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

import com.tortavan.waptraining.Adapters.SuiviDktiAdapter;
import com.tortavan.waptraining.Fragments.SuiviDktiFragment;
import com.tortavan.waptraining.Listeners.SuiviDktiClickListener;
import com.tortavan.waptraining.Models.SuiviDkti;
import com.tortavan.waptraining.R;
import com.tortavan.waptraining.Utils.DatabaseHandler;

import java.util.ArrayList;
import java.util.List;

public class LocalSuiviDktiFragment extends Fragment {

    private RecyclerView recyclerViewDkti;
    private SuiviDktiAdapter adapterDkti;
    private LinearLayoutManager monLinearLayout;
    private LinearLayout lytLocalSuiviDkti;
    /**
     * Starts empty and is the list the adapter is built with. chargerDkti later points this field
     * at the list read from the database, and the click listener reads whatever list the field
     * holds at tap time.
     */
    private List<SuiviDkti> listeDkti = new ArrayList<>();
    private DatabaseHandler dbLocal;
    /**
     * Becomes true only in chargerDkti, and only when the database holds at least one SuiviDkti.
     */
    private boolean dbExiste = false;
    /**
     * Row count returned by countSuiviDkti during the last load; 0 until chargerDkti runs.
     */
    private int tailleDB=0;

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;

    public LocalSuiviDktiFragment() {
        // Required empty public constructor
    }

    /**
     * Stores both strings under ARG_PARAM1 and ARG_PARAM2; onCreate reads them back only when
     * arguments are present.
     */
    public static LocalSuiviDktiFragment newInstance(String param1, String param2) {
        LocalSuiviDktiFragment fragment = new LocalSuiviDktiFragment();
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
        // Inflated with attachToRoot false because the fragment manager attaches the returned
        // view. The next step casts the host to AppCompatActivity and needs a support action bar,
        // since getSupportActionBar returns null when there is none.
        lytLocalSuiviDkti = (LinearLayout) inflater.inflate(R.layout.fragment_local_suivi_dkti, container, false);

        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle("Sauvegarde locale");

        recyclerViewDkti = (RecyclerView) lytLocalSuiviDkti.findViewById(R.id.lytRecyViewLocalSuiviDkti);
        monLinearLayout = new LinearLayoutManager(getContext());
        recyclerViewDkti.setLayoutManager(monLinearLayout);

        // The adapter receives listeDkti while it is still empty; rows arrive later one by one
        // through addUnSuiviDkti.
        adapterDkti = new SuiviDktiAdapter(listeDkti, getContext(),new SuiviDktiClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                //Retrouver l'id d'enregistrement BD correspondante à la poition de item choisi
                int id = listeDkti.get(position).getId();
                // The adapter position indexes listeDkti. For example, tapping position 2 reads
                // listeDkti.get(2).getId(), say 17, and sends 17 under "formIdSelected" for the
                // completion screen to load.
                Fragment fragSuiviDktiCompletion = new SuiviDktiFragment();
                Bundle args = new Bundle();
                args.putInt("formIdSelected",id);
                fragSuiviDktiCompletion.setArguments(args);
                // replace removes whatever fragment sits in lytMainActivity. No addToBackStack is
                // called, so the transaction is not recorded on the back stack.
                FragmentTransaction  transactionCompart = getParentFragmentManager().beginTransaction();
                transactionCompart.replace(R.id.lytMainActivity, fragSuiviDktiCompletion);
                transactionCompart.commit();
            }
        });
        // The adapter is attached before chargerDkti runs, so the rows it adds appear in the
        // visible list.
        recyclerViewDkti.setAdapter(adapterDkti);

        //Getting the array or table for populating our list
        chargerDkti();

        return lytLocalSuiviDkti;
    }

    /**
     * Counts first and reads the rows only when the count is above zero. With an empty table,
     * listeDkti, the adapter and dbExiste keep their earlier values.
     */
    private void chargerDkti() {
        //First getting the connexion with local data base
        dbLocal = new DatabaseHandler(getContext());
        //Second, we check if any forms are saved in local database
        tailleDB = dbLocal.countSuiviDkti();
        if(tailleDB>0){
            listeDkti = dbLocal.getAllLocalSuiviDkti();
            for(SuiviDkti dkti : listeDkti) {
                // Builds a new SuiviDkti from the same eleven values, id included. The adapter
                // therefore gets separate objects from those in listeDkti, while position-to-id
                // lookups still match when both lists share the same order.
                SuiviDkti suiviDkti = new SuiviDkti(dkti.getId(),dkti.getNom_resp(), dkti.getType_intervention(), dkti.getDebut(), dkti.getFin(), dkti.getCommune(),dkti.getVillage(), dkti.getBeneficiaire(), dkti.getSuperficie_mesure(), dkti.getLati(), dkti.getLongi());
                // On ajoute un suivi Dkti dans l'adaptateur
                adapterDkti.addUnSuiviDkti(suiviDkti);
            }
            dbExiste = true;
        }
    }
}
