/*
 * Quick-saves the open channels' samples as a text file in the save folder, then refreshes the
 * reference file list so that the new file can be recalled.
 */
package home.top.menu.save

import device.Oscilloscope
import home.RuntimeConfig
import home.right.reference.ReferenceIntent
import home.right.reference.ReferenceVm
import java.io.File
import java.io.IOException
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

class SaveVM(private val scope: Oscilloscope, private val saveDir: File, private val referenceVm: ReferenceVm) {
    val oscConnect get() = scope.connected

    /**
     * Writes one line per open channel, its name and samples, to a new file named from the time.
     * Gives the save code (0 saved, 1 name exists, 2 failed) and the file's name.
     */
    fun quickSave(time: LocalDateTime = LocalDateTime.now()): Pair<Int, String> {
        // The name has one-second resolution, so a second save within the same second finds the
        // file and gets code 1.
        val name = time.format(NAME_FORMAT) + ".txt"
        val file = File(saveDir, name)
        val code = try {
            saveDir.mkdirs()
            // createNewFile creates the file only if it is absent, so an existing file is never
            // overwritten. It throws IOException when the folder does not exist, which gives code
            // 2.
            if (file.createNewFile()) {
                file.writeText(RuntimeConfig.openChannelArray.joinToString("\n") { channel ->
                    channel.name + " " + scope.samples(channel.ordinal).joinToString(" ")
                })
                referenceVm.onDispatch(ReferenceIntent.GetRefIndexList)
                0
            } else {
                1
            }
        } catch (e: IOException) {
            2
        }
        return code to name
    }

    companion object {
        private val NAME_FORMAT = DateTimeFormatter.ofPattern("yyyyMMdd_HHmmss")
    }
}
