package com.tortavan.waptraining.Utils;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ApiOkHttp {

    public static String GET(OkHttpClient client, String url) throws IOException {
        Request request = new Request.Builder()
                .url(url)
                .build();
        Response response = client.newCall(request).execute();
        // Returns the body for every status, errors included; string() reads the whole body and
        // closes it.
        String res = response.body().string();
        return res;
    }

    public static String POST(OkHttpClient client, String url, RequestBody body) throws IOException {
        String messageRet = "";
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();
        Response response = client.newCall(request).execute();
        // Callers get the server's answer for any 2xx, "duplique" for a 3xx response that reaches
        // this point, and otherwise the server's error body as text.
        if (!response.isSuccessful()){
            // cas doublon
            if(response.isRedirect()) {
                messageRet = "duplique";
                response.close();
            }else{
                messageRet = response.body().string();
            }
        }else{
            // tout s'est bien passé
            messageRet = response.body().string();
        }
        return messageRet;
    }
}
