package us.brinonex.elsa.screens.helper

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.ContentResolver
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.FileProvider

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

import us.brinonex.elsa.R
import us.brinonex.elsa.analytics.AnalyticsEvent
import us.brinonex.elsa.config.AppDirectoryPath
import us.brinonex.elsa.global.GlobalContext
import us.brinonex.elsa.screens.base.ScreenBase
import us.brinonex.elsa.utils.AlertUtils
import us.brinonex.elsa.utils.FileUtils
import us.brinonex.elsa.utils.ViewUtils

/**
 * Every public entry point does nothing when activity is null, so the helper can be held before a
 * screen is attached.
 */
class ProfileActivityHelper(val activity: ScreenBase?) {

    /**
     * Set only by launchCamera on the EXTRA_OUTPUT path and read back in onActivityResult; the
     * same helper instance must receive the result, or the path is null and the invalid-path toast
     * is shown.
     */
    private var cameraImagePath: String? = null

    companion object {
        /**
         * These request codes tell the results apart in onActivityResult, so they must stay
         * distinct from each other and from other codes the screen uses.
         */
        const val PICK_IMAGE_REQUEST = 1
        const val CAMERA_REQUEST_OLD_API = 2
        const val CAMERA_REQUEST_NEW_API = 3

        // Reads the "_data" column of the first row matching the query
        private fun queryDataColumn(context: Context, uri: Uri?, selection: String?, selectionArgs: Array<String>?): String? {
            // Returns null for a null uri, no matching row or any exception, and the cursor is
            // closed on every path.
            var cursor: Cursor? = null
            return try {
                if (uri != null) {
                    cursor = context.contentResolver.query(uri, arrayOf(MediaStore.MediaColumns.DATA), selection, selectionArgs, null)
                }
                if (cursor != null && cursor.moveToFirst()) {
                    val columnIndex = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA)
                    val realPath = cursor.getString(columnIndex)
                    cursor.close()
                    realPath
                } else {
                    cursor?.close()
                    null
                }
            } catch (ex: Exception) {
                cursor?.close()
                null
            }
        }

        private fun isDownloadsDocument(uri: Uri): Boolean {
            return "com.android.providers.downloads.documents" == uri.authority
        }

        private fun isExternalStorageDocument(uri: Uri): Boolean {
            return "com.android.externalstorage.documents" == uri.authority
        }

