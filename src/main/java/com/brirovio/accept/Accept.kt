/*
 * Provides the SDK entry point: one object owns a session store and a JSON-backed theme holder and
 * passes both into a shared container. Facades for auth, payments, merchant, displays, plugin and
 * sdk are built lazily from that container's members. initialize sets the application context, the
 * environment and the remote logger, logs the connected displays, and then launches a reconnect
 * job. The theme is kept twice, as a live flow value and as a JSON string, and setTheme and clear
 * update both. Log settings are process-wide on AcceptLog.
 */
package com.brirovio.accept

import android.content.Context
import com.brirovio.accept.domain.data.AcceptTheme
import com.brirovio.accept.internal.AcceptLog
import com.brirovio.accept.internal.AndroidLogger
import com.brirovio.accept.internal.AppContainer
import com.brirovio.accept.internal.BetterStackLogger
import com.brirovio.accept.internal.JsonHolder
import com.brirovio.accept.internal.ValueLambda
import com.brirovio.accept.internal.LogVisibility
import com.brirovio.accept.internal.PrewarmTerminalRef
import com.brirovio.accept.internal.ReconnectJob
import com.brirovio.accept.internal.unwrap
import com.brirovio.accept.internal.SdkEnvironment
import com.brirovio.accept.internal.SessionStore
import com.brirovio.accept.internal.ThemeImageStore
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import java.io.Closeable
import java.io.IOException

public object Accept {
    private val sessionStore = SessionStore()
    private val themeStore = JsonHolder()
    /**
     * Object properties initialise top-down, so both stores exist before the container receives
     * them. The container is internal, so other SDK classes can reach these same stores.
     */
    internal val container = AppContainer(sessionStore, themeStore)

    /**
     * Deferred until first use so that the context stored by initialize() is available to
     * container.context.
     */
    private val imageWriter by lazy {
        ThemeImageStore(container.context)
    }

    /**
     * The value is read through to sessionStore on each access rather than copied once.
     */
    public val state: StateFlow<SdkState> get() = sessionStore.state

    /** Current customisation theme; null if never set or cleared. */
    public val theme: AcceptTheme? get() = themeStore.valueFlow.value

    /**
     * Each facade is built on first access and keeps the container values it read then. payments
     * and plugin read container.context, so their first access should follow initialize().
     */
    public val auth: AcceptAuth by lazy {
        // PrewarmTerminalRef(container) fills AcceptAuth's () -> Unit slot, so it runs after a
        // successful authorization.
        AcceptAuth(
            authenticateUseCase = container.authInitializer,
            prewarmTerminal = PrewarmTerminalRef(container),
        )
    }
    /**
     * The facade is cached once built, so a later initialize with another context does not reach
     * an already built payments or plugin facade.
     */
    public val payments: AcceptPayments by lazy {
        AcceptPayments(
            getPaymentStatusUseCase = container.initRequest,
            cancelPaymentUseCase = container.eventSender,
            refundPaymentUseCase = container.reportQueue,
            payUseCase = container.acceptWorkflow,
            displayProvider = container.environment,
            context = container.context,
        )
    }
    public val merchant: AcceptMerchant by lazy {
        AcceptMerchant(
            getMerchantInfoUseCase = container.deviceRefresh,
            getMerchantConfigUseCase = container.deviceLookup,
            getOnboardingStatusUseCase = container.recordPurger,
        )
    }
    /**
     * This uses the same container.environment that payments receives as displayProvider and that
     * startSdk queries.
     */
    public val displays: AcceptDisplays by lazy {
        AcceptDisplays(container.environment)
    }
    public val plugin: AcceptPlugin by lazy {
        AcceptPlugin(
            pluginStatusUseCase = container.sessionCoordinator,
            pluginUpdateInfoUseCase = container.sessionRefresher,
            isPluginInstalledUseCase = container.consentUpdater,
            installPluginUseCase = container.deviceSyncer,
            activateTerminalUseCase = container.startupWorkflow,
            logoutPluginUseCase = container.consentFetcher,
            context = container.context,
        )
    }
    public val sdk: AcceptSdk by lazy {
        AcceptSdk(
            getSdkConfigUseCase = container.syncRequester,
            getDeviceIdUseCase = container.registerService,
            isProductionUseCase = container.appLifecycle,
        )
    }

    /**
     * Clears the SDK session and resets the theme.
     */
    public suspend fun clear() {
        AcceptLog.log(AcceptLogLevel.INFO, LogVisibility.PUBLIC, null) { clearCalledMessage() }
        // The failure is logged before unwrap sees the result. If unwrap throws, the theme reset
        // below is skipped.
        val result = container.keyRotator.clearSession()
            .onFailure { e ->
                AcceptLog.log(AcceptLogLevel.ERROR, LogVisibility.PUBLIC, e) { clearFailedMessage() }
            }
        result.unwrap()
        // The flow and the cached JSON are cleared together so the two theme copies stay in
        // agreement.
        themeStore.valueFlow.update { null }
        themeStore.cachedValue = null
    }

