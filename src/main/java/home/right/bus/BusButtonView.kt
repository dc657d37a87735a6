/*
 * Draws one row for a serial bus: a fixed-size tappable label button next to a bordered panel that
 * summarises that bus's decode settings. BusButtonView places BusButton and BusInfoButton side by
 * side. BusInfoButton uses the BusVM registered as "Bus1" when the label is exactly "S1", and
 * "Bus2" for any other label. It fills its text on first composition and then, while the channel
 * is on, refreshes it whenever the bus settings or the trigger level text change. reloadBus writes
 * the panel's text, colour and underline flag into remembered states that the panel reads when it
 * recomposes.
 */
package home.right.bus

import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.owon.instr.scope.decode.BusType
import com.owon.instr.scope.decode.LINSType

import home.custom.radixKeyboard.valueLToValueStrAndUnitIndex
import home.draw.widget.ChannelType
import home.right.trigger.TriggerLevelVm

import kotlinx.coroutines.launch

import org.koin.core.qualifier.named
import org.koin.java.KoinJavaComponent

import utils.ColorUtility
import utils.btn2_normal

/**
 * The label button and the info panel share busText and chStatus, so both always describe the same
 * bus. The panel draws nothing at all while chStatus is false.
 */
@Composable
fun BusButtonView(
    modifier: Modifier = Modifier,
    busInfoContext: String? = null,
    busText: String,
    contentSize: TextUnit = 11.sp,
    contentColor: Color? = null,
    chStatus: Boolean,
    additionalInfo: String? = null,
    channelOnClick: (Boolean) -> Unit // 通道开关回调
) {
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(vertical = 1.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {

        BusButton(
            contentSize = contentSize,
            chStatus = chStatus,
            busText = busText,
            additionalInfo = additionalInfo,
            onClick = channelOnClick,
        )

        BusInfoButton(
            modifier = Modifier
                .fillMaxHeight()
                .padding(horizontal = 2.dp),
            chStatus = chStatus,
            busText = busText
        ) {

        }
    }
}

/**
 * A 55×60 dp tappable tile: a stretched background image with the bus label centred on top.
 */
@Composable
fun BusButton(
    modifier: Modifier = Modifier,
    contentSize: TextUnit = 14.sp,
    chStatus: Boolean,
    busText: String,
    additionalInfo: String? = null,
    onClick: (Boolean) -> Unit
) {
    Box(
        modifier = modifier
            .size(55.dp, 60.dp)
            .clickable {
                // Passes the current on/off state, not the toggled one, so the caller decides what
                // the new state should be.
                onClick(chStatus)
            },
        contentAlignment = Alignment.Center
    ) {
        Image(
            painterResource(btn2_normal),
            contentDescription = "background",
            modifier = modifier,
            contentScale = ContentScale.FillBounds,
        )

        // 通道文字显示
        Row(
            modifier = Modifier
                .fillMaxHeight()
                .fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Center
        ) {
            // An extra line appears only when additionalInfo is given, so "S1" with "ON" shows as
            // two centred lines.
            val text = if (additionalInfo == null) busText else busText + "\n" + additionalInfo
            Text(
                text = text,
                modifier = Modifier.align(alignment = Alignment.CenterVertically),
                color = ColorUtility.surfaceColor,
                textAlign = TextAlign.Center,
                style = TextStyle(fontSize = contentSize),
            )
        }
    }
}

/**
 * Shows the trigger level text on the first line, followed by the baud rate and, for CAN, the
 * frame type. The text is coloured by the source channel and its first line is underlined for LIN
 * Low.
 */
@Composable
fun BusInfoButton(
    modifier: Modifier = Modifier,
    contentSize: TextUnit = 10.sp,
    chStatus: Boolean,
    busText: String,
    onClick: () -> Unit
) {


    // Koin resolves the trigger level view model lazily, on the first access to value.
    val triggerLevelVM: Lazy<TriggerLevelVm> = KoinJavaComponent.inject<TriggerLevelVm>(
        TriggerLevelVm::class.java
    )

    // The second value returned by valueLToValueStrAndUnitIndex indexes this list, so it must be
    // 0, 1 or 2.
    val baudUnitList = listOf("", "k", "M")
    // Makes the first composition build the text synchronously, so the panel is not blank before
    // the effects below start collecting.
    val initFlag = remember { mutableStateOf(true) }

    //region s1
    val busS1VM = KoinJavaComponent.inject<BusVM>(
        BusVM::class.java, named("Bus1")
    )
    // These three states are written only by reloadBus and read by the Column below; remember
    // keeps them across recompositions.
    val levelInfo = remember { mutableStateOf("") }
    val levelInfoColor = remember { mutableStateOf(ColorUtility.channel1Color) }
    val levelInfoUnderline = remember { mutableStateOf(false) }

    //endregion

    //region s2
    val busS2VM = KoinJavaComponent.inject<BusVM>(
        BusVM::class.java, named("Bus2")
    )
    //endregion

    val busVM = if (busText == "S1") busS1VM.value else busS2VM.value

    //region 各种LaunchedEffect
    if (initFlag.value) {
        // Runs even when the channel is off, so the text is already current when it is switched
        // on.
        reloadBus(
            busVM,
            baudUnitList,
            levelInfo,
            triggerLevelVM,
            levelInfoColor,
            levelInfoUnderline,
            busText
        )
        // Changing this state triggers one more recomposition, which skips the block above.
        initFlag.value = false
    }

    //region 总线类型总开关
    if (!chStatus) return
    //endregion


    LaunchedEffect(Unit) {

        // Reload the info whenever the bus settings change
        this.launch {
            // snapshotFlow emits once on collection and again whenever any of these observed
            // fields changes and the new list differs from the previous one. reloadBus therefore
            // also runs once right after the effect starts.
            snapshotFlow {
                listOf(
                    busVM.busType,
                    busVM.linSource,
                    busVM.linSType,
                    busVM.linBaudValue,
                    busVM.canSource,
                    busVM.canSType,
                    busVM.canBaudValue
                )
            }.collect {
                reloadBus(
                    busVM,
                    baudUnitList,
                    levelInfo,
                    triggerLevelVM,
                    levelInfoColor,
                    levelInfoUnderline,
                    busText
                )
            }
        }

        // Reload the info whenever the trigger level text changes
        this.launch {
            // A separate flow is used because the level text comes from another view model than
            // the bus settings.
            snapshotFlow { triggerLevelVM.value.decodeLevelText(busText) }.collect {
                reloadBus(
                    busVM,
                    baudUnitList,
                    levelInfo,
                    triggerLevelVM,
                    levelInfoColor,
                    levelInfoUnderline,
                    busText
                )
            }
        }
    }
    //endregion

    Column(
        modifier = modifier
            .fillMaxWidth()
            .border(
                width = 1.dp,
                color = if (busText == "S1") ColorUtility.s1Color else ColorUtility.s2Color
            )
        ,
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Only the first line, the trigger level text, is underlined. The underline flag is set
        // true only on the LIN path, which always appends a newline, so indexOf finds a positive
        // end.
        if (levelInfoUnderline.value) {
            val annotatedText = buildAnnotatedString {
                append(levelInfo.value)  // 初始文本
                addStyle(
                    style = SpanStyle(textDecoration = TextDecoration.Underline),
                    start = 0,
                    end = levelInfo.value.indexOf("\n")
                )
            }
            Text(
                text = annotatedText,
                color = levelInfoColor.value,
                textAlign = TextAlign.Center,
                style = TextStyle(fontSize = contentSize),
            )
        } else {
            Text(
                text = levelInfo.value,
                color = levelInfoColor.value,
                textAlign = TextAlign.Center,
                style = TextStyle(fontSize = contentSize),
            )
        }
    }

}

/**
 * Rebuilds the panel state from busVM and the trigger level view model. The first line is always
 * the decoded level text, and the LIN and CAN branches append more lines to it.
 */
private fun reloadBus(
    busVM: BusVM,
    baudUnitList: List<String>,
    levelInfo: MutableState<String>,
    triggerLevelVM: Lazy<TriggerLevelVm>,
    levelInfoColor: MutableState<Color>,
    levelInfoUnderline: MutableState<Boolean>,
    busText: String
) {
    // 重置LevelInfo
    levelInfo.value = ""
    // Replaces the reset text at once, so any earlier lines are dropped rather than appended to
    // again.
    levelInfo.value = triggerLevelVM.value.decodeLevelText(busText)

    when (busVM.busType) {
        BusType.LIN -> {
            // linSource is used as an index into the ChannelType entries, so it must be within
            // their range.
            levelInfoColor.value = ChannelType.values()[busVM.linSource].color

            when (busVM.linSType) {
                // For LIN types other than High and Low, the underline keeps whatever value it had
                // before.
                LINSType.High -> levelInfoUnderline.value = false
                LINSType.Low -> levelInfoUnderline.value = true
                else -> {}
            }


            val baud = valueLToValueStrAndUnitIndex(busVM.linBaudValue)
            // For example, a pair ("9.6", 1) would append "\n9.6k" after the level text.
            levelInfo.value = levelInfo.value + "\n" + baud.first + baudUnitList[baud.second]
        }

        BusType.CAN -> {
            levelInfoColor.value = ChannelType.values()[busVM.canSource].color
            levelInfoUnderline.value = false
            // Kotlin string concatenation writes "null" here when canSType is null.
            levelInfo.value = levelInfo.value + "\n" + busVM.canSType?.name
            val baud = valueLToValueStrAndUnitIndex(busVM.canBaudValue)
            // The CAN text has three lines: level, frame type name, and baud rate with its unit
            // suffix.
            levelInfo.value = levelInfo.value + "\n" + baud.first + baudUnitList[baud.second]
        }

        else -> levelInfoUnderline.value = false
    }

}
