@file:JvmName("WorkspaceGuiKt")

package velrorex.gui

import velrorex.dat.SectionType

fun SectionType.displayName(): String {
    return when (this) {
        SectionType.Unknown -> "Unknown"
        SectionType.S00_End -> "Directory End"
        SectionType.S01_Directory -> "Directory"
        SectionType.S04_Table -> "Table"
        SectionType.S05_ParticleGenerator -> "Particle Generator"
        SectionType.S06_Route -> "Route"
        SectionType.S07_EffectRoutine -> "Routine"
        SectionType.S19_ParticleKeyFrameData -> "Particle Key Frame"
        SectionType.S1C_ZoneDef -> "Zone Definition"
        SectionType.S1F_ParticleMesh -> "Particle Mesh (TriMesh)"
        SectionType.S20_Texture -> "Texture"
        SectionType.S21_SpriteSheetMesh -> "Particle Mesh (Sprite Sheet)"
        SectionType.S25_WeightedMesh -> "Particle Mesh (Weighted)"
        SectionType.S29_Skeleton -> "Skeleton"
        SectionType.S2A_SkeletonMesh -> "Skeleton Mesh"
        SectionType.S2B_SkeletonAnimation -> "Skeleton Animation"
        SectionType.S2E_ZoneMesh -> "Zone Mesh"
        SectionType.S2F_Environment -> "Environment Settings"
        SectionType.S30_UiMenu -> "Ui Menu"
        SectionType.S31_UiElementGroup -> "Ui Element Group"
        SectionType.S36_ZoneInteractions -> "Zone Interaction"
        SectionType.S3E_PointList -> "Point List"
        SectionType.S3D_SoundEffectPointer -> "Sound Effect Pointer"
        SectionType.S46_Unknown -> "Unknown 0x46"
        SectionType.S53_AbilityList -> "Ability List"
        SectionType.S49_SpellList -> "Spell List"
        SectionType.S45_Info -> "Misc. Info"
        SectionType.S4A_Path -> "Path"
        SectionType.S54_WeaponTrace -> "Weapon Trace"
        SectionType.S5E_Blur -> "Blur"
        SectionType.S5D_BumpMap -> "Bump Map"
        SectionType.S5F_Unknown -> "Unknown 0x5F"
    }
}
