package us.brinonex.elsa.screens.game.assessment

import android.content.Intent

import java.io.File

import retrofit2.Call
import retrofit2.Response

import us.brinonex.elsa.R
import us.brinonex.elsa.analytics.AnalyticsEvent
import us.brinonex.elsa.analytics.AnalyticsTracker
import us.brinonex.elsa.api.content.server.client.ContentServerClientConfig
import us.brinonex.elsa.api.content.server.client.ContentServerClientInterface
import us.brinonex.elsa.api.content.server.model.assessment.AssessmentTestResource
import us.brinonex.elsa.api.user.server.model.receive.state.AssessmentTest
import us.brinonex.elsa.api.user.server.model.receive.state.UserState
import us.brinonex.elsa.global.GlobalContext
import us.brinonex.elsa.gson.GsonFactory
import us.brinonex.elsa.prefs.Preference
import us.brinonex.elsa.retrofit.CustomCallback
import us.brinonex.elsa.retrofit.RetrofitUtils
import us.brinonex.elsa.score.ScoreFormatter
import us.brinonex.elsa.screens.base.ScreenBase
import us.brinonex.elsa.screens.helper.LazyLoadingHelper
import us.brinonex.elsa.utils.AlertUtils
import us.brinonex.elsa.utils.CustomProgressDialog
import us.brinonex.elsa.utils.FileUtils
import us.brinonex.elsa.utils.StringRWUtils
import us.brinonex.elsa.utils.StringUtils
import us.brinonex.elsa.utils.WriteUtils

class AssessmentHelper @JvmOverloads constructor(val activity: ScreenBase, val isFromD0Initiative: Boolean? = false) {

    var retryCount: Int = 0
    val MAX_RETRY_COUNT = 2
    val analyticsTracker: AnalyticsTracker? = GlobalContext.get(GlobalContext.ANALYTICS_TRACKER)
    val ASSESSMENT_JSON = "assessment.json"
    val ASSESSMENT_TEST_DIRECTORY_PATH: String = FileUtils.getAssessmentDirectory().absolutePath

    /**
     * Unlike getAssessmentFile, this creates the file on disk under
     * ASSESSMENT_TEST_DIRECTORY_PATH/assessmentId/assessment.json.
     */
    private fun createAssessmentFile(assessmentId: String): File {
        val assessmentFileDirectoryPath = ASSESSMENT_TEST_DIRECTORY_PATH + File.separator + assessmentId
        return FileUtils.createNewFile(assessmentFileDirectoryPath, ASSESSMENT_JSON)
    }

    /**
     * Only builds the path; the caller must check exists() before reading.
     */
    private fun getAssessmentFile(assessmentId: String): File {
        val assessmentFileDirectoryPath = ASSESSMENT_TEST_DIRECTORY_PATH + File.separator + assessmentId
        return File(assessmentFileDirectoryPath + File.separator + ASSESSMENT_JSON)
    }

    // Returns the rounded overall score of the user's first assessment test, or -1 if there is none.
    fun getAssessmentONSScore(): Int {
        val preference: Preference? = GlobalContext.get(GlobalContext.PREFS)
        val userState: UserState? = preference?.userState
        val assessmentTests: List<AssessmentTest>? = userState?.assessmentTests

        var assessmentTest: AssessmentTest? = null
        if (!assessmentTests.isNullOrEmpty()) {
            assessmentTest = assessmentTests?.get(0)
        }

        if (assessmentTest == null || assessmentTest.overallScore == null) {
            return -1
        }

        // overallScore is fraction or percent as ScoreFormatter expects; e.g. a rounded result
        // like 73 is returned as is.
        return ScoreFormatter.getRoundedPercentage(assessmentTest.overallScore!!)
    }

