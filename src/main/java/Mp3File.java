/*
 * Reads an MP3 file once at construction. It scans the opening bytes for a frame sync word,
 * decodes it with Header, checks for a Xing marker to flag VBR, computes play time and reads the
 * last 128 bytes as Id3v1Data. When the file cannot be opened, has no sync word or fails header
 * decoding, isMp3 is false and the VBR, tag and time steps are skipped. The size field mirrors the
 * file length and is kept up to date by removeId3v1 and addId3v1, so later tag edits on the same
 * object seek to the current end.
 */
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * mp3ファイルのデータを保持するためのクラス
 */
class Mp3File {
    private int header; // ヘッダー16進数
    private File file; // ファイル
    private boolean mp3ornot; // ヘッダタグがあるか
    private boolean id3v1ornot; // Id3v1のタグがあるか
    private boolean vbrornot; // vbrかどうか
    private Id3v1Data id3v1data; // id3v1のタグデータ
    private Header heading; // ヘッダデータ
    private long size; // ファイルのバイト数
    private long seconds; // 再生時間


    /**
     *  ファイル名をもとにコンストラクタ
     */
    public Mp3File(String path) {
        super();
        file = new File(path);
        size = file.length();
        init();
    }
    
    /**
     *  ファイルデータをもとにコンストラクタ
     */
    public Mp3File(File file) {
        super();
        this.file = file;
        size = file.length();
        init();
    }

    /**
     * ヘッダーを取得
     * @return 16進数のヘッダー
     */
    public int getHeadbyte() {
        return header;
    }
    
    /**
     *  Id3v1クラスのデータを返す
     */
    public Id3v1Data getId3v1Data() {
        return id3v1data;
    }    

    /**
     * タグデータを取得
     * @param raf 解析中のファイル
     * @return 128byteのタグ情報
     */
    public byte[] getTagdata( RandomAccessFile raf) {
        
        // On a seek or read failure, such as a file shorter than 128 bytes giving a negative
        // offset, the buffer is returned unfilled and stays all zeros.
        byte[] tagdata = new byte[128];
        try {
            raf.seek(size - 128); // ファイル末尾から128bytes戻す。
            raf.read(tagdata); // データを取得
        } catch (IOException e) {
            return tagdata;
        }
        return tagdata;
    }
    

    /**
     * headingを取得
     * @return heading
     */
    public Header getHeader() {
        return heading;
    }
    
    /**
     * mp3ornotを取得
     * @return mp3ornot
     */
    public boolean isMp3() {
        return mp3ornot;
    }
    
    /**
     * id3v1ornotを取得
     * @return id3v1ornot
     */
    public boolean haveId3v1() {
        return id3v1ornot;
    }
    
    /**
     * VBRファイルか所持確認
     * @return VBR
     */
    public boolean isVbr() {
        return vbrornot;
    }    

    /**
     * タグを消す
     */
    public void removeId3v1() {
        // Truncating exactly 128 bytes assumes the tag occupies the end of the file, as getTagdata
        // reads it.
        if (haveId3v1()) {
            try (RandomAccessFile raf = new RandomAccessFile(this.file, "rw")) {
                size = size - 128;
                raf.setLength(size);
                id3v1ornot = false;
                raf.close();
                System.out.println(" ...deleted.");
            } catch (FileNotFoundException e) {
                System.err.println("can not delete the tag");
            } catch (IOException e) {
                System.err.println("can not delete the tag");
            }
        }
    }

    /**
     * タグを設定する
     * @param tagdata 128byteのタグデータを入れる
     */
    public void addId3v1(byte[] tagdata) {
        try (RandomAccessFile raf = new RandomAccessFile(this.file, "rw")) {
            // 既存のタグがある場合は削除してから付加する(TAG重複防止)
            if (haveId3v1() == true) {
                size = size - 128;
                raf.setLength(size);
            }
            // Writing starts at the tracked size, the current end after any truncation above. Then
            // size grows by the tag length, so a second call on the same object replaces this tag.
            raf.seek(size);
            raf.write(tagdata); // タグデータをファイルに書き込み
            size = size + tagdata.length;
            id3v1ornot = true;
            raf.close();
            
            System.out.println(" ...added.");
        } catch (IOException e) {
        }        
    }
    
    /**
     * 初期設定
     */
    private void init() {
        RandomAccessFile raf;
        
        try {
            raf = new RandomAccessFile(this.file, "r");
            // Mp3ファイルかどうか判定
            if ((mp3ornot = checkMp3(raf) )) {
                heading = new Header(getHeadbyte());
                if (!heading.isSafe()) {
                    // ヘッダの読み込みでエラーが起きた場合
                    mp3ornot = false; // Mp3ファイルではないとする
                    System.out.println("The mp3 header error");
                } else {
                    // VBRかどうか確認
                    vbrornot = checkVbr(raf, heading.getSkipByte());
                    // 再生時間を算出
                    heading.calcTime(size, vbrornot);
                    // Id3v1のデータを読み込み
                    id3v1data = new Id3v1Data(getTagdata(raf));
                    id3v1ornot = id3v1data.isTag();
                }
            }
            raf.close();
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        }
    }

    /**
     * Mp3の情報を取得 ヘッダービットの有無で判定
     * 
     * @param raf
     *            チェックするファイル
     * @return true / false
     */
    private boolean checkMp3(RandomAccessFile raf) {
        
        boolean result = false;

        byte[] headbuf = new byte[4]; // ヘッダバイトを取得するためのバッファ
        byte[] readbuf = new byte[1]; // リード操作を行うためのバッファ
        
        try {
            raf.read(headbuf);
            // byteの符号拡張で上位ビットが1で埋まるので、
            // int値のビットを正しく処理する為に、
            // ANDを取ることで真のビット配列に戻す。
            header = ((headbuf[0] << 24) & 0xFF000000)
            | ((headbuf[1] << 16) & 0x00FF0000)
            | ((headbuf[2] << 8) & 0x0000FF00) | ((headbuf[3] << 0) & 0x000000FF);

            // header always holds the last 4 bytes read, so the sync test of the top 12 bits is
            // tried at each of up to 129 byte offsets. On a match, the file pointer sits right
            // after the matched header.
            for (int i = 0; i < 129; i++) { // Mp3ヘッダーを検索
                if ((header & 0xFFF00000) == 0xFFF00000) { // Mp3ヘッダーだった場合
                    result = true;
                    break;
                }
                raf.read(readbuf);
                header = header << 8; // データをシフト
                header = header | (readbuf[0] & 0xFF);
            }
        } catch (IOException e) {
            System.out.println("error occured" + e);
        }
        
        return result;

    }

    /**
     * VBRかどうか確認
     * @param raf 確認したいファイル
     * @param headbyte ヘッダーのバイト数
     * @return true/false
     */
    private boolean checkVbr(RandomAccessFile raf, int headbyte) {
        byte[] buf = new byte[4];
        boolean vbr = false;

        try {
            raf.skipBytes(headbyte);
            raf.read(buf); // データを取得
            // The 4 bytes are decoded with the platform charset and compared with the marker text,
            // and anything else counts as CBR.
            if ((new String(buf)).equals("Xing")) {
                vbr = true;
            } else {
                vbr = false;
            }
        } catch (IOException e) {
            System.out.println("失敗");
            vbr = false;
        }
        return vbr;
    }
}
