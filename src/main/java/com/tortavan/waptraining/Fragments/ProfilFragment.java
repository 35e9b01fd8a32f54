/*
 * Shows the stored user profile in text fields and opens UpdateActivity when the edit button is
 * pressed. onCreateView binds the fields and creates a PrefManager, then afficherProfil copies
 * each stored value into its field. afficherProfil is called only from onCreateView in this class,
 * so the fields show the values read when the view was created. A host activity that implements
 * OnFragmentInteractionListener is kept from onAttach until onDetach. onButtonPressed forwards a
 * Uri to it only while it is held.
 */
package com.tortavan.waptraining.Fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.tortavan.waptraining.Activities.UpdateActivity;
import com.tortavan.waptraining.R;
import com.tortavan.waptraining.Utils.PrefManager;

/**
 *
 * {@link ProfilFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link ProfilFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ProfilFragment extends Fragment {

    /**
     * Null unless the host context implements the interface; set in onAttach and reset in
     * onDetach.
     */
    private OnFragmentInteractionListener mListener;
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private LinearLayout lytProfil;

    private String mParam1;
    private String mParam2;
    private EditText nomUser, identUser, titreUser, emailUser, tel1User, paysUser, villeUser, createdAtUser, passwordUser;
    private Button btnEditer;
    /**
     * Source of every profile value shown; created in onCreateView before afficherProfil reads
     * from it.
     */
    private PrefManager prefManProfil;


    public ProfilFragment() {
        // Required empty public constructor
    }


    public static ProfilFragment newInstance(String param1, String param2) {
        ProfilFragment fragment = new ProfilFragment();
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
        lytProfil = (LinearLayout) inflater.inflate(R.layout.fragment_profil, container, false);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle("Profile");

        nomUser = lytProfil.findViewById(R.id.nom_user);
        identUser = lytProfil.findViewById(R.id.ident_user);
        titreUser = lytProfil.findViewById(R.id.titre_user);
        emailUser = lytProfil.findViewById(R.id.email_user);
        paysUser = lytProfil.findViewById(R.id.pays_user);
        villeUser = lytProfil.findViewById(R.id.ville_user);
        tel1User = lytProfil.findViewById(R.id.tel1_user);
        createdAtUser = lytProfil.findViewById(R.id.created_user);

        //Definition du prefman global
        prefManProfil = new PrefManager(getContext());

        // Must follow the findViewById calls and the PrefManager creation above, since it calls
        // setText on those fields and reads from prefManProfil.
        afficherProfil();

        btnEditer = lytProfil.findViewById(R.id.btnEditer);
        btnEditer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the edit screen. This fragment does not reload its fields on its own
                // afterwards.
                Intent monActivity = new Intent(getActivity(), UpdateActivity.class);
                startActivity(monActivity);
            }
        });

        return lytProfil;
    }

    protected void afficherProfil() {

        String nomU = prefManProfil.getPrefUserNom();
        String identU = prefManProfil.getPrefUserIdent();
        String titreU = prefManProfil.getPrefUserTitre();
        String emailU = prefManProfil.getPrefUserEmail();
        String paysU = prefManProfil.getPrefUserPays();
        String villeU = prefManProfil.getPrefUserVille();
        String telU = prefManProfil.getPrefUserTel1();
        String createdU = prefManProfil.getPrefUserCreated();

        nomUser.setText(nomU);
        identUser.setText(identU);
        titreUser.setText(titreU);
        emailUser.setText(emailU);
        paysUser.setText(paysU);
        villeUser.setText(villeU);
        tel1User.setText(telU);
        // Only the creation date gets a label prefix; the other values are shown as stored.
        createdAtUser.setText("Enregistré le : " + createdU);

    }


    /**
     * Does nothing when no listener is attached, for example before onAttach or after onDetach.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the interface leaves mListener null, which
        // onButtonPressed tolerates.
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
