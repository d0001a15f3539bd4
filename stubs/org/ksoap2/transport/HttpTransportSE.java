package org.ksoap2.transport;

import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.SoapEnvelope;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A small working replacement for ksoap2's HttpTransportSE (not the library): POSTs the envelope as
 * SOAP 1.2 over HTTP to the given URL and parses the reply into the envelope's {@code bodyIn}.
 */
public class HttpTransportSE {
    private final String url;
    private final int timeout;

    public HttpTransportSE(String url, int timeout) {
        this.url = url;
        this.timeout = timeout;
    }

    public void call(String soapAction, SoapEnvelope envelope) throws IOException {
        // Any envelope other than a SoapSerializationEnvelope fails this cast, though ksoap2's
        // call accepts any SoapEnvelope.
        SoapSerializationEnvelope env = (SoapSerializationEnvelope) envelope;
        byte[] request = env.createRequestData();
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try {
            c.setConnectTimeout(timeout);
            c.setReadTimeout(timeout);
            c.setDoOutput(true);
            c.setRequestMethod("POST");
            c.setRequestProperty("Content-Type", "application/soap+xml;charset=utf-8"
                    + (soapAction == null ? "" : ";action=\"" + soapAction + "\""));
            c.setRequestProperty("Connection", "close");
            c.setFixedLengthStreamingMode(request.length);
            OutputStream os = c.getOutputStream();
            os.write(request);
            os.close();
            int status = c.getResponseCode();
            InputStream is = status < 400 ? c.getInputStream() : c.getErrorStream();
            byte[] reply = is == null ? new byte[0] : readAll(is);
            if (status != 200 && reply.length == 0) {
                throw new IOException("HTTP request failed, HTTP status: " + status);
            }
            env.parse(reply);
        } finally {
            c.disconnect();
        }
    }

    private static byte[] readAll(InputStream is) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = is.read(buf)) > 0; ) bos.write(buf, 0, n);
        is.close();
        return bos.toByteArray();
    }
}
