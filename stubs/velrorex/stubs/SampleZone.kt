package velrorex.stubs

/** Sample data of this area for the stand-in game install (see SampleInstall.kt). */
fun SampleInstall.addZoneSamples() {
}
