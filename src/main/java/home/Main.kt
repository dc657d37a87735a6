/*
 * Builds the oscilloscope program's window. The Koin module creates one instance each of the
 * scope, the save folder and every view model. main connects the scope and records its open
 * channels, and MainView lays out the screen. MainView owns which top popup and dialog are open
 * and the current toast, and it hands setters for them to BottomView, so bottom controls change
 * that state only through these callbacks.
 */
package home

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.application
import androidx.compose.ui.window.rememberWindowState
import com.owon.instr.scope.decode.BusType
import device.Oscilloscope
import home.bottom.BottomView
import home.bottom.BottomVm
import home.bottom.phasescale.PhaseScaleVm
import home.custom.DialogType
import home.draw.widget.ChannelType
import home.right.bus.BusButtonView
import home.right.bus.BusVM
import home.right.reference.RefDialogView
import home.right.reference.ReferenceVm
import home.right.trigger.TriggerLevelVm
import home.top.TopType
import home.top.TopVm
import home.top.menu.save.SaveVM
import kotlinx.coroutines.delay
import org.koin.core.context.startKoin
import org.koin.core.qualifier.named
import org.koin.dsl.module
import org.koin.java.KoinJavaComponent
import utils.ColorUtility
import java.io.File

/**
 * Every view model once. The save folder is the system property save.dir, else ScopeSaves in the
 * user's home.
 */
val appModule = module {
    single { Oscilloscope() }
    // Koin creates a single on first use, so save.dir is read then; a test that sets it before
    // startKoin gets its own folder.
    single { File(System.getProperty("save.dir") ?: File(System.getProperty("user.home"), "ScopeSaves").path) }
    single { BottomVm(get()) }
    single { PhaseScaleVm() }
    single { TopVm() }
    single { ReferenceVm(get()) }
    // Each get() is resolved by type, so SaveVM receives the scope, the save folder and the
    // ReferenceVm in constructor order.
    single { SaveVM(get(), get(), get()) }
    // Both bus view models share one type, so only the names Bus1 and Bus2 tell them apart; one
    // starts on LIN and the other on CAN.
    single(named("Bus1")) { BusVM(BusType.LIN) }
    single(named("Bus2")) { BusVM(BusType.CAN) }
    single { TriggerLevelVm(get()) }
}

/**
 * Connects the scope and takes its open channels; an unplugged scope leaves none open.
 */
fun connectScope(scope: Oscilloscope) {
    // Each number the scope reports is an index into ChannelType in declaration order, so 0
    // becomes CH1 and 1 becomes CH2.
    RuntimeConfig.openChannelArray =
        if (scope.connect()) scope.openChannels.map { ChannelType.values()[it] } else emptyList()
}

@Composable
fun MainView() {
    var openedTopType by remember { mutableStateOf(TopType.NullTopType) }
    var openedDialogType by remember { mutableStateOf(DialogType.NullDialogType) }
    var toast by remember { mutableStateOf<String?>(null) }
    // One switch per bus button, with S1 at index 0 and S2 at index 1, matching the two labels
    // below.
    val busStatus = remember { mutableStateListOf(false, false) }
    val topVm: TopVm by KoinJavaComponent.inject(TopVm::class.java)

    // The effect is keyed on toast, so each new text cancels the running delay and starts a fresh
    // 3-second one. Setting the same text again while it shows does not restart it.
    LaunchedEffect(toast) {
        if (toast != null) {
            delay(TOAST_MILLIS)
            toast = null
        }
    }
    Column(Modifier.fillMaxSize().background(ColorUtility.backgroundColor)) {
        Row(Modifier.weight(1f)) {
            Box(Modifier.weight(1f).fillMaxHeight()) {
                if (openedTopType != TopType.NullTopType) {
                    // The popup label is the type's name, and the menu type adds both menu
                    // indices; with indices 3 and 3 it reads MenuTopType 3/3.
                    val indices = if (openedTopType == TopType.MenuTopType) " ${topVm.menuIndex}/${topVm.settingIndex}" else ""
                    Text(
                        openedTopType.name + indices,
                        Modifier.padding(10.dp).background(ColorUtility.channelInfoBgColor).padding(20.dp),
                        color = ColorUtility.surfaceColor
                    )
                }
                toast?.let {
                    Text(
                        it,
                        Modifier.align(Alignment.BottomCenter).padding(10.dp).background(ColorUtility.toastBg).padding(10.dp),
                        color = ColorUtility.surfaceColor
                    )
                }
            }
            Column(Modifier.width(280.dp).fillMaxHeight()) {
                listOf("S1", "S2").forEachIndexed { index, bus ->
                    BusButtonView(Modifier.height(62.dp), busText = bus, chStatus = busStatus[index]) {
                        busStatus[index] = !it
                    }
                }
                Box(Modifier.weight(1f)) { RefDialogView() }
            }
        }
        BottomView(
            openedTopType = openedTopType,
            openedDialogType = openedDialogType,
            openPop = { openedTopType = it },
            clickDialogType = { openedDialogType = it },
            onClickToast = { toast = it }
        )
    }
}

/**
 * How long a toast stays, in milliseconds, before MainView clears it.
 */
private const val TOAST_MILLIS = 3000L

fun main() {
    // connectScope resolves the scope from Koin, so Koin must start first; the open channels are
    // then set before the first frame is drawn.
    startKoin { modules(appModule) }
    connectScope(KoinJavaComponent.get(Oscilloscope::class.java))
    application {
        Window(::exitApplication, rememberWindowState(width = 1200.dp, height = 720.dp), title = "Oscilloscope") {
            MainView()
        }
    }
}
