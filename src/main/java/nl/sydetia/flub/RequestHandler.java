package nl.sydetia.flub;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.concurrent.Callable;

/**
 * Callable that performs one HTTP request and returns the response body as text, so it can be
 * submitted to an executor and its result taken from a Future.
 */
final class RequestHandler implements Callable<String> {

    // SETTINGS
    private static final String ENCODING = "UTF-8";

    // VARIABLES
    private final String mMETHOD, mURL;


    // CONSTRUCTOR
    RequestHandler(String method, String url) {
        mMETHOD = method;
        mURL = url;
    }

    @Override
    public String call() throws IOException {

        HttpURLConnection conn = null;

        try {
            // Open URL connection
            conn = (HttpURLConnection) new URL(mURL).openConnection();
            // Allow reading the response
            conn.setDoInput(true);
            // Set timeout for connection
            conn.setConnectTimeout(3000);

            // Set request method
            conn.setRequestMethod(mMETHOD);
            conn.setDoOutput(true);

            // Try to connect
            try {
                conn.connect();
            } catch (SocketTimeoutException e) {
                e.printStackTrace();
                throw e;
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }

            // getInputStream throws IOException for error status codes, so a 4xx or 5xx response
            // ends in an exception instead of a returned body.
            final String result = toString(conn.getInputStream());

            // Only reached after a full read; when reading throws, the catch below disconnects.
            conn.disconnect();

            return result;

        } catch (IOException e) {
            e.printStackTrace();
            if (conn != null) {
                conn.disconnect();
            }
            throw e;
        }
    }


    // PRIVATE
    /**
     * Reads the stream line by line, ending each line with a newline.
     *
     * @param inputStream stream to read, may be null
     * @return the text read, empty when the stream is null
     */
    private static String toString(final InputStream inputStream) throws IOException {

        final StringBuilder inputBuilder = new StringBuilder();
        if (inputStream != null) {
            final BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, ENCODING));
            String string;
            // readLine strips the line terminators and the loop adds '\n' back, so "a\r\nb" comes
            // out as "a\nb\n".
            while ((string = reader.readLine()) != null) {
                inputBuilder.append(string).append('\n');
            }
        }

        return inputBuilder.toString();
    }
}
