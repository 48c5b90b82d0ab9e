package com.valmeno.wormhole;

/**
 * The outcome of signing in to the cloud account: an existing account signed in, a new one
 * registered, a wrong password, or any other failure.
 */
public enum ViaCloudLogin {
    SIGNED_IN,
    REGISTERED,
    WRONG_PASSWORD,
    FAILED
}
