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

import com.tortavan.waptraining.Adapters.EducEnvAdapter;
import com.tortavan.waptraining.Fragments.EducEnvFragment;
import com.tortavan.waptraining.Listeners.EducEnvClickListener;
import com.tortavan.waptraining.Models.EducEnv;
import com.tortavan.waptraining.R;
import com.tortavan.waptraining.Utils.DatabaseHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link LocalEducEnvFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class LocalEducEnvFragment extends Fragment {
    // TODO: Rename parameter arguments, choose names that match
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    // TODO: Rename and change types of parameters
    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    private EducEnvAdapter adapterEducEnv;
    private DatabaseHandler dbLocal;

    private LinearLayoutManager monLinearLayout;

    private LinearLayout lytLocalEduc;

    private RecyclerView recyclerViewEduc;

    private List<EducEnv> listeEducEnv=new ArrayList<>();

    private ArrayList<String> listeFormString=new ArrayList<>();

    private boolean dbExiste=false;
    private int tailleDB=0;


    /**
     * The framework re-creates fragments through this no-argument constructor, so anything the
     * fragment needs must travel in the arguments bundle.
     */
    public LocalEducEnvFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment LocalEducEnvFragment.
     */
    // TODO: Rename and change types and number of parameters
    public static LocalEducEnvFragment newInstance(String param1, String param2) {
        // The parameters go into the arguments bundle so they survive the fragment being destroyed
        // and re-created.
        LocalEducEnvFragment fragment = new LocalEducEnvFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment was built with the bare constructor, and both
        // fields then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    /**
     * The host must be an AppCompatActivity with a support action bar, or the cast or the title
     * call throws. The layout root must be a LinearLayout. attachToRoot is false because the
     * fragment manager adds the returned view itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        lytLocalEduc = (LinearLayout) inflater.inflate(R.layout.fragment_local_educ_env, container, false);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle("Sauvegarde locale");

        //données locales
        recyclerViewEduc = (RecyclerView) lytLocalEduc.findViewById(R.id.lytRecyViewLocalEduc);
        monLinearLayout = new LinearLayoutManager(getContext());
        recyclerViewEduc.setLayoutManager(monLinearLayout);

        // Position is looked up in the field at click time. After loading, that field holds the
        // list returned by the database, whose rows were added to the adapter in the same order.
        adapterEducEnv = new EducEnvAdapter(listeEducEnv, getContext(), new EducEnvClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                int idPise = listeEducEnv.get(position).getId();
                Fragment fragment = EducEnvFragment.newInstance("", "");
                // This bundle replaces the one set by newInstance, so the new fragment receives
                // only the selected id under "formIdSelected".
                Bundle argument = new Bundle();
                argument.putInt("formIdSelected", idPise);
                fragment.setArguments(argument);

                // Replace removes this list from the main container. With no back-stack entry, the
                // back button does not return to it. Commit runs asynchronously.
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.replace(R.id.lytMainActivity, fragment);
                ft.commit();
            }
        });
        recyclerViewEduc.setAdapter(adapterEducEnv);
        // Must run after the adapter exists, since loading adds rows through it.
        chargerEducEnvs();
        return lytLocalEduc;
    }

    /**
     * Loads the locally saved records and hands a rebuilt copy of each to the adapter. With a
     * count of zero nothing is fetched, the list stays empty and dbExiste stays false.
     */
    private void chargerEducEnvs(){
        // chargement des donnees existante dans la base de donnees
        dbLocal = new DatabaseHandler(getContext());

        tailleDB = dbLocal.getEducsCount();
        if (tailleDB > 0) {
            listeEducEnv = dbLocal.getAllLocalEducs();

            for (int i = 0; i < listeEducEnv.size(); i++) {
                String deb_educ = listeEducEnv.get(i).getDeb_educ();
                String lieu_educ = listeEducEnv.get(i).getLieu_educ();
                EducEnv educeEnvs = new EducEnv(
                        listeEducEnv.get(i).getId(),
                        listeEducEnv.get(i).getTheme_educ(),
                        deb_educ,
                        listeEducEnv.get(i).getFin_educ(),
                        lieu_educ,
                        listeEducEnv.get(i).getVillage_educ(),
                        listeEducEnv.get(i).getLati(),
                        listeEducEnv.get(i).getLongi()
                );
                adapterEducEnv.addUneEducEnv(educeEnvs);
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
        // The listener is set only when the host implements the interface; otherwise
        // onButtonPressed does nothing.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment keeps no reference to the activity after detaching.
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
