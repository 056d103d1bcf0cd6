/*
 * Carries out the command-line actions on MP3 files. view and printTsv accept files or directories
 * and expand a directory one level with listFiles. delete accepts files only. Each file is wrapped
 * in a fresh Mp3File whose flags decide what is printed or changed. add reads a tab-separated list
 * through CsvFile and appends each row's 128-byte tag to the file named in that row. The file,
 * header and id3v1data fields are scratch slots overwritten on every call, not state carried
 * between files.
 */
import java.io.File;

class Mp3Operate {
    private File file;
    private Header header;
    private Id3v1Data id3v1data;
    

    public Mp3Operate() {
        super();

    }

    /**
     * -t オプション ファイルでMp3ファイルのヘッダー,タグ情報をtsvで表示
     */
    public void printTsv(String[] args) {
        // Index 0 holds the option itself, so targets start at 1.
        for (int i = 1; i < args.length; i++) {
            file = new File(args[i]);
            if (file.isFile()) { // argsが指定されたファイル
                printTsv(file);
            } else if (file.isDirectory()) { // argsが指定されたディレクトリ
                // A subdirectory in the listing is passed on as a file. Opening a directory with
                // RandomAccessFile fails, so it is reported as not an MP3 file.
                File[] files = file.listFiles(); // ファイル一覧を取得
                for (int j = 0; j < files.length; j++) {
                    printTsv(files[j]);
                }
            } else { // argsエラー
                System.out.println("There is not a such file : " + args[i]);
            }
        }
    }

    /**
     * -a オプション csvファイルをもとにタグを追加する
     */
    public void add(String[] args) {
        for (int i = 1; i < args.length; i++) {
            file = new File(args[i]);
            if (file.isFile()) { // argsが指定されたファイル
                add(file);
            } else { // argsエラー
                System.out.println("There is not a such file : " + args[i]);
            }
        }
    }

    /**
     * -d オプション タグを消す
     */
    public void delete(String[] args) {
        for (int i = 1; i < args.length; i++) {
            file = new File(args[i]);
            if (file.isFile()) { // argsが指定されたファイル
                delete(file);
            } else { // argsエラー
                System.out.println("There is not a such file : " + args[i]);
            }
        }
    }

    /**
     * -v オプション ファイルでMp3ファイルのヘッダー,タグ情報
     */
    public void view(String[] args) {
        for (int i = 1; i < args.length; i++) {
            view(args[i]);
        }
    }
    
    /**
     * -v オプション ファイルでMp3ファイルのヘッダー,タグ情報
     * 
     * @param path 表示したいファイルまたはディレクトリ
     */
    public void view(String path) {
        file = new File(path);
        if (file.isFile()) { // argsが指定されたファイル
            view(file);
        } else if (file.isDirectory()) { // argsが指定されたディレクトリ
            File[] files = file.listFiles(); // ファイル一覧を取得
            for (int i = 0; i < files.length; i++) {
                view(files[i]);
            }
        } else { // argsエラー
            System.out.println("There is not a such file : " + path);
        }
    }    

    /**
     * tsvテキストの出力
     * 
     * @param target
     *            表示したいファイル
     */
    private void printTsv(File target) {
        String writeString;
        Mp3File mp3 = new Mp3File(target.getPath());
        
        // Each row has 15 tab-separated columns: path, sample rate, id, layer, CBR/VBR, bitrate,
        // seconds, channel, title, artist, album, year, comment, track and genre.
        writeString = target.getAbsolutePath() + "\t";
        
        if (mp3.isMp3()) {
            header = mp3.getHeader();
            writeString += header.getSmprate() + "\t";            
            writeString += header.getId() + "\t";
            writeString += header.getLayer() + "\t";
            if(mp3.isVbr()){
                // VBR has no bitrate or seconds, so two empty cells keep channel in the same
                // column as for CBR rows.
                writeString += "VBR\t\t\t";
            }
            else{
                writeString += "CBR\t";
                writeString += header.getBitrate() + "\t";
                writeString += header.getSeconds() + "\t";
            }
            writeString += header.getChannel() + "\t";
            if(mp3.haveId3v1() == true){
                id3v1data = mp3.getId3v1Data();
                writeString += id3v1data.getTitle() + "\t";
                writeString += id3v1data.getArtist() + "\t";
                writeString += id3v1data.getAlbum() + "\t";
                writeString += id3v1data.getYear() + "\t";
                writeString += id3v1data.getComment() + "\t";
                // トラックがある場合つける
                if(id3v1data.haveTrack() == true){
                    writeString += id3v1data.getTrack() + "\t";                        
                }
                else
                    writeString += "\t";
                writeString += id3v1data.getGenre();
            }
            else{
                // Six tabs give seven empty tag cells, matching the seven tag columns written
                // above.
                writeString += "\t\t\t\t\t\t";
            }            
            System.out.println(writeString);            
        } // end if mp3.isMp3()
        else{// mp3ファイルで無い場合
            // Non-MP3 files go to stderr, so stdout carries only TSV rows.
            System.err.println(target.getAbsolutePath() + " is not a MP3 file.");
        }
    }

