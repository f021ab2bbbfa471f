package us.brinonex.elsa.api.user.server.client;

import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;
import retrofit2.http.Url;

import us.brinonex.elsa.api.speech.server.model.post.ExerciseSummary;
import us.brinonex.elsa.api.user.server.model.post.AccountDeleteBody;
import us.brinonex.elsa.api.user.server.model.post.AccountRegBody;
import us.brinonex.elsa.api.user.server.model.post.AccountUpgradeBody;
import us.brinonex.elsa.api.user.server.model.post.AssessmentLessonScore;
import us.brinonex.elsa.api.user.server.model.post.HostLoginBody;
import us.brinonex.elsa.api.user.server.model.post.InfoCollector;
import us.brinonex.elsa.api.user.server.model.post.LessonScore;
import us.brinonex.elsa.api.user.server.model.post.LoginBody;
import us.brinonex.elsa.api.user.server.model.post.PointsEarned;
import us.brinonex.elsa.api.user.server.model.post.RedeemLesson;
import us.brinonex.elsa.api.user.server.model.post.RefreshTokenBody;
import us.brinonex.elsa.api.user.server.model.post.WordBankEntry;
import us.brinonex.elsa.api.user.server.model.receive.AccountDeleteResult;
import us.brinonex.elsa.api.user.server.model.receive.AccountRegResult;
import us.brinonex.elsa.api.user.server.model.receive.AccountUpgradeResult;
import us.brinonex.elsa.api.user.server.model.receive.CountryInfo;
import us.brinonex.elsa.api.user.server.model.receive.FirebaseToken;
import us.brinonex.elsa.api.user.server.model.receive.LevelPoints;
import us.brinonex.elsa.api.user.server.model.receive.LoginResult;
import us.brinonex.elsa.api.user.server.model.receive.LogoutResult;
import us.brinonex.elsa.api.user.server.model.receive.PasswordRecoverResult;
import us.brinonex.elsa.api.user.server.model.receive.Profile;
import us.brinonex.elsa.api.user.server.model.receive.RefreshSessionResults;
import us.brinonex.elsa.api.user.server.model.receive.StatisticsResult;
import us.brinonex.elsa.api.user.server.model.receive.bucket.BucketData;
import us.brinonex.elsa.api.user.server.model.receive.bucket.InviteFriendRefLink;
import us.brinonex.elsa.api.user.server.model.receive.lesson.ServerComputedAssessmentScore;
import us.brinonex.elsa.api.user.server.model.receive.lesson.ServerComputedScore;
import us.brinonex.elsa.api.user.server.model.receive.purchase.CodapayProductInfo;
import us.brinonex.elsa.api.user.server.model.receive.purchase.InfoItem;
import us.brinonex.elsa.api.user.server.model.receive.purchase.ProductDetails;
import us.brinonex.elsa.api.user.server.model.receive.purchase.ResultMessage;
import us.brinonex.elsa.api.user.server.model.receive.purchase.Subcriptions;
import us.brinonex.elsa.api.user.server.model.receive.purchase.ViettelProductInfo;
import us.brinonex.elsa.api.user.server.model.receive.purchase.VoucherResult;
import us.brinonex.elsa.api.user.server.model.receive.referral.ReferralInfo;
import us.brinonex.elsa.api.user.server.model.receive.ChallengeResult;
import us.brinonex.elsa.api.user.server.model.receive.state.UserState;

public interface UserServerClientInterface {
    @POST("v1/account")
    Call<AccountRegResult> accountRegCall(@Body AccountRegBody accountRegBody);

    //Delete user account
    @HTTP(method = "DELETE", path = "v1/account", hasBody = true)
    Call<AccountDeleteResult> accountDeleteCall(@Body AccountDeleteBody accountDeleteBody);

    @POST("v1/account/login")
    Call<LoginResult> login(@Body LoginBody loginBody);

    /**
     * Sending no body marks a guest login; the three login calls share one endpoint and differ
     * only by their body.
     */
    @POST("v1/account/login")
    Call<LoginResult> loginGuest();

    /**
     * The same sign-in or registration, carrying a request token from the device-integrity
     * service.
     */
    @POST("v1/account/login")
    Call<LoginResult> loginWithToken(@Body LoginBody loginBody, @Header("X-Request-Token") String token);

    @POST("v1/account")
    Call<AccountRegResult> registerWithToken(@Body AccountRegBody accountRegBody, @Header("X-Request-Token") String token);

    @POST("v1/account/login")
    Call<LoginResult> loginHost(@Body HostLoginBody hostLoginBody);

    @POST("v1/referral/redeem")
    Call<Void> redeemLessons(@Body RedeemLesson redeemLesson);

