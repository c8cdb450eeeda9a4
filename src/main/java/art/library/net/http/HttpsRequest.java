/*
 * Does the same job as the plain HTTP helper but over HttpsURLConnection, so each URL must use the
 * https scheme. An http URL opens a connection of another type, and the cast throws
 * ClassCastException, which is rethrown. Both public methods set the timeouts, the method,
 * optional basic authorization, a fixed User-Agent and a default octet-stream Content-Type. They
 * then send the body, accept only status 200 and read the reply through readFully. TLS settings
 * come from the connection's defaults, since none are set here.
 */
package art.library.net.http;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Base64;

import javax.net.ssl.HttpsURLConnection;

public class HttpsRequest {

    /**
     * The constructor does nothing; every method is static, so no instance is needed.
     */
    public HttpsRequest() {
    }

    //PUBLIC METHODS
    public static byte[] request(String url, String method, String contentType, String user, String password, byte[] bodycontent, int connectionTimeout, int readTimeout) throws Exception {
        HttpsURLConnection connection = null;
        ByteArrayOutputStream outputStreamBody = null;
        byte[] responsebody = null;
        try {
            URL httpsurl = new URL(url);
            connection = (HttpsURLConnection) httpsurl.openConnection();
            connection.setConnectTimeout(connectionTimeout);
            connection.setReadTimeout(readTimeout);
            connection.setRequestMethod(method);
            // Basic credentials are sent only when user and password are both non-null; otherwise
            // no Authorization header is added.
            if (user != null && password != null) {
                String encoding = Base64.getEncoder().encodeToString((user + ":" + password).getBytes());
                connection.addRequestProperty("Authorization", "Basic " + encoding);
            }
            connection.addRequestProperty("User-Agent", "ALUVISA");
            if (contentType != null) connection.addRequestProperty("Content-Type", contentType);
            else connection.addRequestProperty("Content-Type", "application/octet-stream");
            connection.setDoOutput(true);
            // A null or empty array sends a Content-Length of "0" and writes no body bytes.
            if (bodycontent != null && bodycontent.length > 0) {
                connection.addRequestProperty("Content-Length", "" + bodycontent.length);
                connection.getOutputStream().write(bodycontent);
                connection.getOutputStream().flush();
            } else connection.addRequestProperty("Content-Length", "0");
            int responseCode = connection.getResponseCode();
            // Any status other than 200 ends in an exception whose message is "HTTP Error " plus
            // the code, such as "HTTP Error 401".
            if (responseCode != HttpsURLConnection.HTTP_OK) {
                //Obtenemos la descripcion del mensaje de error
                try {
                    BufferedReader httpResponseReader = new BufferedReader(new InputStreamReader(connection.getErrorStream()));
                    String answer = "";
                    String lineRead = null;
                    while ((lineRead = httpResponseReader.readLine()) != null) {
                        answer += lineRead + "\n";
                    }
                    throw new Exception(answer);
                } catch (Exception ex) {
                    throw new Exception("HTTP Error " + responseCode);
                }
            }
            // The body is read only after a 200, so the returned array never holds an error
            // response.
            responsebody = readFully(connection.getInputStream());
        } catch (Exception ex) {
            throw ex;
        } finally {
            // Cleanup runs after success or failure, and the exceptions swallowed here never
            // replace one already thrown.
            try {
                outputStreamBody.close();
            } catch (Exception ex) {}
            try {
                connection.disconnect();
            } catch (Exception ex) {}

        }
        return responsebody;
    }


    /**
     * Overloads request with an InputStream body and sends no Content-Length header. Passing a
     * literal null for the body does not compile, because both overloads would match. The stream
     * is left open for the caller.
     */
    public static byte[] request(String url, String method, String contentType, String user, String password, InputStream bodycontent, int connectionTimeout, int readTimeout) throws Exception {
        HttpsURLConnection connection = null;
        ByteArrayOutputStream outputStreamBody = null;
        byte[] responsebody = null;
        try {
            URL httpsurl = new URL(url);
            connection = (HttpsURLConnection) httpsurl.openConnection();
            connection.setConnectTimeout(connectionTimeout);
            connection.setReadTimeout(readTimeout);
            connection.setRequestMethod(method);
            if (user != null && password != null) {
                String encoding = Base64.getEncoder().encodeToString((user + ":" + password).getBytes());
                connection.addRequestProperty("Authorization", "Basic " + encoding);
            }
            connection.addRequestProperty("User-Agent", "ALUVISA");
            if (contentType != null) connection.addRequestProperty("Content-Type", contentType);
            else connection.addRequestProperty("Content-Type", "application/octet-stream");
            connection.setDoOutput(true);
            if (bodycontent != null) {
                byte[] data = new byte[8192];
                // Chunks are up to 8192 bytes, so a 10000-byte stream goes out as 8192 and then
                // 1808. The loop ends when read returns -1 or 0.
                int datalength = 0;
                while ((datalength = bodycontent.read(data)) > 0) connection.getOutputStream().write(data,0, datalength);
                connection.getOutputStream().flush();
            }
            int responseCode = connection.getResponseCode();
            if (responseCode != HttpsURLConnection.HTTP_OK) {
                //Obtenemos la descripcion del mensaje de error
                try {
                    BufferedReader httpResponseReader = new BufferedReader(new InputStreamReader(connection.getErrorStream()));
                    String answer = "";
                    String lineRead = null;
                    while ((lineRead = httpResponseReader.readLine()) != null) {
                        answer += lineRead + "\n";
                    }
                    throw new Exception(answer);
                } catch (Exception ex) {
                    throw new Exception("HTTP Error " + responseCode);
                }
            }
            responsebody = readFully(connection.getInputStream());
        } catch (Exception ex) {
            throw ex;
        } finally {
            try {
                outputStreamBody.close();
            } catch (Exception ex) {}
            try {
                connection.disconnect();
            } catch (Exception ex) {}

        }
        return responsebody;
    }

    //PRIVATE METHODS
    private static byte[] readFully(InputStream input) throws Exception {
        // Reads 1024 bytes at a time until -1, so 3000 bytes arrive as 1024, 1024 and 952. A
        // failed read rethrows and drops what was gathered.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[1024];
            for (int data = 0; (data = input.read(buffer)) != -1; ) {
                bos.write(buffer, 0, data);
            }
        } catch (Exception ex) {
            throw ex;
        }
        byte[] result = bos.toByteArray();
        try {
            bos.close();
        } catch (Exception ex) {}
        return result;
    }
}
