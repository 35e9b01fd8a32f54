/*
 * Collects a form made of a country chosen in a spinner plus cva, beneficiary count, equipment
 * type and observation text fields, and posts it as JSON to the API's materiels endpoint. The save
 * button first runs recupFieldData to read and default the text fields, then shows a progress
 * dialog and calls sendMaterielData. The country is not read at click time; it comes from the
 * spinner listener installed by loadSpinner. Both Volley callbacks close the progress dialog and
 * pass a message to dialogueBox. On "OK", dialogueBox shows a success dialog and replaces this
 * screen with ThemeFragment; any other message is shown as an error.
 */
package com.tortavan.waptraining.Fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.material.textfield.TextInputEditText;
import com.tortavan.waptraining.R;
import com.tortavan.waptraining.Utils.ApiVolley;
import com.tortavan.waptraining.Utils.CustomDialogView;
import com.tortavan.waptraining.Utils.PrefManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BenefMaterielFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    private Context materielContext;

    private LinearLayout lytMateriel;
    private Spinner editPays;
    private TextInputEditText editCva, editNbrBenef, editTypeMateriel, editObservation;
    private Button btnSaveMateriel;

    /**
     * Values the click handler reads from the form and sendMaterielData sends, so recupFieldData
     * must run before each send. strPays is updated separately by the spinner listener and stays
     * null until its first selection callback.
     */
    private String strPays, strCva, strNbrBenef, strTypeMateriel, strObservation;
    /**
     * valIdUser is read from preferences on every save click, so a change of stored user is picked
     * up by the next send.
     */
    private int valNbrBenef,valIdUser;
    private String urlSendMateriel = "";
    /**
     * A new dialog is created on every save click, and the response and error listeners dismiss
     * whichever dialog this field holds when they run.
     */
    private ProgressDialog pDialog;
    private PrefManager prefManMateriel;

    public BenefMaterielFragment() {
        // Required empty public constructor
    }

    /**
     * Both strings go into the arguments Bundle, which the framework keeps when it recreates the
     * fragment; onCreate reads them back.
     */
    public static BenefMaterielFragment newInstance(String param1, String param2) {
        BenefMaterielFragment fragment = new BenefMaterielFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent when the fragment is built with the bare constructor instead of
        // newInstance, and both params then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        lytMateriel = (LinearLayout) inflater.inflate(R.layout.fragment_benef_materiel, container, false);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle("Matériel");


        // The context and PrefManager are kept in fields because the click handler and the request
        // queue use them after onCreateView has returned.
        materielContext = getContext();
        prefManMateriel = new PrefManager(materielContext);

        // initializeComponents must run before loadSpinner and before the click listener is set,
        // since both use the view fields it fills from the inflated layout.
        initializeComponents();
        loadSpinner();
        btnSaveMateriel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A non-numeric count makes Integer.parseInt throw. The catch sends the message
                // through dialogueBox, which adds its generic error prefix, and returns before any
                // progress dialog or request is created.
                try {
                    recupFieldData();
                } catch (NumberFormatException e) {
                    dialogueBox("Nombre de bénéficiaires incorrect");
                    return;
                }
                // The dialog is shown before the request is queued so that it covers the whole
                // wait.
                pDialog = new ProgressDialog(materielContext);
                pDialog.setIndeterminate(true);
                pDialog.setMessage("Envoi en cours ...");
                pDialog.show();
                sendMaterielData();
            }
        });
        return lytMateriel;
    }


    private void initializeComponents(){
        editPays = (Spinner) lytMateriel.findViewById(R.id.editPays);
        editCva = (TextInputEditText) lytMateriel.findViewById(R.id.editCva);
        editNbrBenef = (TextInputEditText) lytMateriel.findViewById(R.id.editNbrBenef);
        editTypeMateriel = (TextInputEditText) lytMateriel.findViewById(R.id.editTypeMateriel);
        editObservation = (TextInputEditText) lytMateriel.findViewById(R.id.editObservation);
        btnSaveMateriel = (Button) lytMateriel.findViewById(R.id.btnSaveMateriel);
    }

    /**
     * Only a selection listener is attached here; strPays follows the spinner's current item,
     * taken as text.
     */
    private void loadSpinner(){
        editPays.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                strPays = parent.getItemAtPosition(position).toString();
            }

            // Losing the selection keeps strPays at its last value.
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Empty text fields become "Néant" and an empty count becomes "0", so none of these is sent as
     * an empty string. For example, a blank count gives valNbrBenef 0, while "12a" throws
     * NumberFormatException back to the click handler.
     */
    private void recupFieldData(){
        strCva = editCva.getText().toString().trim();
        strNbrBenef = editNbrBenef.getText().toString().trim();
        strTypeMateriel = editTypeMateriel.getText().toString().trim();
        strObservation = editObservation.getText().toString().trim();

        strCva = strCva.isEmpty() ? "Néant" : strCva;
        strTypeMateriel = strTypeMateriel.isEmpty() ? "Néant" : strTypeMateriel;
        strObservation = strObservation.isEmpty() ? "Néant" : strObservation;

        strNbrBenef = strNbrBenef.isEmpty() ? "0" : strNbrBenef;
        // parseInt also rejects values outside the int range, such as "3000000000", which lead to
        // the same error dialog. A leading minus, as in "-5", is accepted and gives -5.
        valNbrBenef = Integer.parseInt(strNbrBenef);

        valIdUser = prefManMateriel.getPrefUserId();

    }


    public void sendMaterielData(){
        // The URL is rebuilt on each send from the app_url_api string resource, with "materiels"
        // appended. getString throws if the fragment is no longer attached.
        urlSendMateriel = getString(R.string.app_url_api) + "materiels";

        // Every value is sent as a string, including user_id and nbr_beneficiaire, which are
        // turned back into text from their ints.
        Map<String, String> jsonParams = new HashMap();
        jsonParams.put("user_id",""+valIdUser);
        jsonParams.put("pays",strPays);
        jsonParams.put("cva",strCva);
        jsonParams.put("nbr_beneficiaire",""+valNbrBenef);
        jsonParams.put("type_materiel",strTypeMateriel);
        jsonParams.put("observation",strObservation);


        // POST with the map as the JSON body; Volley delivers both callbacks on the main thread.
        JsonObjectRequest materielReq = new JsonObjectRequest(Request.Method.POST, urlSendMateriel, new JSONObject(jsonParams), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                pDialog.dismiss();
                String strReponse="";
                try {
                    // Only a "resultat" equal to "succes" counts as success, and any other value
                    // is shown as error detail. dialogueBox, though, also treats a value equal to
                    // "OK" in any letter case as success. A missing key throws JSONException,
                    // which is only logged, so the dialog closes with no message.
                    strReponse = response.getString("resultat");
                    if(strReponse.equals("succes")){
                        dialogueBox("OK");
                    }else{
                        dialogueBox(response.getString("resultat"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // The dialog is dismissed before the attachment check so it closes even when the
                // screen has been left.
                pDialog.dismiss();
                // A screen left before the answer has no resources to read its message from.
                if (!isAdded()) return;
                // The message stays null for a VolleyError that matches none of these types;
                // dialogueBox then throws on the null inside its try and shows nothing.
                // NoConnectionError is tested before NetworkError because it extends it.
                String messageErreur = null;
                if (volleyError instanceof NoConnectionError) {
                    messageErreur = getString(R.string.volley_error_connection);
                } else if (volleyError instanceof ServerError) {
                    messageErreur = getString(R.string.volley_error_serveur);
                } else if (volleyError instanceof AuthFailureError) {
                    messageErreur = getString(R.string.volley_error_auth);
                } else if (volleyError instanceof ParseError) {
                    messageErreur = getString(R.string.volley_error_parsing);
                } else if (volleyError instanceof NetworkError) {
                    messageErreur = getString(R.string.volley_error_network);
                } else if (volleyError instanceof TimeoutError) {
                    messageErreur = getString(R.string.volley_error_timeout);
                }
                dialogueBox(messageErreur);
            }

        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };
        // The shared ApiVolley queue sends the request asynchronously, so this method returns at
        // once.
        ApiVolley.getInstance(materielContext).addToRequestQueue(materielReq);
    }

    /**
     * "OK" in any letter case triggers the success dialog and navigation. Any other text is shown
     * after a fixed French error prefix. A null message throws NullPointerException, which the
     * catch only logs.
     */
    private void dialogueBox(String messageRetour){
        CustomDialogView cdv = new CustomDialogView();
        try {
            if(messageRetour.equalsIgnoreCase("OK")){
                cdv.showCustomDialog(getActivity(), "Envoi effectué avec succès !", 1);
                // Navigation starts right after the success dialog is requested; it does not wait
                // for the dialog to be closed.
                afficherFrag();
            }else{
                messageRetour = "Erreur lors de l'enregistrement. \n Veuillez réessayer s'il vous plait. \n " + messageRetour;
                cdv.showCustomDialog(getActivity(), messageRetour, 0);
            }
        }catch(NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces whatever occupies lytMainActivity with a new ThemeFragment. The transaction is not
     * added to the back stack, so back does not return to this form. commit throws if the activity
     * state has already been saved.
     */
    private void afficherFrag(){
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.lytMainActivity, ThemeFragment.newInstance("Ok","Ok"));
        fragmentTransaction.commit();
    }


}
