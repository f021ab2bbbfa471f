package com.syvinor.shake.report

import repository.AppRepository
import androidx.annotation.Keep
import java.io.File
import java.io.Serializable

/**
 * Use this class to attach files to your reports.
 *
 * @property name name of ShakeFile
 * @property file file of ShakeFile
 */
@Keep
class ShakeFile : Serializable {

    val name: String
    var file: File

    constructor(name: String, file: File) {
        this.name = name;
        this.file = file;
    }

    constructor(name: String, filePath: String) {
        this.name = name;
        this.file = File(filePath);
    }

    constructor(file: File) {
        // The name comes from AppRepository.getFileName whenever only a file or path is given.
        this.name = AppRepository.getFileName(file);
        this.file = file;
    }

    constructor(filePath: String) {
        // The file must be set first because the name is derived from it.
        this.file = File(filePath);
        this.name = AppRepository.getFileName(file);
    }

    /**
     * Defines whether or not ShakeFile exists and it's not directory.
     *
     * Note: the result depends on the permissions of file accessing.
     */
    fun exists(): Boolean {
        // False for directories as well as for missing or unreadable paths.
        return file.exists() && !file.isDirectory
    }

    /**
     * Defines length of ShakeFile on filesystem.
     *
     * Note: the result depends on the permissions of file accessing.
     */
    fun size(): Long {
        // File.length returns 0 for a missing file, so check exists first to tell an empty file
        // from an absent one.
        return file.length()
    }

}
