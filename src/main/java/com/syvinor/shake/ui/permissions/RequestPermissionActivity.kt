package com.syvinor.shake.ui.permissions

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import com.syvinor.shake.internal.PermissionUtils

/**
 * A window-less activity that asks the user for one permission and records the answer.
 */
class RequestPermissionActivity : Activity() {

    private var permission: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        permission = intent.getStringExtra(EXTRA_PERMISSION)
        val requested = permission
        if (requested == null) {
            finish()
            return
        }
        requestPermissions(arrayOf(requested), REQUEST_CODE)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        val requested = permission
        if (requestCode == REQUEST_CODE && requested != null) {
            val granted = grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED
            PermissionUtils.putPermissionState(requested, if (granted) "PERMISSION_GRANTED" else "PERMISSION_DENIED")
        }
        finish()
    }

    companion object {
        private const val EXTRA_PERMISSION = "permission"
        private const val REQUEST_CODE = 1

        @JvmStatic
        fun createIntent(context: Context, permission: String): Intent {
            val intent = Intent(context, RequestPermissionActivity::class.java)
            intent.putExtra(EXTRA_PERMISSION, permission)
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            return intent
        }
    }
}
