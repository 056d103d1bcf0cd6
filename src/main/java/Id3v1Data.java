/**
 * Holds the 128-byte ID3v1 tag: "TAG", title 30, artist 30, album 30, year 4, comment 30 and
 * genre 1. With an ID3v1.1 track the comment is 28 bytes, then a zero byte and the track byte.
 * Text uses the platform's default charset.
 */
class Id3v1Data {
    private byte[] tag; // 128byteのタグデータ

    /**
     *  "TAG"で始まる空のタグを作る
     */
    public Id3v1Data() {
        super();
        tag = new byte[128];
        System.arraycopy("TAG".getBytes(), 0, tag, 0, 3);
    }

    /**
     *  ファイル末尾の128byteをもとにコンストラクタ
     */
    public Id3v1Data(byte[] tagdata) {
        super();
        tag = tagdata;
    }

    public boolean isTag() {
        return new String(tag, 0, 3).equals("TAG");
    }

    public byte[] getBytes() {
        return tag;
    }

    public String getTitle() {
        return getText(3, 30);
    }

    public String getArtist() {
        return getText(33, 30);
    }

    public String getAlbum() {
        return getText(63, 30);
    }

    public String getYear() {
        return getText(93, 4);
    }

    public String getComment() {
        if (haveTrack())
            return getText(97, 28);
        return getText(97, 30);
    }

    public boolean haveTrack() {
        return (tag[125] == 0) && (tag[126] != 0);
    }

    public int getTrack() {
        return tag[126] & 0xFF;
    }

    public int getGenre() {
        return tag[127] & 0xFF;
    }

    public void setTitle(String text) {
        setText(3, 30, text);
    }

    public void setArtist(String text) {
        setText(33, 30, text);
    }

    public void setAlbum(String text) {
        setText(63, 30, text);
    }

    public void setYear(String text) {
        setText(93, 4, text);
    }

    /**
     * Writes all 30 bytes; a later setTrack takes the last two for the track.
     */
    public void setComment(String text) {
        setText(97, 30, text);
    }

    /**
     * An empty or non-numeric track leaves the tag without a track.
     */
    public void setTrack(String text) {
        try {
            tag[126] = (byte) Integer.parseInt(text);
            tag[125] = 0;
        } catch (NumberFormatException e) {
        }
    }

    /**
     * An empty or non-numeric genre gives 255 (no genre).
     */
    public void setGenre(String text) {
        try {
            tag[127] = (byte) Integer.parseInt(text);
        } catch (NumberFormatException e) {
            tag[127] = (byte) 255;
        }
    }

    // テキストは最初の0byteまで、末尾の空白を除く
    private String getText(int offset, int length) {
        int end = offset;
        while ((end < offset + length) && (tag[end] != 0))
            end++;
        return new String(tag, offset, end - offset).stripTrailing();
    }

    // 長いテキストは切り詰め、短い場合は0byteで埋める
    private void setText(int offset, int length, String text) {
        byte[] bytes = text.getBytes();
        for (int i = 0; i < length; i++)
            tag[offset + i] = (i < bytes.length) ? bytes[i] : 0;
    }
}
