package ua.belnovik.androidapp.server;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

import ua.belnovik.androidapp.models.AssaResp;
import ua.belnovik.androidapp.models.Resp;

/**
 * Both servers take the request XML (Resp/AssaResp.toString()) as the form field "xml" and answer
 * with XML.
 */
public interface RestApi {

    @FormUrlEncoded
    @POST("/selfcare")
    void sendRequest(@Field("xml") String request, Callback<Resp> callback);

    @FormUrlEncoded
    @POST("/mobilehit")
    void sendMobileHitRequest(@Field("xml") String request, Callback<AssaResp> callback);
}