    /**
     * テキストの表示
     * 
     * @param target
     *            表示したいファイル
     */
    private void view(File target) {
        Mp3File mp3 = new Mp3File(target.getPath());
        System.out.print(target.getAbsolutePath());
        
        if (mp3.isMp3()) {
            header = mp3.getHeader();
            System.out.print("\n" + header.getSmprate() + "hz");
            System.out.print(" " + header.getId());
            System.out.print(" " + header.getLayer() + "\n");
            if(mp3.isVbr()){
                System.out.print("VBR ");
            }
            else{
                System.out.print("CBR ");
                System.out.print(header.getBitrate() + "bps ");
                System.out.print(header.getSeconds() + "seconds ");
            }
            System.out.println(" " + header.getChannel());
            if(mp3.haveId3v1() == true){
                id3v1data = mp3.getId3v1Data();
                System.out.println("Title   : "
                      + id3v1data.getTitle());
                System.out.println("Artist  : "
                      + id3v1data.getArtist());
                System.out.println("Album   : "
                      + id3v1data.getAlbum());
                System.out.println("Year    : "
                      + id3v1data.getYear());
                System.out.println("Comment : "
                      + id3v1data.getComment());
                // トラックがある場合つける
                if(id3v1data.haveTrack() == true){
                    System.out.println("Track   : "
                          + id3v1data.getTrack());
                  }
                System.out.println("Genre   : "
                      + id3v1data.getGenre());
            }            
        } // end if mp3.isMp3()
        else{// mp3ファイルで無い場合
            System.out.println(" : not a MP3 file.");
        }
    }

    /**
     *  id3v1タグの削除
     */
    private void delete( File target){
        Mp3File mp3 = new Mp3File(target.getPath());
        // Both conditions are needed, because removeId3v1 silently does nothing when no tag is
        // present.
        if(mp3.isMp3() && mp3.haveId3v1() ){
            System.out.print(target.getName() + " ");
            mp3.removeId3v1();
        }
        else{
            System.out.println("This is not a MP3 file, or does not have Id3V1 tagdata : " + target.getName());
        }
    }

    /**
     * @param target File タグ情報を記したcsvファイル.
     */
    private void add(File target) {
        File targetFile = null;
        CsvFile csvFile = null;
        byte[] tagdata;
        String path;

        csvFile = new CsvFile(target);
        if (csvFile.isOk()) {
            // Rows are handled until getPath returns "", which happens at end of file, at a row
            // with an empty or missing PATH, or at once when there is no PATH column. Rows after
            // that row are never read.
            path = csvFile.getPath();
            while (!path.equals("")) {
                targetFile = new File(path);
                System.out.print(targetFile.getName() + " ");
                // Only existence is checked, not isMp3, so any existing file reporting no tag gets
                // 128 bytes appended at its end, and one with a tag has its last 128 bytes
                // replaced.
                if(targetFile.exists() ){
                    // The tag must be built before the next getPath call replaces the current row.
                    tagdata = csvFile.getTagdata();
                    Mp3File mp3 = new Mp3File(targetFile);
                    mp3.addId3v1(tagdata);
                }
                else{
                    System.out.println("  not found.");
                }
                path = csvFile.getPath();
            }
        } else {
            System.err
                    .println("csvfile error : " + target.getName());
            return;
        }
    }
}
