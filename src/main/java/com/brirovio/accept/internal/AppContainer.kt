package com.brirovio.accept.internal

import android.content.Context
import io.ktor.client.engine.okhttp.OkHttp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import java.util.UUID

/**
 * Runtime dependency wiring for one SDK handle.
 *
 * Repositories, services and use cases are built around one shared [HttpServiceHolder]
 * and the [SessionStore]. The lazy graph below stays inert until something reads a lazy
 * property; most of it needs an attached [Context].
 */
internal class AppContainer(sessionStore: SessionStore, json: JsonHolder) {

    /**
     * One session holder shared by the HTTP client and by the auth, status and workflow use cases
     * below.
     */
    val session = StringHolder()

    /**
     * One connection holder shared by keyRotator, syncRequester and syncService.
     */
    val connection = ConfigHolder()

    // The package name comes from the attached context, or is null before one is attached.
    val http = HttpServiceHolder(sessionStore, session, OkHttp) { appContext?.packageName }

    // SupervisorJob so one failed child does not cancel its siblings.
    val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    /**
     * Volatile, so a context attached on one thread is seen by lazy reads on other threads.
     */
    @Volatile
    var appContext: Context? = null

    /** Active Android context, failing fast if the container is read before one is attached. */
    val context: Context
        get() = appContext
            ?: error("context not attached; call Accept.initialize() first")

    /** The SDK's persistent DataStore, shared by [preferencesRepository] and
     *  [settingsStore]. Requires an attached context. */
    val dataStore by lazy { context.sdkDataStore }

    /** Store backed by [dataStore]. */
    val preferencesRepository by lazy { PreferencesStore(dataStore) }

    /** Second store over the same [dataStore]. */
    val settingsStore by lazy { LocationPreferencesStore(dataStore) }

    /**
     * Kotlin's default lazy is synchronized, so each service is built once even under concurrent
     * reads. An initializer that throws, such as one reading an unattached context, is retried on
     * the next read.
     */
    val configProvider by lazy { RequestRunner(http) }

    val storageIndex by lazy { MerchantRemoteDataSource(http) }

    val deviceKeyStore by lazy { SessionRetrier(http) }

    val networkMonitor by lazy { SettingsReadCoordinator(http) }

    val requestFactory by lazy { SuspendCaller(http) }

    val eventLog by lazy { AsyncRequestRunner(http) }

    val fileHasher by lazy { PluginDownloader(http) }

    val authService by lazy {
        TerminalIdRepository(configProvider, preferencesRepository, session)
    }

    val deviceRegistry by lazy {
        MerchantRepository(storageIndex, deviceKeyStore)
    }

    val signingService by lazy { OrganizationConfigMapper(networkMonitor) }

    val requestCache by lazy { SdkConfigLoader2(requestFactory) }

    val eventQueue by lazy { PaymentRepository(eventLog) }

    /**
     * Reading this or any property built on it requires an attached context. The json holder is
     * handed over as a lambda.
     */
    val sessionProvider by lazy { PluginService(context, CurrentJsonFunction(json)) }

    val appInfoProvider by lazy { PluginInstallChecker(context) }

    val sessionManager by lazy {
        PluginChecker(sessionProvider, appInfoProvider)
    }

    val credentialProvider by lazy { ExternalIntentLauncher(context, CurrentJsonAccessor(json)) }

    /**
     * The cache dir is looked up each time the lambda runs, not when the loader is built.
     */
    val fileStore by lazy {
        // Files are kept in the attached context's cache dir.
        PluginApkLoader(fileHasher) { context.cacheDir }
    }

    val appIdentity by lazy { LocationFetcher(context, settingsStore) }

    val environment by lazy { DisplayProvider(context) }

    /**
     * Built eagerly with `this` during construction. Properties declared below are not yet
     * initialized while its constructor runs.
     */
    val loadAccountLambda: suspend () -> UUID? = {
        sessionManager.getPluginInfo(sessionStore.currentEnvironment.pluginPackage)
    }

    /**
     * loadAccountLambda serves as AuthInitializer's device-id source.
     */
    val authInitializer by lazy {
        AuthInitializer(authService, sessionStore, loadAccountLambda)
    }
    val consentService by lazy {
        DeviceMigrator(authService, loadAccountLambda)
    }
    val registerService by lazy {
        DeviceIdProvider(authService, sessionStore)
    }
    val appLifecycle by lazy { PluginHolder(sessionStore) }
    val keyRotator by lazy {
        SessionClearer(authService, connection, preferencesRepository, sessionStore)
    }
    val eventUploader by lazy {
        AuthenticatedAction(signingService, sessionStore)
    }
    val deviceRefresh by lazy { AuthenticatedGate(deviceRegistry, sessionStore) }
    val deviceLookup by lazy {
        AuthorizedRequestRunner(deviceRegistry, sessionStore)
    }
    val recordPurger by lazy { AuthenticatedMerchantGate(deviceRegistry, sessionStore) }
    val syncRequester by lazy {
        SdkConfigRepository(requestCache, connection, preferencesRepository, sessionStore)
    }
    val syncService by lazy { SdkConfigLoader(requestCache, connection, preferencesRepository) }
    val eventSender by lazy {
        AuthenticatedCaller(eventQueue, sessionStore)
    }
    val initRequest by lazy {
        EventSender(eventQueue, sessionStore)
    }
    val reportQueue by lazy {
        RefundGuard(eventQueue, sessionStore)
    }
    val sessionCoordinator by lazy {
        PluginStatusFetcher(sessionManager, sessionStore, session, authService)
    }
    val sessionRefresher by lazy {
        PluginUpdateChecker(
            sessionManager,
            sessionStore,
            fileStore,
            appInfoProvider,
            credentialProvider,
        )
    }
    val reportFlusher by lazy {
        PluginPrewarmer(sessionCoordinator, credentialProvider, sessionStore, environment)
    }
    val consentUpdater by lazy { ConfigPair(sessionManager, sessionStore) }
    val deviceSyncer by lazy {
        PluginUpdateCoordinator(
            credentialProvider, sessionStore, eventUploader, fileStore,
            appInfoProvider
        )
    }
    val consentFetcher by lazy {
        SyncCoordinator(sessionManager, sessionStore)
    }
    /**
     * Reading this builds most of the graph, including context-bound services, so a context must
     * be attached first.
     */
    val acceptWorkflow by lazy {
        PaymentCoordinator(
            sessionStore, syncRequester, syncService, sessionCoordinator,
            appIdentity, eventQueue, session, credentialProvider, consentService,
        )
    }
    val startupWorkflow by lazy {
        PluginAuthenticator(
            authService, credentialProvider, sessionStore, session,
            sessionCoordinator, recordPurger, consentService,
        )
    }

}
