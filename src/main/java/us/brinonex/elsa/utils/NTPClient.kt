package us.brinonex.elsa.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.os.AsyncTask
import java.net.InetAddress
import org.apache.commons.net.ntp.NTPUDPClient
import us.brinonex.elsa.R

class NTPClient(private val activity: Activity?) {

    companion object {
      private const val NTP_SERVER = "ntp.clockservice.example"
      private const val NTP_TIMEOUT = 3000
      private const val NTP_RETRY_COUNT = 3
    }

    /**
     * Counts consecutive failed fetches across calls and is reset only after a success.
     */
    private var retryCount = 0
    private var progressDialog: CustomProgressDialog? = null

    @SuppressLint("StaticFieldLeak")
    fun fetchNTPTime(listener: OnNTPTimeFetchListener, showProgress: Boolean = false) {
        if (showProgress) {
            // Avoids stacking a second dialog while one is already showing.
            if (progressDialog == null || !progressDialog!!.isShowing) {
                progressDialog = AlertUtils.getCustomProgressDialog(activity, activity?.getString(R.string.loading))
                progressDialog?.show()
            }
        }

        val timeClient = NTPUDPClient()
        timeClient.defaultTimeout = NTP_TIMEOUT
        // The network request runs on a background thread. onPostExecute handles the result on the
        // main thread.
        object: AsyncTask<Void, Void, Long>() {
            override fun doInBackground(vararg voids: Void): Long {
                val ntpTime: Long
                try {
                    timeClient.open()
                    val inetAddress = InetAddress.getByName(NTP_SERVER)
                    val timeInfo = timeClient.getTime(inetAddress)
                    // transmitTimeStamp.time is Java time in milliseconds since the epoch.
                    ntpTime = timeInfo.message.transmitTimeStamp.time
                } catch (e: Exception) {
                    // -1 marks failure and is checked in onPostExecute. The finally block still
                    // closes the client.
                    return -1
                } finally {
                    timeClient.close()
                }
                return ntpTime
            }

            override fun onPostExecute(ntpTimeStamp: Long) {
                super.onPostExecute(ntpTimeStamp)
                if (ntpTimeStamp != -1L) {
                    if (progressDialog != null && progressDialog!!.isShowing) {
                        progressDialog?.cancel()
                    }
                    listener.fetchSuccess(ntpTimeStamp)
                    retryCount = 0
                } else {
                    // Allows three attempts in total: failures 1 and 2 retry, failure 3 stops. The
                    // listener is never told of the final failure.
                    retryCount++
                    if (retryCount < NTP_RETRY_COUNT) {
                        // Retries with showProgress false, so any open dialog stays up until a
                        // success or the final failure.
                        fetchNTPTime(listener)
                    } else {
                        if (progressDialog != null && progressDialog!!.isShowing) {
                            progressDialog?.cancel()
                        }
                    }
                }
            }
        }.execute()
    }

    interface OnNTPTimeFetchListener {
        fun fetchSuccess(currentTimeMillis: Long)
    }
}
