package com.solnebex.network;

import android.os.AsyncTask;

import com.solnebex.interfaces.INetworkOperation;
import com.solnebex.interfaces.INetworkOperationCallBack;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Runs one HTTP request off the main thread and hands the body to the GUI on the main thread with
 * the id it was created with, or the error to netowrkErrorCallback. Method 1 is POST with the
 * values form-encoded, any other method is GET.
 */
public class NetworkController implements INetworkOperation, INetworkOperationCallBack {
    static HashMap<String, NetworkTask> requests = new HashMap<>();
    INetworkGUI networkGUI;
    int networkId;

    public NetworkController(INetworkGUI networkGUI, int networkId) {
        this.networkGUI = networkGUI;
        this.networkId = networkId;
    }

    public static NetworkController invokeNetwork(INetworkGUI networkGUI, int networkId) {
        return new NetworkController(networkGUI, networkId);
    }

    public void request(String url, int requestMethod, String tag, HashMap<String, String> postValues) {
        networkOperation(url, requestMethod, postValues, tag);
    }

    @Override
    public void networkOperation(String url, final int requestMethod, final HashMap<String, String> taskParameters, String tag) {
        NetworkTask task = new NetworkTask(requestMethod, taskParameters, tag);
        requests.put(tag, task);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
    }

    @Override
    public void cancelRequest(String tag) {
        NetworkTask task = requests.remove(tag);
        if (task != null) {
            task.cancel(true);
        }
    }

    @Override
    public void onNetworkOperationCompleted(String response) {
        networkGUI.netowrkCallback(response, networkId);
    }

    class NetworkTask extends AsyncTask<String, Void, String> {
        int requestMethod;
        HashMap<String, String> taskParameters;
        String tag;
        String error;

        NetworkTask(int requestMethod, HashMap<String, String> taskParameters, String tag) {
            this.requestMethod = requestMethod;
            this.taskParameters = taskParameters;
            this.tag = tag;
        }

        @Override
        protected String doInBackground(String... urls) {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(urls[0]).openConnection();
                if (requestMethod == 1) {
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    StringBuilder form = new StringBuilder();
                    for (Map.Entry<String, String> entry : taskParameters.entrySet()) {
                        if (form.length() > 0) {
                            form.append("&");
                        }
                        form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append("=").append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                    }
                    OutputStream out = connection.getOutputStream();
                    out.write(form.toString().getBytes("UTF-8"));
                    out.close();
                }
                // getInputStream throws for HTTP error codes, so those reach the error callback
                InputStream in = connection.getInputStream();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    body.write(buffer, 0, read);
                }
                in.close();
                return body.toString("UTF-8");
            } catch (IOException e) {
                error = e.toString();
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            if (requests.get(tag) == this) {
                requests.remove(tag);
            }
            if (error != null) {
                networkGUI.netowrkErrorCallback(error);
            } else {
                onNetworkOperationCompleted(result);
            }
        }
    }
}
