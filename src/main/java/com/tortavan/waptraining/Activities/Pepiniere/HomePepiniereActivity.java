/*
 * Shows the list of nurseries (pépinières) for the logged-in user, kept in a local DatabaseHandler
 * table and refreshed from the web API. When the PrefManager login flag is not set, onCreate reads
 * the user fields from the Intent and loginPepiniere posts them to login_pep with OkHttp. A 200
 * answer stores the user in PrefManager, sets the flag, then starts internetChargerPepiniere on
 * the UI thread. Any other answer returns to LoginPepiniereActivity with a message.
 * internetChargerPepiniere fetches the ong's list with Volley and adds each item whose online id
 * is not yet stored to both the adapter and the table. The options menu navigates to other screens
 * or logs out.
 */
package com.tortavan.waptraining.Activities.Pepiniere;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.tortavan.waptraining.Activities.LoginActivity;
import com.tortavan.waptraining.Activities.MainActivity;
import com.tortavan.waptraining.Adapters.PepiniereAdapter;
import com.tortavan.waptraining.Listeners.PepiniereClickListener;
import com.tortavan.waptraining.Models.Pepiniere;
import com.tortavan.waptraining.Models.UserPepiniere;
import com.tortavan.waptraining.R;
import com.tortavan.waptraining.Utils.ApiVolley;
import com.tortavan.waptraining.Utils.CountingRequestBody;
import com.tortavan.waptraining.Utils.CustomDialogView;
import com.tortavan.waptraining.Utils.DatabaseHandler;
import com.tortavan.waptraining.Utils.PrefManager;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Interceptor;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomePepiniereActivity extends AppCompatActivity {

    /**
     * Holds the nursery login flag and the stored user (ong included). onCreate reads it, the
     * login callback writes it, and internetChargerPepiniere reads the ong from it.
     */
    private PrefManager prefManLog;

    private RecyclerView recyViewPepiniere;
    private PepiniereAdapter adapterPepiniere;
    private LinearLayoutManager monLinearLayout;

    private Button btnGetPepiniere;

    /**
     * urlLogin and urlListPep are built on app_url_api. reponseOkHttp carries the message sent to
     * LoginPepiniereActivity under the "msgLogin" extra.
     */
    private String urlLogin = "", reponseOkHttp = "", urlListPep = "", urlDefaultImg = "";

    private Context mainContext;

    private DatabaseHandler dbPepiniere;

    /**
     * pDialogLogin exists only on the login path and is dismissed by either OkHttp callback.
     * pDialogPep is created again on each download.
     */
    private ProgressDialog pDialogPep, pDialogLogin;

    private FloatingActionButton btnAddPepiniere;

    /**
     * Row count of the local nursery table. onCreate uses it to choose a local load or a download,
     * and the download recounts it for each item to derive the next local id.
     */
    private int tailleDB = 0;

    /**
     * Filled from Intent extras only when the user is not yet logged in. loginPepiniere sends them
     * as form fields.
     */
    private String strCode, strPhone, strPhone2, strNom, strPrenom, strCommune, strVillage, strOng;
    /**
     * List handed to the adapter. The item click handler reads the nursery id from it by position.
     */
    private List<Pepiniere> listePep = new ArrayList<>();

    private final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 124;

    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    private LocationManager locationManager;
    private LocationListener locationListener;
    private long UPDATE_INTERVAL = 2000;//2s
    private double posLong = 1, posLat = 1;
    GoogleApiClient mGoogleApiClient;
    Location mLocation;
    private LocationRequest mLocationRequest;
    private boolean isCoordFetch = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_pepiniere);
        prefManLog = new PrefManager(this);

        dbPepiniere = new DatabaseHandler(this);

        mainContext = HomePepiniereActivity.this;

        //Configuration de la toolbarNavigation
        getSupportActionBar().setTitle("Pépinière");

        // Tables are created before countPepiniere and before any read or write this activity
        // makes on them.
        dbPepiniere.createAllTables();

        recyViewPepiniere = (RecyclerView) findViewById(R.id.recyViewPepiniere);

        btnGetPepiniere = (Button) findViewById(R.id.btnGetPepiniere);
        btnAddPepiniere = (FloatingActionButton) findViewById(R.id.btnAddPepiniere);

        // When already logged in, nothing is done here, and the list is filled by the branch at
        // the end of onCreate.
        if (prefManLog.isUserAlreadyLoggedPepeniere()){

        }else {

            // This dialog stays up until onFailure or onResponse of the login call dismisses it.
            pDialogLogin = new ProgressDialog(this);
            pDialogLogin.setIndeterminate(true);
            pDialogLogin.setMessage("Authentification...");
            pDialogLogin.show();

            // The extras must be read before loginPepiniere, which builds its form from these
            // fields. An extra that is absent gives null.
            Intent incomingIntent = getIntent();
            strCode = incomingIntent.getStringExtra("code");
            strPhone = incomingIntent.getStringExtra("phone");
            strPhone2 = incomingIntent.getStringExtra("phone2");
            strNom = incomingIntent.getStringExtra("nom");
            strPrenom = incomingIntent.getStringExtra("prenom");
            strCommune = incomingIntent.getStringExtra("commune");
            strVillage = incomingIntent.getStringExtra("village");
            strOng = incomingIntent.getStringExtra("ong");

            loginPepiniere();
        }

        //Notre compteur
        tailleDB = dbPepiniere.countPepiniere();

        monLinearLayout = new LinearLayoutManager(this);
        recyViewPepiniere.setLayoutManager(monLinearLayout);

        // The clicked position indexes listePep. The item's id is passed as "pepiniereId" to
        // ShowPepiniereActivity, and this activity finishes, so going back does not return to it.
        adapterPepiniere = new PepiniereAdapter(listePep, HomePepiniereActivity.this, new PepiniereClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                int idPep = listePep.get(position).getId();

                Intent intent = new Intent(getApplicationContext(), ShowPepiniereActivity.class);
                intent.putExtra("pepiniereId", idPep);
                startActivity(intent);
                finish();
            }
        });

        recyViewPepiniere.setAdapter(adapterPepiniere);

        // Opens the add-nursery screen and finishes this one.
        btnAddPepiniere.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), AddPepiniereActivity.class);
                startActivity(intent);
                finish();
            }
        });

        // The table and adapter are emptied before the download. As a result, checkPepiniere finds
        // no stored rows, and every downloaded item is added again, except a later item that
        // repeats the online id of an earlier one in the same response.
        btnGetPepiniere.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //delete all pepiniere's
                dbPepiniere.deleteAllPepiniere();
                //clear recyclerview
                adapterPepiniere.clearPepinieres();
                internetChargerPepiniere();
            }
        });

        // When rows are already stored, the list is built from the local table. An empty table
        // starts a download instead, at once when logged in, else after login_pep's answer.
        if (tailleDB > 0) {
            chargerPepinieres();
        } else if (prefManLog.isUserAlreadyLoggedPepeniere()) {
            internetChargerPepiniere();
        }

    }

    /**
     * Sends the user fields from the Intent as a multipart form to login_pep. The OkHttp callback
     * then either stores the user and starts the nursery download, or sends the user back to
     * LoginPepiniereActivity.
     */
    private void loginPepiniere(){
        urlLogin = this.getString(R.string.app_url_api) + "login_pep";

        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        builder.addFormDataPart("code", strCode);
        builder.addFormDataPart("phone", strPhone);
        builder.addFormDataPart("phone2", strPhone2);
        builder.addFormDataPart("nom", strNom);
        builder.addFormDataPart("prenom", strPrenom);
        builder.addFormDataPart("commune", strCommune);
        builder.addFormDataPart("village", strVillage);
        builder.addFormDataPart("ong", strOng);

        //PROGRESS
        CountingRequestBody.Listener progressListener = new CountingRequestBody.Listener() {
            @Override
            public void onRequestProgress(long bytesWritten, long contentLength) {
            }
        };

        // The network interceptor wraps the body of every request that has one in a
        // CountingRequestBody reporting to progressListener, keeping the method unchanged.
        final OkHttpClient client = new OkHttpClient.Builder()
                .addNetworkInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request originalRequest = chain.request();
                        // Requests without a body are passed on unchanged, since there is nothing
                        // for CountingRequestBody to wrap.
                        if (originalRequest.body() == null) {
                            return chain.proceed(originalRequest);
                        }
                        Request progressRequest = originalRequest.newBuilder()
                                .method(originalRequest.method(),
                                        new CountingRequestBody(originalRequest.body(), progressListener))
                                .build();

                        return chain.proceed(progressRequest);
                    }
                })
                .build();
        //END PROGRESS

        MultipartBody requestBody = builder.build();

        Request request = new Request.Builder()
                .url(urlLogin)
                .header("Accept", "application/json")
                .header("Content-Type", "application/json")
                .post(requestBody)
                .build();

        // enqueue runs the call and its callbacks on an OkHttp worker thread. For that reason, the
        // Toast and internetChargerPepiniere are posted with runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                //Pas d'accès serveur
                pDialogLogin.dismiss();
                // getMessage can be null, so toString is the fallback. A message equal to
                // "timeout" (ignoring case) is sent to the login screen as "echecTimeout", while
                // the Toast shows the raw text.
                String msg = e.getMessage() != null ? e.getMessage() : e.toString();
                if(msg.equalsIgnoreCase("timeout")){
                    reponseOkHttp = "echecTimeout";
                }else{
                    reponseOkHttp = msg;
                }

                Intent intent = new Intent(getApplicationContext(), LoginPepiniereActivity.class);
                intent.putExtra("msgLogin", reponseOkHttp);
                startActivity(intent);
                finish();

                runOnUiThread(() -> Toast.makeText(mainContext, msg, Toast.LENGTH_LONG).show());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                //Déclenchement interface locale
                pDialogLogin.dismiss();

                // The body is read once into a string, because reading it consumes the stream; the
                // status code is then checked against it.
                String resp = response.body().string();
                // On 200, the credentials are saved and the flag set before
                // internetChargerPepiniere runs, because that download builds its URL from the ong
                // stored in PrefManager.
                if(response.code() == 200){//user registered
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(resp);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    UserPepiniere pepiniereUser = decomposeUserCredentials(jsonObject);
                    prefManLog.setUserPepeniereCredentials(pepiniereUser);
                    //login OK
                    prefManLog.setIsUserAlreadyLoggedPepeniere(true);
                    runOnUiThread(() -> internetChargerPepiniere());
                }else if (response.code() == 404){//user not found
                    reponseOkHttp = "Code Programme erroné";
                    Intent intent = new Intent(getApplicationContext(), LoginPepiniereActivity.class);
                    intent.putExtra("msgLogin", reponseOkHttp);
                    startActivity(intent);
                    finish();
                }else{
                    reponseOkHttp = "No";
                    Intent intent = new Intent(getApplicationContext(), LoginPepiniereActivity.class);
                    intent.putExtra("msgLogin", reponseOkHttp);
                    startActivity(intent);
                    finish();
                }
            }
        });
    }

    /**
     * Builds a UserPepiniere from the login response. Fields are read in order, with id read as a
     * string and parsed. A missing key throws JSONException, which ends reading, so later fields
     * keep their defaults. For example, a response without "phone2" keeps id, nom, prenom and
     * phone1, but phone2, commune, village, ong and created_at stay null. id defaults to 1, and
     * connected is always false.
     */
    private UserPepiniere decomposeUserCredentials(JSONObject jsonObject) {
        int id = 1;
        String nom = null, prenom = null, phone1 = null, phone2 = null, commune = null, village = null, ong = null, created_at = null;
        boolean connected = false;
        try {
            id = Integer.parseInt(jsonObject.getString("id"));
            nom = jsonObject.getString("nom");
            prenom = jsonObject.getString("prenom");
            phone1 = jsonObject.getString("phone1");
            phone2 = jsonObject.getString("phone2");
            commune = jsonObject.getString("commune");
            village = jsonObject.getString("village");
            ong = jsonObject.getString("ong");

            created_at = jsonObject.getString("created_at");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        UserPepiniere user = new UserPepiniere(id, nom, prenom, phone1, phone2, commune, village, ong, created_at, connected);
        return user;
    }

    /**
     * Replaces listePep with every stored row and adds a new Pepiniere to the adapter for each.
     * The copy uses only ten fields: id, user id, the two names, commune, village, species, update
     * date and coordinates.
     */
    private void chargerPepinieres(){
        if (tailleDB > 0) {
            //load all pepinieres to list
            listePep = dbPepiniere.getAllLocalPepiniere();

            for (Pepiniere pep : listePep) {
                Pepiniere pepinieres = new Pepiniere(pep.getId(), pep.getUser_id(), pep.getNom_pepiniere(), pep.getCommune(), pep.getVillage(), pep.getNom_pep(), pep.getEspece_pepiniere(), pep.getUpdated_at(), pep.getLati(), pep.getLongi());
                adapterPepiniere.addUnePepiniere(pepinieres);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu_main; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.top_nav_pepiniere, menu);
        return true;
    }

    /**
     * Navigation items start another activity and finish this one. Logout deletes the local
     * nurseries and user prefs, clears the nursery login flag and closes the task, so the next
     * start goes through the login path again.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        if (id == R.id.nav_wap_training) {
            // launch new intent instead of loading fragment
            if (prefManLog.isFirstTimeLaunch()) {

                prefManLog.setFirstTimeLaunch(false);
                startActivity(new Intent(this, LoginActivity.class));
                finish();

            }else if (prefManLog.isUserAlreadyLogged()) {

                startActivity(new Intent(this, MainActivity.class));
                finish();

            }else{

                startActivity(new Intent(this, LoginActivity.class));
                finish();

            }
        }else if (id == R.id.nav_info) {
            // AboutActivity receives "frag_opened" = "Info" here, or "Privacy" in the next branch,
            // to choose what it shows.
            Intent intent = new Intent(getApplicationContext(), AboutActivity.class);
            intent.putExtra("frag_opened", "Info");
            startActivity(intent);
            finish();
        }else if (id == R.id.nav_privacy) {
            Intent intent = new Intent(getApplicationContext(), AboutActivity.class);
            intent.putExtra("frag_opened", "Privacy");
            startActivity(intent);
            finish();
        }else if(id == R.id.nav_deconnexion){
            //Deleting local pepinieres and user prefs
            dbPepiniere.deleteAllPepiniere();
            prefManLog.deletePrefUser();
            prefManLog.setIsUserAlreadyLoggedPepeniere(false);
            finishAndRemoveTask();
        }

        // Every item reaches the superclass call, including the ones handled above.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Replaces whatever is in lytHomePep with the given fragment, in a single committed
     * transaction.
     */
    private void loadFragment(Fragment fragment){
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.lytHomePep, fragment);// R.id.lytHomePep is where the fragment will be added
        ft.commit();
    }

    /**
     * Downloads the nurseries of the stored ong and merges new ones into the adapter and the local
     * table. The result, or the error, is reported with dialogueBox.
     */
    private void internetChargerPepiniere(){
        pDialogPep = new ProgressDialog(this);
        pDialogPep.setIndeterminate(true);
        pDialogPep.setMessage("Récupération de vos informations ...");
        pDialogPep.show();

        prefManLog.getPrefUserPepId();
        String strOng = prefManLog.getPrefUserPepOng();
        // The list URL depends only on the ong, giving app_url_api + "pepiniere/" + ong.
        urlListPep = this.getString(R.string.app_url_api) + "pepiniere/" + strOng;

        // Volley delivers both listeners on the main thread, so the adapter is updated directly
        // from them.
        final JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(
                urlListPep,
                new com.android.volley.Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        pDialogPep.dismiss();
                        int longueur = response.length();

                        // Each array element is parsed on its own. A JSONException or
                        // NumberFormatException drops only that element, and the loop goes on with
                        // the next.
                        for ( int i = 0; i < longueur; i++) {
                            try {
                                JSONObject pepiniere= response.getJSONObject(i);

                                //Pépinière
                                int id = pepiniere.getInt("id");
                                int user_id = pepiniere.getInt("user_pepiniere_id");
                                String nom_pepiniere = pepiniere.getString("nom_pepiniere");
                                String commune = pepiniere.getString("commune");
                                String village = pepiniere.getString("village");
                                String nom_pep = pepiniere.getString("nom_pep");
                                String phone1 = pepiniere.getString("phone1");
                                String phone2 = pepiniere.getString("phone2");
                                int an_exp = pepiniere.getInt("an_exp");
                                int capacity = pepiniere.getInt("capacity");
                                String material_dispo = pepiniere.getString("material_dispo");
                                String espece_pepiniere = pepiniere.getString("espece_pepiniere");
                                String created_at = pepiniere.getString("created_at");
                                String updated_at = pepiniere.getString("updated_at");

                                // Coordinates are read as strings and parsed. A non-numeric value,
                                // such as an empty string or JSON null (read as "null"), throws
                                // NumberFormatException and skips the element.
                                double LatiPep = Double.parseDouble(pepiniere.getString("lati"));
                                double LongPep = Double.parseDouble(pepiniere.getString("longi"));

                                //Valeur supplémentaire pour rétro-compatible
                                int etat_data = 0, nbr_plant_pot_init = 0, nbr_plant_racine_init = 0, nbr_plant_pot_actu = 0, nbr_plant_racine_actu = 0;

                                if (pepiniere.has("etat_data") && !pepiniere.isNull("etat_data")) {
                                    etat_data = pepiniere.getInt("etat_data");
                                }

                                if (pepiniere.has("nbr_plant_pot_init") && !pepiniere.isNull("nbr_plant_pot_init")) {
                                    nbr_plant_pot_init = pepiniere.getInt("nbr_plant_pot_init");
                                }

                                if (pepiniere.has("nbr_plant_racine_init") && !pepiniere.isNull("nbr_plant_racine_init")) {
                                    nbr_plant_racine_init = pepiniere.getInt("nbr_plant_racine_init");
                                }

                                if (pepiniere.has("nbr_plant_pot_actu") && !pepiniere.isNull("nbr_plant_pot_actu")) {
                                    nbr_plant_pot_actu = pepiniere.getInt("nbr_plant_pot_actu");
                                }

                                if (pepiniere.has("nbr_plant_racine_actu") && !pepiniere.isNull("nbr_plant_racine_actu")) {
                                    nbr_plant_racine_actu = pepiniere.getInt("nbr_plant_racine_actu");
                                }

                                // Optional text fields with defaults: ong_appartenance and
                                // statut_site get the fixed strings shown here, and the date and
                                // four coordinate fields get empty strings.
                                String ong_appartenance = "RBT-WAP/GIC-WAP", statut_site = "Pépinière privée", date_actu = "", coord1 = "",  coord2 = "",  coord3 = "",  coord4 = "";
                                if (pepiniere.has("ong_appartenance") && !pepiniere.isNull("ong_appartenance")) {
                                    ong_appartenance = pepiniere.getString("ong_appartenance");
                                }

                                if (pepiniere.has("statut_site") && !pepiniere.isNull("statut_site")) {
                                    statut_site = pepiniere.getString("statut_site");
                                }

                                if (pepiniere.has("date_actu") && !pepiniere.isNull("date_actu")) {
                                    date_actu = pepiniere.getString("date_actu");
                                }

                                if (pepiniere.has("coord1") && !pepiniere.isNull("coord1")) {
                                    coord1 = pepiniere.getString("coord1");
                                }

                                if (pepiniere.has("coord2") && !pepiniere.isNull("coord2")) {
                                    coord2 = pepiniere.getString("coord2");
                                }

                                if (pepiniere.has("coord3") && !pepiniere.isNull("coord3")) {
                                    coord3 = pepiniere.getString("coord3");
                                }

                                if (pepiniere.has("coord4") && !pepiniere.isNull("coord4")) {
                                    coord4 = pepiniere.getString("coord4");
                                }

                                // The declared area defaults to 0.0. When present, its string form
                                // is parsed, so a non-numeric value skips the element.
                                double superficie_declare = Double.parseDouble("0");
                                if (pepiniere.has("superficie_declare") && !pepiniere.isNull("superficie_declare")) {
                                    superficie_declare = Double.parseDouble(pepiniere.getString("superficie_declare"));
                                }

                                // Both dates are reformatted for display. An unparsable date
                                // becomes "00-00-0000 00:00" instead of failing the element.
                                String newDatePep = convertirDate(created_at);
                                String newUpDatePep = convertirDate(updated_at);

                                // The local id is the current row count plus one, recounted for
                                // each item because addLocalPepiniere grows the table. For
                                // example, with 3 rows the next new item gets 4, and the one after
                                // gets 5. A duplicate that is skipped adds no row, so the count
                                // does not move.
                                tailleDB = dbPepiniere.countPepiniere();
                                int idlocal = tailleDB + 1;

                                Pepiniere unePep = new Pepiniere(idlocal, user_id, id, etat_data, nom_pepiniere, commune, village, nom_pep, phone1, phone2, an_exp, capacity, nbr_plant_pot_init, nbr_plant_racine_init, nbr_plant_pot_actu, nbr_plant_racine_actu, ong_appartenance, statut_site, material_dispo, date_actu, espece_pepiniere, "", "", "", "", coord1, coord2, coord3, coord4, newDatePep, newUpDatePep, superficie_declare, LatiPep, LongPep);

                                //onCheck if it's already in database
                                if (!checkPepiniere(unePep)) {
                                    // Adding temp Pepiniere data to recyclerview listePep
                                    adapterPepiniere.addUnePepiniere(unePep);
                                    // adding new pepiniere to local database
                                    dbPepiniere.addLocalPepiniere(unePep);
                                }


                            } catch (JSONException | NumberFormatException e) {
                                e.printStackTrace();
                            }

                        }
                        //"Données mises à jour !"
                        dialogueBox("OK");
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        pDialogPep.dismiss();
                        // NoConnectionError is a subclass of NetworkError in Volley, so it has to
                        // be tested first to get its own message. An error matching none of these
                        // types leaves errorMsg null.
                        String errorMsg = null;
                        if(error instanceof NoConnectionError) {
                            errorMsg = HomePepiniereActivity.this.getString(R.string.volley_error_connection);
                        }else if(error instanceof NetworkError) {
                            errorMsg = HomePepiniereActivity.this.getString(R.string.volley_error_network);
                        }else if(error instanceof ServerError) {
                            errorMsg = HomePepiniereActivity.this.getString(R.string.volley_error_serveur);
                        }else if(error instanceof AuthFailureError) {
                            errorMsg = HomePepiniereActivity.this.getString(R.string.volley_error_auth);
                        }else if(error instanceof ParseError){
                            errorMsg = HomePepiniereActivity.this.getString(R.string.volley_error_parsing);
                        }else if(error instanceof TimeoutError) {
                            errorMsg = HomePepiniereActivity.this.getString(R.string.volley_error_timeout);
                        }

                        dialogueBox(errorMsg);
                    }
                });
        // The request goes on the queue held by the ApiVolley singleton, which sends it and calls
        // one of the two listeners.
        ApiVolley.getInstance(HomePepiniereActivity.this).addToRequestQueue(jsonArrayRequest);
    }

    /**
     * The message "OK" shows the fixed success text with type 1, and any other message is shown as
     * is with type 0. A null message makes msg.equals throw NullPointerException, which is caught,
     * so no dialog appears.
     */
    private void dialogueBox(String msg){
        CustomDialogView customDialogView = new CustomDialogView();
        try {
            if(msg.equals("OK")){//"Données mises à jour !"
                customDialogView.showCustomDialog(HomePepiniereActivity.this, "Données mises à jour !", 1);
            }else{
                customDialogView.showCustomDialog(HomePepiniereActivity.this, msg, 0);
            }
        }catch (NullPointerException e){
            e.printStackTrace();
        }
    }

    /**
     * Turns an API timestamp into a French display string with the month written out. 'T' and 'Z'
     * are literal characters in the pattern, and the parser uses the device time zone, so the time
     * is read as local and not shifted. Any failure, including a null input, returns the default
     * string.
     */
    private String convertirDate(String strDate){
        String date = "00-00-0000 00:00";
        try {
            //2021-02-07T20:49:14.000000Z
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
            simpleDateFormat.setTimeZone(TimeZone.getDefault());
            Date myDate = simpleDateFormat.parse(strDate);

            // conversion date
            SimpleDateFormat formatDate = new SimpleDateFormat("dd MMMM yyyy' à ' HH:mm", new Locale("fr", "FR"));
            date = formatDate.format(myDate);
        }catch (Exception e){
        }
        return date;
    }

    /**
     * Returns true when a stored row has the same getOnline_id value as the candidate. The scan
     * stops at the first match, and an empty table gives false.
     */
    private boolean checkPepiniere(Pepiniere pepiniere){
        boolean status = false;
        List<Pepiniere> listePepCurrent = dbPepiniere.getAllLocalPepiniere();
        for (Pepiniere pep:listePepCurrent) {
            if(pepiniere.getOnline_id() == pep.getOnline_id()){
                status = true;
                break;
            }
        }
        return status;
    }
}
