/*
 * Lists the Cogestion records saved locally and opens the chosen one in CogestionFragment.
 * onCreateView inflates the layout, titles the action bar and attaches a CogestionAdapter built on
 * the empty listeCogestion. chargerCogestions then fills the adapter from DatabaseHandler. Tapping
 * a row passes that row's id as "formIdSelected" to a CogestionFragment that replaces
 * lytMainActivity. Separately, onAttach, onDetach and onButtonPressed forward a Uri to the host
 * activity, but only while it is attached and implements OnFragmentInteractionListener.
 */
package com.tortavan.waptraining.Fragments.Local;

import android.content.Context;
import android.net.Uri;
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

import com.tortavan.waptraining.Adapters.CogestionAdapter;
import com.tortavan.waptraining.Fragments.CogestionFragment;
import com.tortavan.waptraining.Listeners.CogestionClickListener;
import com.tortavan.waptraining.Models.Cogestion;
import com.tortavan.waptraining.R;
import com.tortavan.waptraining.Utils.DatabaseHandler;

import java.util.ArrayList;
import java.util.List;

public class LocalCogestionFragment extends Fragment {
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Holds the view inflated by this instance of the fragment.
     */
    private LinearLayout lytLocalCogest;
    private DatabaseHandler dbLocalCogest;
    /**
     * Handed to the adapter while empty; a load with rows points this field at the database list
     * instead, and the tap handler reads whichever list it holds at click time.
     */
    private List<Cogestion> listeCogestion = new ArrayList<Cogestion>();
    private RecyclerView recyclerViewCogest;
    /**
     * Becomes true once a non-empty table has been loaded, and stays false when the count is zero.
     */
    private boolean dbExiste = false;
    private int tailleDB = 0;
    private LinearLayoutManager monLinearLayout;

    //déclaration de l'adapteur;
    private CogestionAdapter adapterCogest;

    private String mParam1;
    private String mParam2;

    /**
     * Non-null only between onAttach and onDetach, and only when the host implements
     * OnFragmentInteractionListener.
     */
    private OnFragmentInteractionListener mListener;

    public LocalCogestionFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment LocalCogestionFragment.
     */
    public static LocalCogestionFragment newInstance(String param1, String param2) {
        LocalCogestionFragment fragment = new LocalCogestionFragment();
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
        lytLocalCogest = (LinearLayout) inflater.inflate(R.layout.fragment_local_cogestion, container, false);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle("Sauvegarde locale");

        recyclerViewCogest = (RecyclerView) lytLocalCogest.findViewById(R.id.lytRecyViewLocalCogestion);

        //instanciation du linearlayout
        monLinearLayout = new LinearLayoutManager(getContext());
        recyclerViewCogest.setLayoutManager(monLinearLayout);

        // The click position indexes listeCogestion, so this relies on the adapter showing rows in
        // that list's order.
        adapterCogest = new CogestionAdapter(listeCogestion, getContext(), new CogestionClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                //Créer une instance de CogestionFragment
                int id = listeCogestion.get(position).getId();
                // newInstance stores two empty strings, but the setArguments call below replaces
                // that bundle, so the new fragment receives only "formIdSelected".
                Fragment nouveauFragment = CogestionFragment.newInstance("","");
                Bundle bundle = new Bundle();
                bundle.putInt("formIdSelected", id);
                nouveauFragment.setArguments(bundle);
                // Uses the manager this fragment belongs to; with no addToBackStack, Back does not
                // return here through the fragment back stack.
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.lytMainActivity, nouveauFragment);
                transaction.commit();
            }
        });

        recyclerViewCogest.setAdapter(adapterCogest);

        // Runs after the adapter is built, because each loaded row is added through adapterCogest.
        chargerCogestions();


        return lytLocalCogest;
    }

    /**
     * Calls made before onAttach, after onDetach, or with a host that lacks the interface are
     * dropped.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the interface is accepted silently, leaving mListener
        // null.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Queries the full table only when getCogestionsCount is positive; with a count of 0 the
     * adapter stays empty and dbExiste stays false. Each row is rebuilt from its id, five text
     * fields and coordinates, and added in database list order.
     */
    private void chargerCogestions(){
        dbLocalCogest = new DatabaseHandler(getContext());
        tailleDB = dbLocalCogest.getCogestionsCount();

        if (tailleDB > 0 ){
            listeCogestion = dbLocalCogest.getAllLocalCogestion();

            for (Cogestion cog_fr : listeCogestion) {
                int id = cog_fr.getId();
                String theme_cogest = cog_fr.getTheme_cogest();
                String deb_cogest = cog_fr.getDeb_cogest();
                String fin_cogest = cog_fr.getFin_cogest();
                String commune_cogest = cog_fr.getCommune_cogest();
                String village_cogest = cog_fr.getVillage_cogest();
                double lati = cog_fr.getLati();
                double longi = cog_fr.getLongi();

                Cogestion coges = new Cogestion(id, theme_cogest, deb_cogest, fin_cogest, commune_cogest, village_cogest, lati, longi);

                adapterCogest.addUneCogestion(coges);

            }
            dbExiste = true;
        }

    }

    /**
     * Implemented by the host activity to receive the Uri passed to onButtonPressed.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
