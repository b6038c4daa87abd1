package velrorex.resource

import velrorex.dat.ByteReader

/** The DDS file's "DDS " magic and 124-byte header (DDS_HEADER with DDS_PIXELFORMAT); fields nobody sets stay zero. */
object DdsStructs {
    class DdsPixelFormat {
        var dwSize = 0
        var dwFlags = 0
        var dwFourCC = ""
    }

    class DdsHeader {
        var dwSize = 0
        var dwFlags = 0
        var dwHeight = 0
        var dwWidth = 0
        var dwPitchOrLinearSize = 0
        val ddspf = DdsPixelFormat()
        var dwCaps = 0
    }

    fun writeHeader(header: DdsHeader, out: ByteReader) {
        val start = out.position
        out.write("DDS ")
        out.write32(header.dwSize)
        out.write32(header.dwFlags)
        out.write32(header.dwHeight)
        out.write32(header.dwWidth)
        out.write32(header.dwPitchOrLinearSize)
        // Skips dwDepth, dwMipMapCount and dwReserved1; the pixel format sits at header offset 72,
        // which is file offset 76.
        out.position = start + 76
        out.write32(header.ddspf.dwSize)
        out.write32(header.ddspf.dwFlags)
        out.write(header.ddspf.dwFourCC)
        // dwCaps is at file offset 108; 128 is the 4 magic bytes plus the 124-byte header.
        out.position = start + 108
        out.write32(header.dwCaps)
        out.position = start + 128
    }

    /** Reads the size and FourCC that [DdsToTexture] uses, and moves past the header. */
    fun readHeader(br: ByteReader): DdsHeader {
        val start = br.position
        return DdsHeader().apply {
            // Offsets count from the magic: height at 12, width at 16, FourCC at 84 (pixel format
            // at 76, plus 8).
            br.position = start + 12
            dwHeight = br.next32()
            dwWidth = br.next32()
            br.position = start + 84
            ddspf.dwFourCC = br.nextString(4)
            br.position = start + 128
        }
    }
}
