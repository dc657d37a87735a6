/*
 * Drives the full window through its bottom bar, clicking buttons by label or by image name. It
 * then checks the screen, the view models, the scope and the save folder. Each test runs on the
 * fresh program that AppTest starts, with CH1 and CH2 open and the timebase on 10us.
 */
package home.bottom

import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import device.AcquireState
import device.Oscilloscope
import home.AppTest
import home.RuntimeConfig
import home.bottom.phasescale.PhaseScaleIntent
import home.bottom.phasescale.PhaseScaleVm
import home.draw.widget.ChannelType
import home.right.reference.ReferenceVm
import home.top.TopVm
import home.top.menu.save.SaveVM
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import utils.Constant
import java.io.File
import java.time.LocalDateTime
import java.util.prefs.Preferences

class BottomViewTest : AppTest() {
    private fun click(text: String) = rule.onNodeWithText(text).performClick()

    private fun clickImage(name: String) = rule.onNodeWithContentDescription(name).performClick()

    private fun shown(text: String) = rule.onNodeWithText(text).assertExists()

    private fun notShown(text: String) = rule.onNodeWithText(text).assertDoesNotExist()

    private fun cursorPositions() = vm<BottomVm>().state.value.let { it.horCursorPos to it.verCursorPos }

    @Test
    fun arrowsMoveTheCursorOpenedLast() {
        showWindow()
        click("←")
        // With no cursor open, the arrows move nothing.
        assertEquals(0 to 0, cursorPositions())
        clickImage("cursor_hor_icon.png")
        click("↑")
        clickImage("cursor_ver_icon.png")
        // The vertical cursor was opened last, so it takes the arrows. → is the second button,
        // stepping by -1, and moveCursor subtracts the step, so each click adds 1.
        click("→")
        click("→")
        assertEquals(1 to 2, cursorPositions())
        // Closing the vertical cursor hands the arrows back to the horizontal one, so ↓ takes it
        // from 1 to 0.
        clickImage("cursor_ver_icon.png")
        click("↓")
        assertEquals(0 to 2, cursorPositions())
    }

    @Test
    fun cursorButtonsStartFromTheViewModelAndToggle() {
        // This is set before the window exists, to check that the buttons start from the view
        // model's state.
        vm<BottomVm>().onDispatch(BottomIntent.HorCursorCheck(true))
        showWindow()
        shown("↑")
        clickImage("cursor_hor_icon.png")
        assertFalse(vm<BottomVm>().isHorCursorOpen())
        clickImage("cursor_ver_icon.png")
        assertTrue(vm<BottomVm>().isVerCursorOpen())
        // Only the vertical cursor is open now, so the arrows point left and right.
        shown("←")
    }

    @Test
    fun phaseScaleOpensAndClosesAndFollowsTheViewModel() {
        showWindow()
        clickImage("phase_icon.png")
        shown("Phase scale")
        assertTrue(vm<PhaseScaleVm>().model.switch)
        clickImage("phase_icon.png")
        notShown("Phase scale")
        // The dialog also follows switch changes made directly on the view model.
        vm<PhaseScaleVm>().onDispatch(PhaseScaleIntent.SetSwitch(true))
        shown("Phase scale")
        vm<PhaseScaleVm>().onDispatch(PhaseScaleIntent.SetSwitch(false))
        notShown("Phase scale")
    }

    @Test
    fun channelButtonTogglesItsPopupOnlyWithChannelsOpen() {
        showWindow()
        clickImage("btn_channel.png")
        shown("ChannelBottomType")
        clickImage("btn_channel.png")
        notShown("ChannelBottomType")
        // With no open channels, the same button no longer opens the popup.
        RuntimeConfig.openChannelArray = emptyList()
        clickImage("btn_channel.png")
        notShown("ChannelBottomType")
    }

    @Test
    fun quickSaveWritesTheOpenChannelsSamples() {
        showWindow()
        click("Quick Save")
        // The save runs off the UI thread, so the test waits first for the file and then for its
        // toast.
        rule.waitUntil(5000) { saveDir.list()!!.isNotEmpty() }
        val file = saveDir.listFiles()!!.single()
        rule.waitUntil(5000) { rule.onAllNodesWithText("Saved ${file.name}").fetchSemanticsNodes().isNotEmpty() }
        val lines = file.readLines()
        assertEquals(listOf("CH1", "CH2"), lines.map { it.substringBefore(" ") })
        assertEquals(1000, lines[0].split(" ").size - 1)
        assertEquals(listOf(file.name), vm<ReferenceVm>().fileList.value.map { it.name })
    }