    fun startAssessmentGame(finishedCallback: RequestFinishedCallback?) {
        val progressDialog: CustomProgressDialog = AlertUtils.getCustomProgressDialog(activity, activity.getString(R.string.assessment_checking_test))
        progressDialog.show()

        // Shared failure path for server errors, network failures and disk write failures;
        // responseTime -1 means no timing and leaves the key out of the event.
        fun handleLazyLoadingFailure(assessmentId: String, failureReason: String? = null, responseTime: Long = -1) {
            if (activity.isActivityClosed) return
            retryCount++
            //Track an analytics event related to the current assessment
            analyticsTracker?.run {
                val params: MutableMap<String, Any> = HashMap()
                params["Assessment Id"] = assessmentId
                if (responseTime != -1L) params["Response Time"] = responseTime
                if (!StringUtils.isNullOrEmpty(failureReason)) params["Reason"] = failureReason!!
                recordEventWithParams(AnalyticsEvent.ASSESSMENT_LAZY_LOADING_FAILED, params)
            }

            progressDialog?.run {
                if (isShowing) cancel()
            }
            val preference: Preference? = GlobalContext.get(GlobalContext.PREFS)
            // Retries count across calls on this helper; the first two failures (retryCount 1 and
            // 2) only show a toast when a branch assessment id is set, and from the third on, or
            // with no branch id, the fallback is tried.
            val showNewAssessment = retryCount <= MAX_RETRY_COUNT && preference?.branchAssessmentId?.isNullOrEmpty() == false
            if (showNewAssessment) {
                AlertUtils.showToast(activity.getString(R.string.assessment_fail_create_test))
            } else {
                //Open general assessment
                val fallbackAssessmentId = "general_v3"
                // The fallback only launches if its JSON is already on disk; it is never fetched
                // here, and it is launched with lazyLoading false.
                val assessmentJsonFile = getAssessmentFile(fallbackAssessmentId)
                if (assessmentJsonFile.exists()) {
                    launchAssessmentGame(fallbackAssessmentId, assessmentJsonFile, progressDialog, lazyLoading = false)
                } else {
                    AlertUtils.showToast(activity.getString(R.string.assessment_fail_create_test))
                }
            }
            // Runs on every failure path, including after the fallback has launched, so callers
            // must not treat onFinish as failure only.
            finishedCallback?.onFinish()
        }

        //-----------------------
        // Call server to get
        // the assessment JSON
        //--------------------
        val assessmentId: String = AssessmentGameHandler.resolveAssessmentId()
        val clientConfig: ContentServerClientInterface = ContentServerClientConfig.getContentServerInterface()
        val startTime = System.currentTimeMillis()
        // The request uses the id from resolveAssessmentId, but the success path switches to the id
        // in the response body, so files and analytics follow the server's id.
        clientConfig.getResourceWithID(assessmentId).enqueue(object : CustomCallback<AssessmentTestResource?>() {
            override fun response(call: Call<AssessmentTestResource?>, response: Response<AssessmentTestResource?>) {
                // A closed activity is routed to handleLazyLoadingFailure, which returns at once
                // without counting a retry or calling finishedCallback.
                if (response.isSuccessful && !activity.isActivityClosed && response.body() != null) {
                    val data: AssessmentTestResource = response.body()!!
                    val assessmentId = data.assessmentId
                    val assessmentJsonFile = getAssessmentFile(assessmentId)
                    val isResourceAvailable = data.assessment != null
                    // lazyLoading needs both an assessment in the body and the lazy loading flag;
                    // without either, a missing file cannot be created here.
                    val lazyLoading = isResourceAvailable && LazyLoadingHelper.isLazyLoadingAssessment()

                    if (assessmentJsonFile.exists()) {
                        // Called before the game launches, so the callback sees "found on disk"
                        // even if the overwrite below fails.
                        finishedCallback?.onFinish()

                        //Overwrite json if its a lazy assessment newer file already found in storage
                        if (lazyLoading) {
                            // The write result is ignored, so a failed overwrite still launches
                            // with whatever JSON was already stored.
                            WriteUtils.writeResponseStringToDisk(GsonFactory.get().toJson(data.assessment), assessmentJsonFile)
                        }
                        // Passes null rather than false for lazyLoading, which leaves the "Lazy
                        // Loading" key out of the start event.
                        launchAssessmentGame(assessmentId, assessmentJsonFile, progressDialog, null, System.currentTimeMillis() - startTime)
                    } else {
                        if (lazyLoading) {
                            val newAssessmentJsonFile = createAssessmentFile(assessmentId)
                            val doesFileWriteSuccess = WriteUtils.writeResponseStringToDisk(GsonFactory.get().toJson(data.assessment), newAssessmentJsonFile)
                            if (doesFileWriteSuccess) {
                                // Checks the path built by getAssessmentFile, not the returned
                                // file, so both must keep building the same directory and name.
                                if (assessmentJsonFile.exists()) {
                                    launchAssessmentGame(assessmentId, assessmentJsonFile, progressDialog, lazyLoading = true, System.currentTimeMillis() - startTime)
                                } else {
                                    //Doesn't found file and it make explicit error message
                                    handleLazyLoadingFailure(assessmentId, "Failed To Write", System.currentTimeMillis() - startTime)
                                }
                            } else {
                                //If responseString is null or failed to create file
                                handleLazyLoadingFailure(assessmentId, "Failed To Write", System.currentTimeMillis() - startTime)
                            }
                        } else {
                            //failureReason explicit error message
                            val failureReason = if (!LazyLoadingHelper.isLazyLoadingAssessment()) "Lazy Loading Flag Disabled" else "Assessment Json Not Found"
                            // The flag is read again here: when it is on, an absent assessment in
                            // the body is reported as "Assessment Json Not Found".
                            handleLazyLoadingFailure(assessmentId, failureReason, System.currentTimeMillis() - startTime)
                        }
                    }
                } else {
                    val errorMessage = RetrofitUtils.getErrorMessage(response)
                    handleLazyLoadingFailure(assessmentId, errorMessage, System.currentTimeMillis() - startTime)
                }
            }

            override fun failure(call: Call<AssessmentTestResource?>, t: Throwable) {
                val errorMessage = RetrofitUtils.getErrorMessageAmplitude(t)
                handleLazyLoadingFailure(assessmentId, errorMessage, System.currentTimeMillis() - startTime)
            }
        })
    }

