package com.valmeno.wormhole

/**
 * The channel through which the element marker's page script reports back; its name goes into
 * MarkerScripts.buildInitScript, whose script tells the channels apart by that name ("LEGACY"
 * posts through window.via with the secret as first argument).
 */
enum class AdMarkingBridge {
    LEGACY,
}
