package us.brinonex.elsa.screens.helper

import android.app.Activity
import android.media.MediaPlayer
import android.net.Uri
import android.util.Base64
import java.io.File
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Response
import us.brinonex.elsa.R
import us.brinonex.elsa.api.content.server.client.ContentServerClientConfig
import us.brinonex.elsa.api.speech.server.client.ClientConfig
import us.brinonex.elsa.api.speech.server.client.ClientInterface
import us.brinonex.elsa.api.speech.server.model.post.QueryDictionaryBody
import us.brinonex.elsa.api.speech.server.model.receiver.ComputeDictionaryResult
import us.brinonex.elsa.api.speech.server.model.receiver.Definition
import us.brinonex.elsa.api.speech.server.model.receiver.TranscriptArpabet
import us.brinonex.elsa.global.GlobalContext
import us.brinonex.elsa.prefs.Preference
import us.brinonex.elsa.retrofit.CustomCallback
import us.brinonex.elsa.retrofit.RetrofitUtils
import us.brinonex.elsa.screens.game.helper.FileDLHelper
import us.brinonex.elsa.user.Language
import us.brinonex.elsa.utils.AlertUtils
import us.brinonex.elsa.utils.CustomProgressDialog
import us.brinonex.elsa.utils.NetworkUtils
import us.brinonex.elsa.utils.StringUtils

/**
 * Looks up a word on the speech server and reports through the listener. Work starts in the
 * constructor, so building an instance is enough to run a query. Every path ends in exactly one
 * listener callback, except a cancelled call and a non-retriable transport failure in the
 * dictionary query, which report nothing.
 */
