/*
 * Checks the two zone decryptors against fixed encrypted and plain blocks, each placed behind a
 * zero 16-byte header.
 */
package velrorex.datresource

import org.junit.jupiter.api.Assertions.assertArrayEquals
import org.junit.jupiter.api.Test

class ZoneDecryptTest {

    /** A zero 16-byte section header in front of a payload given in hex. */
    private fun section(hex: String) = ByteArray(16) + hex.chunked(2).map { it.toInt(16).toByte() }.toByteArray()

    @Test
    fun decryptsKnownZoneMeshBlock() {
        // Bytes 6-7 FF FF: the XOR stream, then the block swap
        val encrypted = section("400000050037ffff9e565f232b34c2ad1f6245fa3b7f28b8a7067bba038e399b307a597a2bd94a9ea05657523b037389092a45220362b0bc895653db03ad99a7")
        val plain = section("400000050037ffff08090a0b0c0d0e0f101112131415161718191a1b1c1d1e1f202122232425262728292a2b2c2d2e2f303132333435363738393a3b3c3d3e3f")
        // The first 8 payload bytes are the same in both strings, so the mesh decryptor must leave
        // them as they are.
        assertArrayEquals(plain, ZoneDecrypt.decryptZoneMesh(encrypted))
    }

    @Test
    fun decryptsKnownZoneDefinitionBlock() {
        val encrypted = section("a000001b0100005ac7c0b9b2aba49d968f88817a736c655e575049423b34d2d9b5b2bba0a9565f444d4a7378616e171c50575e656c737a81888f969da4abb2b9c0c7ced5dce3eaf1f8ff06f2ebe4ddd6cfc8c1bab3aca59e979089827b746d665f58514a433c352e272019120b04fdf6efe8e1dad3ccc5beb74f565d646b727980878e959ca3aab1b8bfc6cdd4dbe2e9f0f7fe050c131a21282f363d444b5259")
        val plain = section("a000001b0100005a383f464d545b626970777e858c939aa1a8afb6bdc4cbd2d9e0e7eef5fc030a11181f262d343b424950575e656c737a81888f969da4abb2b9c0c7ced5dce3eaf1f8ff060d141b222930373e454c535a61686f767d848b9299a0a7aeb5bcc3cad1d8dfe6edf4fb020910171e252c333a41484f565d646b727980878e959ca3aab1b8bfc6cdd4dbe2e9f0f7fe050c131a21282f363d444b5259")
        // Here too the first 8 payload bytes are the same before and after, and only the bytes
        // after them change.
        assertArrayEquals(plain, ZoneDecrypt.decryptZoneDefinition(encrypted))
    }
}
