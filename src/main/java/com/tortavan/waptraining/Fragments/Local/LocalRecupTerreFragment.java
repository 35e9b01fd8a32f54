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

import com.tortavan.waptraining.Adapters.RecupTerreAdapter;
import com.tortavan.waptraining.Fragments.ReboisementFragment;
import com.tortavan.waptraining.Listeners.RecupTerreClickListener;
import com.tortavan.waptraining.Models.RecupTerre;
import com.tortavan.waptraining.R;
import com.tortavan.waptraining.Utils.DatabaseHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link LocalRecupTerreFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class LocalRecupTerreFragment extends Fragment {
    // TODO: Rename parameter arguments, choose names that match
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    // TODO: Rename and change types of parameters
    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    private RecupTerreAdapter adapterRecupTerre;
    private DatabaseHandler dbLocal;

    private LinearLayoutManager monLinearLayout;

    private LinearLayout lytLocalRecup;

    private RecyclerView recyclerViewRecup;

    private List<RecupTerre> listeRecupTerre=new ArrayList<>();

    private ArrayList<String> listeFormString=new ArrayList<>();

    private boolean dbExiste=false;
    private int tailleDB=0;


    /**
     * Required so the framework can re-create the fragment; any state must go in the arguments
     * bundle.
     */
    public LocalRecupTerreFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment LocalRecupTerreFragment.
     */
    // TODO: Rename and change types and number of parameters
    public static LocalRecupTerreFragment newInstance(String param1, String param2) {
        // Parameters are kept in the arguments bundle so they persist when the fragment is
        // re-created.
        LocalRecupTerreFragment fragment = new LocalRecupTerreFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The bundle is null when the bare constructor was used, so both fields may be null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    /**
     * Assumes an AppCompatActivity host with a support action bar and a LinearLayout layout root;
     * otherwise a cast or the title call throws. attachToRoot is false because the fragment
     * manager adds the view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        lytLocalRecup = (LinearLayout) inflater.inflate(R.layout.fragment_local_recup_terre, container, false);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle("Sauvegarde locale");

        //données locales
        recyclerViewRecup = (RecyclerView) lytLocalRecup.findViewById(R.id.lytRecyViewLocalRecup);
        monLinearLayout = new LinearLayoutManager(getContext());
        recyclerViewRecup.setLayoutManager(monLinearLayout);

        adapterRecupTerre = new RecupTerreAdapter(listeRecupTerre, getContext(), new RecupTerreClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Indexes the field at click time, which loading has replaced with the database
                // list; rows were added to the adapter in that list's order.
                int formSelect = listeRecupTerre.get(position).getId();

                // The bundle set here replaces the one from newInstance, leaving only the selected
                // id under "formIdSelected".
                Fragment fragment = ReboisementFragment.newInstance("", "");
                Bundle b = new Bundle();
                b.putInt("formIdSelected", formSelect);
                fragment.setArguments(b);

                // The list fragment is swapped out with no back-stack entry, so back does not
                // return here. The commit executes asynchronously.
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.replace(R.id.lytMainActivity, fragment);
                ft.commit();
            }
        });
        recyclerViewRecup.setAdapter(adapterRecupTerre);
        // Must follow setAdapter since every row is added through the adapter.
        chargerRecupTerres();
        return lytLocalRecup;
    }

    /**
     * A zero count skips the fetch, leaving the list empty and dbExiste false. Otherwise each row
     * is copied into a new RecupTerre, including contact, coordinates and measured area, before
     * reaching the adapter.
     */
    private void chargerRecupTerres(){
        // chargement des donnees existante dans la base de donnees
        dbLocal = new DatabaseHandler(getContext());

        tailleDB = dbLocal.getRecupsCount();
        if (tailleDB>0) {
            listeRecupTerre = dbLocal.getAllLocalRecups();

            for (int i = 0; i < listeRecupTerre.size(); i++) {

                String debut_recup = listeRecupTerre.get(i).getDebut_recup();
                String lieu_recup= listeRecupTerre.get(i).getLieu_recup();
                RecupTerre recup = new RecupTerre(
                        listeRecupTerre.get(i).getId(),
                        listeRecupTerre.get(i).getType_recup(),
                        debut_recup,
                        listeRecupTerre.get(i).getFin_recup(),
                        lieu_recup,
                        listeRecupTerre.get(i).getVillage_recup(),
                        listeRecupTerre.get(i).getContact_grp(),
                        listeRecupTerre.get(i).getLati(),
                        listeRecupTerre.get(i).getLongi(),
                        listeRecupTerre.get(i).getSuperficie_mesure()
                );
                adapterRecupTerre.addUneRecupTerre(recup);
            }
            dbExiste = true;
        }
    }

    // TODO: Rename method, update argument and hook method into UI event
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // mListener is assigned only when the host implements the interface, so onButtonPressed is
        // silent otherwise.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the detached fragment no longer holds the activity.
        mListener = null;
    }

    /**
     * Can be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        // TODO: Update argument type and name
        void onFragmentInteraction(Uri uri);
    }
}
