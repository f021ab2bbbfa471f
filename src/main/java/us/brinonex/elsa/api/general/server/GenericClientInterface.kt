package us.brinonex.elsa.api.general.server

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query
import retrofit2.http.Url
import us.brinonex.elsa.api.general.server.model.BranchRefLinkInfo

interface GenericClientInterface {

    @GET
    fun downloadLesson(@Url lessonUrl: String): Call<ResponseBody>

    /** Download file from the given URL */
    @GET
    fun downloadFileWithDynamicUrl(@Url fileUrl: String): Call<ResponseBody>

    /** Get branch.io info **/
    @GET("v1/url")
    fun getBranchInfo(@Query("url") bucketId: String,
                      @Query("branch_key") branchKey: String): Call<BranchRefLinkInfo>
}
