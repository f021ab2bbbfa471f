package us.brinonex.elsa.api.speech.server.client;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Url;

import us.brinonex.elsa.api.speech.server.model.post.QueryDictionaryBody;
import us.brinonex.elsa.api.speech.server.model.post.purchase.InstamojoItem;
import us.brinonex.elsa.api.speech.server.model.post.purchase.InstamojoPurchaseInfo;
import us.brinonex.elsa.api.speech.server.model.receiver.ComputeDictionaryResult;
import us.brinonex.elsa.speech.api.model.post.TTSRequestBody;
import us.brinonex.elsa.speech.api.model.post.TTSUrlBody;
import us.brinonex.elsa.speech.api.model.receiver.TTSRequestResult;
import us.brinonex.elsa.speech.api.model.receiver.TTSUrlResult;
import us.brinonex.elsa.speech.api.model.receiver.VersionResult;
import us.brinonex.elsa.api.speech.server.model.receiver.purchase.InstamjoProductInfo;
import us.brinonex.elsa.api.user.server.model.receive.purchase.ResultMessage;

/**
 * Paths are relative, so the speech server base URL should end with a slash.
 */
public interface ClientInterface {

    @POST("compute_dictionary")
    Call<ComputeDictionaryResult> computeDictionary(@Body QueryDictionaryBody dictionaryQuery);

    @GET("version")
    Call<VersionResult> version();

    /**
     * Starts a text-to-speech job; the audio URL is fetched later with the returned job id.
     */
    @POST("tts")
    Call<TTSRequestResult> requestTts(@Body TTSRequestBody body);

    /**
     * The cookie sends the load balancer pick of the job request back, so the poll reaches the
     * same backend.
     */
    @POST("tts_url")
    Call<TTSUrlResult> getTtsUrl(@Header("Cookie") String awsCookie, @Body TTSUrlBody body);

    @GET
    Call<ResponseBody> downloadTts(@Header("Cookie") String awsCookie, @Url String ttsUrl);

    /**
     * The payment request is sent first; the confirmation step follows once the payment info is
     * known.
     */
    @POST("1/instamojo/payment-request")
    Call<InstamjoProductInfo> getInstamojoPaymentInfo(@Body InstamojoItem item);

    @POST("1/instamojo/confirm-payment")
    Call<ResultMessage> confirmInstamojoPayment(@Body InstamojoPurchaseInfo item);
}
