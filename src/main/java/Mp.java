/**
 *  ユーザーインターフェースクラス
 */
class Mp {

    /**
     * 指定されたファイルのタグを解析し、タグデータを表示。 -v ファイル : タグデータの表示 -d ファイル : タグデータの削除 -a
     * ファイル : タグデータの追加
     */
    public static void main(String[] args) {
        Mp3Operate operate = new Mp3Operate();
        String usage ="Mp (Mezzo piano) ver 0.10.0\n"
        +"java -jar Mp.jar (option) file (file...)\n"
                + "    -v : view information.\n"
                + "    -d : delete the tag data.\n"
                + "    -a : add new tag data.\n"
                + "copyright (c) SAMPLE (sample@mail.example)\n";

        // Exactly one argument is always taken as a path to view, so a lone option such as -v is
        // looked up as a file name and reported as missing.
        switch (args.length) {
        case 0:
            System.out.println(usage); // 使い方を表示
            break;
        case 1: // ファイル名のみ指定→表示
            operate.view(args[0]);
            break;
        default:
            // Only args[0] is compared with the options. The whole array is handed on, and each
            // handler skips index 0.
            if (args[0].equals("-v")) {
                operate.view(args);
            } else if (args[0].equals("-d")) {
                operate.delete(args);
            } else if (args[0].equals("-a")) {
                operate.add(args);
            } else if (args[0].equals("-t")) {
                operate.printTsv(args);
            } else {
                System.out.println(usage); // 使い方を表示
            }
            break;
        }

    }

}
