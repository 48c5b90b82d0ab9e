/*
 * Writes text to one file path through a single buffered writer kept between calls. getTab
 * truncates the file and writes the given text, openTab appends to the open writer, and close
 * flushes and releases it. Output is buffered, so text may reach the file only once close runs.
 * Write failures return code 1001 with the exception message, and null or empty text is skipped as
 * success.
 */
package app.bookmarks2

import java.io.BufferedWriter
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStreamWriter
import java.io.Writer

class TextFileWriter(val filePath: String) : ScriptSession {
    private var writer: Writer? = null
    override fun openTab(s: String?): OperationResult {
        if (s.isNullOrEmpty()) return OperationResult.EMPTY
        try {
            // Opened lazily in append mode, so calling openTab without getTab first keeps the
            // file's existing content.
            if (writer == null) writer = BufferedWriter(OutputStreamWriter(FileOutputStream(File(filePath), true)))
            writer?.write(s)
        } catch (e: IOException) {
            return OperationResult(1001, "File write error: ${e.message}")
        }
        return OperationResult.EMPTY
    }

    override fun getTab(script: String?): OperationResult {
        // Closing first flushes pending text from any earlier writer before the file is reopened
        // with append false, which truncates it.
        close()
        writer = try {
            BufferedWriter(OutputStreamWriter(FileOutputStream(File(filePath), false)))
        } catch (e: IOException) {
            return OperationResult(1001, "File write error: ${e.message}")
        }
        return openTab(script)
    }

    override fun close() {
        if (writer != null) {
            try {
                writer?.flush()
            } catch (res: IOException) {
            }
            try {
                // writer is cleared only when close succeeds; a failed flush still lets close be
                // tried.
                writer?.close()
                writer = null
            } catch (res: IOException) {
            }
        }
    }
}
