package co.velrario.pos

import android.app.Application
import android.app.Service
import android.graphics.Bitmap
import android.os.Looper
import android.view.Display
import android.view.WindowManagerGlobal
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import co.velrario.pos.stub.BackendStub
import co.velrario.pos.stub.TillDevices
import com.brirovio.accept.AcceptPluginPackages
import com.brirovio.accept.stub.AcceptBackendStub
import com.brirovio.accept.stub.PluginStandIn
import java.io.File
import java.time.Duration
import kotlin.system.exitProcess
import org.junit.Rule
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController

/**
 * The start (not a test: surefire runs only *Test classes). `mvn -B test-compile exec:exec@run-app [-Dsteps=FILE]
 * [-Dpng=DIR]` starts the backend stand-in on a free 127.0.0.1 port, points the app at it (and the card SDK at the
 * provider stand-in, with the plugin stand-in installed, so that "Tap to pay" takes the card), runs MainActivity under
 * Robolectric, lets it settle and prints the texts on screen; then takes the steps of FILE, one a line (`tap TEXT`,
 * `tap #N TEXT`, `type LABEL TEXT` with LABEL in quotes when it has spaces, `wait MS`, `back`, `restart`), printing
 * the texts after each. While it settles it also runs the services the app starts and stops, as the system would, and taps Allow on the
 * system's permission prompts; the till's devices are the stand-ins of stubs/devices (printed bytes in target/printed).
 * With -Dpng it writes DIR/NN.png of the screen per step (native graphics: x86 machines).
 */
fun main() {
    val png = System.getProperty("velrario.png").orEmpty()
    System.setProperty("robolectric.graphicsMode", if (png.isBlank()) "LEGACY" else "NATIVE")
    val result = JUnitCore().run(AppStart::class.java)
    result.failures.forEach { System.err.println(it.trace) }
    exitProcess(if (result.wasSuccessful()) 0 else 1)
}

@RunWith(RobolectricTestRunner::class)
class AppStart {
    @get:Rule val compose = createEmptyComposeRule()

    @Test
    fun run() {
        val server = BackendStub.start()
        System.setProperty("velrario.api", server.baseUrl)
        // The card provider's backend and its plugin app, so that a card tap runs from the charge sheet.
        val provider = AcceptBackendStub.start()
        System.setProperty("velrario.accept", provider.baseUrl)
        val app = ApplicationProvider.getApplicationContext<Application>()
        val plugin = PluginStandIn.install(app, AcceptPluginPackages.SANDBOX, provider, ready = true)
        PluginStandIn.locate(app)
        TillDevices.install(app, File("target/printed"))
        val services = mutableMapOf<String, ServiceController<out Service>>()
        onSettle = { plugin.answerNext(); runServices(app, services); TillDevices.answerPrompts(app) }
        val png = System.getProperty("velrario.png").orEmpty().takeIf { it.isNotBlank() }?.let { File(it).apply { mkdirs() } }
        val steps = System.getProperty("velrario.steps").orEmpty().takeIf { it.isNotBlank() }
            ?.let { File(it).readLines().map(String::trim).filter { l -> l.isNotEmpty() && !l.startsWith("#") } }.orEmpty()
        var scenario = ActivityScenario.launch(MainActivity::class.java)
        try {
            compose.settle(2_000)
            compose.show("start", 0, png)
            steps.forEachIndexed { i, step ->
                scenario = compose.take(step, scenario)
                compose.settle(500)
                compose.show(step, i + 1, png)
            }
        } finally {
            scenario.close()
            server.stop()
            provider.stop()
        }
    }
}

/** Run at each tick of [settle]: where the card plugin stand-in is installed, it answers the screens the SDK opened. */
internal var onSettle: () -> Unit = {}

/**
 * The system's part for services: first destroys each one the app stopped, then creates and starts each service the
 * app asked to start (starts it again when it runs), so a stop followed by a start leaves a new service running; and
 * destroys each one that stopped itself.
 */
private fun runServices(app: Application, running: MutableMap<String, ServiceController<out Service>>) {
    val shadow = shadowOf(app)
    generateSequence { shadow.nextStoppedService }.forEach { running.remove(it.component?.className)?.destroy() }
    generateSequence { shadow.nextStartedService }.forEach { intent ->
        val name = intent.component?.className ?: return@forEach
        val service = running[name] ?: Robolectric.buildService(Class.forName(name).asSubclass(Service::class.java), intent).create()
        running[name] = service.startCommand(0, 1)
    }
    running.values.removeAll { service -> shadowOf(service.get()).isStoppedBySelf.also { if (it) service.destroy() } }
}

