/*
 * Plays a short tone, ignoring any failure.
 */
package co.velrario.pos

fun playPing() {
    try {
        val tone = android.media.ToneGenerator(android.media.AudioManager.STREAM_MUSIC, 100)
        tone.startTone(93, 900)
        // Release waits 1,100 ms, past the 900 ms tone, so it isn't cut short.
        android.os.Handler(android.os.Looper.getMainLooper()).postDelayed({ tone.release() }, 1_100)
    } catch (_: Throwable) {
        // Playing the tone is best-effort.
    }
}
