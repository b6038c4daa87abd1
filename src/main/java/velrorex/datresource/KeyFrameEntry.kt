package velrorex.datresource

/** [progress] runs from 0 to 1 over the key frames. */
data class KeyFrameEntry(val progress: Float, val value: Float)
