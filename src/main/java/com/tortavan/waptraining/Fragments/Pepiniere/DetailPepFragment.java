/*
 * Displays the details of one pepinière taken from the fragment arguments: name, two phone
 * numbers, years of experience, production capacity and available material. onCreate copies the
 * Bundle values into fields, and onCreateView writes them into the TextViews of
 * fragment_detail_pep. The arguments therefore have to be set before the fragment is created.
 */
package com.tortavan.waptraining.Fragments.Pepiniere;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.tortavan.waptraining.R;

public class DetailPepFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;

    private LinearLayout lytDetailPep;
    private TextView txtNomPep;
    private TextView txtPhone1;
    private TextView txtPhone2;
    private TextView txtAnExp;
    private TextView txtCapacity;
    private TextView txtMaterial;

    private String nomPepiniere;
    private String phone1;
    private String phone2;
    private int anExp;
    private int capacityProd;
    private String materialDispo;




    public DetailPepFragment() {
        // Required empty public constructor
    }

    /**
     * Stores the two strings under "param1" and "param2". onCreate reads the detail keys instead,
     * so a caller that wants data shown puts "nom_pep", "phone1", "phone2", "an_exp", "capacity"
     * and "material_dispo" in the Bundle.
     */
    public static DetailPepFragment newInstance(String param1, String param2) {
        DetailPepFragment fragment = new DetailPepFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing string key gives null and a missing int key gives 0, following Bundle
        // defaults. Without any arguments, every field keeps its default of null or 0.
        if (getArguments() != null) {
            nomPepiniere = getArguments().getString("nom_pep");
            phone1 = getArguments().getString("phone1");
            phone2 = getArguments().getString("phone2");
            anExp = getArguments().getInt("an_exp");
            capacityProd = getArguments().getInt("capacity");
            materialDispo = getArguments().getString("material_dispo");

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        lytDetailPep = (LinearLayout) inflater.inflate(R.layout.fragment_detail_pep, container, false);
        txtNomPep = (TextView) lytDetailPep.findViewById(R.id.txtNomPep);
        txtPhone1 = (TextView) lytDetailPep.findViewById(R.id.txtPhone1);
        txtPhone2 = (TextView) lytDetailPep.findViewById(R.id.txtPhone2);
        txtAnExp = (TextView) lytDetailPep.findViewById(R.id.txtAnExp);
        txtCapacity = (TextView) lytDetailPep.findViewById(R.id.txtCapacity);
        txtMaterial = (TextView) lytDetailPep.findViewById(R.id.txtMaterial);


        txtNomPep.setText(nomPepiniere);
        txtPhone1.setText(phone1);
        txtPhone2.setText(phone2);

        // The int is joined to a string so setText receives text, because an int argument would be
        // taken as a string resource id. For example, anExp 5 shows "5" and capacityProd 1200
        // shows "1200 plants".
        txtAnExp.setText(""+anExp);
        txtCapacity.setText(capacityProd+" plants");
        txtMaterial.setText(materialDispo);
        return lytDetailPep;
    }
}
