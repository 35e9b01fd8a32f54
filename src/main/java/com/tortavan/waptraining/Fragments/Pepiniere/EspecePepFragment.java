package com.tortavan.waptraining.Fragments.Pepiniere;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.tortavan.waptraining.R;

/**
 * Shows the species of a nursery as one text block, built from a single packed string argument.
 */
public class EspecePepFragment extends Fragment {
    private LinearLayout lytEspecePep;
    private LinearLayout lytView;
    private TextView txtEspece;
    private String strEspecePep="";
    private int largeur=0;
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private Context ceCtx;
    private String mParam1;
    private String mParam2;

    public EspecePepFragment() {
        // Required empty public constructor
    }

    public static EspecePepFragment newInstance(String param1, String param2) {
        EspecePepFragment fragment = new EspecePepFragment();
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
            // If "espece_pepiniere" is absent from a non-null Bundle, this becomes "" and no
            // entry is shown.
            strEspecePep = getArguments().getString("espece_pepiniere", "");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        lytEspecePep = (LinearLayout) inflater.inflate(R.layout.fragment_espece_pep, container, false);
        txtEspece = (TextView) lytEspecePep.findViewById(R.id.txtEspece);
        lytView = (LinearLayout) lytEspecePep.findViewById(R.id.lytView);
        ceCtx = getContext();
        //Height of a form row
        largeur= getResources().getDimensionPixelSize(R.dimen.form_row_height_2);

        // Entries are separated by "__@@__". The default "" (no arguments) splits into one empty
        // entry, which is skipped.
        String [] tabEspecePep = strEspecePep.split("__@@__");
        String strEspeceTxt="";
        for (int k=0; k<tabEspecePep.length;k++){
            if (tabEspecePep[k].isEmpty()) continue;
            // Fields are separated by "***", escaped because split takes a regex. As in
            // AddPepiniereFragment's edit loader, a row of 8 fields is the older layout (espèce,
            // variété, provenance, date de semis, pots, prix pot, racine nue, prix racine); any
            // other is the current one of 9 (espèce, variété, date de semis, pots init, pots actu,
            // prix pot, racine init, racine actu, prix racine), shown with its current counts.
            String [] unePepiniere = tabEspecePep[k].split("\\*\\*\\*");
            boolean ancien = unePepiniere.length == 8;
            int n = ancien ? 0 : 1;

            strEspeceTxt += "Espèce en production : "+unePepiniere[0]+
                    "\nVariété : "+unePepiniere[1]+
                    (ancien ? "\nProvenance : "+unePepiniere[2] : "")+
                    "\nDate de semis : "+unePepiniere[3-n]+
                    "\nNbr de plants en pot : "+unePepiniere[4]+"\nPrix de vente unitaire plant en pot : "+unePepiniere[5]+
                    "\nNbr de plants à racine nue : "+unePepiniere[6+n]+"\nPrix de vente unitaire plant à racine nue : "+unePepiniere[7+n]+"\n______________________________________________\n";
        }

        //Initialiser le texte view
        txtEspece.setText(strEspeceTxt);
        return lytEspecePep;
    }
}
