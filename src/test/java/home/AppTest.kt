/*
 * Test base for the window tests. Each test gets a fresh save folder, a newly started Koin with
 * the program's own module, and a connected scope. Koin is stopped after each test, so the next
 * one starts from new singletons. vm resolves any single by type, optionally with a qualifier.
 */
package home

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.compose.ui.unit.Density
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import device.Oscilloscope
import home.draw.widget.ChannelType
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.core.qualifier.Qualifier
import org.koin.java.KoinJavaComponent
import java.io.File

/**
 * Starts the program as main does, with the save folder in a temporary folder.
 */
abstract class AppTest {
    @get:Rule
    val rule = createComposeRule()

    @get:Rule
    val folder = TemporaryFolder()

    lateinit var saveDir: File

    @Before
    fun startApp() {
        saveDir = folder.newFolder()
        // This is set before startKoin so that the save-folder single, created on first use,
        // points into the temporary folder.
        System.setProperty("save.dir", saveDir.path)
        // RuntimeConfig is static and outlives a test, so the selected channel is reset here.
        RuntimeConfig.selectedChannel = ChannelType.CH1
        startKoin { modules(appModule) }
        connectScope(vm())
    }

    @After
    fun stopApp() {
        stopKoin()
        System.clearProperty("save.dir")
        // One test sets scope.attached to start with the scope unplugged, and clearing it keeps
        // that setting out of the next test.
        System.clearProperty("scope.attached")
    }

    // The test screen is 1024 x 768 pixels: this density fits the whole 1200 x 720 dp window in it.
    fun showWindow() = rule.setContent {
        CompositionLocalProvider(LocalDensity provides Density(0.8f)) { MainView() }
    }

    /**
     * reified lets callers write vm<BottomVm>() while Koin still receives a Java class.
     */
    inline fun <reified T : Any> vm(qualifier: Qualifier? = null): T = KoinJavaComponent.get(T::class.java, qualifier)
}

class MainViewTest : AppTest() {
    @Test
    fun windowShowsToolbarBusButtonsAndReferencePanel() {
        showWindow()
        rule.onAllNodesWithText("Cursor").assertCountEquals(2)
        listOf("←", "Quick Save", "Save Settings", "10us", "Single", "Run", "Auto", "S1", "S2", "R1", "R4")
            .forEach { rule.onNodeWithText(it).assertExists() }
        listOf("phase_icon.png", "btn_channel.png", "time_base_left_normal.png")
            .forEach { rule.onNodeWithContentDescription(it).assertExists() }
        assertEquals(listOf(ChannelType.CH1, ChannelType.CH2), RuntimeConfig.openChannelArray)
    }
}