/** Lets real time pass (network replies arrive on other threads) while the main looper's clock and the frame clock keep pace. */
internal fun ComposeTestRule.settle(ms: Long) {
    val end = System.currentTimeMillis() + ms
    while (System.currentTimeMillis() < end) {
        Thread.sleep(50)
        mainClock.advanceTimeBy(50)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        onSettle()
    }
}

/** Takes one step; `restart` closes the app and opens it again, and the app's screen from then on is the one returned. */
internal fun ComposeTestRule.take(step: String, scenario: ActivityScenario<MainActivity>): ActivityScenario<MainActivity> {
    val verb = step.substringBefore(' ')
    val rest = step.substringAfter(' ', "")
    when (verb) {
        "tap" -> {
            // As a finger would: on the topmost window that shows the text, the first (or with `#N TEXT` the Nth)
            // clickable node with it in tree order; where the text there is only a label (a checkbox's, say), the
            // control on its line.
            val (nth, what) = Regex("#(\\d+) (.+)").matchEntire(rest)?.destructured?.let { (n, t) -> n.toInt() to t } ?: (1 to rest)
            val label = hasText(what) or hasContentDescription(what)
            val windows = WindowManagerGlobal.getInstance().windowViews
            val window = { node: SemanticsNode -> // -1 on another display (the customer's), out of a finger's reach
                windows.indexOf((node.root as? ViewRootForTest)?.view?.rootView?.takeIf { it.display?.displayId == Display.DEFAULT_DISPLAY })
            }
            val shown = onAllNodes(label).fetchSemanticsNodes().filter { window(it) >= 0 }
            val top = shown.maxOfOrNull(window) ?: error("nothing on screen shows \"$what\"")
            val text = shown.first { window(it) == top }
            val controls = onAllNodes(hasClickAction()).fetchSemanticsNodes()
            val i = controls.indices.filter { window(controls[it]) == top && label.matches(controls[it]) }.getOrNull(nth - 1)
                ?: controls.indexOfFirst { c -> // beside the text (not the scrim under it), on its line
                    val at = text.boundsInRoot.center
                    nth == 1 && window(c) == top && at.y in c.boundsInRoot.top..c.boundsInRoot.bottom && !c.boundsInRoot.contains(at)
                }
            check(i >= 0) { "\"$what\" is no control" }
            // Scrolled into view first where it lies in a scrolling list, as a finger would scroll to it.
            onAllNodes(hasClickAction())[i].apply { runCatching { performScrollTo() } }.performClick()
        }
        "type" -> {
            val quoted = rest.startsWith('"')
            val label = if (quoted) rest.drop(1).substringBefore('"') else rest.substringBefore(' ')
            val text = (if (quoted) rest.drop(1).substringAfter('"') else rest.substringAfter(' ', "")).trim()
            onAllNodes(hasSetTextAction() and hasText(label)).onFirst().performTextInput(text)
        }
        "wait" -> settle(rest.toLong())
        "back" -> scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        "restart" -> {
            scenario.close()
            return ActivityScenario.launch(MainActivity::class.java).also { settle(2_000) }
        }
        else -> error("unknown step: $step")
    }
    return scenario
}

/** Prints the texts of every window on screen, in tree order, and with [png] writes the main window as NN.png. */
internal fun ComposeTestRule.show(title: String, n: Int, png: File?) {
    println("--- $title")
    onAllNodes(isRoot(), useUnmergedTree = true).fetchSemanticsNodes().forEach { root -> texts(root).forEach(::println) }
    if (png != null) File(png, "%02d.png".format(n)).outputStream().use {
        onAllNodes(isRoot()).onFirst().captureToImage().asAndroidBitmap().compress(Bitmap.CompressFormat.PNG, 100, it)
    }
}

internal fun texts(node: SemanticsNode): List<String> {
    val own = listOfNotNull(
        node.config.firstOrNull { it.key.name == "EditableText" }?.value?.let { "[$it]" },
        node.config.getOrNull(SemanticsProperties.Text)?.joinToString(" ") { it.text },
    ).filter { it.isNotBlank() }
    return own + node.children.flatMap(::texts)
}
