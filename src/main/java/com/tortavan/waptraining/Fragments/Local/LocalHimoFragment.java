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

import com.tortavan.waptraining.Adapters.HimoAdapter;
import com.tortavan.waptraining.Fragments.HimoFragment;
import com.tortavan.waptraining.Listeners.HimoClickListener;
import com.tortavan.waptraining.Models.Himo;
import com.tortavan.waptraining.R;
import com.tortavan.waptraining.Utils.DatabaseHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link LocalHimoFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class LocalHimoFragment extends Fragment {
    // TODO: Rename parameter arguments, choose names that match
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    // TODO: Rename and change types of parameters
    private String mParam1;
    private String mParam2;

    private HimoAdapter adapterHimo;
    private DatabaseHandler dbLocal;

    private LinearLayoutManager monLinearLayout;

    private LinearLayout lytHome;

    private RecyclerView recViewHimo;

    private List<Himo> listeHimo=new ArrayList<>();

    private boolean dbExiste=false;
    private int tailleDB=0;


    /**
     * The framework re-creates fragments through this no-argument constructor, so state must go
     * through the arguments bundle.
     */
    public LocalHimoFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment LocalHimoFragment.
     */
    // TODO: Rename and change types and number of parameters
    public static LocalHimoFragment newInstance(String param1, String param2) {
        LocalHimoFragment fragment = new LocalHimoFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null when built with the bare constructor; both fields then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    /**
     * The host must be an AppCompatActivity with a support action bar, and the layout root a
     * LinearLayout, or the casts throw. The view is not attached here because the fragment manager
     * does that.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        lytHome = (LinearLayout) inflater.inflate(R.layout.fragment_local_himo, container, false);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle("Sauvegarde locale");

        //données locales
        recViewHimo = (RecyclerView) lytHome.findViewById(R.id.lytRecyViewHimo);
        monLinearLayout = new LinearLayoutManager(getContext());
        recViewHimo.setLayoutManager(monLinearLayout);

        adapterHimo = new HimoAdapter(listeHimo, getContext(), new HimoClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Reads the field at click time, which after loading is the database list; the
                // adapter received its rows in that same order.
                int formSelect = listeHimo.get(position).getId();

                // Built with the bare constructor, so this bundle holding only "formIdSelected" is
                // its whole set of arguments.
                Fragment fragment = new HimoFragment();
                Bundle b = new Bundle();
                b.putInt("formIdSelected", formSelect);
                fragment.setArguments(b);

                // No back-stack entry is added, so back does not return to this list after the
                // replace.
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.replace(R.id.lytMainActivity, fragment);
                ft.commit();
            }
        });
        recViewHimo.setAdapter(adapterHimo);
        // Called after the adapter is created because each loaded row is added through it.
        chargerHimos();
        return lytHome;
    }

    /**
     * The count is checked first so an empty table skips the fetch. In that case the list stays
     * empty and dbExiste stays false. Each row is passed to the adapter as a new Himo built from
     * its six fields.
     */
    private void chargerHimos(){
        // chargement des donnees existante dans la base de donnees
        dbLocal = new DatabaseHandler(getContext());

        tailleDB = dbLocal.getHimoCount();
        if (tailleDB>0){
            listeHimo = dbLocal.getAllLocalHimo();

            for (int i=0;i<listeHimo.size();i++){
                int id = listeHimo.get(i).getId();
                String debut = listeHimo.get(i).getDebut_date();
                String fin= listeHimo.get(i).getFin_date();
                String commune= listeHimo.get(i).getCommune();
                String lieu= listeHimo.get(i).getLieu();
                int nbr= listeHimo.get(i).getNbr_pers();
                Himo himo = new Himo(
                        id, debut,
                        fin, commune,
                        lieu, nbr
                );
                adapterHimo.addUneHimo(himo);
            }
            dbExiste=true;
        }
    }
}
