package com.syvinor.shake.internal

import java.io.BufferedReader
import java.io.File
import java.io.FileOutputStream
import java.io.FileReader
import java.io.IOException
import java.io.PrintWriter

internal class FileTextStore internal constructor() {

    @Throws(IOException::class)
    fun writeLines(data: List<String>, file: File) {
        if (!file.exists()) {
            file.createNewFile()
        }
        // FileOutputStream truncates, so each write replaces the file's contents.
        val fos = FileOutputStream(file)
        val out = PrintWriter(fos)
        for (line in data) {
            out.println(line)
        }
        // Closing the writer flushes its buffer; the stream is already closed by then, so the
        // calls after it add nothing.
        out.close()
        fos.flush()
        fos.close()
    }

    @Throws(IOException::class)
    fun readLines(file: File): List<String> {
        val lines = ArrayList<String>()
        if (!file.exists()) {
            return lines
        }
        val reader = BufferedReader(FileReader(file))
        var line: String? = ""
        // Reads until end of file; a missing file yields an empty list instead of throwing.
        while (reader.readLine().also { line = it } != null) {
            lines.add(line ?: "")
        }
        reader.close()
        return lines
    }

    @Throws(IOException::class)
    fun writeString(data: String, file: File) {
        if (!file.exists()) {
            file.createNewFile()
        }
        val fos = FileOutputStream(file)
        val out = PrintWriter(fos)
        // println appends a line separator after the string.
        out.println(data)
        out.close()
        fos.flush()
        fos.close()
    }

    /** Writes the string as the file's whole contents, as writeString does. */
    @Throws(IOException::class)
    fun write(data: String, file: File) = writeString(data, file)

    fun delete(file: File) {
        if (!file.exists()) {
            return
        }
        // The result of delete is ignored, so a failed deletion is silent.
        file.delete()
    }

}
