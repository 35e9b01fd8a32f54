/*
 * Lists training themes in a RecyclerView. They come from the local database when it holds any,
 * and otherwise are downloaded as a JSON array from the API. A download shows a progress dialog,
 * sends a Volley request, and turns each object into a Theme. Each Theme is added to the adapter
 * and to the database, and a key string goes into themeSet, which is then saved to PrefManager.
 * The last element of the array is read as a nested array of training organisations, saved as
 * orgSet, and the outcome is shown in a dialog. The refresh button empties the database, the
 * adapter and both sets before downloading again, so they hold only the latest download.
 */
package com.tortavan.waptraining.Fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.tortavan.waptraining.Adapters.ThemeAdapter;
import com.tortavan.waptraining.Listeners.ThemeClickListener;
import com.tortavan.waptraining.Models.Theme;
import com.tortavan.waptraining.R;
import com.tortavan.waptraining.Utils.ApiVolley;
import com.tortavan.waptraining.Utils.CustomDialogView;
import com.tortavan.waptraining.Utils.DatabaseHandler;
import com.tortavan.waptraining.Utils.PrefManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThemeFragment extends Fragment {

    public ThemeFragment() {
        // Required empty public constructor
    }

    private OnFragmentInteractionListener mListener;

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private DatabaseHandler dbTheme;
    private PrefManager prefManager;

    private RelativeLayout lytHome;
    private RecyclerView recyclerViewTheme;
    private LinearLayoutManager monLinearLayout;
    private ThemeAdapter adapterTheme;
    private FloatingActionButton btnRefresh;
    /**
     * Raw sets filled with Strings: theme keys and organisation names. Both are recreated in
     * onCreateView and cleared on refresh.
     */
    private Set themeSet, orgSet;

    private ProgressDialog progressDialogTheme;

    /**
     * Handed to ThemeAdapter, and the click listener indexes into it by position, so the rows and
     * this list must stay in step.
     */
    private List<Theme> listeTheme = new ArrayList<>();

    private String mParam1;
    private String mParam2;

    private final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 124;
    private Context leContext = null;

    private String urlListTheme = "";


    public static ThemeFragment newInstance(String param1, String param2) {
        ThemeFragment fragment = new ThemeFragment();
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        lytHome = (RelativeLayout) inflater.inflate(R.layout.fragment_theme, container, false);
        leContext = getContext();

        //Definition du prefman global
        prefManager = new PrefManager(leContext);
        dbTheme = new DatabaseHandler(leContext);

        themeSet = new HashSet<>();
        orgSet = new HashSet<>();

        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle("Thèmes");

        recyclerViewTheme = lytHome.findViewById(R.id.lytRecyViewTheme);
        btnRefresh = lytHome.findViewById(R.id.btnRefreshTheme);

        monLinearLayout = new LinearLayoutManager(getContext());

        recyclerViewTheme.setLayoutManager(monLinearLayout);

        // Definition et affectation de l'adapter
        adapterTheme = new ThemeAdapter(listeTheme, getContext(), new ThemeClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                String intitule = "";
                // position is the clicked row's index in listeTheme; the toast shows that theme's
                // title.
                intitule = listeTheme.get(position).getIntitule();

                Toast.makeText(getContext(), intitule, Toast.LENGTH_SHORT).show();
            }
        });
        recyclerViewTheme.setAdapter(adapterTheme);


        // Themes already in the database are shown without a request; only an empty table triggers
        // a download.
        if(dbTheme.getThemesCount() > 0){
            dbChargerThemes();
        }
        else {
            internetChargerThemes();
        }


        btnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Everything derived from the previous download is cleared first, so the new
                // response does not add duplicates to the adapter or the table.
                dbTheme.deleteAllTheme();
                adapterTheme.clearThemes();
                themeSet.clear();
                orgSet.clear();
                internetChargerThemes();
            }
        });

        return lytHome;
    }



    private void internetChargerThemes() {
        //Ouvrir le progress bar en attendant la fin de la requete

        progressDialogTheme = new ProgressDialog(getContext());
        progressDialogTheme.setIndeterminate(true);
        progressDialogTheme.setMessage("Mise à jour des thèmes en cours ...");
        progressDialogTheme.show();

        // The endpoint is the base URL from the app_url_api string resource followed by "theme".
        urlListTheme = getString(R.string.app_url_api)+"theme";

        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(urlListTheme, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {

                //Chargement des donnees
                progressDialogTheme.dismiss();

                int taille = response.length();

                // The loop also visits the last element, which is read below as an array.
                // getJSONObject on that element throws JSONException, which is caught here, so it
                // adds no theme.
                for (int i=0; i < taille; i++){
                    try {
                        JSONObject theme = response.getJSONObject(i);

                        String domaine = theme.getString("domaine");
                        String intitule = theme.getString("intitule");
                        String description = theme.getString("description");
                        String pathSupport = theme.getString("path_support");

                        Theme unTheme = new Theme(domaine, intitule, description, pathSupport);

                        adapterTheme.addUnTheme(unTheme);
                        dbTheme.addLocalTheme(unTheme);

                        // The key joins domain, title and description with "___". path_support is
                        // left out, and identical keys collapse into one set entry.
                        themeSet.add(domaine+"___"+intitule+"___"+description);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // The whole set is saved once, after the loop.
                prefManager.setPrefThemeCredentials(themeSet);


                // The last element holds the list of training organisations
                try {
                    // For an empty response, the index is -1 and the read fails with a
                    // JSONException that is caught below, so no organisations are saved.
                    JSONArray orgFormatrice = response.getJSONArray(taille-1);
                    chargerOrgForm(orgFormatrice);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // "OK" is the value dialogueBox checks to choose the success message.
                dialogueBox("OK");
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                String message = null;
                // The dialog is dismissed before the isAdded check, so it closes even when no
                // message will be shown.
                progressDialogTheme.dismiss();
                // A screen left before the answer has no resources to read its message from.
                if (!isAdded()) return;

                // NoConnectionError is a subclass of Volley's NetworkError, so it must be tested
                // first to get its own message. Error types not listed here leave message null.
                if (error instanceof NoConnectionError) {
                    message = getString(R.string.volley_error_connection);
                } else if (error instanceof ServerError) {
                    message = getString(R.string.volley_error_serveur);
                } else if (error instanceof AuthFailureError) {
                    message = getString(R.string.volley_error_auth);
                } else if (error instanceof ParseError) {
                    message = getString(R.string.volley_error_parsing);
                } else if (error instanceof NetworkError) {
                    message = getString(R.string.volley_error_network);
                } else if (error instanceof TimeoutError) {
                    message = getString(R.string.volley_error_timeout);
                }

                dialogueBox(message);
            }
        });

        // add in to Request queue
        ApiVolley.getInstance(getContext()).addToRequestQueue(jsonArrayRequest);

    }


    private void dialogueBox(String message){

        CustomDialogView cstDialog = new CustomDialogView();

        try {
            // A null message makes equals throw a NullPointerException, which the catch below
            // turns into a printed stack trace and no dialog.
            if (message.equals("OK")){
                cstDialog.showCustomDialog(getActivity(), "Liste des thèmes mise à jour avec succès !", 1);
            }
            else{
                cstDialog.showCustomDialog(getActivity(), message, 0);
            }
        }catch(NullPointerException ne){
            ne.printStackTrace();
        }
    }


    private void dbChargerThemes(){
        // Each stored theme goes through addUnTheme, the same path a download uses.
        if (dbTheme.getThemesCount() > 0) {
            // The themes go into listeTheme, the adapter's own list, which the click listener reads
            // by position.
            for (Theme theme : dbTheme.getAllLocalThemes()) {
                adapterTheme.addUnTheme(theme);
            }
        }
    }


    /**
     * Each element should be an object with "org_formatrice". Elements that fail are skipped, and
     * repeated names collapse in the set.
     */
    private void chargerOrgForm(JSONArray response){
        int taille = response.length();

        for (int i = 0; i < taille; i++){
            try {
                JSONObject org_form = response.getJSONObject(i);
                String orgFormatrice = org_form.getString("org_formatrice");
                orgSet.add(orgFormatrice);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Saves the set after all elements; refresh clears orgSet, so the saved set reflects only
        // the latest download.
        prefManager.setPrefOrgCredentials(orgSet);

    }


    public void onButtonPressed(Uri uri) {
        // Forwards only while a host implementing the listener is attached.
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener stays null when the host does not implement the interface.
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
     * Callback that the host activity may implement to receive
     * interaction events from this fragment.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
