package velrorex.dat

/** Describes a resource in a .dat file, read from one section. */
sealed interface DatResource {

    /** The DAT identifier for this resource. */
    val datId: DatId

    /** The type of the section this resource was read from. */
    val sectionType: SectionType

    /** Serializes this data resource into bytes. */
    fun serialize(): ByteArray
}