    /**
     * loadingTime -1 leaves "Response Time" out of the event; lazyLoading null leaves "Lazy
     * Loading" out.
     */
    private fun launchAssessmentGame(assessmentId: String, assessmentFile: File, progressDialog: CustomProgressDialog?, lazyLoading: Boolean? = null, loadingTime:  Long = -1) {
        analyticsTracker?.run {
            val eventParams = mutableMapOf<String, Any>(
                "Assessment Id" to assessmentId
            )
            lazyLoading?.let { lazy ->
                eventParams["Lazy Loading"] = lazy
            }
            if (loadingTime != -1L) eventParams["Response Time"] = loadingTime

            recordEventWithParams(AnalyticsEvent.ON_ASSESSMENT_GAME_START_EVENT, eventParams)
            setUserProperty("abtest flag_assessment_id", assessmentId)
        }
        val assessmentResultJsonString = StringRWUtils.readJsonString(assessmentFile.absolutePath)
        val assessmentGameIntent = Intent(activity, AssessmentGameScreen::class.java)
        if(isFromD0Initiative == true) {
            assessmentGameIntent.putExtra("is.from.d0.initiative", true)
        }
        //Hand the assessment JSON string to AssessmentGameScreen through GlobalContext
        GlobalContext.bind(GlobalContext.LESSON_DATA_HOLDER, assessmentResultJsonString)
        activity.startActivity(assessmentGameIntent)
        if (progressDialog?.isShowing == true) {
            progressDialog.cancel()
        }
        // A null isFromD0Initiative matches neither branch, so the activity is kept open, as it is
        // for true.
        if(isFromD0Initiative == false){
        //NOTE: Finish the activity
          activity.finish()
        }
    }

    //----------------------------------------------------------------------------------------------
    // A callback when the assessment JSON is found on the local disk or loading the assessment
    // has failed
    //----------------------------------------------------------------------------------------------
    interface RequestFinishedCallback {
        fun onFinish()
    }
}
