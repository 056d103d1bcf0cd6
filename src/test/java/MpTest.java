/*
 * Drives the command-line entry point end to end: each test writes small MP3 files into a JUnit
 * temporary folder with mp3 and tag, calls run with the arguments a user would type, and checks
 * the printed text or the resulting file sizes and bytes. run swaps System.out for a buffer around
 * Mp.main, so what one call prints never leaks into the next. The folder and its files are made
 * fresh for each test.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs each job through Mp.main on MP3 files made here, and reads what it prints.
 */
class MpTest {
    /**
     * Byte 0x90 holds bitrate index 9 and sample-rate index 0; byte 0x64 has channel-mode bits 01,
     * which the MPEG standard names joint stereo.
     */
    static final byte[] HEADER = {(byte) 0xFF, (byte) 0xFB, (byte) 0x90, 0x64}; // MPEG-1 Layer3 128kbps 44100Hz

    @TempDir
    Path dir;

    /** The header and 4000 bytes, with a Xing marker where Header.getSkipByte puts it if vbr, then tail. */
    static Path mp3(Path path, boolean vbr, byte[] tail) throws IOException {
        // 4 header bytes plus 4000 audio bytes, so an appended tag always starts at offset 4004,
        // which the size checks below rely on.
        byte[] data = new byte[4004 + tail.length];
        System.arraycopy(HEADER, 0, data, 0, 4);
        if (vbr)
            System.arraycopy("Xing".getBytes(), 0, data, 4 + 32, 4);
        System.arraycopy(tail, 0, data, 4004, tail.length);
        return Files.write(path, data);
    }

    /** An ID3v1.1 tag laid out by hand: title at 3, comment at 97, track at 126, genre at 127. */
    static byte[] tag(String title, String comment, int track, int genre) {
        byte[] tag = new byte[128];
        System.arraycopy("TAG".getBytes(), 0, tag, 0, 3);
        System.arraycopy(title.getBytes(), 0, tag, 3, title.length());
        System.arraycopy(comment.getBytes(), 0, tag, 97, comment.length());
        // Byte 125 stays zero, so a non-zero track makes this an ID3v1.1 tag, while track 0 leaves
        // a plain 30-byte comment.
        tag[126] = (byte) track;
        tag[127] = (byte) genre;
        return tag;
    }

    static String run(String... args) {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // Autoflush makes each println reach the buffer before it is read back.
        System.setOut(new PrintStream(buffer, true));
        try {
            Mp.main(args);
        } finally {
            // Restored in finally so a throwing main does not leave later tests printing into this
            // buffer.
            System.setOut(out);
        }
        return buffer.toString();
    }

    @Test
    void usageWithoutArgumentsOrWithUnknownOption() {
        assertTrue(run().contains("java -jar Mp.jar (option) file (file...)"));
        assertTrue(run("-x", "a.mp3").contains("-a : add new tag data."));
    }

    @Test
    void viewShowsHeaderAndTagOfFilesAndFolders() throws IOException {
        Path song = mp3(dir.resolve("song.mp3"), false, tag("Song", "hello", 3, 17));
        String shown = run(song.toString());
        // 0seconds because a few thousand bytes play far under one second at 128000 bps, which is
        // 16000 bytes a second.
        assertTrue(shown.contains("44100hz MPEG-1 Layer3\nCBR 128000bps 0seconds  j-stereo\n"));
        assertTrue(shown.contains("Title   : Song\n"));
        assertTrue(shown.contains("Comment : hello\nTrack   : 3\nGenre   : 17\n"));

        Files.writeString(dir.resolve("note.txt"), "not audio");
        // A folder argument is expected to report each file in it, song.mp3 and note.txt alike,
        // and a missing path gives a message instead of ending the run.
        shown = run("-v", dir.toString(), dir.resolve("missing.mp3").toString());
        assertTrue(shown.contains("Title   : Song"));
        assertTrue(shown.contains("note.txt : not a MP3 file."));
        assertTrue(shown.contains("There is not a such file : " + dir.resolve("missing.mp3")));
    }

