package com.jaldeza.translate.classes;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reading HTTP replies and raw resources as text and JSON.
 */
public class Utilities {

    /**
     * The response body as UTF-8 text.
     */
    public String getContentFromHttpResponse(HttpResponse response) throws IOException {
        return EntityUtils.toString(response.getEntity(), "UTF-8");
    }

    /**
     * The JSON object in the stream, read as UTF-8. A read failure is reported as a JSONException.
     */
    public JSONObject getJsonFrom(InputStream stream) throws JSONException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        try {
            for (int n; (n = stream.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            stream.close();
            return new JSONObject(out.toString("UTF-8"));
        } catch (IOException e) {
            throw new JSONException(e.toString());
        }
    }
}
