package us.brinonex.elsa.api.content.server.client;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

import us.brinonex.elsa.api.content.server.model.ElsaContents;
import us.brinonex.elsa.api.content.server.model.assessment.AssessmentTestResource;

public interface ContentServerClientInterface {

    @GET("v1/modules/download")
    Call<ElsaContents> getContents();

    /**
     * A full URL overrides the base URL; a relative one resolves against the content server.
     */
    @GET
    Call<ResponseBody> downloadFileWithDynamicUrl(@Url String fileUrl);

    @GET("v1/assessment/download/{ID}")
    Call<AssessmentTestResource> getResourceWithID(@Path("ID") String filename);

    @GET("v1/assessment/download")
    Call<AssessmentTestResource> getResource();

    @GET
    Call<ResponseBody> downloadLesson(@Url String fileUrl);

    /**
     * The token goes in the "access-token" header; the date is passed as the query string as
     * given.
     */
    @GET("v1/download")
    Call<ResponseBody> downloadWordADayContent(@Header("access-token") String accessToken, @Query("date") String date);

}
