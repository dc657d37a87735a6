/*
 * Exercises the right-hand bus and reference panels through AppTest's Compose rule, reading state
 * back from view models fetched by vm and from files in saveDir. The bus tests set view-model
 * fields directly and expect the rendered labels to follow, while the reference tests write their
 * files before composing RefDialogView so that its list can see them.
 */
package home.right

import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.toPixelMap
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.text.style.TextDecoration
import com.owon.instr.scope.decode.LINSType
import home.AppTest
import home.custom.radixKeyboard.valueLToValueStrAndUnitIndex
import home.right.bus.BusVM
import home.right.reference.RefDialogView
import home.right.reference.ReferenceVm
import home.right.trigger.TriggerLevelVm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.qualifier.named
import java.io.File

class BusAndReferenceTest : AppTest() {
    /**
     * True as soon as any pixel's color components, each from 0 to 1, pass test; an empty image
     * gives false.
     */
    private fun ImageBitmap.hasPixel(test: (red: Float, green: Float, blue: Float) -> Boolean) =
        toPixelMap().let { map ->
            (0 until map.width).any { x -> (0 until map.height).any { y -> map[x, y].run { test(red, green, blue) } } }
        }

    @Test
    fun busPanelsShowTheirSettingsAndRedrawOnChange() {
        showWindow()
        rule.onNodeWithText("S1").performClick()
        rule.onNodeWithText("S2").performClick()
        // 19.2k is 19 200 baud after scaling; any one pixel with red and green above 0.6 and blue
        // below 0.2 counts as yellow.
        val yellowCh1 = rule.onNodeWithText("1.20V\n19.2k").captureToImage().hasPixel { r, g, b -> r > 0.6f && g > 0.6f && b < 0.2f }
        val cyanCh2 = rule.onNodeWithText("1.20V\nCAN_H\n500k").captureToImage().hasPixel { r, g, b -> r < 0.2f && g > 0.6f && b > 0.6f }
        assertTrue(yellowCh1 && cyanCh2)

        val bus1 = vm<BusVM>(named("Bus1"))
        // Low polarity is expected to show as an underline on the S1 label, and 9600 scales to
        // 9.6k.
        bus1.linSType = LINSType.Low
        bus1.linBaudValue = 9600
        vm<TriggerLevelVm>().decodeS1LevelText = "2.50V"
        // single() fails unless the node carries exactly one text, and below, exactly one span
        // style.
        val s1Text = rule.onNodeWithText("2.50V\n9.6k").fetchSemanticsNode().config[SemanticsProperties.Text].single()
        assertEquals(TextDecoration.Underline, s1Text.spanStyles.single().item.textDecoration)
        // S2 keeps its label while only S1's settings change.
        rule.onNodeWithText("1.20V\nCAN_H\n500k").assertExists()
        vm<TriggerLevelVm>().decodeS2LevelText = "0.80V"
        rule.onNodeWithText("0.80V\nCAN_H\n500k").assertExists()

        rule.onNodeWithText("S1").performClick()
        // A second click on S1 hides its label again.
        rule.onNodeWithText("2.50V\n9.6k").assertDoesNotExist()
    }

    @Test
    fun baudValuesScaleToTheirUnit() {
        // Each factor of 1000 raises the unit index by one, and trailing zeros drop, so 1 500 000
        // becomes 1.5 at index 2.
        assertEquals(
            listOf("300" to 0, "19.2" to 1, "500" to 1, "1" to 2, "1.5" to 2),
            listOf(300L, 19_200L, 500_000L, 1_000_000L, 1_500_000L).map { valueLToValueStrAndUnitIndex(it) }
        )
    }

    /**
     * Clickable nodes with empty text, one per slot still without a file, which makes four when
     * nothing is recalled.
     */
    private fun recallBoxes() = rule.onAllNodes(hasText("") and hasClickAction())

    @Test
    fun referenceSlotsSwitchAndRecallAFile() {
        File(saveDir, "a.txt").writeText("CH1 1")
        File(saveDir, "b.txt").writeText("CH1 2")
        rule.setContent { RefDialogView() }
        listOf("R1", "R2", "R3", "R4").forEach { rule.onNodeWithText(it).assertExists() }
        // Toggles follow slot order, so index 1 switches the second slot, which shows up as
        // switchState true below.
        rule.onAllNodes(isToggleable())[1].performClick()
        rule.onAllNodes(isToggleable())[1].assertIsOn()

        recallBoxes()[0].performClick()
        rule.onNodeWithText("a.txt").assertExists()
        rule.onNodeWithText("b.txt").performClick()
        // b.txt is expected as the second entry of fileList.
        val info = vm<ReferenceVm>().fileList.value[1]
        rule.onNodeWithText("b.txt\n${info.time}").assertExists()
        // Recall and switching stay apart: slot one holds b.txt but is off, and slot two is on
        // with no file.
        assertEquals(
            listOf("b.txt" to false, null to true, null to false, null to false),
            vm<ReferenceVm>().refList.value.map { it.indexInfo?.name to it.switchState }
        )
    }

    @Test
    fun anEmptyFolderListsNothingAndTheSlotsStayEmpty() {
        rule.setContent { RefDialogView() }
        recallBoxes()[0].performClick()
        assertTrue(vm<ReferenceVm>().fileList.value.isEmpty())
        // Opening the empty list leaves all four slots without a file.
        recallBoxes().fetchSemanticsNodes().let { assertEquals(4, it.size) }
    }
}
