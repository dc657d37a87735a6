/*
 * Draws a horizontal toolbar of buttons that turn taps into intents for view models taken from the
 * Koin container, while local Compose state mirrors what those view models report. A single
 * LaunchedEffect starts collectors that keep the scale label, orientation, cursor flags, run
 * status and phase-scale switch up to date. Popups are opened by passing a TopType to the
 * caller-owned openPop callback, but the phase-scale dialog is shown by this composable itself.
 * Quick save runs on a background thread and reports back through onClickToast, and
 * getToastStrByCode turns a save result code into a localized message.
 */
package home.bottom

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import home.RuntimeConfig
import home.bottom.phasescale.PhaseScaleIntent
import home.bottom.phasescale.PhaseScaleVm
import home.custom.DefaultButton
import home.custom.DialogType
import home.custom.PhaseScaleView
import home.custom.VariantDefaultButton
import home.draw.widget.ChannelType
import home.top.TopIntent
import home.top.TopType
import home.top.TopVm
import home.top.menu.save.SaveVM
import kotlinx.coroutines.launch
import org.koin.java.KoinJavaComponent.inject
import utils.Constant
import utils.LocalizationManager
import utils.PreferencesUtility
import utils.cursor_hor
import utils.cursor_ver
import utils.isMathChannel
import utils.isRefChannel
import utils.phase_icon
import utils.time_base_left
import utils.time_base_right
import kotlin.concurrent.thread

/**
 * The caller owns openedTopType and tells this composable which popup is open, so the channel and
 * timebase buttons can toggle it: the same button closes its own popup and otherwise opens it.
 */
