// Stand-in for the scope maker's reference-waveform plug-in type, which can't be had here: a saved
// file that a reference slot can recall, by name and modification time.
package com.owon.plugin.reference

data class ReferenceIndexInfo(val name: String, val time: String)
