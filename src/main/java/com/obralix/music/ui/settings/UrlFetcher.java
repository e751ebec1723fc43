/*
 * Sends a GET to the given address and reads the whole response body as UTF-8 text, allowing five
 * seconds to connect and five seconds per read.
 */
package com.obralix.music.ui.settings;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A plain HTTP GET that returns the response body as text.
 */
public class UrlFetcher {

    public String fetch(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"))) {
            StringBuilder body = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine strips line breaks, so lines are joined with nothing between them
                // before the trim.
                body.append(line);
            }
            return body.toString().trim();
        } finally {
            connection.disconnect();
        }
    }
}