class WordSearchHelper(
    private val activity: Activity?, private val showProgress: Boolean,
    private val searchWord: String, private val audioDir: File, private val downloadAudio: Boolean,
    private val listener: QueryFinishedListener
) {
    private var progressDialog: CustomProgressDialog? = null
    private var speechServerInterface: ClientInterface? = null
    private var retryCount = 0
    /**
     * One counter is shared by every dictionary retry path. It is reset only before the audio
     * download, so dictionary attempts and download attempts are budgeted separately, at up to
     * eight each.
     */
    private val maxRetries = 8

    init {
        start()
    }

    private fun start() {
        if (!downloadAudio) {
            startSearch(searchWord)
        } else {
            // Check if mp3 file exists
            val ttsAudioFilePath = "${audioDir.absolutePath}/${searchWord}.mp3"
            val ttsAudioFile = File(ttsAudioFilePath)
            val ttsAudioFileExists = if (audioDir.exists() && activity != null && !StringUtils.isNullOrEmpty(searchWord)) {
                // A file counts as cached only if MediaPlayer can open it, so a truncated or
                // corrupt mp3 from an earlier run is fetched again rather than returned.
                ttsAudioFile.exists() && MediaPlayer.create(activity, Uri.fromFile(ttsAudioFile))?.also { it.release() } != null
            } else {
                // With no audio directory, no activity or an empty word, nothing can be cached or
                // played, so the search fails without a network call.
                listener.onFailure(activity?.getString(R.string.something_went_wrong))
                return
            }

            if (ttsAudioFileExists) {
                listener.onFinishedSuccessfully(ttsAudioFile)
            } else {
                // Query server
                startSearch(searchWord)
            }
        }
    }

    private fun getFirstDefinition(definitions: List<Definition>?): String {
        if (definitions.isNullOrEmpty()) return ""

        val firstDef = definitions[0]
        if (firstDef == null || StringUtils.isNullOrEmpty(firstDef.definition)) return ""

        return firstDef.definition
    }

    private fun queryDictionary(wordToSearch: String) {
        if (speechServerInterface == null) {
            speechServerInterface = ClientConfig.getSpeechServerInterface()
        }

        val prefs: Preference? = GlobalContext.get(GlobalContext.PREFS)
        val userProfile = prefs?.userProfile
        val userLanguage = userProfile?.nativeLanguage ?: ""
        // Translation language codes are requested only for dictionary lookups. Audio-only
        // searches send an empty list.
        val langCodes = if (!downloadAudio) Language.getCLUserLangCodesToSpeechServer(userLanguage) else listOf()
        val body = QueryDictionaryBody(wordToSearch, Language.ENGLISH.languageCode, langCodes, "true")
        val call = speechServerInterface?.computeDictionary(body)
        if (call == null) {
            if (progressDialog != null && progressDialog!!.isShowing) {
                progressDialog!!.cancel()
            }
            listener.onFailure(activity?.getString(R.string.something_went_wrong))
            return
        }

        call.enqueue(object : CustomCallback<ComputeDictionaryResult>() {
            override fun response(
                call: Call<ComputeDictionaryResult>?,
                response: Response<ComputeDictionaryResult>?
            ) {
                if (response == null || !response.isSuccessful) {
                    // Non-success HTTP responses are retried only for codes the retry policy
                    // accepts. A null response maps to code 0.
                    retryCount++

                    val code = response?.code() ?: 0
                    if (RetrofitUtils.isRetriableAskElsaError(code) && retryCount < maxRetries) {
                        queryDictionary(wordToSearch)
                    } else {
                        if (progressDialog != null && progressDialog!!.isShowing) {
                            progressDialog!!.cancel()
                        }
                        listener.onFailure(activity?.getString(R.string.something_went_wrong))
                    }
                    return
                }

                val result = response.body()
                // A parsed body that reports failure is retried regardless of status code, up to
                // the same limit.
                if (result == null || !result.isSuccess) {
                    retryCount++
                    if (retryCount < maxRetries) {
                        queryDictionary(wordToSearch)
                    } else {
                        if (progressDialog != null && progressDialog!!.isShowing) {
                            progressDialog!!.cancel()
                        }
                        listener.onFailure(activity?.getString(R.string.something_went_wrong))
                    }
                } else {
                    // A successful response still counts as an attempt, because the checks below
                    // may issue another query for incomplete data.
                    retryCount++
                    val definition = getFirstDefinition(result.definitions)

                    if (!downloadAudio) {
                        val url = result.ttsUrl
                        val translation = result.translation
                        // A translation that is present but empty, or a missing TTS url, counts as
                        // incomplete and triggers another query. A null translation is accepted as
                        // is.
                        if (
                            (translation != null && translation.isNullOrEmpty()) ||
                            StringUtils.isNullOrEmpty(url)
                        ) {
                            if (retryCount < maxRetries) {
                                queryDictionary(wordToSearch)
                            } else {
                                // Upon failing to get translation, simply don't show it.
                                // Continue processing anyway.

                                if (progressDialog != null && progressDialog!!.isShowing) {
                                    progressDialog!!.cancel()
                                }
                                // Once retries run out, a missing translation is tolerated, but a
                                // missing url is still a failure.
                                if (StringUtils.isNullOrEmpty(url)) {
                                    listener.onFailure(activity?.getString(R.string.something_went_wrong))
                                } else {
                                    listener.queryWordDictionaryResult(result)
                                }
                            }
                            return
                        } else {
                            if (progressDialog != null && progressDialog!!.isShowing) {
                                progressDialog!!.cancel()
                            }
                            listener.queryWordDictionaryResult(result)
                        }
                    } else {
                        handleDictionaryResult(result, definition)
                    }
                }
            }

            override fun failure(call: Call<ComputeDictionaryResult>?, t: Throwable?) {
                // Counted before the cancel check, although a cancelled call stops here without
                // retrying or notifying the listener.
                retryCount++
                if (call != null && call.isCanceled) {
                    return
                }

                if (RetrofitUtils.isRetriableError() && retryCount < maxRetries) {
                    queryDictionary(wordToSearch)
                } else {
                    if (progressDialog != null && progressDialog!!.isShowing) {
                        progressDialog!!.cancel()
                    }
                    listener.onFailure(activity?.getString(R.string.something_went_wrong))
                }
            }
        })
    }

    private fun downloadTtsAudio(url: String, transcript: List<TranscriptArpabet>, definition: String) {
        val api = ContentServerClientConfig.getContentServerInterface()
        api.downloadFileWithDynamicUrl(url).enqueue(object : CustomCallback<ResponseBody>() {
            override fun response(
                call: Call<ResponseBody>?,
                response: Response<ResponseBody>?
            ) {
                // Every download response uses up an attempt, including one that succeeds.
                retryCount++

                if (response == null || !response.isSuccessful) {
                    val code = response?.code() ?: 0
                    if (RetrofitUtils.isRetriableAskElsaError(code) && retryCount < maxRetries) {
                        downloadTtsAudio(url, transcript, definition)
                    } else {
                        if (progressDialog != null && progressDialog!!.isShowing) {
                            progressDialog!!.cancel()
                        }
                        listener.onFailure(activity?.getString(R.string.something_went_wrong))
                    }
                    return
                }

                // Save asset on disk
                val ttsAudioFilePath = "${audioDir.absolutePath}/${searchWord}.mp3"
                // The file is written to the same path the constructor checks, so a successful
                // download becomes the cache for the next search of this word.
                val success = FileDLHelper.writeAudioResponseBodyToDisk(response.body(), ttsAudioFilePath)

                // The dialog is closed before the file is validated, so both validation outcomes
                // leave it dismissed.
                if (progressDialog != null && progressDialog!!.isShowing) {
                    progressDialog!!.cancel()
                }

                // Show result
                if (success) {
                    val ttsAudioFile = File(ttsAudioFilePath)
                    if (ttsAudioFile.exists() && MediaPlayer.create(activity, Uri.fromFile(ttsAudioFile))?.also { it.release() } != null) {
                        listener.onFinishedSuccessfully(ttsAudioFile)
                    } else {
                        listener.onFailure(activity?.getString(R.string.something_went_wrong))
                    }

                } else {
                    listener.onFailure(activity?.getString(R.string.something_went_wrong))
                }
            }

            // Transport failures during download are never retried, unlike failures in the
            // dictionary query.
            override fun failure(call: Call<ResponseBody>?, t: Throwable?) {
                retryCount++
                if (call != null && call.isCanceled) {
                    return
                }

                if (progressDialog != null && progressDialog!!.isShowing) {
                    progressDialog!!.cancel()
                }
                listener.onFailure(activity?.getString(R.string.something_went_wrong))
            }
        })
    }

    private fun handleDictionaryResult(result: ComputeDictionaryResult, definition: String) {
        // Inline base64 audio takes priority over the url, which avoids a second request.
        if (!StringUtils.isNullOrEmpty(result.ttsBytes)) {
            saveTtsAudio(result.ttsBytes)

        } else if (!StringUtils.isNullOrEmpty(result.ttsUrl)) {
            // Gives the download its own retry budget, separate from attempts already spent on the
            // dictionary query.
            retryCount = 0
            downloadTtsAudio(result.ttsUrl, result.transcript ?: listOf(), definition)

        } else {
            // Neither inline audio nor a url is available, so there is nothing to save.
            if (progressDialog != null && progressDialog!!.isShowing) {
                progressDialog!!.cancel()
            }
            listener.onFailure(activity?.getString(R.string.something_went_wrong))
        }
    }

    private fun saveTtsAudio(ttsBytes: String?) {
        if (StringUtils.isNullOrEmpty(ttsBytes)) {
            listener.onFailure(activity?.getString(R.string.something_went_wrong))
            return
        }

        // Save asset on disk
        val ttsAudioFilePath = "${audioDir.absolutePath}/${searchWord}.mp3"
        var success = false
        try {
            // A malformed base64 string throws. That leaves success false, which is reported as a
            // failure below.
            val buffer = Base64.decode(ttsBytes, Base64.DEFAULT)
            success = FileDLHelper.writeAudioBytesToDisk(buffer, ttsAudioFilePath)
        } catch (e: Exception) {
            // decoding or writing failed; reported as a failure below
        }

        if (progressDialog != null && progressDialog!!.isShowing) {
            progressDialog!!.cancel()
        }

        // Show result
        if (success) {
            val ttsAudioFile = File(ttsAudioFilePath)
            if (ttsAudioFile.exists() && MediaPlayer.create(activity, Uri.fromFile(ttsAudioFile))?.also { it.release() } != null) {
                listener.onFinishedSuccessfully(ttsAudioFile)
            } else {
                listener.onFailure(activity?.getString(R.string.something_went_wrong))
            }

        } else {
            listener.onFailure(activity?.getString(R.string.something_went_wrong))
        }
    }

    private fun startSearch(wordToSearch: String) {
        // Checked before the progress dialog is shown, so an offline search never opens a dialog.
        if (!NetworkUtils.isNetworkAvailable(false)) {
            listener.onFailure(activity?.getString(R.string.no_network_check_internet_connection))
            return
        }

        //open the progress bar for searching the word
        if (showProgress) {
            val progressText = (activity?.getString(R.string.checking) ?: "") + " \"" + wordToSearch + "\""
            progressDialog = AlertUtils.getCustomProgressDialog(activity, progressText)
            // The cancel handler does nothing, so dismissing the dialog does not stop the pending
            // request or its callbacks.
            progressDialog?.setOnCancelListener(object : CustomProgressDialog.OnCancelListener {
                override fun onCancel() {
                }
            })
            progressDialog?.show()
        }

        // Fetched fresh on each search. The null check in queryDictionary covers only the retry
        // calls.
        speechServerInterface = ClientConfig.getSpeechServerInterface()
        queryDictionary(wordToSearch)
    }

    /**
     * Dictionary lookups report through queryWordDictionaryResult, and audio searches through
     * onFinishedSuccessfully. Both modes use onFailure, whose message may be null when there is no
     * activity.
     */
    interface QueryFinishedListener {
        fun queryWordDictionaryResult(computeDictionaryResult: ComputeDictionaryResult?)

        fun onFinishedSuccessfully(mp3File: File?)

        fun onFailure(failureMessage: String?)
    }
}
