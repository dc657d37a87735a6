/*
 * Builds a right-hand side panel of reference channel slots and a dialog for choosing a saved
 * reference file for one slot. RefDialogView gets ReferenceVm from Koin and starts
 * loadReferenceData with two snapshot lists. It then dispatches requests for the index list and
 * bind data. The panel redraws from refListData. Tapping a slot's recall box stores that slot's
 * index in refCH and shows RefFileDialogView, which lists fileListData through referenceFileItems
 * for that slot. Switch toggles go straight to the view model as SetChannelSwitch intents carrying
 * the slot index.
 */
package home.right.reference

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.Divider
import androidx.compose.material.Switch
import androidx.compose.material.SwitchDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.owon.plugin.reference.ReferenceIndexInfo
import kotlinx.coroutines.launch
import org.koin.java.KoinJavaComponent
import utils.ColorUtility
import utils.LocalizationManager

@Composable
fun RefDialogView() {
    // Index of the slot whose recall box was tapped last; it is read only when the file dialog is
    // built.
    var refCH by remember { mutableStateOf(0) }

    var showRefList by remember { mutableStateOf(false) }

    val fileListData = remember { mutableStateListOf<ReferenceIndexInfo>() }

    val refListData = remember { mutableStateListOf<ReferenceModel.ReferenceElement>() }

    // Labels are picked by slot position, so refListData must have no more than four entries or
    // channelTypeList[index] throws.
    val channelTypeList = remember {
        mutableStateListOf("R1", "R2", "R3", "R4")
    }

    val referenceVm by KoinJavaComponent.inject<ReferenceVm>(ReferenceVm::class.java)
    // LaunchedEffect(Unit) runs once while this composable stays in composition. Because
    // loadReferenceData runs in a child launch, the two dispatches below start without waiting for
    // it to return.
    LaunchedEffect(Unit) {
        launch {
            loadReferenceData(
                referenceVm,
                fileListData,
                refListData
            )
        }
        referenceVm.onDispatch(ReferenceIntent.GetRefIndexList)
        referenceVm.onDispatch(ReferenceIntent.GetBindData)
    }

    // Aligning to End puts the 280 dp panel at the right edge of the available space.
    Column(
        modifier = Modifier.fillMaxSize(), horizontalAlignment = Alignment.End
    ) {
        Column(
            modifier = Modifier
                .fillMaxHeight()
                .width(280.dp)
                .background(ColorUtility.channelInfoBgColor)
                .border(1.dp, ColorUtility.borderColor)
                // Consumes clicks on the panel itself
                .clickable { },
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Every slot gets weight 2f, so all slots share the panel height equally whatever
            // their count.
            refListData.forEachIndexed { index, referenceElement ->
                var refName = ""
                // A slot without indexInfo shows an empty recall box. Otherwise name and time are
                // joined by a newline, so the box shows them on two lines.
                if (referenceElement.indexInfo != null) {
                    refName =
                        "${referenceElement.indexInfo?.name}\n${referenceElement.indexInfo?.time}"
                }

                SingleRefInfo(
                    modifier = Modifier.weight(2f),
                    switchState = referenceElement.switchState,
                    channelName = channelTypeList[index],
                    refName = refName,
                    onSwitchClick = { isCheck ->
                        referenceVm.onDispatch(
                            ReferenceIntent.SetChannelSwitch(
                                isCheck,
                                index
                            )
                        )

                    }) {
                    // refCH is set before showRefList, so the dialog that opens already receives
                    // the tapped slot's index.
                    refCH = index
                    showRefList = true
                }
                // Dividers go only between slots. With four slots, they follow indexes 0, 1 and 2.
                if (index != refListData.size - 1) Divider(
                    modifier = Modifier.padding(horizontal = 0.dp, vertical = 5.dp),
                    thickness = 1.dp,
                    color = ColorUtility.borderColor,
                    startIndent = 0.dp
                )
            }
        }
    }
    // The file dialog exists only while showRefList is true. Its dismiss callback clears the flag,
    // which removes the dialog.
    if (showRefList) {
        RefFileDialogView(refCH, fileListData) {
            showRefList = false
        }
    }
}

/**
 * Draws one slot as two rows: the channel label with its switch, then a recall label with a
 * clickable box showing refName.
 */
@Composable
private fun SingleRefInfo(
    modifier: Modifier = Modifier,
    switchState: Boolean, channelName: String, refName: String? = null,
    onSwitchClick: (Boolean) -> Unit,
    onRecallClick: () -> Unit
) {
    Column(
        modifier = modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 0.dp),
        verticalArrangement = Arrangement.SpaceEvenly, horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Center
        ) {
            Text(
                text = channelName,
                modifier = Modifier.padding(end = 10.dp),
                color = ColorUtility.surfaceColor,
            )
            // The switch only shows switchState as given and forwards the requested value. Its
            // position changes only when the caller passes a new switchState.
            Switch(
                switchState,
                modifier = Modifier.fillMaxWidth(0.8f).height(30.dp),
                onCheckedChange = { onSwitchClick(it) },
                colors = SwitchDefaults.colors(
                    checkedTrackColor = ColorUtility.refColor,
                    checkedThumbColor = ColorUtility.refColor,
                    uncheckedTrackColor = ColorUtility.surfaceColor,
                )
            )
        }

        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Center
        ) {
            Text(
                text = LocalizationManager.getString("ref_menu_recall"),
                modifier = Modifier.padding(end = 10.dp),
                color = ColorUtility.surfaceColor,
            )
            // 添加参考波形基本信息
            Box(
                modifier = Modifier.fillMaxWidth(0.8f)
                    .height(35.dp)
                    .background(ColorUtility.topBgColor)
                    .clickable { onRecallClick() },
                contentAlignment = Alignment.Center
            ) {
                // A null refName is shown as empty text.
                Text(text = refName ?: "", color = ColorUtility.surfaceColor, textAlign = TextAlign.Center, style = TextStyle(
                    fontSize = 12.sp//布局测量文本大小，布局测量基于sp
                ))
            }
        }
    }
}

/**
 * Shows the file list for slot refCH inside a full-window dialog. Tapping anywhere outside the
 * list panel closes it through onDismissRequest.
 */
@Composable
fun RefFileDialogView(refCH: Int, data: SnapshotStateList<ReferenceIndexInfo>, onDismissRequest: () -> Unit) {
    val referenceVm by KoinJavaComponent.inject<ReferenceVm>(ReferenceVm::class.java)
    // Turning off usePlatformDefaultWidth lets the content below fill the whole window instead of
    // a platform-sized box.
    Dialog(
        onDismissRequest = onDismissRequest,
        properties = DialogProperties(
            dismissOnBackPress = true,
            dismissOnClickOutside = true,
            usePlatformDefaultWidth = false,
        ),
    ) {
        // This full-size clickable layer catches taps outside the list panel and closes the
        // dialog.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .clickable { onDismissRequest() },
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The 65 dp top and 62 dp bottom padding lie outside the panel's own clickable area.
            // Taps there fall through to the outer layer and close the dialog.
            Column(
                modifier = Modifier.padding(start = 0.dp, top = 65.dp, end = 0.dp, bottom = 62.dp)
                    .fillMaxHeight()
                    .width(280.dp)
                    .background(ColorUtility.channelInfoBgColor)
                    .border(1.dp, ColorUtility.borderColor)
                    // Keeps clicks inside the list panel from dismissing the dialog
                    .clickable { },
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                LazyColumn {
                    // referenceFileItems builds the list rows from data, using refCH and the view
                    // model.
                    referenceFileItems(data, refCH, referenceVm)
                }
            }
        }
    }
}
