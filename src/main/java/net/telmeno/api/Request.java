/*
 * Collects parameters and headers for one HTTP call against a stored URL string and sends it with
 * HttpURLConnection. get() appends the parameters to the URL as a query string, while post()
 * writes them as the request body. Both log the outgoing URL or body and the response through
 * Tools.log, catch every exception after printing its stack trace, and disconnect in finally. A
 * Request can be sent more than once, since neither method clears the maps.
 */
package net.telmeno.api;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

public class Request {

    public final static String GET = "GET";
    public final static String POST = "POST";


    private String uri = null;
    /**
     * Adding a name again replaces its value; HashMap order is unspecified, so parameters may come
     * out in any order.
     */
    private HashMap<String, String> headers = new HashMap<String, String>();
    private HashMap<String, String> parameters = new HashMap<String, String>();

    /**
     * The string is only stored here; a malformed URL fails later, inside get() or post(), which
     * then return "" and null respectively.
     */
    public Request(String url) throws MalformedURLException {
        super();
        this.uri = url;
    }

    public void addParameter(String name, String value) {
        parameters.put(name, value);
    }

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    /**
     * Returns the body with "\n" after every line, or "" on any failure, so an empty body and a
     * failed call look alike.
     */
    public String get() {
        String responseText = "";
        HttpURLConnection connection = null;

        try {
            String urlParamed = uri;
            int numParam = 0;
            for (String key : parameters.keySet()) {
                String separator = "&";

                // if this is the first parameter, add '?'
                if (numParam == 0) separator = "?";

                urlParamed = urlParamed.concat(separator + key + "=" + parameters.get(key));
                numParam++;
            }

            // encode the spaces in the url
            urlParamed = urlParamed.replace(" ", "%20");

            Tools.log(urlParamed);

            connection = (HttpURLConnection) new URL(urlParamed)
                    .openConnection();
            connection.setDoInput(true);
            connection.setRequestMethod(GET);
            // identity asks the server for an uncompressed body.
            connection.setRequestProperty("Accept-Encoding", "identity");
            connection.setRequestProperty ("Content-Type", "application/json");

            // setRequestProperty replaces earlier values, so an added Content-Type or
            // Accept-Encoding header overrides the defaults above.
            for (String key : headers.keySet()) {
                connection.setRequestProperty(key, headers.get(key));
            }

            // Get Response
            InputStream is = connection.getInputStream();
            // No charset is given, so the platform default decodes the bytes.
            InputStreamReader in = new InputStreamReader(is);
            BufferedReader reader = new BufferedReader(in);
            StringBuffer response = new StringBuffer();
            String line = reader.readLine();
            while (line != null)
            {
                response.append(line + "\n");
                line = reader.readLine();
            }

            is.close();
            responseText = response.toString();
            Tools.log(responseText);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Releases the socket and streams, also when reading fails partway.
            if (connection != null) connection.disconnect();
        }
        return responseText;
    }

    /**
     * Sends the parameters as the body "a=1&b=2" and returns each response line followed by '\r',
     * or null on failure.
     */
    public String post() {
        String responseText = "";
        String urlParameters = "";
        HttpURLConnection connection = null;
        try {
            int numParam = 0;
            // Values are joined as in get(), but spaces are not replaced with %20 here.
            for (String key : parameters.keySet()) {
                String separator = "&";

                // no separator before the first parameter
                if (numParam == 0) separator = "";

                urlParameters = urlParameters.concat(separator + key + "=" + parameters.get(key));
                numParam++;
            }

            Tools.log(urlParameters);

            URL url = new URL(uri);
            connection = (HttpURLConnection) url
                    .openConnection();

            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestMethod(POST);
            connection.setRequestProperty("Accept-Encoding", "identity");

            for (String key : headers.keySet()) {
                connection.setRequestProperty(key, headers.get(key));
            }

            DataOutputStream wr = new DataOutputStream(
                    connection.getOutputStream());
            // writeBytes keeps only the low eight bits of each char, so non-ASCII text in the body
            // is altered.
            wr.writeBytes(urlParameters);
            wr.flush();
            wr.close();

            // getInputStream sends the written body and waits for the status; an error status
            // throws and yields null.
            InputStream is = connection.getInputStream();
            BufferedReader rd = new BufferedReader(new InputStreamReader(is));
            StringBuffer response = new StringBuffer();
            String line;
            while ((line = rd.readLine()) != null) {
                response.append(line);
                response.append('\r');
            }
            rd.close();
            responseText = response.toString();
            Tools.log(responseText);
        } catch (Exception e) {
            e.printStackTrace();
            responseText = null;
        } finally {
            if (connection != null) connection.disconnect();
        }
        return responseText;
    }



}