@Composable
fun BottomView(
    modifier: Modifier = Modifier,
    openedTopType: TopType,
    openedDialogType: DialogType,
    openPop: (TopType) -> Unit,
    clickDialogType: (DialogType) -> Unit,
    onClickToast: (String) -> Unit
) {
    val bottomVm: BottomVm by inject(BottomVm::class.java)
    val phaseScaleVm: PhaseScaleVm by inject(PhaseScaleVm::class.java)
    val topVm: TopVm by inject(TopVm::class.java)
    val saveVm: SaveVM by inject(SaveVM::class.java)
    // Seeded once from the phase-scale model; later changes arrive only through
    // collectPhaseScaleSwitch or the phase button's own click handler.
    val phaseSwitch = remember { mutableStateOf(phaseScaleVm.model.switch) }
    val showDialog = remember { mutableStateOf(false) }

    val scaleLabel = remember { mutableStateOf("") }
    // Shows Run until collectRunStatus delivers the first real status.
    val status = remember { mutableStateOf(RunStatus.Run) }

    val vertical = remember { mutableStateOf(false) }
    // Both cursor flags start from the view model's current state, so the buttons show the right
    // selection before any collector has emitted.
    val cursorHor = remember { mutableStateOf(bottomVm.isHorCursorOpen()) }
    val cursorVer = remember { mutableStateOf(bottomVm.isVerCursorOpen()) }
    // Guards quick save against repeated taps while a save is still in progress.
    val enabled = remember { mutableStateOf(true) }

    // Bound to this composition, and handed to bottomViewSaveTask along with the enabled flag.
    val coroutineScope = rememberCoroutineScope()

    // With a Unit key this runs once each time BottomView enters composition. The three children
    // run at the same time and are cancelled when it leaves.
    LaunchedEffect(Unit) {
        launch {
            collectBottomState(bottomVm, scaleLabel, vertical, cursorHor, cursorVer)
        }
        launch {
            collectRunStatus(bottomVm, status)
        }

        launch {
            collectPhaseScaleSwitch(phaseScaleVm, clickDialogType, phaseSwitch, showDialog)
        }
        // These dispatches follow the launch calls, but there is no guarantee that the collectors
        // are already subscribed when they run.
        bottomVm.onDispatch(BottomIntent.GetUpdateScaleLabel)
        bottomVm.onDispatch(BottomIntent.SetOrientation)
    }

    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        //上下箭头
        DefaultButton(
            Modifier.size(75.dp, 45.dp),
            if (vertical.value) "↑" else "←",
            fontSize = 16.sp,
            selected = false,
            onClick = {
                bottomVm.onDispatch(BottomIntent.FirstBtnClick)
            }
        )
        // The two arrow buttons change only their glyphs with orientation (↑/↓ when vertical, ←/→
        // otherwise) and always dispatch FirstBtnClick or SecondBtnClick.
        DefaultButton(
            Modifier.size(75.dp, 45.dp),
            if (vertical.value) "↓" else "→",
            fontSize = 16.sp,
            selected = false,
            onClick = {
                bottomVm.onDispatch(BottomIntent.SecondBtnClick)
            }
        )

        //cursor
        DefaultButton(
            Modifier.size(75.dp, 45.dp),
            LocalizationManager.getString("common_cursor"),
            12.sp,
            selected = cursorHor.value,
            backgroundImg = cursor_hor,
            onClick = {
                bottomVm.onDispatch(BottomIntent.HorCursorCheck(!cursorHor.value))
                cursorHor.value = !cursorHor.value
            })
        // As with the horizontal cursor, the intent carries the negated value and the local flag
        // is flipped right away instead of waiting for collectBottomState.
        DefaultButton(
            Modifier.size(75.dp, 45.dp),
            LocalizationManager.getString("common_cursor"),
            12.sp,
            selected = cursorVer.value,
            backgroundImg = cursor_ver,
            onClick = {
                bottomVm.onDispatch(BottomIntent.VerCursorCheck(!cursorVer.value))
                cursorVer.value = !cursorVer.value

            }
        )

        //相位刻度
        DefaultButton(
            Modifier.size(75.dp, 45.dp),
            backgroundImg = phase_icon,
            selected = phaseSwitch.value,
            onClick = {
                if (phaseSwitch.value) {
                    // Switching off also resets the caller's dialog type to NullDialogType.
                    // Switching on only shows the local dialog and does not call clickDialogType.
                    phaseSwitch.value = false
                    //关窗口
                    showDialog.value = false
                    clickDialogType(DialogType.NullDialogType)
                    phaseScaleVm.onDispatch(PhaseScaleIntent.SetSwitch(false))
                } else {
                    phaseSwitch.value = true
                    //开窗口
                    showDialog.value = true
                    phaseScaleVm.onDispatch(PhaseScaleIntent.SetSwitch(true))
                }
            }
        )

        //通道选择按钮
        DefaultButton(
            Modifier.size(75.dp, 45.dp),
            backgroundImg = "btn_channel.png",
            selected = openedTopType == TopType.ChannelBottomType,
            imgWidth = 35.dp,
            imgHeight = 30.dp,
            onClick = {
                if (RuntimeConfig.openChannelArray.isNotEmpty()) {
                    // The channel popup can only toggle while at least one channel is open. With
                    // an empty openChannelArray the click does nothing.
                    if (openedTopType == TopType.ChannelBottomType) {
                        openPop(TopType.NullTopType)
                    } else {
                        openPop(TopType.ChannelBottomType)
                    }
                }
            }
        )
        Spacer(Modifier.width(15.dp))
        DefaultButton(
            Modifier.size(75.dp, 45.dp),
            LocalizationManager.getString("save_quick_save"),
            12.sp,
            selected = false,
            onClick = {
                if (enabled.value) {
                    // Cleared before the connection check, so a failed check must set it back
                    // itself (as below), or the button would stay dead.
                    enabled.value = false
                    // 快速保存
                    if (!saveVm.oscConnect) {
                        onClickToast(LocalizationManager.getString("msgNullModeSaveFail"))
                        enabled.value = true
                        return@DefaultButton
                    } else {
                        // The save runs off the UI thread. The enabled flag stays false here and
                        // is passed to the task together with the coroutine scope.
                        thread {
                            bottomViewSaveTask(onClickToast, coroutineScope, saveVm, enabled)
                        }
                    }
                }
            }
        )
        // Opens the menu popup at index 3 for both menu and setting. The same index is written to
        // preferences and dispatched to TopVm, so both sources agree.
        DefaultButton(
            Modifier.size(75.dp, 45.dp),
            LocalizationManager.getString("save_sample"),
            12.sp,
            selected = false,
            onClick = {
                PreferencesUtility.putInt(Constant.MenuType, 3)
                PreferencesUtility.putInt(Constant.SettingType, 3)
                openPop(TopType.MenuTopType)
                topVm.onDispatch(TopIntent.SetMenuIndex(3))
                topVm.onDispatch(TopIntent.SetSettingIndex(3))
            }
        )
        Spacer(Modifier.width(15.dp))

        //缩放选项
        VariantDefaultButton(
            Modifier.size(225.dp, 45.dp),
            scaleLabel.value,
            selected = false,
            backgroundImg = time_base_left,
            backgroundArrowImg = time_base_right,
            imgWidth = 70.dp,
            imgHeight = 45.dp,
            onClick = {
                //REF、MATH 通道窗口禁用
                val selectedChannel: ChannelType = RuntimeConfig.selectedChannel
                if (!selectedChannel.isRefChannel() &&
                    !selectedChannel.isMathChannel()
                ) {
                    // The timebase popup only toggles when the selected channel is neither REF nor
                    // MATH. The left and right arrows below still dispatch ConvergeHorizontal or
                    // ExpandHorizontal for any channel.
                    if (openedTopType == TopType.TimebaseBottomType) {
                        openPop(TopType.NullTopType)
                    } else {
                        openPop(TopType.TimebaseBottomType)
                    }
                }
            },
            onLeftClick = {
                bottomVm.onDispatch(BottomIntent.ConvergeHorizontal)
            },
            onRightClick = {
                bottomVm.onDispatch(BottomIntent.ExpandHorizontal)
            }
        )

        Spacer(Modifier.width(15.dp))

        //运行
        DefaultButton(
            Modifier.size(75.dp, 45.dp),
            LocalizationManager.getString("mainBottomSingleSEQ"),
            12.sp,
            selected = false,
            onClick = {
                bottomVm.onDispatch(BottomIntent.Single)
            }
        )

        // Label and color follow the same status: Wait gives yellow, Stop red and Run green. Both
        // whens are exhaustive over RunStatus, so adding a status requires a branch in each.
        val str = when (status.value) {
            RunStatus.Wait -> LocalizationManager.getString("mainTopLeftStateWait")
            RunStatus.Stop -> LocalizationManager.getString("mainTopLeftStateStop")
            RunStatus.Run -> LocalizationManager.getString("mainTopLeftStateRun")
        }
        val color = when (status.value) {
            RunStatus.Wait -> Color.Yellow
            RunStatus.Stop -> Color.Red
            RunStatus.Run -> Color.Green
        }

        // Clicking only dispatches the intent. The label changes once collectRunStatus writes a
        // new status.
        DefaultButton(
            Modifier.size(75.dp, 45.dp),
            str,
            12.sp,
            selected = false,
            labelColor = color,
            onClick = {
                bottomVm.onDispatch(BottomIntent.RunStatus)
            }
        )

        // The AUTO button below closes any open popup before dispatching Auto.
        Spacer(Modifier.width(15.dp))

        //AUTO
        DefaultButton(
            Modifier.size(75.dp, 45.dp),
            LocalizationManager.getString("mainTopLeftStateAuto"),
            12.sp,
            selected = false,
            onClick = {
                openPop(TopType.NullTopType)
                bottomVm.onDispatch(BottomIntent.Auto)
            }
        )
    }

    // The dialog's dismiss callback only hides it. phaseSwitch and the view model's switch stay
    // on, so the phase button remains selected until it is tapped again.
    if (showDialog.value) {
        PhaseScaleView {
            showDialog.value = false
        }
    }
}

/**
 * Maps code 0 to success, 1 to name already exists and 2 to failure, each formatted with fileName.
 * For example, code 1 with "a.csv" gives the msgSaveNameExisted text filled with "a.csv". Any
 * other code returns null, leaving the caller with no message to show.
 */
internal fun getToastStrByCode(code: Int, fileName: String): String? {
    when (code) {
        0 -> {
            return String.format(LocalizationManager.getString("msgSaveFileSuccess"), fileName)
        }

        1 -> {
            return String.format(LocalizationManager.getString("msgSaveNameExisted"), fileName)
        }

        2 -> {
            return String.format(LocalizationManager.getString("msgSaveFileFailed"), fileName)
        }

        else -> return null
    }
}
