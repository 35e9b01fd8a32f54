/*
 * Shows the Cva records saved locally and opens the chosen one in CvaFragment. onCreateView
 * inflates the layout, sets the action bar title, creates the DatabaseHandler and attaches a
 * CvaAdapter built on the empty listeFormation. chargerFormations then reads the table through
 * that handler and hands a copy of each row to the adapter. A tap passes the row's id under
 * "formIdSelected" to CvaFragment, which replaces lytMainActivity. When the host implements
 * OnFragmentInteractionListener, onButtonPressed forwards a Uri to it between onAttach and
 * onDetach.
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

import com.tortavan.waptraining.Adapters.CvaAdapter;
import com.tortavan.waptraining.Fragments.CvaFragment;
import com.tortavan.waptraining.Listeners.CvaClickListener;
import com.tortavan.waptraining.Models.Cva;
import com.tortavan.waptraining.R;
import com.tortavan.waptraining.Utils.DatabaseHandler;

import java.util.ArrayList;
import java.util.List;

public class LocalCvaFragment extends Fragment {
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Holds the view inflated by this instance of the fragment.
     */
    private LinearLayout lytLocalDB;
    /**
     * Created once per view in onCreateView and reused by chargerFormations, which does not create
     * its own handler.
     */
    private DatabaseHandler dbLocalCva;
    /**
     * Empty when passed to the adapter; a load with rows repoints it at the database list, and the
     * tap handler indexes whichever list it holds at click time.
     */
    private List<Cva> listeFormation = new ArrayList<Cva>();
    private ArrayList<String> listeFormString = new ArrayList<>();
    private RecyclerView recyclerViewFormation;
    private boolean dbExiste = false;
    private int tailleDB = 0;
    private LinearLayoutManager monLinearLayout;

    //déclaration de l'adapteur;
    private CvaAdapter adapterFormation;

    private String mParam1;
    private String mParam2;

    /**
     * Non-null only while attached to a host that implements OnFragmentInteractionListener.
     */
    private OnFragmentInteractionListener mListener;

    public LocalCvaFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment LocalCvaFragment.
     */
    public static LocalCvaFragment newInstance(String param1, String param2) {
        LocalCvaFragment fragment = new LocalCvaFragment();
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
        lytLocalDB = (LinearLayout) inflater.inflate(R.layout.fragment_local_cva, container, false);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle("Sauvegarde locale");


        recyclerViewFormation = (RecyclerView) lytLocalDB.findViewById(R.id.lytRecyViewLocalCva);

        //instanciation du linearlayout
        monLinearLayout = new LinearLayoutManager(getContext());
        recyclerViewFormation.setLayoutManager(monLinearLayout);

        // Instanciation de la base de données de l'application
        dbLocalCva = new DatabaseHandler(getContext());


        // Built after dbLocalCva and before chargerFormations, which needs both the handler and
        // this adapter to be set.
        adapterFormation = new CvaAdapter(listeFormation, getContext(), new CvaClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                //Créer une instance de CvaFragment
                int id = listeFormation.get(position).getId();
                // The empty strings stored by newInstance are discarded when setArguments below
                // replaces the bundle, leaving only "formIdSelected".
                Fragment nouveauFragment = CvaFragment.newInstance("","");
                Bundle bundle = new Bundle();
                bundle.putInt("formIdSelected", id);
                nouveauFragment.setArguments(bundle);
                // With no addToBackStack, the fragment back stack does not restore this list on
                // Back.
                FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
                transaction.replace(R.id.lytMainActivity, nouveauFragment);
                transaction.commit();
            }
        });

        recyclerViewFormation.setAdapter(adapterFormation);

        chargerFormations();

        return lytLocalDB;
    }

    /**
     * Does nothing without an attached listener, so calls outside onAttach and onDetach are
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
        // Hosts without the interface are accepted and leave mListener null.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the detached fragment no longer refers to the activity.
        mListener = null;
    }


    /**
     * Depends on dbLocalCva having been created in onCreateView. When countCva returns 0 or less,
     * no rows load and dbExiste stays false.
     */
    private void chargerFormations(){
        tailleDB = dbLocalCva.countCva();
        if (tailleDB > 0 ){
            listeFormation = dbLocalCva.getAllLocalCva();
            int taille = listeFormation.size();

            // The size is read once before the loop; with 3 rows, indexes 0, 1 and 2 are copied in
            // order.
            for (int i = 0; i < taille; i++) {
                Cva cva = listeFormation.get(i);

                int id = cva.getId();
                String commune = cva.getCommune();
                String village = cva.getVillage();
                String theme_cva = cva.getTheme_cva();
                String maillon = cva.getMaillon();
                String date_actu = cva.getDate_actu();
                double lati = cva.getLati();
                double longi = cva.getLongi();



                // The constructor takes theme and maillon before commune and village, unlike the
                // order of the reads above; online id and nom_benef are read straight from the
                // source row.
                Cva cva2 = new Cva(id, cva.getOnline_id(), theme_cva, maillon, commune, village, cva.getNom_benef(), date_actu, lati, longi);
                adapterFormation.addUneCva(cva2);

            }
            dbExiste = true;
        }

    }
    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
