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

import com.tortavan.waptraining.Adapters.ProdBioAdapter;
import com.tortavan.waptraining.Fragments.ProductionFragment;
import com.tortavan.waptraining.Listeners.ProdBioClickListener;
import com.tortavan.waptraining.Models.ProdBio;
import com.tortavan.waptraining.R;
import com.tortavan.waptraining.Utils.DatabaseHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link LocalProdBioFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class LocalProdBioFragment extends Fragment {
    // TODO: Rename parameter arguments, choose names that match
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    // TODO: Rename and change types of parameters
    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    private ProdBioAdapter adapterProdBio;
    private DatabaseHandler dbLocal;

    private LinearLayoutManager monLinearLayout;

    private LinearLayout lytLocalProd;

    private RecyclerView recyclerViewProd;

    private List<ProdBio> listeProdBio=new ArrayList<>();

    private ArrayList<String> listeFormString=new ArrayList<>();

    private boolean dbExiste=false;
    private int tailleDB=0;


    /**
     * The framework re-creates fragments through this no-argument constructor, so parameters must
     * go through the arguments bundle.
     */
    public LocalProdBioFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment LocalProdBioFragment.
     */
    // TODO: Rename and change types and number of parameters
    public static LocalProdBioFragment newInstance(String param1, String param2) {
        // Storing the parameters in the bundle lets them survive re-creation of the fragment.
        LocalProdBioFragment fragment = new LocalProdBioFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null after construction through the bare constructor; the fields then keep
        // null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    /**
     * The host has to be an AppCompatActivity with a support action bar, and the layout root a
     * LinearLayout, or the casts throw. The view is returned unattached for the fragment manager
     * to add.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        lytLocalProd = (LinearLayout) inflater.inflate(R.layout.fragment_local_prod_bio, container, false);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle("Sauvegarde locale");

        //données locales
        recyclerViewProd = (RecyclerView) lytLocalProd.findViewById(R.id.lytRecyViewLocalProd);
        monLinearLayout = new LinearLayoutManager(getContext());
        recyclerViewProd.setLayoutManager(monLinearLayout);

        adapterProdBio = new ProdBioAdapter(listeProdBio, getContext(), new ProdBioClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position indexes the field at click time, which after loading is the
                // database list; its rows went into the adapter in the same order.
                int formSelect = listeProdBio.get(position).getId();

                Fragment fragment = ProductionFragment.newInstance("", "");
                // Overwrites the bundle from newInstance, so the production fragment gets only the
                // selected id under "formIdSelected".
                Bundle b = new Bundle();
                b.putInt("formIdSelected", formSelect);
                fragment.setArguments(b);

                // The replace drops this list from the container without a back-stack entry. The
                // commit is applied later, not immediately.
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.replace(R.id.lytMainActivity, fragment);
                ft.commit();
            }
        });
        recyclerViewProd.setAdapter(adapterProdBio);
        // Loading needs the adapter, so it comes after setAdapter.
        chargerProdBios();
        return lytLocalProd;
    }

    /**
     * Fetches only when the count is above zero. Otherwise the list stays empty and dbExiste stays
     * false. Each row is rebuilt as a new ProdBio before being added.
     */
    private void chargerProdBios(){
        // chargement des donnees existante dans la base de donnees
        dbLocal = new DatabaseHandler(getContext());

        tailleDB = dbLocal.getProdsCount();
        if (tailleDB>0) {
            listeProdBio = dbLocal.getAllLocalProds();

            for (int i = 0; i < listeProdBio.size(); i++) {
                String debut = listeProdBio.get(i).getDebut_prod();
                String lieu= listeProdBio.get(i).getLieu_prod();
                ProdBio prod = new ProdBio(
                        listeProdBio.get(i).getId(),
                        listeProdBio.get(i).getType_prod(),
                        debut,
                        listeProdBio.get(i).getFin_prod(),
                        lieu,
                        listeProdBio.get(i).getVillage_prod(),
                        listeProdBio.get(i).getLati(),
                        listeProdBio.get(i).getLongi()
                );
                adapterProdBio.addUneProdBio(prod);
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
        // Hosts that do not implement the interface leave mListener null, making onButtonPressed a
        // no-op.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Released on detach so no activity reference outlives the attachment.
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
