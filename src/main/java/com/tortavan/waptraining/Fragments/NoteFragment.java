/*
 * Lists comments for the user id stored in preferences. They come from the local database when it
 * holds any, and otherwise from the API's notes/<user id> endpoint. A download empties the stored
 * notes and the adapter's list, fills both with the response, converts each creation timestamp to
 * a French readable form, and reports the outcome through dialogueBox. The floating button always
 * forces a download, so the local table is filled or refreshed only from the network. The adapter,
 * its list and the DatabaseHandler are shared by the startup path, the refresh path and the click
 * handler.
 */
package com.tortavan.waptraining.Fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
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
import com.tortavan.waptraining.Adapters.NoteAdapter;
import com.tortavan.waptraining.Listeners.NoteClickListener;
import com.tortavan.waptraining.Models.Note;
import com.tortavan.waptraining.R;
import com.tortavan.waptraining.Utils.ApiVolley;
import com.tortavan.waptraining.Utils.CustomDialogView;
import com.tortavan.waptraining.Utils.DatabaseHandler;
import com.tortavan.waptraining.Utils.PrefManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoteFragment extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    private RelativeLayout lytNote;
    private PrefManager prefManNote;
    private RecyclerView recyclerViewNote;
    private LinearLayoutManager monLinearLayout;
    private NoteAdapter adapterNote;
    /**
     * Null until onCreateView runs; after that it holds the context the database and preferences
     * were built with.
     */
    private Context noteContext = null;
    private DatabaseHandler dbNote;

    //bouton de rafraichissement
    private FloatingActionButton btnRefresh;
    //boite de dialogue
    private ProgressDialog pDiagNote;
    //url de l'api des notes
    private String urlListNote = "";

    //variable interne
    private List<Note> listeNote = new ArrayList<Note>();


    public NoteFragment() {
        // Required empty public constructor
    }

    public static NoteFragment newInstance(String param1, String param2) {
        NoteFragment fragment = new NoteFragment();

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
        lytNote = (RelativeLayout) inflater.inflate(R.layout.fragment_note, container, false);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle("Commentaires");

        noteContext = getContext();
        // Every time zone ID on the device is logged at error level each time the view is created;
        // nothing else uses the list.
        String[] timeZoneList = TimeZone.getAvailableIDs();
        for (String timeZoneID : timeZoneList) {
            Log.e("****TIMEZONE NOTE","Fuseau "+timeZoneID);
        }



        prefManNote = new PrefManager(noteContext);
        // The note count in this table decides the first load: any stored note means no network
        // call until refresh is pressed.
        dbNote = new DatabaseHandler(noteContext);
        recyclerViewNote = (RecyclerView) lytNote.findViewById(R.id.lytRecyViewNote);
        btnRefresh = (FloatingActionButton) lytNote.findViewById(R.id.btnRefreshNote);

        monLinearLayout = new LinearLayoutManager(noteContext);
        recyclerViewNote.setLayoutManager(monLinearLayout);
        /*
        ---- Listener de l'adapter ----
        */
        adapterNote = new NoteAdapter(listeNote, getContext(), new NoteClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // The position indexes listeNote, so that list must match the adapter's rows; a
                // click shows only the author's name.
                String strAuteur = listeNote.get(position).getAuteur();
                Toast.makeText(getContext(),strAuteur,Toast.LENGTH_SHORT).show();
            }
        });
        recyclerViewNote.setAdapter(adapterNote);
        if(dbNote.getNotesCount() > 0){
            dbChargerNotes();
        }else{
            internetChargerNotes();
        }

        btnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stored and listed notes are cleared once the download succeeds, so the table and
                // the list end up holding only the notes from the new response.
                internetChargerNotes();
            }
        });

        return lytNote;
    }

    private void internetChargerNotes(){
        /*
        Recuperer la liste des notes depuis l'url de l'api,
        les afficher et les stocker dans la base locale
        */

        pDiagNote = new ProgressDialog(getContext());
        pDiagNote.setIndeterminate(true);
        pDiagNote.setMessage("Mise à jour des commentaires en cours ...");
        pDiagNote.show();

        // The stored user id goes into the path. A JsonArrayRequest built with only a URL and
        // listeners is sent as a GET.
        int idUser = prefManNote.getPrefUserId();
        urlListNote = getString(R.string.app_url_api) + "notes/" + idUser;
        JsonArrayRequest noteRequete = new JsonArrayRequest(urlListNote, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                pDiagNote.dismiss();
                // The table and the displayed list are emptied before parsing, so a response with
                // zero elements leaves both empty and still reports success.
                dbNote.deleteAllNote();
                adapterNote.getListeNote().clear();
                adapterNote.notifyDataSetChanged();
                JSONObject jsonNote;
                String strAuteur, strAnimateur, strTheme, strLieu, strDateParticipation, strDetails, strCommentaire, strCreationDate;
                // intId is never changed inside the loop, so every note built from one response
                // carries id 1.
                int intId = 1;

                for(int i=0; i<response.length(); i++){
                    // A JSONException on one element, such as a missing key, skips only that note;
                    // later elements are still added and the success dialog still follows.
                    try {
                        jsonNote = response.getJSONObject(i);
                        strAuteur = jsonNote.getString("auteur");
                        strAnimateur = jsonNote.getString("animateur");
                        strTheme = jsonNote.getString("theme");
                        strLieu = jsonNote.getString("lieu_act");
                        strDateParticipation = jsonNote.getString("date_act");
                        strDetails = jsonNote.getString("details");
                        strCommentaire = jsonNote.getString("commentaire");
                        strCreationDate = jsonNote.getString("created_at");

                        // The timestamp is replaced by "00-00-0000 00:00" when the server string
                        // does not match the expected pattern.
                        strCreationDate = convertirDate(strCreationDate);

                        Note monNote = new Note(intId,strAuteur,strAnimateur,strTheme,strLieu,strDateParticipation,
                                strDetails,strCommentaire,strCreationDate);

                        //notifier l'adapter pour afficher ussitôt
                        adapterNote.addUneNote(monNote);
                        //ajouter dans la base de données locales
                        dbNote.addLocalNote(monNote);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Reached after the loop however many notes were skipped.
                dialogueBox("OK");
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // The dialog is closed before the attachment check so it goes away even when the
                // screen has been left.
                pDiagNote.dismiss();
                // A screen left before the answer has no resources to read its message from.
                if (!isAdded()) return;
                // The default text remains for VolleyError types not listed below, so this path
                // always has a message to show. NoConnectionError is tested before NetworkError
                // because it extends it.
                String messageErreur = "Erreur lors de la mise à jour des commentaires";
                if (volleyError instanceof NoConnectionError) {
                    messageErreur = getString(R.string.volley_error_connection);
                } else if (volleyError instanceof NetworkError) {
                    messageErreur = getString(R.string.volley_error_network);
                } else if (volleyError instanceof ServerError) {
                    messageErreur = getString(R.string.volley_error_serveur);
                } else if (volleyError instanceof AuthFailureError) {
                    messageErreur = getString(R.string.volley_error_auth);
                } else if (volleyError instanceof ParseError) {
                    messageErreur = getString(R.string.volley_error_parsing);
                } else if (volleyError instanceof TimeoutError) {
                    messageErreur = getString(R.string.volley_error_timeout);
                }
                dialogueBox(messageErreur);
            }

        });

        // getContext must not be null here; the request runs after this method returns.
        ApiVolley.getInstance(getContext()).addToRequestQueue(noteRequete);

    }

    /**
     * The check for "OK" is case-sensitive. A null message falls into the catch and shows
     * nothing.
     */
    private void dialogueBox(String messageErreur){
        CustomDialogView cdv = new CustomDialogView();
        try {
            if (messageErreur.equals("OK")) {
                cdv.showCustomDialog(getActivity(), "Commentaires mises à jour !", 1);
            } else {
                cdv.showCustomDialog(getActivity(), messageErreur, 0);
            }
        }catch(NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends every stored note to the adapter's list, listeNote.
     */
    private void dbChargerNotes(){
        // Notes are appended to whatever the adapter already holds; nothing is cleared first.
        int intTaille = dbNote.getNotesCount();
        if(intTaille > 0){
            // Récupérer toutes les notes
            // Parcourir les données et les stocker dans l'adapteur de la recyclerView
            for (Note note : dbNote.getAllLocalNotes()) {
                adapterNote.addUneNote(note);
            }
        }
    }




    /**
     * Expects the server form with a literal 'T' and 'Z' plus milliseconds, read as UTC.
     * It outputs day, French month name, year, "à" and a 24-hour time. Any
     * parse failure returns "00-00-0000 00:00".
     */
    private String convertirDate(String strCreationFromDB){
        // Returned whenever anything throws, including a null input, because every exception is
        // caught and ignored.
        String strFormattedDate = "00-00-0000 00:00";
        String dateFormatPattern = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
        try {
            // The pattern requires milliseconds, so a timestamp without the .SSS part fails to
            // parse and gives the default.
            SimpleDateFormat sdf_from = new SimpleDateFormat(dateFormatPattern, Locale.getDefault());
            // The trailing Z is matched only as a literal, so UTC must be set explicitly for the
            // time to be read as UTC.
            sdf_from.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date date_from = sdf_from.parse(strCreationFromDB);

            //Le plus important ici est de mettre le code de la locale utilisee "fr" pour le francais
            Locale frLocale = new Locale("fr", "FR");
            // No time zone is set on this formatter, so the time is printed in the device's
            // default zone rather than in UTC.
            SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM yyyy' à ' HH:mm", frLocale);
            strFormattedDate = sdf.format(date_from);
        }catch (Exception e){
        }

        return strFormattedDate;
    }
}
