package com.kk.poem.server;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.kk.poem.ServerRule;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.junit.Rule;
import org.junit.Test;

/** The app's hosts reach the server replacement through the JVM's proxy settings, http and https. */
public class PoemServerProxyTest {
    @Rule
    public ServerRule server = new ServerRule();

    @Test
    public void hotPoemsAreTheMostReadOnesOverHttp() throws Exception {
        String read7 = "http://poem.example/api/stat/dot.do?action=1&val="
                + URLEncoder.encode("{\"poemId\":7}", "UTF-8");
        get(read7);
        get("http://poem.example/api/stat/dot.do?action=1&val=" + URLEncoder.encode("{\"poemId\":3}", "UTF-8"));
        get(read7);

        JsonObject reply = get("http://api.example/api/recommend/list.do");

        assertEquals(200, reply.get("status").getAsInt());
        JsonArray hot = reply.getAsJsonArray("data");
        assertEquals(2, hot.size());
        assertEquals(7, hot.get(0).getAsJsonObject().get("poemId").getAsInt());
        assertEquals(3, hot.get(1).getAsJsonObject().get("poemId").getAsInt());
    }

    @Test
    public void httpsHostsAnswerThroughConnectAndTls() throws Exception {
        JsonObject reply = get("https://bbs.forum.example/api/message/getMsgInfo.do");

        assertEquals(-597, reply.get("status").getAsInt());
    }

    private static JsonObject get(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, connection.getResponseCode());
        assertEquals("application/json; charset=UTF-8", connection.getContentType());
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            in.transferTo(body);
            return JsonParser.parseString(body.toString(StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }
}
