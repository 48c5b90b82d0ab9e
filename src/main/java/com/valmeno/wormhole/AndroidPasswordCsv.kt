/*
 * Parses CSV by giving DomainCodec.parseCsv a source that returns reader.read() on each call.
 */
package com.valmeno.wormhole

import app.core.DomainCodec
import java.io.BufferedReader

object AndroidPasswordCsv {
    fun read(reader: BufferedReader) = DomainCodec.parseCsv {
        reader.read()
    }
}
