package co.velrario.pos

import android.content.Context
import androidx.core.content.edit

/** Context của ứng dụng; phải gán trước khi gọi platformStore(). */
lateinit var appContext: Context

/** Kho key-value của nền tảng Android. */
fun platformStore(): KeyValueStore = PrefsStore(appContext)

/** KeyValueStore in the app's shared preferences. */
class PrefsStore(context: Context) : KeyValueStore {
    private val prefs = context.getSharedPreferences("velrario", Context.MODE_PRIVATE)

    override fun get(key: String): String? = prefs.getString(key, null)

    override fun put(key: String, value: String?) = prefs.edit { if (value == null) remove(key) else putString(key, value) }
}
