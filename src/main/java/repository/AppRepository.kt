/*
 * Returns only the last name in a file's path: a/b/c.txt gives c.txt.
 */
package repository

import java.io.File

object AppRepository {
    @JvmStatic
    fun getFileName(file: File): String = file.name
}
