package us.brinonex.elsa.api.speech.server.client;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

import us.brinonex.elsa.api.speech.server.model.post.QueryDictionaryBody;
import us.brinonex.elsa.api.speech.server.model.post.purchase.InstamojoItem;
import us.brinonex.elsa.api.speech.server.model.post.purchase.InstamojoPurchaseInfo;
import us.brinonex.elsa.api.speech.server.model.receiver.ComputeDictionaryResult;
import us.brinonex.elsa.api.speech.server.model.receiver.VersionResult;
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
     * The payment request is sent first; the confirmation step follows once the payment info is
     * known.
     */
    @POST("1/instamojo/payment-request")
    Call<InstamjoProductInfo> getInstamojoPaymentInfo(@Body InstamojoItem item);

    @POST("1/instamojo/confirm-payment")
    Call<ResultMessage> confirmInstamojoPayment(@Body InstamojoPurchaseInfo item);
}
