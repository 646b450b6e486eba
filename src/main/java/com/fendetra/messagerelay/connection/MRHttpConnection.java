/*
 * Sends one HTTP POST to a fixed URL on an AsyncTask background thread and reports the outcome to
 * the caller's Handler as a Message. Each sendConnection call stages its payload on the outer
 * fields and builds a new PostTask, which copies them when constructed, so a later call does not
 * change a request already under way. The task encodes the payload through MessageUtil, posts it,
 * then turns the reply into ResponseHeader and ResponseBody objects. Status-based results arrive
 * in the Message's data Bundle under "Header" and "Body", while caught exceptions arrive as a
 * ResponseBody in msg.obj, so receivers must check both.
 */
package com.fendetra.messagerelay.connection;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fendetra.messagerelay.model.ResponseBody;
import com.fendetra.messagerelay.model.ResponseHeader;
import com.fendetra.messagerelay.util.MessageUtil;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class MRHttpConnection {
    /**
     * Gets one Message from each task that finishes normally or through a caught exception;
     * handleMessage runs on the thread that owns this handler's Looper, not on the worker.
     */
    @NonNull
    private final Handler handler;
    private final String url;
    private final MessageUtil messageUtil;
    /**
     * Only the latest task is kept; starting another send neither cancels nor waits for the
     * previous one.
     */
    private PostTask connectionTask;
    /**
     * Staging slot read once when the next PostTask is built; a null or empty map makes that task
     * send rawBody instead.
     */
    private Map<String, String> params;
    private String rawBody;

    public MRHttpConnection(String url, MessageUtil messageUtil, @NonNull Handler handler) {
        this.url = url;
        this.messageUtil = messageUtil;
        this.handler = handler;
    }

    /**
     * Concatenates the lines with their terminators removed, so a reply of "{\n}" becomes "{}"; it
     * decodes with the platform default charset and closes the stream it was given.
     */
    private String readStream(@NonNull InputStream is) throws IOException {
        String line;
        StringBuilder buf = new StringBuilder();
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));

        while ((line = reader.readLine()) != null) {
            buf.append(line);
        }
        is.close();

        return buf.toString();
    }

    /**
     * rawBody keeps any value from an earlier call, but it is sent only when this map is null or
     * empty.
     */
    public void sendConnection(Map<String, String> params) {
        this.params = params;
        connectionTask = new PostTask();
        connectionTask.execute();
    }

    /**
     * Clears any params map from an earlier call so that this raw body is the one sent.
     */
    public void sendConnection(String rawBody) {
        this.params = null;
        this.rawBody = rawBody;
        connectionTask = new PostTask();
        connectionTask.execute();
    }

    @SuppressLint("StaticFieldLeak")
    private final class PostTask extends AsyncTask<Void, Void, String> {
        /**
         * Field initializers run in the PostTask constructor on the calling thread, before
         * execute, freezing the payload for this request.
         */
        private final Map<String, String> params = MRHttpConnection.this.params;
        private final String rawBody = MRHttpConnection.this.rawBody;
        @Nullable
        String responseText = null;

        @Nullable
        @Override
        protected String doInBackground(Void... unuseds) {
            // Stays 0 if an exception occurs before the server answers, so error ResponseBody
            // objects then carry status 0.
            int responseCode = 0;
            HttpURLConnection conn = null;
            try {
                URL connectURL = new URL(url);
                conn = (HttpURLConnection) connectURL.openConnection();
                // Both limits are 10000 ms; a timeout is an IOException subclass and is reported
                // through the IOException branch.
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(10000);
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);

                OutputStream outputStream = conn.getOutputStream();
                BufferedWriter writer;
                // StandardCharsets needs API 19; older devices name the charset instead, which is
                // declared to throw UnsupportedEncodingException.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    writer = new BufferedWriter(
                            new OutputStreamWriter(outputStream, StandardCharsets.UTF_8));
                } else {
                    writer = new BufferedWriter(
                            new OutputStreamWriter(outputStream, "UTF-8"));
                }
                StringBuilder b = new StringBuilder();
                // For {a=1, b=2} this builds a=1&b=2 in the map's iteration order, with keys and
                // values appended unencoded; count reaches 0 on the last entry so no & trails.
                // Otherwise rawBody is appended, and a null rawBody becomes the text null.
                if (params != null && params.size() > 0) {
                    int count = params.size();

                    for (Object temp : params.keySet()) {
                        b.append(temp.toString()).append("=").append(params.get(temp.toString()));
                        if (--count > 0)
                            b.append("&");
                    }
                } else
                    b.append(rawBody);

                try {
                    // The server receives messageUtil.getBase64URLSafe of the assembled text, not
                    // the text itself; the finally closes the writer even if writing fails.
                    writer.write(messageUtil.getBase64URLSafe(b.toString()));
                    writer.flush();
                } finally {
                    writer.close();
                }
                outputStream.close();

                // The request body must be fully written and closed before this call, which waits
                // for the server's status line.
                responseCode = conn.getResponseCode();
                Bundle bundle = new Bundle();
                // Any status other than 200, including other 2xx codes, skips the body and reports
                // only the code and reason phrase.
                if (responseCode != HttpURLConnection.HTTP_OK) {
                    ResponseBody responseBody = new ResponseBody();
                    responseBody.setStatus(responseCode);
                    responseBody.setMessage(conn.getResponseMessage());
                    bundle.putSerializable("Body", responseBody);
                } else {
                    InputStream inputStream = new BufferedInputStream(conn.getInputStream());
                    responseText = readStream(inputStream);

                    // A 200 reply has four outcomes: empty text gives status 404, an object
                    // without Body gives 406, Body without Header gives 405, and both give the
                    // decoded header and body.
                    if (!responseText.isEmpty()) {
                        JsonParser parser = new JsonParser();
                        // Throws if the text is not a JSON object; that exception is caught and
                        // reported through msg.obj.
                        JsonObject jsonObject = parser.parse(responseText).getAsJsonObject();
                        if (jsonObject != null && jsonObject.get("Body") != null) {
                            String bodyJson       = jsonObject.get("Body").getAsString();

                            if (jsonObject.get("Header") != null) {
                                // Header is passed on as its JSON text and parsed first, because
                                // decoding the body takes the parsed header.
                                ResponseHeader header = messageUtil.getResponseHeader(jsonObject.get("Header").toString());
                                ResponseBody body = messageUtil.getResponseBody(bodyJson, header);
                                bundle.putSerializable("Header", header);
                                bundle.putSerializable("Body", body);
                            } else {
                                ResponseBody body = new ResponseBody();
                                body.setStatus(HttpURLConnection.HTTP_BAD_METHOD);
                                body.setMessage("HEADER FIELD IS EMPTY");
                                bundle.putSerializable("Body", body);
                            }
                        } else {
                            ResponseBody body = new ResponseBody();
                            body.setStatus(HttpURLConnection.HTTP_NOT_ACCEPTABLE);
                            body.setMessage("BODY FIELD IS EMPTY");
                            bundle.putSerializable("Body", body);
                        }
                    } else {
                        ResponseBody responseBody = new ResponseBody();
                        responseBody.setStatus(HttpURLConnection.HTTP_NOT_FOUND);
                        responseBody.setMessage("RESPONSE IS EMPTY");
                        bundle.putSerializable("Body", responseBody);
                    }
                }
                // On this path msg.obj stays null and msg.what is 0; everything is in the data
                // Bundle.
                Message msg = new Message();
                msg.setData(bundle);
                handler.sendMessage(msg);
            } catch (MalformedURLException mex) {
                mex.printStackTrace();
                ResponseBody responseBody = new ResponseBody();
                responseBody.setStatus(responseCode);
                responseBody.setMessage(mex.getMessage());
                Message msg = new Message();
                msg.obj = responseBody;
                handler.sendMessage(msg);
                return null;
            } catch (UnsupportedEncodingException uex) {
                uex.printStackTrace();
                ResponseBody responseBody = new ResponseBody();
                responseBody.setStatus(responseCode);
                responseBody.setMessage(uex.getMessage());
                Message msg = new Message();
                msg.obj = responseBody;
                handler.sendMessage(msg);
                return null;
            } catch (ProtocolException pex) {
                pex.printStackTrace();
                ResponseBody responseBody = new ResponseBody();
                responseBody.setStatus(responseCode);
                responseBody.setMessage(pex.getMessage());
                Message msg = new Message();
                msg.obj = responseBody;
                handler.sendMessage(msg);
                return null;
            } catch (IOException ex) {
                ex.printStackTrace();
                ResponseBody responseBody = new ResponseBody();
                responseBody.setStatus(responseCode);
                responseBody.setMessage(ex.getMessage());
                Message msg = new Message();
                msg.obj = responseBody;
                handler.sendMessage(msg);
                return null;
            } catch (JsonParseException | IllegalStateException jex) {
                jex.printStackTrace();
                ResponseBody responseBody = new ResponseBody();
                responseBody.setStatus(responseCode);
                responseBody.setMessage(jex.getMessage());
                Message msg = new Message();
                msg.obj = responseBody;
                handler.sendMessage(msg);
                return null;
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }

            // Holds the raw reply text only after a 200 status; non-200 replies return null.
            return responseText;
        }
    }
}
