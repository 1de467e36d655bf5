/*
 * Retrofit declaration for the contact form. sendRequest form-encodes email, message, device
 * model, OS version and app version into a POST to the relative path contattaci, and expects an
 * empty response body.
 */
package it.h3g.myphone.net;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface ContactAPI {
        @FormUrlEncoded
        @POST("contattaci")
        Call<Void> sendRequest(
                @Field("email") String email,
                @Field("messaggio") String message,
                @Field("modello_dispositivo") String deviceModel,
                @Field("versione_os") String osVersion,
                @Field("versione_app") String appVersion
        );
}
