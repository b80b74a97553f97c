// Stand-in for the APICloud engine's HTTP client (outside code, not shipped): a request's form values.
package com.uzmap.pkg.uzkit.request;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class HttpParams {

    private final Map<String, String> values = new LinkedHashMap<>();

    public void addValue(String name, String value) {
        values.put(name, value);
    }

    String encoded() {
        StringBuilder form = new StringBuilder();
        try {
            for (Map.Entry<String, String> value : values.entrySet()) {
                form.append(form.length() > 0 ? "&" : "").append(URLEncoder.encode(value.getKey(), "UTF-8"))
                        .append('=').append(URLEncoder.encode(String.valueOf(value.getValue()), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return form.toString();
    }
}
