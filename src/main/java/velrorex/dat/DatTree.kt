/*
 * Parses a .dat byte stream section by section into a tree of resources and returns its first
 * directory. Each header gives a section's type and size; the type picks a reader, and any unknown
 * type or failed read keeps the raw bytes as an UnimplementedResource. Nesting is tracked with a
 * current directory plus a child-to-parent map: Directory sections descend, End sections climb
 * back.
 */
package velrorex.dat

import velrorex.datresource.BumpMapSection
import velrorex.datresource.EnvironmentSection
import velrorex.datresource.KeyFrameValueSection
import velrorex.datresource.SkeletonAnimationSection
import velrorex.datresource.SkeletonMeshSection
import velrorex.datresource.SkeletonSection
import velrorex.datresource.TextureSection
import velrorex.datresource.ZoneDefinitionSection
import velrorex.datresource.ZoneInteractionSection
import velrorex.datresource.ZoneMeshSection
import velrorex.datresource.effectroutine.EffectRoutineSection
import velrorex.datresource.particle.ParticleGeneratorSection
import velrorex.misc.Log

object DatTree {
    fun parse(datFile: DatFile, suppressTypes: Set<SectionType> = setOf()): Directory {
        return parse(datFile.readBytes(), suppressTypes)
    }

    /**
     * Throws if the data holds no Directory section; sections read before the first directory are
     * attached to nothing.
     */
    fun parse(rawDat: ByteArray, suppressTypes: Set<SectionType> = setOf()): Directory {
        var root: Directory? = null
        var activeNode: Directory? = null
        // Maps each directory to its parent; the first directory maps to itself
        val dirMap = hashMapOf<DatResource, Directory>()

        val byteReader = ByteReader(rawDat)
        while (byteReader.hasMore()) {
            // Each section's start is kept so the next one is found from the header's size, not
            // from how much its reader consumed.
            val sectionStartPosition = byteReader.position // To manually seek fixed length
            val header = SectionHeader.read(byteReader)

            val sectionBytes = byteReader.subArray(header.sectionSize, sectionStartPosition) // Header tells the section size


            val resource = try {
                when (header.sectionType) {
                    SectionType.S00_End -> End(header.sectionId)
                    SectionType.S01_Directory -> Directory(header.sectionId)
                    SectionType.S05_ParticleGenerator -> ParticleGeneratorSection.read(sectionBytes)
                    SectionType.S07_EffectRoutine -> EffectRoutineSection.read(sectionBytes)
                    SectionType.S1C_ZoneDef -> ZoneDefinitionSection.read(sectionBytes)
                    SectionType.S19_ParticleKeyFrameData -> KeyFrameValueSection.read(sectionBytes)
                    SectionType.S20_Texture -> TextureSection.read(sectionBytes)
                    SectionType.S29_Skeleton -> SkeletonSection.read(sectionBytes)
                    SectionType.S2A_SkeletonMesh -> SkeletonMeshSection.read(sectionBytes)
                    SectionType.S2B_SkeletonAnimation -> SkeletonAnimationSection.read(sectionBytes)
                    SectionType.S2E_ZoneMesh -> ZoneMeshSection.read(sectionBytes)
                    SectionType.S36_ZoneInteractions -> ZoneInteractionSection.read(sectionBytes)
                    SectionType.S2F_Environment -> EnvironmentSection.read(sectionBytes)
                    SectionType.S5D_BumpMap -> BumpMapSection.read(sectionBytes)
                    else -> UnimplementedResource(header.sectionId, header.sectionType, sectionBytes)
                }
            } catch (readError: Exception) {
                // A failed read never aborts parsing; suppressTypes only silences the warning, and
                // the fallback still applies.
                if (header.sectionType !in suppressTypes) {
                    Log.warn("Failed to parse ${header.sectionType} ${header.sectionId}: ${readError.message}. Using direct ser/des for it.")
                }
                UnimplementedResource(header.sectionId, header.sectionType, sectionBytes)
            }

            // Everything, including End markers and nested directories, becomes a child of the
            // current directory before any descent, so directory B inside A is A's child.
            activeNode?.addChild(resource)

            when (resource) {
                is Directory -> {
                    if (root == null) {
                        root = resource
                    }
                    // The root maps to itself, so an End at top level leaves activeNode on the
                    // root. Example: Dir A, Dir B, Texture, End, End puts B under A and Texture
                    // under B; the first End returns to A, the second stays on A.
                    dirMap[resource] = activeNode ?: resource
                    activeNode = resource
                }
                is End -> {
                    activeNode = activeNode?.let { dirMap[it] }
                }
                else -> {}
            }

            // Seek to next section
            byteReader.setPosition(sectionStartPosition + header.sectionSize)
        }
        return root!!
    }

    /**
     * Convenience wrapper that parses the item model file chosen by race/gender, slot and model
     * id, with no suppressed types.
     */
    fun fromItemModel(raceGenderConfig: RaceGenderConfig, itemModelSlot: ItemModelSlot, itemModelId: Int): Directory {
        return parse(DatFile.itemModel(raceGenderConfig, itemModelSlot, itemModelId))
    }

}
