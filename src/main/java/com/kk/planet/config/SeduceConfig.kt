/*
 * Fixed pacing values for the scripted host messages, shared through one instance that the
 * companion creates. Every field is a constant val, so callers can only read them.
 */
package com.kk.planet.config

/**
 * Pacing of the scripted host messages. Counts are per round, delays and intervals in minutes,
 * chances in percent. The app has no remote source for them, so these defaults are used.
 */
class SeduceConfig {
    val vipMax = 10
    val normalMax = 5
    val intervalMinutes = 30
    val vipSameDayMin = 1
    val vipSameDayMax = 2
    val vipNewMin = 2
    val vipNewMax = 4
    val normalSameDayMin = 1
    val normalSameDayMax = 3
    val normalNewMin = 2
    val normalNewMax = 5
    /** Wait before the first message of a round. */
    val delayMin = 10
    val delayMax = 20
    /** Gap between the messages of a round. */
    val minDelay = 1
    val maxDelay = 3
    val matchChance = 50
    val sayHiChance = 100

    companion object {
        private val instance = SeduceConfig()

        fun getInstance(): SeduceConfig = instance
    }
}