    /**
     * Saves [bytes] as a theme image for the current environment and returns its URI.
     */
    @Throws(IOException::class)
    public fun createLocalThemeImageUri(bytes: ByteArray, fileExtension: String = "png"): String {
        AcceptLog.log(AcceptLogLevel.INFO, LogVisibility.PUBLIC, null) { createLocalThemeImageUriCalledMessage() }
        // The image is filed under the current environment's plugin package. The first call
        // creates imageWriter, which reads container.context at that moment.
        return imageWriter.saveThemeImage(bytes, sessionStore.currentEnvironment.pluginPackage, fileExtension)
    }

    public fun initialize(context: Context, isProduction: Boolean = false) {
        // This overload can only pick PRODUCTION or SANDBOX; any other environment needs the
        // String overload.
        val env = if (isProduction) SdkEnvironment.PRODUCTION else SdkEnvironment.SANDBOX
        startSdk(context, env)
    }

    /** Sets the customisation theme; pass null to clear it. */
    public fun setTheme(theme: AcceptTheme?) {
        AcceptLog.log(AcceptLogLevel.INFO, LogVisibility.PUBLIC, null) { setThemeCalledMessage(theme) }
        themeStore.valueFlow.update { theme }
        // The cached copy is the theme encoded as JSON with the holder's own Json instance. A null
        // theme clears both the flow and the cached text.
        themeStore.cachedValue = theme?.let { themeStore.json.encodeToString(AcceptTheme.serializer(), it) }
    }

    /** Toggles DEBUG-level SDK logging. */
    public fun setDebugLoggingEnabled(enabled: Boolean) {
        // Disabling sets NONE rather than restoring an earlier level, so it also silences a level
        // chosen through setLogLevel.
        AcceptLog.level = if (enabled) AcceptLogLevel.DEBUG else AcceptLogLevel.NONE
    }

    /** Sets the SDK log level explicitly. Pass [AcceptLogLevel.NONE] to silence all output. */
    public fun setLogLevel(level: AcceptLogLevel) {
        AcceptLog.level = level
    }

    /**
     * Sets a custom [AcceptLogger] to receive SDK log output. Pass null to restore the default logger.
     */
    public fun setLogger(logger: AcceptLogger?) {
        // Passing null installs AndroidLogger.INSTANCE; the sink itself never becomes null here.
        AcceptLog.sink = logger ?: AndroidLogger.INSTANCE
    }

    @Throws(UnknownEnvironment::class)
    public fun initialize(context: Context, environment: String) {
        // Names match without regard to case, so "sandbox" selects SANDBOX. An unknown name throws
        // before any state is changed.
        val env = SdkEnvironment.entries
            .firstOrNull { it.name.equals(environment, ignoreCase = true) }
            ?: throw UnknownEnvironment(environment)
        startSdk(context, env)
    }

    private fun startSdk(context: Context, env: SdkEnvironment) {
        // The application context is stored rather than the context passed in, so an Activity
        // given here is not held.
        container.appContext = context.applicationContext
        sessionStore.initialize(env)
        // A blank token yields null, so no remote logger is installed, yet the previous one is
        // still detached and closed below.
        val newLogger = env.apiToken.takeIf(String::isNotBlank)?.let {
            BetterStackLogger(
                apiToken = it,
                sourceName = env.name,
                hostName = context.applicationContext.packageName,
                sessionFetcher = ValueLambda,
            )
        }
        // Swap in the new remote logger and close the one it replaces.
        val previous = AcceptLog.betterStack
        // The previous logger is closed only if it implements Closeable, and runCatching keeps a
        // failing close from stopping initialization.
        AcceptLog.betterStack = newLogger
        (previous as? Closeable)?.let { runCatching { it.close() } }
        // Best-effort: a failed display lookup must not crash initialize().
        runCatching { container.environment.all() }
            .onSuccess { displays ->
                AcceptLog.log(AcceptLogLevel.INFO, LogVisibility.INTERNAL, null) {
                    "displays(${displays.size}): " + displays.joinToString { d ->
                        "${d.id}:${d.name}:${d.widthPx}x${d.heightPx}" +
                            (if (d.isPrimary) ":primary" else "") +
                            (if (d.isPresentation) ":presentation" else "")
                    }
                }
            }
            .onFailure {
                AcceptLog.warn(it, { displaysFailedMessage() }, 0)
            }
        // Each call launches another job in container.scope, invoking the ReconnectJob with the
        // launching coroutine's scope.
        container.scope.launch {
            ReconnectJob(container)(this)
        }
    }

}

/**
 * These helpers build the message text used inside the logging lambdas above.
 */
private fun clearCalledMessage(): String {
    return "clear() called"
}

private fun clearFailedMessage(): String {
    return "clear() failed"
}

private fun createLocalThemeImageUriCalledMessage(): String {
    return "createLocalThemeImageUri() called"
}

private fun displaysFailedMessage(): String {
    return "could not enumerate displays"
}

private fun setThemeCalledMessage(theme: AcceptTheme?): String {
    return "setTheme($theme) called"
}
