package com.valmeno.wormhole;

/**
 * The charset a response body is read in.
 */
public enum HttpTextEncoding {
    UTF8,
    GB2312
}
