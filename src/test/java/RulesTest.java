/*
 * Checks the rules directly: Header is given a raw 32-bit frame header, Id3v1Data is written and
 * then reread from its own bytes, and CsvFile reads a tab-separated list whose first row names the
 * columns.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The rules that the jobs rest on: frame header decoding, the ID3v1 tag layout and the tag list.
 */
class RulesTest {

    @Test
    void headerDecodesMpeg1AndMpeg2() {
        // In MPEG-1 Layer3 bitrate index 9 is 128 kbps and sample-rate index 0 is 44100 Hz.
        Header mpeg1 = new Header(0xFFFB9064); // MPEG-1 Layer3, index 9, 44100Hz, j-stereo
        assertTrue(mpeg1.isSafe());
        assertEquals("128000", mpeg1.getBitrate());
        assertEquals("44100", mpeg1.getSmprate());
        assertEquals("Layer3", mpeg1.getLayer());
        assertEquals("MPEG-1", mpeg1.getId());
        // 4000000 bytes times 8 over 128000 bps gives 250 seconds; with the VBR flag the expected
        // result is 0.
        mpeg1.calcTime(4000000, false);
        assertEquals("250", mpeg1.getSeconds());
        mpeg1.calcTime(4000000, true);
        assertEquals("0", mpeg1.getSeconds());

        // 0xF5 sets version bits 10 (MPEG-2) and layer bits 10 (Layer2); 0xC0 sets channel mode
        // 11, mono.
        Header mpeg2 = new Header(0xFFF590C0); // MPEG-2 Layer2, index 9, 22050Hz, mono
        assertTrue(mpeg2.isSafe());
        // In the MPEG-2 Layer2 table index 9 is 80 kbps, so 100000 bytes give 800000 bits over
        // 80000 bps, 10 seconds.
        assertEquals("80000", mpeg2.getBitrate());
        assertEquals("22050", mpeg2.getSmprate());
        assertEquals("Layer2", mpeg2.getLayer());
        assertEquals("MPEG-2(.5)", mpeg2.getId());
        assertEquals("monoral", mpeg2.getChannel());
        // 9 is the MPEG-2 mono side-info length in the standard.
        assertEquals(9, mpeg2.getSkipByte());
        mpeg2.calcTime(100000, false);
        assertEquals("10", mpeg2.getSeconds());
    }

    @Test
    void headerWithBitrateIndex0Or15IsNotSafe() {
        // Index 0 (free format) and index 15 are not usable bitrates in the standard.
        assertFalse(new Header(0xFFFB0064).isSafe());
        assertFalse(new Header(0xFFFBF064).isSafe());
    }

    @Test
    void tagWithAndWithoutTrack() {
        String thirty = "123456789012345678901234567890";
        Id3v1Data written = new Id3v1Data();
        // 33 characters are cut to the 30-byte field.
        written.setComment(thirty + "cut");
        written.setTrack("");
        written.setGenre("rock");
        Id3v1Data read = new Id3v1Data(written.getBytes());
        assertTrue(read.isTag());
        assertFalse(read.haveTrack());
        assertEquals(thirty, read.getComment());
        assertEquals(255, read.getGenre());

        // Setting a track zeroes byte 125, which cuts the comment read back to 28 bytes.
        written.setTrack("7");
        written.setGenre("17");
        read = new Id3v1Data(written.getBytes());
        assertTrue(read.haveTrack());
        assertEquals(7, read.getTrack());
        assertEquals(thirty.substring(0, 28), read.getComment());
        assertEquals(17, read.getGenre());

        // getBytes returns the tag array itself, so writing into spaced changes written too.
        byte[] spaced = written.getBytes();
        System.arraycopy("Ab  ".getBytes(), 0, spaced, 93, 4);
        // Trailing spaces are stripped, while a zero byte ends the text.
        assertEquals("Ab", new Id3v1Data(spaced).getYear());
        assertFalse(new Id3v1Data(new byte[128]).isTag());
    }

    @Test
    void listWithMissingColumns(@TempDir Path dir) throws IOException {
        Path list = Files.writeString(dir.resolve("list.tsv"), "ARTIST\tPATH\nSomeone\tsong.mp3\n");
        CsvFile csv = new CsvFile(list.toFile());
        assertTrue(csv.isOk());
        // Columns missing from the header leave their tag fields empty and the genre at 255.
        assertEquals("song.mp3", csv.getPath());
        Id3v1Data tag = new Id3v1Data(csv.getTagdata());
        assertEquals("Someone", tag.getArtist());
        assertEquals("", tag.getTitle());
        assertEquals(255, tag.getGenre());
        // Once the only row has been read, getPath is expected to give an empty string.
        assertEquals("", csv.getPath());

        Path noPath = Files.writeString(dir.resolve("nopath.tsv"), "TITLE\nSong\n");
        // A list without a PATH column gives an empty path.
        assertEquals("", new CsvFile(noPath.toFile()).getPath());
    }
}
