package co.velrario.pos

import android.content.Context

/** Context của ứng dụng; phải gán trước khi gọi platformStore(). */
lateinit var appContext: Context

/** Kho key-value của nền tảng Android. */
fun platformStore(): KeyValueStore = PrefsStore(appContext)