    @GET("v1/account/logout")
    Call<LogoutResult> logout();

    @POST("v1/account/refresh-session")
    Call<RefreshSessionResults> refreshSession(@Body RefreshTokenBody refreshTokenBody);

    @POST("v1/account/reset")
    Call<Void> reset();

    @GET("v1/account")
    Call<Profile> getProfile();

    @GET("v2/account/firebase_token")
    Call<FirebaseToken> getFirebaseToken();

    @PATCH("v1/account")
    Call<AccountUpgradeResult> accountUpgradeCall(@Body AccountUpgradeBody body);

    @GET("v2/account/state")
    Call<UserState> getState();

    @Multipart
    @POST("v1/picture")
    Call<Void> upload(@Part MultipartBody.Part file);

    @GET("v1/picture")
    Call<ResponseBody> getProfilePic();

    @GET("v1/statistics/days")
    Call<StatisticsResult> getStatistics();

    @GET("v1/bucket")
    Call<BucketData> getData(@Query("bucket_id") String bucket);

    /**
     * Both the bucket and the exercise ids go in the query string.
     */
    @DELETE("v1/bucket")
    Call<Void> deleteEntry(@Query("bucket_id") String bucketId,
                           @Query("exercise_id") String exerciseId);

    @POST("v1/bucket")
    Call<Void> updateEntry(@Body WordBankEntry wordBankEntry);

    @GET("v1/purchase")
    Call<Subcriptions> getPurchase();

    @POST("v1/exercise/summary")
    Call<ResultMessage> postExerciseSummary(@Body ExerciseSummary exerciseSummary);

    @GET("v2/catalog")
    Call<List<ProductDetails>> getCatalog(@Query("platform") String platform);

    //Special catalog products
    @GET("v2/catalog")
    Call<List<ProductDetails>> getCatalog(@Query("platform") String platform,
                                          @Query("special") String special);

    /**
     * These purchase methods post to the same endpoint and differ in the response type Gson
     * parses, so the InfoItem sent must match the reply expected.
     */
    @POST("v1/purchase")
    Call<ViettelProductInfo> getViettelPurchaseInfo(@Body InfoItem item);

    @POST("v1/purchase")
    Call<CodapayProductInfo> getCodapayPurchaseInfo(@Body InfoItem item);

    @POST("v1/purchase")
    Call<ResultMessage> postPurchase(@Body InfoItem infoItem);

    @POST("v1/purchase")
    Call<Void> postPurchaseOnePay(@Body InfoItem infoItem);

    @POST("v1/levels")
    Call<Void> postPoints(@Body PointsEarned pointsEarned);

    @GET("v1/levels")
    Call<LevelPoints> getLevelPoints();

    @POST("v2/lesson/results")
    Call<ServerComputedScore> postLessonResults(@Body LessonScore score);

    @POST("v2/assessment/results")
    Call<ServerComputedAssessmentScore> postAssessmentResults(@Body AssessmentLessonScore score);

    @POST("v1/user/questionnaire")
    Call<Void> postInfoCollector(@Body InfoCollector infoCollector);

    /**
     * Takes an absolute URL, which may point outside the user server.
     */
    @GET
    Call<CountryInfo> getCountryInfo(@Url String urll);

    @GET("v1/email/resend?e=")
    Call<ResultMessage> getResendMail(@Query("e") String mailId);

    @GET("v1/password/reset")
    Call<PasswordRecoverResult> recoverPassword(@Query("e") String mailId);

    @GET("v1/referral/link")
    Call<InviteFriendRefLink> getLink(@Query("reward") String reward);

    @GET("v1/referral/info")
    Call<ReferralInfo> getReferralInfo();

    @GET("v1/challenges/completed-lessons")
    Call<ChallengeResult> getCompletedLessonCount(@Query("start_date") Long startDate, @Query("end_date") Long endDate);

    @GET("v1/challenges/practice-minutes")
    Call<ChallengeResult> getPracticeMinutes(@Query("start_date") Long startDate, @Query("end_date") Long endDate);

    @GET("v1/challenges/invited-friends")
    Call<ChallengeResult> getInvitedFriendCount(@Query("feature_id") String featureId, @Query("start_date") Long startDate,
                                                @Query("end_date") Long endDate);

    //Receive referral link
    @GET("v1/referral/user-referral")
    Call<InviteFriendRefLink> getPRLink();

    /**
     * A full URL, usually VOUCHER_PURCHASE_URL, overrides the base URL.
     */
    @POST
    Call<VoucherResult> purchaseVoucher(@Url String voucherUrl);

    @GET("v1/backdoor/codapay")
    Call<ResultMessage> verifyTransaction(@Query("txn_id") String txn_id);
}
