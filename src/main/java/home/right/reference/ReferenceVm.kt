/*
 * Lists the save folder's files and binds them to four reference slots. GetRefIndexList rescans
 * the folder into fileList, and the slot intents change one slot and republish all four into
 * refList. loadReferenceData copies both flows into the snapshot lists a view draws, and
 * referenceFileItems turns the file list into tappable rows that send RecallFile.
 */
package home.right.reference

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material.Text
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.owon.plugin.reference.ReferenceIndexInfo
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import utils.ColorUtility
import java.io.File
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter

class ReferenceModel {
    data class ReferenceElement(val indexInfo: ReferenceIndexInfo? = null, val switchState: Boolean = false)
}

sealed class ReferenceIntent {
    object GetRefIndexList : ReferenceIntent()
    object GetBindData : ReferenceIntent()
    class SetChannelSwitch(val isCheck: Boolean, val index: Int) : ReferenceIntent()
    class RecallFile(val indexInfo: ReferenceIndexInfo, val refCH: Int) : ReferenceIntent()
}

/**
 * Four reference slots, R1 to R4, each bound to one file of the save folder.
 */
class ReferenceVm(private val saveDir: File) {
    val fileList = MutableStateFlow<List<ReferenceIndexInfo>>(emptyList())
    val refList = MutableStateFlow<List<ReferenceModel.ReferenceElement>>(emptyList())
    /**
     * refList stays empty until GetBindData or a slot change publishes these four slots.
     */
    private val slots = MutableList(4) { ReferenceModel.ReferenceElement() }

    fun onDispatch(intent: ReferenceIntent) {
        when (intent) {
            ReferenceIntent.GetRefIndexList -> fileList.value =
                (saveDir.listFiles()?.filter { it.isFile } ?: emptyList()).sortedBy { it.name }.map {
                    ReferenceIndexInfo(it.name, TIME_FORMAT.format(Instant.ofEpochMilli(it.lastModified())))
                }
            ReferenceIntent.GetBindData -> refList.value = slots.toList()
            is ReferenceIntent.SetChannelSwitch -> bind(intent.index) { it.copy(switchState = intent.isCheck) }
            is ReferenceIntent.RecallFile -> bind(intent.refCH) { it.copy(indexInfo = intent.indexInfo) }
        }
    }

    private fun bind(index: Int, change: (ReferenceModel.ReferenceElement) -> ReferenceModel.ReferenceElement) {
        // An index outside 0 to 3 throws IndexOutOfBoundsException. toList publishes a copy, so
        // later slot changes never alter a list already sent.
        slots[index] = change(slots[index])
        refList.value = slots.toList()
    }

    companion object {
        private val TIME_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneId.systemDefault())
    }
}

/**
 * Keeps the view's two lists equal to the view model's until the caller is cancelled.
 */
suspend fun loadReferenceData(
    referenceVm: ReferenceVm,
    fileListData: SnapshotStateList<ReferenceIndexInfo>,
    refListData: SnapshotStateList<ReferenceModel.ReferenceElement>
): Unit = coroutineScope {
    // The file list is collected in a child coroutine so that both flows are followed at once. A
    // StateFlow never completes, so this function ends only by cancellation, which also stops the
    // child.
    launch {
        referenceVm.fileList.collect {
            // Clearing and refilling the same list keeps the view's list instance and replaces
            // only its contents.
            fileListData.clear()
            fileListData.addAll(it)
        }
    }
    referenceVm.refList.collect {
        refListData.clear()
        refListData.addAll(it)
    }
}

/**
 * One row per file, its name over its time; a tap recalls the file into slot refCH.
 */
fun LazyListScope.referenceFileItems(data: List<ReferenceIndexInfo>, refCH: Int, referenceVm: ReferenceVm) {
    items(data) { info ->
        Column(
            Modifier.fillMaxWidth()
                .clickable { referenceVm.onDispatch(ReferenceIntent.RecallFile(info, refCH)) }
                .padding(10.dp)
        ) {
            Text(info.name, color = ColorUtility.surfaceColor)
            Text(info.time, color = ColorUtility.surfaceColor, fontSize = 12.sp)
        }
    }
}
