/*
 * Shows the AutreActivite records stored in the local database as a scrolling list, and opens a
 * record's detail screen when its row is tapped. onCreateView inflates the layout, sets the action
 * bar title and wires a RecyclerView to an AutreActiviteAdapter built on the empty
 * listeAutreActivite. It then calls chargerAutreActivites, which reads the rows through
 * DatabaseHandler and hands a copy of each to the adapter. The tap handler reads
 * listeAutreActivite at click time and passes the row's id under "formIdSelected" to a new
 * AutreActiviteFragment that replaces the content of lytMainActivity.
 */
package com.tortavan.waptraining.Fragments.Local;

import android.content.Context;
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

import com.tortavan.waptraining.Adapters.AutreActiviteAdapter;
import com.tortavan.waptraining.Fragments.AutreActiviteFragment;
import com.tortavan.waptraining.Models.AutreActivite;
import com.tortavan.waptraining.R;
import com.tortavan.waptraining.Utils.DatabaseHandler;

import java.util.ArrayList;
import java.util.List;

public class LocalAutreActiviteFragment extends Fragment {
        // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
        private static final String ARG_PARAM1 = "param1";
        private static final String ARG_PARAM2 = "param2";

        /**
         * Created anew by every call to chargerAutreActivites, so each view creation opens its own
         * handler.
         */
        private DatabaseHandler dbLocalAutreAct;
        private LinearLayout lytLocalAutreAct;
        private RecyclerView recyViewLocalAutreAct;
        private LinearLayoutManager monLinearLayout;
        /**
         * Starts as the empty list given to the adapter; a load with rows replaces this reference
         * with the database list, and the tap handler indexes whichever list the field holds when
         * the tap happens.
         */
        private List<AutreActivite> listeAutreActivite = new ArrayList<AutreActivite>();
        private AutreActiviteAdapter adapterAutreAct;
        private int tailleDbAct = 0;

        private String mParam1;
        private String mParam2;

        /**
         * Set in onCreateView before the load runs, because chargerAutreActivites builds its
         * DatabaseHandler from it; it is null until a view has been created.
         */
        private Context localActContext;

        public static LocalAutreActiviteFragment newInstance(String param1, String param2) {
            LocalAutreActiviteFragment fragment = new LocalAutreActiviteFragment();
            Bundle args = new Bundle();
            args.putString(ARG_PARAM1, param1);
            args.putString(ARG_PARAM2, param2);
            fragment.setArguments(args);
            return fragment;
        }

        public LocalAutreActiviteFragment() {
            // Required empty public constructor
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Arguments are null when the fragment was made with the public constructor rather
            // than newInstance, and both fields then stay null.
            if (getArguments() != null) {
                mParam1 = getArguments().getString(ARG_PARAM1);
                mParam2 = getArguments().getString(ARG_PARAM2);
            }
        }

        /**
         * The host must be an AppCompatActivity with a support action bar, since the title is set
         * through a direct cast. Each call builds a new adapter and runs a new load.
         */
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            // Inflate the layout for this fragment
            lytLocalAutreAct = (LinearLayout) inflater.inflate(R.layout.fragment_local_autre_activite, container, false);
            ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle("Sauvegarde locale");

            localActContext = getContext();

            recyViewLocalAutreAct = (RecyclerView) lytLocalAutreAct.findViewById(R.id.recyViewLocalAutreAct);
            monLinearLayout = new LinearLayoutManager(localActContext);
            recyViewLocalAutreAct.setLayoutManager(monLinearLayout);

            // The position is used as an index into listeAutreActivite, so this relies on the
            // adapter showing rows in the same order as that list.
            adapterAutreAct = new AutreActiviteAdapter(listeAutreActivite, getContext(), new AutreActiviteAdapter.AutreActiviteClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    //Créer une instance de AutreActiviteFragment
                    int id = listeAutreActivite.get(position).getId();
                    Fragment nouveauFragment = new AutreActiviteFragment();
                    Bundle bundle = new Bundle();
                    bundle.putInt("formIdSelected", id);
                    nouveauFragment.setArguments(bundle);
                    // The transaction is committed without addToBackStack, so the fragment back
                    // stack does not restore this list when Back is pressed.
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    transaction.replace(R.id.lytMainActivity, nouveauFragment);
                    transaction.commit();
                }
            });

            recyViewLocalAutreAct.setAdapter(adapterAutreAct);
            // Must run after setAdapter's adapter exists, since every loaded row is passed through
            // adapterAutreAct; called earlier it would hit a null adapter.
            chargerAutreActivites();

            return lytLocalAutreAct;
        }


        /**
         * The table is queried only when the count is positive. An empty table leaves the list
         * empty. Each row is copied into a new AutreActivite with the eight fields read here and its
         * coordinates, and appended in database order.
         */
        private void chargerAutreActivites(){
            dbLocalAutreAct = new DatabaseHandler(localActContext);
            tailleDbAct = dbLocalAutreAct.getAutreActivitesCount();
            if (tailleDbAct > 0 ){
                listeAutreActivite = dbLocalAutreAct.getAllLocalAutreActivites();

                for (AutreActivite autreActivite : listeAutreActivite) {
                    int id = autreActivite.getId();
                    String nomAnimateur = autreActivite.getNom_animateur();
                    String domaineAct = autreActivite.getDomaine_act();
                    String themeAct = autreActivite.getTheme_act();
                    String debutAct = autreActivite.getDebut_act();
                    String finAct = autreActivite.getFin_act();
                    String communeAct = autreActivite.getCommune_act();
                    String villageAct = autreActivite.getVillage_act();

                    AutreActivite autAct = new AutreActivite(id, nomAnimateur, domaineAct, themeAct, debutAct, finAct, communeAct, villageAct);
                    autAct.setLati(autreActivite.getLati());
                    autAct.setLongi(autreActivite.getLongi());
                    adapterAutreAct.addUneAutreActivite(autAct);

                }
            }

        }
}
