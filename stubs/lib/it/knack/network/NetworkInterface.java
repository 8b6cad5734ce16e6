package it.knack.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Stand-in for it.knack's HTTP helper: each call runs on a worker thread with HttpURLConnection,
 * POST bodies are the params map as a JSON object, and the answer is posted to the main thread:
 * 2xx gives success(body), 304 notModified(), any other status or an I/O error failure(message).
 */
public class NetworkInterface
{
    private static final String TAG = "NetworkInterface";
    private static final int TIMEOUT_MS = 30000;

    public static void doGETRequest(Context context, String url, RunnableResponse<String> runnableResponse)
    {
        request("GET", url, null, runnableResponse);
    }

    public static void doGETRequestJSONArrayAsString(Context context, String url, RunnableResponse<String> runnableResponse)
    {
        request("GET", url, null, runnableResponse);
    }

    public static void doPOSTRequestJSONAsString(Context context, String url, Map<String, Object> params, RunnableResponse<String> runnableResponse)
    {
        request("POST", url, params, runnableResponse);
    }

    public static void doPOSTRequestJSONArrayAsString(Context context, String url, Map<String, Object> params, RunnableResponse<String> runnableResponse)
    {
        request("POST", url, params, runnableResponse);
    }

    /**
     * As the others, but the body is handed over as a JSONObject; a body that is not one is a
     * failure.
     */
    public static void doPOSTRequestJSON(Context context, String url, Map<String, Object> params, RunnableResponse<JSONObject> runnableResponse)
    {
        request("POST", url, params, new RunnableResponse<String>()
        {
            @Override
            public void success(String body)
            {
                JSONObject json;
                try {
                    json = new JSONObject(body);
                } catch (JSONException e) {
                    runnableResponse.failure("Risposta del server non valida");
                    return;
                }
                runnableResponse.success(json);
            }

            @Override
            public void failure(String message)
            {
                runnableResponse.failure(message);
            }

            @Override
            public void notModified()
            {
                runnableResponse.notModified();
            }
        });
    }

    private static void request(String method, String url, Map<String, Object> params, RunnableResponse<String> runnableResponse)
    {
        Handler mainHandler = new Handler(Looper.getMainLooper());

        new Thread(() -> {
            Runnable answer;
            try {
                answer = send(method, url, params, runnableResponse);
            } catch (IOException e) {
                Log.w(TAG, method + " " + url, e);
                answer = () -> runnableResponse.failure("Impossibile contattare il server");
            }
            mainHandler.post(answer);
        }).start();
    }

    /**
     * Makes the request and returns the callback to run on the main thread.
     */
    private static Runnable send(String method, String url, Map<String, Object> params, RunnableResponse<String> runnableResponse) throws IOException
    {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod(method);
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);

            if (params != null) {
                // JSONObject turns arrays and Collections into JSON arrays.
                byte[] body = new JSONObject(params).toString().getBytes(StandardCharsets.UTF_8);
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            }

            int status = connection.getResponseCode();

            if (status == HttpURLConnection.HTTP_NOT_MODIFIED)
                return runnableResponse::notModified;

            if (status >= 200 && status < 300) {
                String text = read(connection.getInputStream());
                return () -> runnableResponse.success(text);
            }

            Log.w(TAG, method + " " + url + " -> HTTP " + status);
            return () -> runnableResponse.failure("Errore del server (HTTP " + status + ")");
        } finally {
            connection.disconnect();
        }
    }

    private static String read(InputStream in) throws IOException
    {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = input.read(buffer)) != -1)
                out.write(buffer, 0, n);
            return out.toString("UTF-8");
        }
    }
}