    @Test
    void tsvPrintsFifteenColumns() throws IOException {
        Path song = mp3(dir.resolve("song.mp3"), false, tag("Song", "hello", 3, 17));
        Path vbr = mp3(dir.resolve("vbr.mp3"), true, new byte[0]);

        String[] lines = run("-t", song.toString(), vbr.toString()).split("\n");
        // split with limit -1 keeps trailing empty columns, so all fifteen are counted even when
        // the tag fields at the end are blank.
        assertArrayEquals(new String[] {song.toAbsolutePath().toString(), "44100", "MPEG-1", "Layer3", "CBR",
                "128000", "0", "j-stereo", "Song", "", "", "", "hello", "3", "17"}, lines[0].split("\t", -1));
        // The VBR file has no tag and expects empty bitrate and seconds columns as well as empty
        // tag columns.
        assertArrayEquals(new String[] {vbr.toAbsolutePath().toString(), "44100", "MPEG-1", "Layer3", "VBR",
                "", "", "j-stereo", "", "", "", "", "", "", ""}, lines[1].split("\t", -1));
    }

    @Test
    void deleteCutsTheTagAndRefusesFilesWithoutOne() throws IOException {
        Path song = mp3(dir.resolve("song.mp3"), false, tag("Song", "", 0, 0));
        assertTrue(run("-d", song.toString()).contains("song.mp3  ...deleted."));
        // 4132 bytes minus the 128-byte tag.
        assertEquals(4004, Files.size(song));
        assertFalse(new Mp3File(song.toString()).haveId3v1());
        // A second delete finds no tag and must leave the size unchanged.
        assertTrue(run("-d", song.toString())
                .contains("This is not a MP3 file, or does not have Id3V1 tagdata : song.mp3"));
        assertEquals(4004, Files.size(song));

        // one object used again keeps track of the tag it cut or wrote
        Files.write(song, tag("Song", "", 0, 0), StandardOpenOption.APPEND);
        Mp3File same = new Mp3File(song.toString());
        same.removeId3v1();
        same.addId3v1(tag("New", "", 0, 0));
        same.addId3v1(tag("New", "", 0, 0));
        // Two adds leave one tag and two removes cut just one, so the reused object has to know
        // whether its file currently ends in a tag.
        assertEquals(4004 + 128, Files.size(song));
        same.removeId3v1();
        same.removeId3v1();
        assertEquals(4004, Files.size(song));
    }

    @Test
    void addWritesEachRowAndReplacesAnOldTag() throws IOException {
        Path plain = mp3(dir.resolve("plain.mp3"), false, new byte[0]);
        Path tagged = mp3(dir.resolve("tagged.mp3"), false, tag("Old", "old", 9, 1));
        // The header row names the columns; "Gone" points at a missing file, "Second" has only
        // title and path, and "Third" has no path at all.
        Path list = Files.writeString(dir.resolve("list.tsv"), "TITLE\tPATH\tTRACK\tGENRE\n"
                + "First\t" + plain + "\t1\t12\n"
                + "Gone\t" + dir.resolve("missing.mp3") + "\t\t\n"
                + "Second\t" + tagged + "\n" // a short row
                + "Third\n");
        Path empty = Files.writeString(dir.resolve("empty.tsv"), "");

        // The empty list comes first and is expected to add nothing and not stop the list after
        // it.
        String shown = run("-a", empty.toString(), list.toString());
        assertTrue(shown.contains("plain.mp3  ...added."));
        assertTrue(shown.contains("missing.mp3   not found."));
        assertEquals(4004 + 128, Files.size(plain));
        assertEquals(4004 + 128, Files.size(tagged));

        Id3v1Data first = new Mp3File(plain.toString()).getId3v1Data();
        assertEquals("First", first.getTitle());
        assertEquals(1, first.getTrack());
        assertEquals(12, first.getGenre());
        // Offset 4004 + 3 + 5 is the byte right after "First" in the title field.
        assertEquals(0, Files.readAllBytes(plain)[4004 + 3 + "First".length()]); // padded with zero bytes
        Id3v1Data second = new Mp3File(tagged.toString()).getId3v1Data();
        assertEquals("Second", second.getTitle());
        // The short row gives no TRACK or GENRE, so the old track 9 and genre 1 are replaced by no
        // track and genre 255.
        assertFalse(second.haveTrack());
        assertEquals(255, second.getGenre());
    }
}