    @Test
    fun quickSaveNeverOverwritesAndReportsAFolderItCannotWrite() {
        val saveVm = vm<SaveVM>()
        val time = LocalDateTime.of(2026, 1, 2, 3, 4, 5)
        assertEquals(0 to "20260102_030405.txt", saveVm.quickSave(time))
        val file = File(saveDir, "20260102_030405.txt")
        // New contents show whether the second save writes over the file.
        file.writeText("kept")
        assertEquals(1 to "20260102_030405.txt", saveVm.quickSave(time))
        assertEquals("kept", file.readText())
        // A plain file used as the save folder cannot hold a new file, so the save fails with code
        // 2.
        val notAFolder = SaveVM(vm(), folder.newFile(), vm())
        assertEquals(2, notAFolder.quickSave(time).first)
        assertEquals("20260102_030405.txt already exists", getToastStrByCode(1, file.name))
        assertEquals("Could not save x", getToastStrByCode(2, "x"))
        // A code outside the known ones gives no toast text.
        assertNull(getToastStrByCode(3, "x"))
    }

    @Test
    fun quickSaveWithTheScopeUnpluggedToastsAndWorksAgain() {
        stopApp()
        System.setProperty("scope.attached", "false")
        startApp()
        showWindow()
        click("Quick Save")
        shown("No scope connected: nothing to save")
        // Advancing past the 3-second toast time clears it, so the second click must show it
        // again.
        rule.mainClock.advanceTimeBy(4000)
        notShown("No scope connected: nothing to save")
        click("Quick Save")
        shown("No scope connected: nothing to save")
        assertTrue(saveDir.list()!!.isEmpty())
    }

    @Test
    fun saveSettingsStoresAndOpensTheMenu() {
        // userNodeForPackage on a class in package utils gives the node /utils, the same node
        // PreferencesUtility writes.
        val preferences = Preferences.userRoot().node("utils")
        // Resetting the stored value first means a later 3 can only come from this click.
        preferences.putInt(Constant.MenuType, 0)
        showWindow()
        click("Save Settings")
        shown("MenuTopType 3/3")
        assertEquals(3, preferences.getInt(Constant.MenuType, 0))
        assertEquals(3, preferences.getInt(Constant.SettingType, 0))
        assertEquals(3 to 3, vm<TopVm>().let { it.menuIndex to it.settingIndex })
    }

    @Test
    fun timebaseStepsAndTogglesItsPopup() {
        showWindow()
        // The left arrow steps from 10us to 20us, and two right clicks go back through 10us to
        // 5us.
        clickImage("time_base_left_normal.png")
        shown("20us")
        repeat(2) { clickImage("time_base_right_normal.png") }
        // Clicking the timebase label opens its popup, and clicking it again closes it.
        click("5us")
        shown("TimebaseBottomType")
        click("5us")
        notShown("TimebaseBottomType")
    }

    @Test
    fun timebaseStopsAtBothEnds() {
        showWindow()
        // Forty clicks run past each end, and the label then stays on the end value.
        repeat(40) { clickImage("time_base_left_normal.png") }
        shown("50s")
        repeat(40) { clickImage("time_base_right_normal.png") }
        shown("1ns")
    }

    @Test
    fun timebasePopupIsRefusedForRefAndMathChannels() {
        showWindow()
        listOf(ChannelType.Ref2, ChannelType.Math).forEach {
            RuntimeConfig.selectedChannel = it
            click("10us")
            notShown("TimebaseBottomType")
        }
    }

    @Test
    fun singleWaitsForOneFrameThenStops() {
        showWindow()
        click("Single")
        // Single shows Wait first, then Stop once a frame has been taken.
        shown("Wait")
        rule.waitUntil(5000) { rule.onAllNodesWithText("Stop").fetchSemanticsNodes().isNotEmpty() }
        assertEquals(AcquireState.Stop, vm<Oscilloscope>().state.value)
    }

    @Test
    fun runStopToggles() {
        showWindow()
        // The button shows the current state, so clicking Run stops acquisition and the label
        // turns to Stop.
        click("Run")
        shown("Stop")
        assertEquals(AcquireState.Stop, vm<Oscilloscope>().state.value)
        click("Stop")
        shown("Run")
    }

    @Test
    fun autoClosesThePopupFitsTheSignalAndRuns() {
        showWindow()
        // The timebase popup is opened and acquisition stopped before Auto, so the test sees Auto
        // close the popup, set 500us and start running again.
        click("10us")
        click("Run")
        click("Auto")
        notShown("TimebaseBottomType")
        shown("500us")
        shown("Run")
    }
}
