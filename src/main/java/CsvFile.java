import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Reads a tab-separated file whose first line names the columns. Each later line gives a PATH and
 * the tag fields to write to the file at that path.
 */
class CsvFile {
    private File csvfile;
    private String[] index;
    private String[] row;
    private boolean indexisok;
    private FileInputStream filestream;
    private InputStreamReader streamreader;
    private BufferedReader bufreader;
    /**
     * Column positions are stored 1-based so that 0 means the column is missing from the header
     * line.
     */
    private int PATH = 0;
    private int TITLE = 0;
    private int ARTIST = 0;
    private int ALBUM = 0;
    private int YEAR = 0;
    private int COMMENT = 0;
    private int TRACK = 0;
    private int GENRE = 0;

    public CsvFile(File csvfile) {
        super();
        this.csvfile = csvfile;
        init();
    }

    public boolean isOk() {
        return indexisok;
    }

    /**
     * Moves to the next row and returns its PATH. It returns "" at end of file, on a read error,
     * or when the row has no PATH field, and that "" ends the loop in Mp3Operate.add.
     */
    public String getPath() {
        try {
            // keep trailing empty columns so every column of the row stays addressable
            row = bufreader.readLine().split("\t", -1);
        } catch (IOException e) {
            return "";
        } catch (NullPointerException e) {
            return "";
        }
        if ((PATH > 0) && (PATH < (row.length + 1)))
            return row[PATH - 1];
        return "";
    }

    /**
     * Builds the tag from the row read by the last getPath, so it must be called after getPath for
     * the same line. Columns missing from the end of a short row are left out of the tag.
     */
    public byte[] getTagdata() {
        Id3v1Data id3v1data = new Id3v1Data();
        if ((TITLE > 0) && (TITLE < (row.length + 1)))
            id3v1data.setTitle(row[TITLE - 1]);
        if ((ARTIST > 0) && (ARTIST < (row.length + 1)))
            id3v1data.setArtist(row[ARTIST - 1]);
        if ((ALBUM > 0) && (ALBUM < (row.length + 1)))
            id3v1data.setAlbum(row[ALBUM - 1]);
        if ((YEAR > 0) && (YEAR < (row.length + 1)))
            id3v1data.setYear(row[YEAR - 1]);
        if ((COMMENT > 0) && (COMMENT < (row.length + 1)))
            id3v1data.setComment(row[COMMENT - 1]);
        if ((TRACK > 0) && (TRACK < (row.length + 1)))
            id3v1data.setTrack(row[TRACK - 1]);
        if ((GENRE > 0) && (GENRE < (row.length + 1)))
            id3v1data.setGenre(row[GENRE - 1]);
        else
            id3v1data.setGenre("");

        return id3v1data.getBytes();
    }

    private void init() {
        try {
            filestream = new FileInputStream(csvfile);
            streamreader = new InputStreamReader(filestream);
            bufreader = new BufferedReader(streamreader);
            index = bufreader.readLine().split("\t");
            for (int i = 0; i < index.length; i++) {
                // If a name appears twice, the later column wins.
                if (index[i].equals("PATH")) {
                    PATH = i + 1;
                } else if (index[i].equals("TITLE")) {
                    TITLE = i + 1;
                } else if (index[i].equals("ARTIST")) {
                    ARTIST = i + 1;
                } else if (index[i].equals("ALBUM")) {
                    ALBUM = i + 1;
                } else if (index[i].equals("YEAR")) {
                    YEAR = i + 1;
                } else if (index[i].equals("COMMENT")) {
                    COMMENT = i + 1;
                } else if (index[i].equals("TRACK")) {
                    TRACK = i + 1;
                } else if (index[i].equals("GENRE")) {
                    GENRE = i + 1;
                }
            }
            // This only means the header line was read; data rows are read one at a time by
            // getPath.
            indexisok = true;
        } catch (IOException e) {
            indexisok = false;
        } catch (NullPointerException e) {
            // an empty file has no header line
            indexisok = false;
        }
    }
}
