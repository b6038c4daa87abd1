package velrorex.datresource

import velrorex.dat.ByteReader
import velrorex.dat.KeyFrameValue
import velrorex.dat.SectionHeader

/** Key frame values (0x19): (f32 progress, f32 value) pairs after the section header, the last at progress 1. */
object KeyFrameValueSection {
    fun read(data: ByteArray): KeyFrameValue {
        val br = ByteReader(data)
        val header = SectionHeader.read(br)
        val entries = ArrayList<KeyFrameEntry>()
        // Stops at the first entry reaching progress 1, or when under 8 bytes remain, so trailing
        // zero padding isn't read past.
        while (br.position + 8 <= data.size) {
            val entry = KeyFrameEntry(br.nextFloat(), br.nextFloat())
            entries += entry
            if (entry.progress >= 1f) break
        }
        return KeyFrameValue(header.sectionId, entries)
    }
}
