/*
 * Fetches a UPnP device description over HTTP and copies four of its elements into the UPnPDevice.
 * getDeviceInformation starts one thread per call, which GETs the device's location, reads the
 * body with read and pulls each field out with tag. Success and each handled failure go first to
 * the per-call listener and then to the shared responseListener; either may be null. The device
 * object is changed in place on that thread.
 */
package be.jalrovan.onvif.upnp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import be.jalrovan.onvif.models.UPnPDevice;

/**
 * Runs UPnP requests on a thread of their own: the device information is read from the device's
 * description document (HTTP GET of its location). Both the request's listener and the response
 * listener are told of the outcome.
 */
public class UPnPExecutor {

    public static final String TAG = UPnPExecutor.class.getSimpleName();

    /**
     * Used for the connect and for each read separately, so a slow device can take longer than
     * this in total.
     */
    private static final int TIMEOUT_MS = 10000;

    private final UPnPResponseListener responseListener;

    public UPnPExecutor(UPnPResponseListener responseListener) {
        this.responseListener = responseListener;
    }

    public void getDeviceInformation(final UPnPDevice device, final UPnPDeviceInformationListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    // A malformed location throws MalformedURLException, which is an IOException,
                    // so it reaches fail with code -1 like a network error.
                    connection = (HttpURLConnection) new URL(device.getLocation()).openConnection();
                    connection.setConnectTimeout(TIMEOUT_MS);
                    connection.setReadTimeout(TIMEOUT_MS);
                    int code = connection.getResponseCode();
                    // Only 200 counts. A 404, for example, reaches both listeners as code 404 with
                    // the server's reason text, and no field is changed.
                    if (code != HttpURLConnection.HTTP_OK) {
                        fail(device, listener, code, connection.getResponseMessage());
                        return;
                    }
                    String xml = read(connection.getInputStream());
                    device.setFriendlyName(tag(xml, "friendlyName"));
                    device.setManufacturer(tag(xml, "manufacturer"));
                    device.setModelName(tag(xml, "modelName"));
                    device.setSerialNumber(tag(xml, "serialNumber"));
                    if (listener != null) {
                        listener.onDeviceInformationReceived(device);
                    }
                    if (responseListener != null) {
                        responseListener.onResponse(device);
                    }
                } catch (IOException | IllegalArgumentException e) {
                    // -1 marks a failure that has no HTTP status.
                    fail(device, listener, -1, e.toString());
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }, TAG).start();
    }

    private void fail(UPnPDevice device, UPnPDeviceInformationListener listener, int code, String message) {
        if (listener != null) {
            listener.onError(device, code, message);
        }
        if (responseListener != null) {
            responseListener.onError(device, code, message);
        }
    }

    private static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            // Decoded as UTF-8, whatever encoding the document declares.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }

    /** Text of the first element of that name, any prefix, or null. */
    private static String tag(String xml, String name) {
        // The optional prefix means "<dev:modelName> X1 </dev:modelName>" gives "X1". Text holding
        // a nested element or CDATA contains '<' and does not match. The first match in document
        // order wins.
        Matcher m = Pattern.compile("<(?:[\\w-]+:)?" + name + ">([^<]*)</").matcher(xml);
        return m.find() ? m.group(1).trim() : null;
    }
}
