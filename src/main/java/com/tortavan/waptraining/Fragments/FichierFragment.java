/*
 * Shows, under the title "Historique", the entries stored in the local DatabaseHandler, loaded
 * once each time the view is created. onCreateView wires a RecyclerView to a FichierAdapter, then
 * chargerFichiers copies each stored row into that adapter. Tapping a row only shows a toast
 * saying the data was already sent. A host activity that implements OnFragmentInteractionListener
 * is captured on attach and released on detach, and onButtonPressed forwards a Uri to it.
 */
package com.tortavan.waptraining.Fragments;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tortavan.waptraining.Adapters.FichierAdapter;
import com.tortavan.waptraining.Listeners.FichierClickListener;
import com.tortavan.waptraining.Models.Fichier;
import com.tortavan.waptraining.R;
import com.tortavan.waptraining.Utils.DatabaseHandler;

import java.util.ArrayList;
import java.util.List;

public class FichierFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    private OnFragmentInteractionListener mListener;
    private LinearLayout lytFichierDB;
    private RecyclerView recyclerViewFichier;
    private FichierAdapter adapterFichier;
    private LinearLayoutManager monLinearLayout;
    private Context fileContext;
    private DatabaseHandler dbLocal;
    private List<Fichier> listeFichier = new ArrayList<Fichier>();
    /**
     * dbExiste and tailleFileDB record the outcome of the last chargerFichiers run; dbExiste stays
     * false while the table is empty.
     */
    private boolean dbExiste = false;
    private int tailleFileDB = 0;

    public FichierFragment() {
        // Required empty public constructor
    }


    /**
     * Both strings go into the arguments Bundle and are read back in onCreate.
     */
    public static FichierFragment newInstance(String param1, String param2) {
        FichierFragment fragment = new FichierFragment();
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
        lytFichierDB = (LinearLayout) inflater.inflate(R.layout.fragment_fichier, container, false);
        // The recycler view is looked up in the inflated layout before the layout manager and
        // adapter are attached to it.
        recyclerViewFichier = (RecyclerView) lytFichierDB.findViewById(R.id.lytRecyViewFichier);


        fileContext = getContext();
        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle("Historique");

        monLinearLayout = new LinearLayoutManager(getContext());
        recyclerViewFichier.setLayoutManager(monLinearLayout);

        /*
        ---- Listener de l'adapter ----
        */
        listeFichier = new ArrayList<Fichier>();
        // The position is ignored, so every row gives the same toast.
        adapterFichier = new FichierAdapter(listeFichier, getContext(), new FichierClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                Toast.makeText(fileContext,"Donnée déjà envoyée",Toast.LENGTH_SHORT).show();
            }
        });
        recyclerViewFichier.setAdapter(adapterFichier);

        //charger les données de la bd sqLite
        chargerFichiers();
        return lytFichierDB;
    }

    private void chargerFichiers(){
        // A new DatabaseHandler is created on each call, so each time the view is created the
        // table is read again.
        dbLocal = new DatabaseHandler(getContext());
        tailleFileDB = dbLocal.getFichiersCount();
        // With zero rows the adapter keeps its empty list and dbExiste stays false.
        if(tailleFileDB>0){
            // listeFichier now points to the database list.
            // The adapter was built with the earlier list instance, so rows reach it only through
            // addUnFichier. Each copy keeps only the theme, place and creation date.
            listeFichier = dbLocal.getAllLocalFichiers();
            for(Fichier file : listeFichier){
                Fichier monFichier = new Fichier(file.getTheme(),file.getLieu(),file.getCreated_at());
                adapterFichier.addUnFichier(monFichier);
            }
            dbExiste = true;
        }
    }


    /**
     * Does nothing unless onAttach found the listener interface on the host context.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the interface is accepted; mListener just stays null.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment does not keep the activity reference after detaching.
        mListener = null;
    }

    /**
     * Optional callback for the hosting activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
