/*
 * Shows a form for entering a worker, saves entries that pass checks to the local database, and
 * keeps a bulleted text list of saved names under the form. onCreateView binds the views, fills
 * the list from the database through loadListOuvrier, then wires the save button. A click runs
 * getFieldsData, then checkField (which also reformats the name through transformNom), then the
 * insert, and finally appends the name to the list text. The form values move between these
 * methods in the str* fields. strPays is written only by the spinner's selection listener.
 */
package com.tortavan.waptraining.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.tortavan.waptraining.Models.Ouvrier;
import com.tortavan.waptraining.R;
import com.tortavan.waptraining.Utils.DatabaseHandler;

import java.util.List;

/**
 * Use the {@link OuvrierFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class OuvrierFragment extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private LinearLayout lytOuvrier;
    private DatabaseHandler dbOuvrier;

    private TextInputEditText editOuvrierName, editOuvrierType, editOuvrierRefPiece, editOuvrierPhone;
    private TextView txtListOuvrier;
    private Spinner spinOuvrierPays;
    private Button btnSaveOuvrier;
    private String mParam1;
    private String mParam2;
    /**
     * Form values shared between getFieldsData, checkField and the click handler; checkField
     * replaces strFullName with its formatted form.
     */
    private String strPays, strFullName, strType, strRefPiece, strPhone, strListOuvrier;


    public OuvrierFragment() {
        // Required empty public constructor
    }


    public static OuvrierFragment newInstance(String param1, String param2) {
        OuvrierFragment fragment = new OuvrierFragment();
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
        lytOuvrier = (LinearLayout) inflater.inflate(R.layout.fragment_ouvrier, container, false);
        // A new handler is created each time the view is created; both loadListOuvrier and the
        // save click use it.
        dbOuvrier = new DatabaseHandler(getContext());
        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle("Ouvrier HIMO");


        spinOuvrierPays = lytOuvrier.findViewById(R.id.spinOuvrierPays);
        editOuvrierName = lytOuvrier.findViewById(R.id.editOuvrierName);
        editOuvrierType = lytOuvrier.findViewById(R.id.editOuvrierType);
        editOuvrierRefPiece = lytOuvrier.findViewById(R.id.editOuvrierRefPiece);
        editOuvrierPhone = lytOuvrier.findViewById(R.id.editOuvrierPhone);
        txtListOuvrier = lytOuvrier.findViewById(R.id.txtListOuvrier);

        btnSaveOuvrier = lytOuvrier.findViewById(R.id.btnSaveOuvrier);


        spinOuvrierPays.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // The country is kept as the text of the selected spinner item and is read only
                // when the record is built on save.
                strPays = adapterView.getItemAtPosition(position).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // Runs after txtListOuvrier is bound, because it writes the list or the empty-list
        // placeholder into that view.
        loadListOuvrier();


        btnSaveOuvrier.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Must come before checkField, which reads and validates the strings that this
                // call copies out of the inputs.
                getFieldsData();

                if(checkField()){

                    Ouvrier ouvrier = new Ouvrier(1,strPays,strFullName,strType,strRefPiece,strPhone,1,1,1,1);
                    dbOuvrier.addLocalOuvrier(ouvrier);

                    Snackbar.make(view, "Ouvrier ajouté avec succès !", Snackbar.LENGTH_SHORT).show();

                    // Clearing the inputs does not touch strFullName, which still holds the
                    // formatted name used for the list line below.
                    editOuvrierName.setText("");
                    editOuvrierType.setText("");
                    editOuvrierRefPiece.setText("");
                    editOuvrierPhone.setText("");

                    // When the view still shows the empty-list placeholder, the placeholder is
                    // replaced rather than appended to. For example, saving "jean paul dupont"
                    // onto the placeholder gives "• JEAN PAUL Dupont\n".
                    strListOuvrier = (mesOuvriersVide() ? "" : txtListOuvrier.getText().toString()) + "• " + strFullName +"\n";
                    txtListOuvrier.setText(strListOuvrier);
                }
            }
        });
        return lytOuvrier;
    }


    // All words but the last in upper case, last word capitalized
    private String transformNom(String nom) {
        // Splits on single spaces. "jean paul dupont" becomes ["jean","paul","dupont"], then "JEAN
        // PAUL" plus "Dupont".
        String[] arrayNom = nom.split(" ");
        int taille = arrayNom.length;
        String nomFormater = "";

        for( int i=0; i < (taille-1); i++){
            arrayNom[i] = arrayNom[i].toUpperCase();
            nomFormater = nomFormater + " " + arrayNom[i];
        }

        // checkField calls this only for names with a non-space character, and split drops
        // trailing empty strings, so the last token is non-empty and substring(0,1) has a
        // character to take.
        arrayNom[taille-1] = arrayNom[taille-1].substring(0,1).toUpperCase() + arrayNom[taille-1].substring(1).toLowerCase();

        return nomFormater.trim() + " " + arrayNom[taille-1];
    }


    private void getFieldsData(){
        strFullName = editOuvrierName.getText().toString();
        strType = editOuvrierType.getText().toString();
        strRefPiece = editOuvrierRefPiece.getText().toString();
        strPhone = editOuvrierPhone.getText().toString();
    }


    /**
     * Returns true only when all four fields are filled. Only the name is trimmed before its
     * check, so the other fields pass with spaces alone.
     */
    private boolean checkField() {
        boolean thereSthingWrong = true;

        if(strFullName.trim().isEmpty()){ thereSthingWrong = false; }
        else{ strFullName = transformNom(strFullName); }
        if(strType.isEmpty()){ thereSthingWrong = false; }
        if(strRefPiece.isEmpty()){ thereSthingWrong = false; }
        if(strPhone.isEmpty()){ thereSthingWrong = false; }

        return  thereSthingWrong;
    }


    private boolean mesOuvriersVide() {
        // Matches the exact placeholder text written by loadListOuvrier when the database has no
        // workers.
        return txtListOuvrier.getText().toString().equals("Aucun ouvrier enregistré");
    }


    private void loadListOuvrier() {

            // With no rows, the placeholder is shown. Otherwise each name adds a "• name\n" line,
            // and the view ends up holding all of them.
            List<Ouvrier> mesOuvriers = dbOuvrier.getAllLocalOuvrier();
            String strListOuvrier = "";

            if (mesOuvriers.size() == 0){
                txtListOuvrier.setText("Aucun ouvrier enregistré");
            }
            else{
                for (Ouvrier ouvrier : mesOuvriers) {
                    strListOuvrier = strListOuvrier + "• " + ouvrier.getFull_name() + "\n";
                    txtListOuvrier.setText(strListOuvrier);
                }
            }

    }
}
