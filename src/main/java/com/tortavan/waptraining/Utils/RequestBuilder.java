/*
 * Builds OkHttp request bodies: a URL-encoded login form, and a multipart form carrying one file
 * with a MIME type guessed from its extension.
 */
package com.tortavan.waptraining.Utils;

import android.webkit.MimeTypeMap;

import java.io.File;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class RequestBuilder {



    // construction du body du login

    public static RequestBody LoginBody(String user, String mdp, String LoginToken){
        // FormBody URL-encodes each value, so user names and passwords with special characters are
        // sent intact.
        return new FormBody.Builder()
                .add("action", "login")
                .add("format", "json")
                .add("username", user)
                .add("password", mdp)
                .add("logintoken", LoginToken)
                .build();
    }

    // construction du body d'envoi d'un fichier

    public static MultipartBody uploadRequestBody(String paradox, String userJson, String correct, File file, String medianame){

        // construction du fichier à envoyé par multipart
        String mimeType = getMimeType(file.getPath());
        // Unknown or missing extensions fall back to the generic binary type.
        if (mimeType == null) {
            mimeType = "application/octet-stream";
        }
        String filePath = file.getAbsolutePath();
        // Keeps the text after the last slash: "/x/y/photo.jpg" gives "photo.jpg", which becomes
        // the part's filename under the field name medianame.
        String fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
        RequestBody uploadRequestFile = RequestBody.create(MediaType.parse(mimeType), file);
        MultipartBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("type", mimeType)
                .addFormDataPart(medianame, fileName, uploadRequestFile)
                .build();

        return body;
    }

    private static String getMimeType(String path) {
        // The extension comes from the path text only, so a file without an extension gets no type
        // here.
        String extension = MimeTypeMap.getFileExtensionFromUrl(path);
        return MimeTypeMap
                .getSingleton()
                .getMimeTypeFromExtension(extension);
    }
}
