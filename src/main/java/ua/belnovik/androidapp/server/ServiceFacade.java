/*
 * Holds process-wide state for server calls: one Simple XML persister, a static session token, a
 * lazily created shared request object and one OkHttpClient. getRestAdapter builds a new Retrofit
 * adapter on each call. It wires in the shared client and the XML converter, and passes the
 * endpoint through serverUrl.
 */
package ua.belnovik.androidapp.server;

import com.squareup.okhttp.OkHttpClient;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

import retrofit.RestAdapter;
import retrofit.client.OkClient;
import retrofit.converter.SimpleXMLConverter;

import ua.belnovik.androidapp.models.Resp;

/**
 * Keeps the shared request object, the session token and the HTTP client.
 * The JVM property "server.url", when set, replaces every server address the screens name.
 */
public class ServiceFacade {

    public static Serializer serializer = new Persister();
    /**
     * Session token shared by every caller; null until something assigns it.
     */
    public static String tokenID;

    private static ServiceFacade instance;
    private static Resp resp;
    private OkHttpClient client;

    public static synchronized ServiceFacade getInstance() {
        if (instance == null) {
            instance = new ServiceFacade();
        }
        return instance;
    }

    public static void setResp(Resp resp) {
        ServiceFacade.resp = resp;
    }

    /**
     * Creates an empty request on first use, so callers never get null; after setResp(null), the
     * next call starts a new one.
     */
    public static Resp getResp() {
        if (resp == null) {
            resp = new Resp();
        }
        return resp;
    }

    public static String serverUrl(String url) {
        // The JVM property wins over the argument: when server.url is set, every adapter points at
        // it whatever url is passed.
        return System.getProperty("server.url", url);
    }

    public RestAdapter getRestAdapter(String url) {
        return new RestAdapter.Builder()
                .setEndpoint(serverUrl(url))
                .setClient(new OkClient(getClient()))
                .setConverter(new SimpleXMLConverter(serializer))
                .build();
    }

    /**
     * synchronized so that concurrent first calls create a single client, which every adapter then
     * shares.
     */
    public synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient();
        }
        return client;
    }
}