        private fun isMediaDocument(uri: Uri): Boolean {
            return "com.android.providers.media.documents" == uri.authority
        }
    }

    // Launch gallery for picking a picture
    private fun openGallery() {
        val intent = Intent()
        intent.type = "image/*"
        intent.action = Intent.ACTION_GET_CONTENT
        activity?.startActivityForResult(Intent.createChooser(intent, "Select Picture"), PICK_IMAGE_REQUEST)
    }

    // Handle the activity's result. When picture is pikced from gallery
    // or camera we update the UI and upload profile picture to server
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?, imageView: ImageView?) {
        activity?.let {

            // Both camera codes count as camera results; they differ only in where the image ends
            // up.
            val isCameraResult = requestCode == CAMERA_REQUEST_NEW_API ||
                    requestCode == CAMERA_REQUEST_OLD_API

            if ((requestCode == PICK_IMAGE_REQUEST || isCameraResult) && resultCode == Activity.RESULT_OK) {

                // Any successful pick or capture sets this preference before the path is resolved,
                // even if the image later proves unusable.
                GlobalContext.get(GlobalContext.PREFS).setKey1PopupStoragePermission(true)

                var filePath: String? = null

                if (isCameraResult) {
                    if (requestCode == CAMERA_REQUEST_NEW_API) {
                        // With EXTRA_OUTPUT the camera wrote the full image to the file prepared
                        // before launch, so data is not needed here.
                        filePath = cameraImagePath
                    } else if (data != null) {
                        // Without EXTRA_OUTPUT only the thumbnail bitmap in the extras is
                        // available.
                        filePath = saveThumbnailToFile(data)
                    }

                } else if (data != null) {
                    //change the file uri into path
                    filePath = getRealPathFromUri(it, data.data)
                }

                // if filepath load picture else show a toast
                if (filePath != null) {
                    val file = File(filePath)
                    val profilePicDir = FileUtils.getDirectoryFile(AppDirectoryPath.PROFILE_PICTURE_PATH, true)
                    // copyFileInto empties the profile picture directory first, so only the newest
                    // picture is kept there.
                    val newFile = copyFileInto(file, profilePicDir)
                    if (newFile != null) {
                        ProfilePicHandler(it).uploadProfilePic(newFile)

                        ViewUtils.setGlideRoundImage(it, imageView, Uri.parse("file://" + newFile.absolutePath), R.drawable.profile_default_icon)

                        // Record event
                        GlobalContext.get(GlobalContext.ANALYTICS_TRACKER).recordEvent(AnalyticsEvent.USER_IMAGE_CHANGE)

                        // delete file from old (image picker) if came from camera
                        if (requestCode == CAMERA_REQUEST_NEW_API) {
                            // The camera temp file is removed only after it was copied, and the
                            // copy in the profile directory stays.
                            FileUtils.deleteFile(cameraImagePath)
                        }

                    }
                } else {
                    AlertUtils.showToast(it.getString(R.string.invalid_image_path))
                }
            }
        }
    }

    // Dialog for choosing camera or photo gallery
    fun showEditProfilePictureDialog() {
        activity?.let {

            val dialog = Dialog(it, R.style.Password_Dialog_No_Border)
            val layout = View.inflate(it, R.layout.update_profile_picture_dialog, null)

            val galleryText: TextView = layout.findViewById(R.id.photo_library)
            galleryText.setOnClickListener {
                openGallery()
                dialog.cancel()
            }

            val cameraText: TextView = layout.findViewById(R.id.camera)
            cameraText.setOnClickListener {
                launchCamera()
                dialog.cancel()
            }

            val cancelText: TextView = layout.findViewById(R.id.cancel)
            cancelText.setOnClickListener {
                dialog.cancel()
            }
            dialog.setContentView(layout)
            // Only the three options close the dialog; touches outside it are ignored.
            dialog.setCanceledOnTouchOutside(false)
            dialog.show()
        }
    }

    private fun launchCamera() {

        val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)

        activity?.let {
            // resolveActivity is null when no app handles image capture, and then only a toast is
            // shown.
            if (cameraIntent.resolveActivity(it.packageManager) != null) {

                // Below Lollipop no output file is passed, so the camera returns just a thumbnail
                // in the extras.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    it.startActivityForResult(cameraIntent, CAMERA_REQUEST_OLD_API)
                } else {

                    val directory = FileUtils.getDirectoryFile(it.cacheDir.absolutePath + File.separator + "/Images", false)
                    val photoFile = FileUtils.getTempProfilePic(directory.absolutePath)

                    cameraImagePath = photoFile.absolutePath

                    // The camera app gets a content URI instead of a file path; the authority has
                    // to match the FileProvider declared for the app.
                    val photoURI = FileProvider.getUriForFile(it, "us.brinonex.elsa.fileprovider", photoFile)
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
                    it.startActivityForResult(cameraIntent, CAMERA_REQUEST_NEW_API)
                }
            } else {
                AlertUtils.showToast("Failed to load camera")
            }
        }


    }

    /**
     * Deletes only the directory's direct entries and then the directory itself.
     */
    private fun deleteRecursively(loc: File) {
        if (loc.isDirectory) {
            val files = loc.listFiles()
            for (s in files) {
                s.delete()
            }
        }
        loc.delete()
    }

    private fun saveThumbnailToFile(data: Intent?): String? {
        if (data == null) {
            return null
        }
        var imageBitmap: Bitmap? = null
        var o: Any? = null
        // For ACTION_IMAGE_CAPTURE without EXTRA_OUTPUT, the "data" extra holds the thumbnail
        // Bitmap.
        if (data.extras != null && data.extras!!.containsKey("data")) {
            o = data.extras!!["data"]
            imageBitmap = o as Bitmap
        }

        val ops = ByteArrayOutputStream()
        if (o != null) {
            // Nothing is written to the buffer when there is no bitmap, leaving the file empty.
            imageBitmap?.compress(Bitmap.CompressFormat.JPEG, 90, ops)
        }

        val saveDir = FileUtils.getTempDirectory()
        val fileName = "${System.currentTimeMillis()}.jpg"
        val imageFile = File(saveDir.path, fileName)
        try {
            imageFile.createNewFile()
            val fo = FileOutputStream(imageFile)
            fo.write(ops.toByteArray())
            fo.close()
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }

        // The path is returned whenever data is non-null, even if writing the file failed.
        return imageFile.absolutePath
    }

    /**
     * Copies in 1 KB chunks under the source file's name; any exception yields null.
     */
    private fun copyFileInto(file: File, directory: File): File? {
        deleteRecursively(directory)
        try {
            ensureDirectory(directory)
            val newFilePath = directory.toString() + "/" + file.name
            val inStream = FileInputStream(file.absolutePath)
            val outStream = FileOutputStream(newFilePath)
            val buffer = ByteArray(1024)
            var length: Int = inStream.read(buffer)
            while (length != -1) {
                outStream.write(buffer, 0, length)
                length = inStream.read(buffer)
            }
            inStream.close()
            outStream.flush()
            outStream.close()
            return File(newFilePath)
        } catch (e: Exception) {
            return null
        }
    }

    private fun isInsideAppData(context: Context, path: String): Boolean {
        return try {
            File(path).canonicalPath.startsWith(
                    File(context.applicationInfo.dataDir).canonicalPath + File.separator)
        } catch (e: IOException) {
            true
        }
    }

    private fun ensureDirectory(directory: File) {
        if (!directory.exists()) {
            directory.mkdirs()
        }
    }

    @SuppressLint("NewApi")
    private fun getRealPathFromUri(context: Context, contentUri: Uri?): String? {
        // DocumentsContract exists from KitKat on, which is why the NewApi lint warning is
        // suppressed here.
        val isKitKat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT

        if (contentUri != null) {
            // DocumentProvider
            if (isKitKat && DocumentsContract.isDocumentUri(context, contentUri)) {
                // Document ids here look like "type:relative/path", e.g. "primary:DCIM/a.jpg"
                // becomes the external storage directory plus "/DCIM/a.jpg"; other volumes return
                // null.
                if (isExternalStorageDocument(contentUri)) {
                    val docId = DocumentsContract.getDocumentId(contentUri)
                    val split = docId.split(":")
                    val type = split[0]
                    if ("primary".equals(type, ignoreCase = true)) {
                        return Environment.getExternalStorageDirectory()
                                .toString() + "/" + split[1]
                    }
                } else if (isDownloadsDocument(contentUri)) {
                    // The downloads document id is parsed as a Long and appended to the public
                    // downloads URI; a non-numeric id gives a null path.
                    val id = DocumentsContract.getDocumentId(contentUri).toLongOrNull() ?: return null

                    val contentUri = ContentUris.withAppendedId(
                            Uri.parse("content://downloads/public_downloads"), id)

                    return queryDataColumn(context, contentUri, null, null)
                } else if (isMediaDocument(contentUri)) {
                    // Media document ids look like "image:42"; only "image" maps to a collection,
                    // and other types give a null uri and so a null path.
                    val docId = DocumentsContract.getDocumentId(contentUri)
                    val split = docId.split(":")
                    val type = split[0]
                    val contentUri: Uri?
                    when (type) {
                        "image" ->
                            contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                        else ->
                            contentUri = null
                    }
                    val selection = "_id=?"
                    val selectionArgs = arrayOf(split[1])
                    return queryDataColumn(context, contentUri, selection, selectionArgs)
                }
                // MediaStore (and general)
            } else if (ContentResolver.SCHEME_CONTENT.equals(contentUri.scheme,
                            ignoreCase = true)) {
                val path = queryDataColumn(context, contentUri, null, null)
                if (path != null && isInsideAppData(context, path)) {
                    return null
                }
                return path
            } else if (ContentResolver.SCHEME_FILE.equals(contentUri.scheme,
                            ignoreCase = true)) {
                return contentUri.path?.takeUnless { isInsideAppData(context, it) }
            }
        }

        return null
    }

}
