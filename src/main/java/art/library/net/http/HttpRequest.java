/*
 * Sends one HTTP request through HttpURLConnection and returns the whole response body as bytes,
 * or throws. Each public method opens its own connection and sets the timeouts, the method,
 * optional authorization, a fixed User-Agent and a Content-Type that defaults to
 * application/octet-stream. It then writes the body and reads the status. Only status 200 lets the
 * shared readFully read the body; any other status throws. The connection is disconnected in
 * finally on success or failure, so no state is kept between calls.
 */
package art.library.net.http;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Base64;

public class HttpRequest {

    //PUBLIC METHODS
    public static byte[] request(String url, String method, String contentType, String user, String password, byte[] bodycontent, int connectionTimeout, int readTimeout) throws Exception {
        HttpURLConnection connection = null;
        ByteArrayOutputStream outputStreamBody = null;
        byte[] responsebody = null;
        try {
            URL httpurl = new URL(url);
            connection = (HttpURLConnection) httpurl.openConnection();
            // HttpURLConnection takes both timeouts in milliseconds, and zero means waiting
            // without limit.
            connection.setConnectTimeout(connectionTimeout);
            connection.setReadTimeout(readTimeout);
            connection.setRequestMethod(method);
            // Basic authorization is added only when user and password are both non-null. With
            // user "a" and password "b", the header is "Basic YTpi", which is the Base64 of "a:b"
            // encoded in the platform's default charset.
            if (user != null && password != null) {
                String encoding = Base64.getEncoder().encodeToString((user + ":" + password).getBytes());
                connection.addRequestProperty("Authorization", "Basic " + encoding);
            }
            connection.addRequestProperty("User-Agent", "ALUVISA");
            if (contentType != null) connection.addRequestProperty("Content-Type", contentType);
            else connection.addRequestProperty("Content-Type", "application/octet-stream");
            connection.setDoOutput(true);
            // Content-Length comes from the array length, so a 42-byte body sends "42". A null or
            // empty array writes nothing and sends "0".
            if (bodycontent != null && bodycontent.length > 0) {
                connection.addRequestProperty("Content-Length", "" + bodycontent.length);
                connection.getOutputStream().write(bodycontent);
                connection.getOutputStream().flush();
            } else connection.addRequestProperty("Content-Length", "0");
            // getResponseCode sends the request and waits for the status, so every header must be
            // added before this call.
            int responseCode = connection.getResponseCode();
            // Only 200 passes; 201, 204 and every other code throw. The caller gets the message
            // "HTTP Error " plus the code, such as "HTTP Error 404", because the exception thrown
            // inside this try is caught and replaced.
            if (responseCode != HttpURLConnection.HTTP_OK) {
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
            // A read failure or timeout after a 200 throws as well, so a cut body never passes
            // as the answer.
            responsebody = readFully(connection.getInputStream());
        } catch (Exception ex) {
            throw ex;
        } finally {
            // The finally step runs on success and on failure. Each close has its own try, so a
            // failure in one does not skip disconnecting, and nothing caught here replaces an
            // exception already thrown.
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
     * Follows the same flow as the basic-auth overload. The difference is that the Authorization
     * header is "Bearer " plus the token as given, sent only when the token is non-null. The two
     * overloads differ in parameter count, so calls to them are never ambiguous.
     */
    public static byte[] request(String url, String method, String contentType, String bearer, byte[] bodycontent, int connectionTimeout, int readTimeout) throws Exception {
        HttpURLConnection connection = null;
        ByteArrayOutputStream outputStreamBody = null;
        byte[] responsebody = null;
        try {
            URL httpurl = new URL(url);
            connection = (HttpURLConnection) httpurl.openConnection();
            connection.setConnectTimeout(connectionTimeout);
            connection.setReadTimeout(readTimeout);
            connection.setRequestMethod(method);
            if (bearer != null) {
                connection.addRequestProperty("Authorization", "Bearer " + bearer);
            }
            connection.addRequestProperty("User-Agent", "ALUVISA");
            if (contentType != null) connection.addRequestProperty("Content-Type", contentType);
            else connection.addRequestProperty("Content-Type", "application/octet-stream");
            connection.setDoOutput(true);
            if (bodycontent != null && bodycontent.length > 0) {
                connection.addRequestProperty("Content-Length", "" + bodycontent.length);
                connection.getOutputStream().write(bodycontent);
                connection.getOutputStream().flush();
            } else connection.addRequestProperty("Content-Length", "0");
            int responseCode = connection.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK) {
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

    /**
     * Streams the body from an InputStream instead of taking an array, and sets no Content-Length
     * of its own. It leaves the stream open for the caller to close. A null stream writes no body.
     */
    public static byte[] requestBytes(String url, String method, String contentType, String user, String password, InputStream bodycontent, int connectionTimeout, int readTimeout) throws Exception {
        HttpURLConnection connection = null;
        ByteArrayOutputStream outputStreamBody = null;
        byte[] responsebody = null;
        try {
            URL httpurl = new URL(url);
            connection = (HttpURLConnection) httpurl.openConnection();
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
                // The copy loop writes chunks of up to 8192 bytes, so a 20000-byte stream goes out
                // as 8192, 8192 and 3616. It stops when read returns -1 at end of stream, and also
                // on a read of 0 bytes.
                int datalength = 0;
                while ((datalength = bodycontent.read(data)) > 0) connection.getOutputStream().write(data,0, datalength);
                connection.getOutputStream().flush();
            }
            int responseCode = connection.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK) {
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
        // Copies the stream into memory 1024 bytes at a time until read returns -1, so 2500 bytes
        // arrive as 1024, 1024 and 452. Any read exception is rethrown and the partial data is
        // dropped. The input stream is not closed here.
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
