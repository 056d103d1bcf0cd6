/**
 * Decodes one 32-bit MPEG audio frame header, held in the low bits of an int, once in the
 * constructor: it splits out the bit fields, looks up bitrate in bps and sample rate, derives
 * frame size, and records whether decoding succeeded. The getters turn raw field values into
 * display strings. getSkipByte and calcTime read the decoded fields, so they only make sense once
 * isSafe reports true.
 */
class Header {
    private int header;
    private int id;
    private int layer;
    private int protect;
    private int bitrate;
    private int smprate;
    private int padding;
    private int ext;
    private int channel;
    private int modeext;
    private int copywr;
    private int orig;
    private int emphas;
    private int framesize;
    private long seconds;
    private boolean safe;

    public Header(int header) {
        super();
        this.header = header;
        safe = analyze();
    }

    public boolean isSafe() {
        return safe;
    }

    public String getSeconds() {
        return String.valueOf(seconds);
    }

    public String getBitrate() {
        return Integer.toString(bitrate);
    }

    public String getSmprate() {
        return Integer.toString(smprate);
    }

    public String getProtect() {
        String result;
        if (protect == 0)
            result = "yes";
        else
            result = "no";
        return result;
    } // getProtect

    public String getChannel() {
        String result;
        if (channel == 0)
            result = "stereo";
        else if (channel == 1)
            result = "j-stereo";
        else if (channel == 2)
            result = "dual channel";
        else
            result = "monoral";
        return result;
    } // getChannel

    public String getCopyright() {
        String result;
        if (copywr == 0)
            result = "no";
        else
            result = "yes";
        return result;
    } // getCopyright

    public String getOriginal() {
        if (orig == 0)
            return "copy";
        else
            return "original";
    } // getOriginal

    public String getEmphasis() {
        if (emphas == 0)
            return "no";
        else if (emphas == 1)
            return "50/15ms";
        else if (emphas == 2)
            return "error";
        else
            return "CCITT j.17";
    } // getEmphasis

    public String getLayer() {
        String result;
        if (layer == 1)
            result = "Layer3";
        else if (layer == 2)
            result = "Layer2";
        else
            result = "Layer1";
        return result;
    } // getLayer

    public String getId() {
        String result;
        if (id == 0)
            result = "MPEG-2(.5)";
        else
            result = "MPEG-1";
        return result;
    } // getId

    /**
     * Counts the bytes after the 4 header bytes before a Xing marker would start: 2 more when
     * protect is 0, then 17 or 32 for id 1 and 9 or 17 for id 0, the smaller value when channel is
     * 3. Example: protect 1, id 1, channel 1 gives 0 + 32 = 32.
     */
    public int getSkipByte() {
        int i = 0;
        if (protect == 0)
            i += 2;
        switch (id) {
        case 1: // MPEG1
            if (channel == 3)
                i += 17;
            else
                i += 32;
            break;
        case 0: // MPEG2
            if (channel == 3)
                i += 9;
            else
                i += 17;
            break;
        }

        return i;
    }

    /**
     * Duration is total bits over bitrate, counting the whole file including any tag, and VBR
     * reports 0. Example: 4,000,000 bytes at 128000 bps gives 32,000,000 / 128000 = 250 seconds.
     */
    public void calcTime(long fileSize, boolean vbr) {
        if (vbr)
            seconds = 0;
        else
            seconds = (fileSize * 8) / bitrate;
    }

    // ヘッダ情報を解析
    private boolean analyze() {
        int[][] bitrateTable = {
                {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256,
                        320, 999}, // MPEG1 Layer3
                {0, 32, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320,
                        384, 999}, // MPEG1 Layer2
                {0, 32, 64, 96, 128, 160, 192, 224, 256, 288, 320, 352, 384,
                        416, 448, 999}, // MPEG1 Layer1
                {0, 32, 48, 56, 64, 80, 96, 112, 128, 144, 160, 176, 192, 224,
                        256, 999}, // MPEG2 Layer1
                {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160,
                        999}}; // MPEG2 Layer2/Layer3
        int[][] sampleRateTable = {{22050, 24000, 16000, 0},
                {44100, 48000, 32000, 0}, {11025, 12000, 8000, 0}};
        boolean ok;
        int bitrateIndex;
        int srIndex;
        // Each field is masked and shifted down from its bit position. For 0xFFFB9064 this gives
        // id 1, layer 1 (shown as Layer3), protect 1, bitrate index 9, sample rate index 0,
        // padding 0 and channel 1.
        id = (header & 0x80000) >> 19;
        layer = (header & 0x60000) >> 17;
        protect = (header & 0x10000) >> 16;
        bitrateIndex = (header & 0xF000) >> 12;
        srIndex = (header & 0xC00) >> 10;
        padding = (header & 0x200) >> 9;
        ext = (header & 0x100) >> 8;
        channel = (header & 0xC0) >> 6;
        modeext = (header & 0x30) >> 4;
        copywr = (header & 8) >> 3;
        orig = (header & 4) >> 2;
        emphas = (header & 3) >> 0;

        // Rejecting bitrate index 0 and 15 keeps bitrate off the table's 0 entry, so calcTime
        // never divides by zero. Layer 0 is rejected because layer - 1 would index row -1.
        if ((id < 0) || (id > 2) || (bitrateIndex < 1) || (bitrateIndex > 14)
                || (srIndex < 0) || (srIndex > 2) || (layer < 1)) {
            System.out.println("規格外です。");
            ok = false;
        } else {
            // Layer values run backwards (1 is Layer3, 3 is Layer1), so for id 1 the row is layer
            // - 1. In the example, row 0 at index 9 gives 128, which becomes 128000 bps.
            if (id == 1) // mpeg-1
                bitrate = bitrateTable[layer - 1][bitrateIndex];
            else if ((id == 0) && (layer == 3)) // mpeg-2 layer1
                bitrate = bitrateTable[3][bitrateIndex];
            else
                // mpeg-2 layer2/3
                bitrate = bitrateTable[4][bitrateIndex];
            bitrate = bitrate * 1000; // kbps/s→bps/s
            // Rows are picked by id, so id 1 with index 0 gives 44100.
            smprate = sampleRateTable[id][srIndex]; // サンプリングレート
            // Integer division truncates before padding is added. In the example, 144 * 128000 /
            // 44100 = 417, plus padding 0, gives 417 bytes.
            if (layer == 3) // layer1
                framesize = (12 * bitrate / smprate + padding) * 4;
            else
                // layer2/3
                if ((id == 0) && (layer != 3)) // mpeg-2 layer2/3
                framesize = (72 * bitrate / smprate) + padding;
            else
                // mpeg-1
                framesize = (144 * bitrate / smprate) + padding;
            ok = true;
        }
        return ok;
    }

}
