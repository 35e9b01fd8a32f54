/*
 * Binds one training theme to a list row and, when the row's download button is tapped, fetches
 * the theme's support file from the app's base URL into a WapTrainingThemes folder on shared
 * storage. setLeTheme fills the three text views and wires the button. The click checks write
 * permission, picks a type flag from the file extension and starts the DownloadFile task. The task
 * shows a progress dialog, downloads on a background thread, then hands its result text to
 * dialogueBox. Permission and activity results come back through onRequestPermissionsResult and
 * onActivityResult, which read the pathSupport and typeSupport fields last set by binding.
 */
package com.tortavan.waptraining.Holders;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.tortavan.waptraining.Models.Theme;
import com.tortavan.waptraining.R;
import com.tortavan.waptraining.Utils.CustomDialogView;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ThemeHolder extends RecyclerView.ViewHolder {

    private TextView intituleTheme;
    private TextView domaineTheme;
    private TextView descTheme;
    private Button btnDowloalSupport;
    private Theme leTheme;
    /**
     * Taken from the item view and cast to Activity and AppCompatActivity below, so the item
     * view's context must be an activity or those casts throw ClassCastException.
     */
    private Context ceContexe;
    /**
     * Relative path of the bound theme's support file; the text "null", like null or empty, is
     * treated as no support.
     */
    private String pathSupport;
    private String urlPrincipal;
    /**
     * Type flag passed to the task as a string: "1" for the listed image extensions, "2" for
     * anything else; the task treats every value other than 1 as a streamed file.
     */
    private String typeSupport = "2";

    /**
     * Request code for the write-permission request; onRequestPermissionsResult acts only on this
     * code.
     */
    private final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 124;
    /**
     * Request code for the read-permission request made at click time; no method in this class
     * checks for it.
     */
    private int EXTERNAL_STORAGE_PERMISSION_CODE = 23;

    /**
     * Looks up the row's views once per holder; pathSupport stays empty until setLeTheme supplies
     * the theme's path.
     */
    public ThemeHolder(@NonNull View itemView) {
        super(itemView);

        intituleTheme= itemView.findViewById(R.id.txtIntitule);
        domaineTheme= itemView.findViewById(R.id.txtDomaine);
        descTheme = itemView.findViewById(R.id.txtDesc);
        btnDowloalSupport = itemView.findViewById(R.id.btnDownloadSupport);

        pathSupport = "";

        ceContexe = itemView.getContext();
        // Base server URL from resources; support paths are appended to it with no separator
        // added.
        urlPrincipal = ceContexe.getString(R.string.app_url);
    }

    public Theme getLeTheme() {
        return leTheme;
    }

    /**
     * Called on each bind; it replaces the click listener, so a recycled row always downloads the
     * support of the theme bound last.
     */
    public void setLeTheme(Theme leTheme) {

        this.leTheme = leTheme;

        intituleTheme.setText(this.leTheme.getIntitule());
        domaineTheme.setText(this.leTheme.getDomaine());
        descTheme.setText(this.leTheme.getDescription());

        pathSupport = this.leTheme.getPath_support();

        btnDowloalSupport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Returns false while a permission request or rationale dialog is pending; the
                // click then does nothing, and a grant under code 124 replays it.
                if(checkPermissionWRITE_EXTERNAL_STORAGE(ceContexe)) {

                    if (pathSupport != null && !pathSupport.isEmpty() && !pathSupport.equals("null")) {

                        // The test matches only all-lowercase or all-uppercase extensions, so a
                        // name such as "photo.Png" gets type "2".
                        if (pathSupport.endsWith(".png") || pathSupport.endsWith(".jpg") || pathSupport.endsWith(".jpeg") ||
                                pathSupport.endsWith(".JPG") || pathSupport.endsWith(".JPEG") || pathSupport.endsWith(".PNG")) {
                            typeSupport = "1";

                        } else {
                            typeSupport = "2";
                        }

                        // Requete pour read external storage
                        ActivityCompat.requestPermissions((Activity) ceContexe, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, EXTERNAL_STORAGE_PERMISSION_CODE);

                        // Starts right away; it does not wait for the read-permission answer,
                        // which uses code 23. The absolute URL is urlPrincipal + the stored path,
                        // e.g. urlPrincipal + "docs/a.pdf".
                        new DownloadFile().execute(urlPrincipal + pathSupport,typeSupport);

                    }else{
                        Toast.makeText(ceContexe, "Aucun support pour cette formation", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }

    /**
     * Callback for the result from requesting permissions.
     */
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Any other request code, including the read request's 23, passes through with no effect.
        if (requestCode == MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Runs the button's click handling again, now that the permission is granted.
                btnDowloalSupport.performClick();
            } else {
                Toast.makeText(ceContexe, "Permission refus\u00e9e", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Called when an activity launched exits, giving you the requestCode you started it with ...
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // This branch starts the download without a write-permission check; the file type is
        // picked the same way as on a click.
        if(resultCode == Activity.RESULT_OK){

            if (pathSupport != null && !pathSupport.isEmpty() && !pathSupport.equals("null")){

                if (pathSupport.endsWith(".png") || pathSupport.endsWith(".jpg") || pathSupport.endsWith(".jpeg") ||
                        pathSupport.endsWith(".JPG") || pathSupport.endsWith(".JPEG") || pathSupport.endsWith(".PNG")) {
                    typeSupport = "1";

                } else {
                    typeSupport = "2";
                }

                new DownloadFile().execute(urlPrincipal + pathSupport, typeSupport);
            }else {
                Toast.makeText(ceContexe, "Aucun support pour cette formation", Toast.LENGTH_LONG).show();
            }
        }else{
            Toast.makeText(ceContexe, "Aucun fichier \u00e0 t\u00e9l\u00e9charger", Toast.LENGTH_LONG).show();
        }
    }

    // Verifie la permission d'acces au stockage
    private boolean checkPermissionWRITE_EXTERNAL_STORAGE(final Context context) {
        int currentAPIVersion = Build.VERSION.SDK_INT;
        // Runtime permissions exist only from API 23 (M); below it true is returned at once.
        if(currentAPIVersion >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // When a rationale should be shown, the dialog's Yes button issues the same
                // request under code 124; otherwise the request is made directly.
                if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    showDialogDownloadPerm("Stockage externe", context, Manifest.permission.WRITE_EXTERNAL_STORAGE);

                } else {
                    ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
                }
                // false is returned in both request branches because the answer arrives later
                // through onRequestPermissionsResult.
                return false;
            } else {
                return true;
            }

        } else {
            return true;
        }
    }

    // Boite de dialogue expliquant la permission demandee
    private void showDialogDownloadPerm(String msg, final Context contexte, final String permission){
        androidx.appcompat.app.AlertDialog.Builder ab = new androidx.appcompat.app.AlertDialog.Builder(contexte);
        ab.setCancelable(true);
        ab.setTitle("Permission requise");
        ab.setMessage(msg+" permission n\u00e9cessaire");
        ab.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                // Uses the write request code whatever permission is passed in, so any grant from
                // here is handled as a write grant.
                ActivityCompat.requestPermissions((Activity) contexte, new String[]{permission}, MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);

            }
        });
        androidx.appcompat.app.AlertDialog dialog = ab.create();
        dialog.show();
    }

    // Boite de dialogue custom pour le resultat du telechargement
    private void dialogueBox(String texteAMontrer){
        CustomDialogView cdv = new CustomDialogView();
        // The mode is chosen by text: only the exact error string returned by doInBackground gives
        // mode 0, any other message mode 1, so the two strings must change together.
        if(!texteAMontrer.equalsIgnoreCase("Erreur lors du t\u00e9l\u00e9chargement"))
        {
            cdv.showCustomDialog((AppCompatActivity) ceContexe, texteAMontrer, 1);
        }else{
            cdv.showCustomDialog((AppCompatActivity) ceContexe, texteAMontrer, 0);
        }
    }


    // Téléchargement du fichier
    private class DownloadFile extends AsyncTask<String, String, String> {

        /**
         * fileProgressDialog is created in onPreExecute and dismissed in onPostExecute, both on
         * the UI thread; fileName and pathFolder are filled in doInBackground and joined for the
         * output file and the success message.
         */
        private ProgressDialog fileProgressDialog ;
        private boolean isDownloaded;
        private String fileName;
        private String pathFolder;


        /**
         * Before starting background thread Show Progress Bar Dialog *
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            fileProgressDialog = new ProgressDialog(ceContexe);
            fileProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // Not cancelable, so the dialog stays up until onPostExecute dismisses it, whatever
            // the outcome.
            fileProgressDialog.setCancelable(false);
            fileProgressDialog.show();
        }

        @Override
        protected String doInBackground(String... f_url) {
            int count;
            InputStream monInputS=null;
            URLConnection connection=null;
            try {
                // f_url[0] is the absolute URL and f_url[1] the type flag, matching the two
                // arguments given to execute.
                URL url = new URL(f_url[0]);
                connection = url.openConnection();
                connection.connect();
                // this will be useful so that you can show a tipical 0-100% progress bar
                int lenghtOfFile = connection.getContentLength();

                // download the file *NB: 8192 est un buffer size
                monInputS = new BufferedInputStream(url.openStream(), 8192);

                // *** Pour avoir le nom du fichier en utilisant l'URL passee en parametre***
                // SimpleDateFormat 'simpleDateFormat.format' retourne une string
                // generer par un formatage particulier de la date
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
                // The saved name is the current date as yyyyMMdd, an underscore, then the last URL
                // segment; ".../docs/a.pdf" gives the date followed by "_a.pdf", so the same file
                // downloaded again on the same day overwrites the earlier copy.
                fileName = simpleDateFormat.format(new Date())+"_"+f_url[0].substring(f_url[0].lastIndexOf('/') + 1, f_url[0].length());


                // *** Pour avoir tout le chemin du dossier menant vers ce fichier sur la memoire du device
                File filedir;

                // Below API 26 the folder sits at the external storage root, from 26 up under the
                // public Documents directory; in both cases pathFolder ends with a separator so
                // fileName can be appended directly.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
                {  // ===> androi inferieur a 26
                    filedir = new File(Environment.getExternalStorageDirectory() + File.separator + "WapTrainingThemes/");

                    pathFolder = filedir.getAbsolutePath() + File.separator;
                    if (!filedir.exists()) {
                        // The mkdirs result is ignored; if the folder still does not exist,
                        // opening the output stream throws and the outer catch returns the error
                        // text.
                        filedir.mkdirs();
                        Log.e("*****PATH FOLDER", "Inf 23-Chemin "+ pathFolder);
                    } else {
                        Log.e("*****PATH FOLDER", "Inf 23 - Folder not created in "+ pathFolder);
                    }

                }else{  // ===> android superieur a 26
                    try {

                        pathFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath()
                                + File.separator + "WapTrainingThemes/";

                        Path filePath = Paths.get(pathFolder);
                        // createDirectories does nothing when the folder exists; a failure is only
                        // logged, and the output stream opened later then fails into the outer
                        // catch.
                        Files.createDirectories(filePath);

                        Log.e("*****PATH FOLDER", "Sup 26-Chemin "+ filePath);

                    }catch (Exception e){
                        Log.e("****ECHEC create folder", "Sup 26 "+e.getMessage());
                    }
                }

                // *** Pour ecrire les données recues de l'entree vers la sortie (FileOutputStream)

                if(Integer.parseInt(f_url[1]) != 1){

                    // Non-image path: bytes are copied in 1 KB chunks straight to the file, and
                    // progress is published after each chunk.
                    OutputStream monOutputS = new FileOutputStream(pathFolder + fileName);
                    try {
                        byte data[] = new byte[1024];
                        long total = 0;
                        // Progress is total*100/length, with total a long; 512 of 2048 bytes gives
                        // 25, sent as a string and parsed back in onProgressUpdate.
                        while ((count = monInputS.read(data)) != -1) {
                            total += count;
                            // Publier les progres
                            publishProgress("" + (int) ((total * 100) / lenghtOfFile));
                            // Ecriture des data dans le outputStream
                            monOutputS.write(data, 0, count);
                        }

                        // Flush or clear the output stream rapidly so that the
                        // remaining data is pushed out without waiting for your buffer to have been filled
                        monOutputS.flush();
                    } finally {
                        // Closing output stream
                        monOutputS.close();
                    }

                }else{
                    // Image path: the whole body is gathered in memory, then written in one call,
                    // so no progress is published and the bar stays at 0.
                    ByteArrayOutputStream buffer = new ByteArrayOutputStream();

                    int nRead;
                    byte[] data = new byte[1024];

                    while ((nRead = monInputS.read(data)) != -1) {
                        buffer.write(data, 0, nRead);
                    }

                    buffer.close();
                    byte[] btAffichage = buffer.toByteArray();

                    FileOutputStream monOutputS = new FileOutputStream(pathFolder + fileName);
                    monOutputS.write(btAffichage);
                    //Close/clear your outputs
                    monOutputS.close();
                }

                // Fermeture du flux d'entree
                monInputS.close();

                // This text is shown by dialogueBox and, not being the error string, selects mode
                // 1 there.
                return "Fichier t\u00e9l\u00e9charg\u00e9 : " + pathFolder + fileName;
            }catch (Exception e) {
                Log.e("Error telechargment**: ", e.getMessage());
                // Any failure ends here, from a bad URL to a write error; this exact text is what
                // dialogueBox checks for.
                return  "Erreur lors du t\u00e9l\u00e9chargement";
            }finally {
                // Runs after either return, so the input is closed on failure too and closed a
                // second time on success; an error on close is dropped.
                if (monInputS != null) {
                    try {
                        monInputS.close();
                    } catch (Exception ignored) {
                    }
                }
                // Only an HttpURLConnection has disconnect, so other connection types are left as
                // they are.
                if (connection instanceof HttpURLConnection) {
                    ((HttpURLConnection) connection).disconnect();
                }
            }
        }

        /**
         * Called on the UI thread with each published percent; the dialog's default maximum of 100
         * fits these 0–100 values.
         */
        @Override
        protected void onProgressUpdate(String... progress) {
            // setting progress percentage
            fileProgressDialog.setProgress(Integer.parseInt(progress[0]));
        }

        @Override
        protected void onPostExecute(String file_url) {
            // dismiss the dialog after the file was downloaded
            fileProgressDialog.dismiss();
            // Runs on the UI thread, where dialogueBox can show its result dialog.
            dialogueBox(file_url);
        }
    }

}
