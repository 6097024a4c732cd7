/*
 * Background thread that downloads a JSON response from a URL, reads its "result" string and hands
 * it to LoginActivity.showResult on the UI thread. I/O and JSON errors are printed and reported to
 * the screen as null.
 */
package fr.prinorix.PrinorixEscapeGame;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.Charset;

import org.json.JSONException;
import org.json.JSONObject;

public class ThreadServer extends Thread {
    LoginActivity m_parent;
    String m_url;

    public ThreadServer(LoginActivity _parent, String _url)
    {
        super("ThreadServer");
        m_parent = _parent;
        m_url = _url;
    }

    /**
     * The download blocks, so it runs on this thread and not the UI thread. A response without a
     * "result" key throws JSONException, which is reported as null.
     */
    public void run()
    {
        try {
            JSONObject json = readJsonFromUrl(m_url);
            String result = json.getString("result");

            showResult(result);
        } catch (IOException e) {
            e.printStackTrace();
            showResult(null);
        } catch (JSONException e) {
            e.printStackTrace();
            showResult(null);
        }
    }

    private synchronized void showResult(final String result)
    {
        // LoginActivity's views must be touched on the main thread, so the result is posted there
        // with runOnUiThread.
        m_parent.runOnUiThread(new Runnable() {
            public void run() {
                m_parent.showResult(result);
            }
        });
    }

    /**
     * Reads one char at a time until read returns -1 at the end of the stream; the BufferedReader
     * underneath does the buffering.
     */
    private String readAll(Reader rd) throws IOException {
        StringBuilder sb = new StringBuilder();
        int cp;
        while ((cp = rd.read()) != -1) {
            sb.append((char) cp);
        }
        return sb.toString();
    }

    public JSONObject readJsonFromUrl(String url) throws IOException, JSONException {
        // The body is always decoded as UTF-8, whatever the response headers say, and the stream
        // is closed in finally even when parsing throws.
        InputStream is = new URL(url).openStream();
        try {
            BufferedReader rd = new BufferedReader(new InputStreamReader(is, Charset.forName("UTF-8")));
            String jsonText = readAll(rd);
            JSONObject json = new JSONObject(jsonText);
            return json;
        } finally {
            is.close();
        }
    }

}
