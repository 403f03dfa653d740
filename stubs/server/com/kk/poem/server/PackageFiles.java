package com.kk.poem.server;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.sqlite.SQLiteDataSource;

/**
 * Part of the stand-in for the app's server: makes the content packages' files, in the format the
 * app reads, from the data that ships in data/packages (see its README). Text columns the app
 * decodes with com.kk.kkads.util.CipherUtil.aesDecode are written with the matching encoding.
 * The files are made once per JVM; the store holds them by the name of the file each installs.
 */
final class PackageFiles {
    /** The full library (poem_full, installed as dict/poem.db) is the app's bundled poem database. */
    static final File FULL_LIBRARY = new File("src/main/assets/poem_lite.db");
    /** The downloadable fonts are copies of the machine's DejaVu fonts (Debian's fonts-dejavu-core). */
    static final File FONT_DIR = new File("/usr/share/fonts/truetype/dejavu");
    private static final String[][] FONTS = {
            {"font_SentyZHAO.ttf", "DejaVuSerif.ttf"},
            {"font_ruifs.ttf", "DejaVuSans.ttf"},
            {"font_ruikt.ttf", "DejaVuSerif-Bold.ttf"},
            {"font_ruinb.ttf", "DejaVuSans-Bold.ttf"},
            {"font_ruiyt.ttf", "DejaVuSansMono.ttf"},
            {"font_ksj.ttf", "DejaVuSansMono-Bold.ttf"},
            {"font_hwzs.ttf", "DejaVuSans.ttf"},
    };
    /** Resource name, then the table and the encoded text column the app reads. */
    private static final String[][] TEXT_PACKAGES = {
            {"poem_zhujie", "zhujie", "zhujie"},
            {"poem_yiwen", "yiwen", "yiwen"},
            {"poem_shangxi", "shangxi", "shangxi"},
    };

    private static Map<String, byte[]> files;

    private PackageFiles() {
    }

    /** data/packages/poem_zhujie.json and the like: the package's version and a text per poem id. */
    static class TextPackage {
        int version;
        Map<String, String> texts;
    }

    /** data/packages/poem_zuozhe.json: the package's version and its authors. */
    static class AuthorPackage {
        int version;
        List<Author> authors;
    }

    static class Author {
        String name;
        /** The letter the author list is indexed under. */
        String pinyin;
        String title;
        String brief;
        String intro;
        String era;
    }

    /** Every package file, made from dir (data/packages) on the first call. */
    static synchronized Map<String, byte[]> all(File dir) {
        if (files == null) {
            try {
                Map<String, byte[]> made = new LinkedHashMap<>();
                Map<String, String> style = read(new File(dir, "style.json"), StyleSheets.class);
                for (String[] p : TEXT_PACKAGES) {
                    TextPackage data = read(new File(dir, p[0] + ".json"), TextPackage.class);
                    made.put(p[0] + ".db", textDatabase(p[1], p[2], data, style));
                }
                AuthorPackage authors = read(new File(dir, "poem_zuozhe.json"), AuthorPackage.class);
                made.put("poem_zuozhe.db", authorDatabase(authors, style));
                made.put("poem_full.db", java.nio.file.Files.readAllBytes(FULL_LIBRARY.toPath()));
                for (String[] font : FONTS) {
                    File source = new File(FONT_DIR, font[1]);
                    if (source.isFile()) {
                        made.put(font[0], java.nio.file.Files.readAllBytes(source.toPath()));
                    }
                }
                files = made;
            } catch (IOException | SQLException e) {
                throw new IllegalStateException(e);
            }
        }
        return files;
    }

    /** The style sheet of each text size (1 to 3), as the app's style table holds them. */
    static class StyleSheets extends LinkedHashMap<String, String> {
    }

    private static <T> T read(File file, Class<T> type) throws IOException {
        return Reply.GSON.fromJson(new String(java.nio.file.Files.readAllBytes(file.toPath()),
                StandardCharsets.UTF_8), type);
    }

    /** A table (_id, column BLOB) of encoded texts by poem id, and the style table. */
    private static byte[] textDatabase(String table, String column, TextPackage data,
            Map<String, String> style) throws IOException, SQLException {
        return database(data.version, style, db -> {
            try (Statement st = db.createStatement()) {
                st.execute("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY, " + column + " BLOB)");
            }
            try (PreparedStatement insert = db.prepareStatement(
                    "INSERT INTO " + table + " (_id, " + column + ") VALUES (?, ?)")) {
                for (Map.Entry<String, String> text : data.texts.entrySet()) {
                    insert.setInt(1, Integer.parseInt(text.getKey()));
                    insert.setBytes(2, encode(text.getValue()));
                    insert.executeUpdate();
                }
            }
        });
    }

    /** The author table as AuthorQuery reads it, and the style table. */
    private static byte[] authorDatabase(AuthorPackage data, Map<String, String> style)
            throws IOException, SQLException {
        return database(data.version, style, db -> {
            try (Statement st = db.createStatement()) {
                st.execute("CREATE TABLE author (_id INTEGER PRIMARY KEY, xingming TEXT, xingpy TEXT, "
                        + "renpin INTEGER, chenghao TEXT, jianjie TEXT, jieshao TEXT, shengpin TEXT, "
                        + "nianpu TEXT, niandai TEXT, guoji TEXT)");
            }
            try (PreparedStatement insert = db.prepareStatement("INSERT INTO author "
                    + "(xingming, xingpy, chenghao, jianjie, jieshao, niandai, guoji) VALUES (?, ?, ?, ?, ?, ?, ?)")) {
                for (Author author : data.authors) {
                    insert.setString(1, author.name);
                    insert.setString(2, author.pinyin);
                    insert.setString(3, author.title);
                    insert.setString(4, author.brief);
                    insert.setString(5, author.intro);
                    insert.setString(6, author.era);
                    insert.setString(7, "中国");
                    insert.executeUpdate();
                }
            }
        });
    }

    private interface Tables {
        void fill(Connection db) throws SQLException;
    }

    /** A new SQLite file with the given tables, the style table and user_version, as bytes. */
    private static byte[] database(int version, Map<String, String> style, Tables tables)
            throws IOException, SQLException {
        File file = File.createTempFile("package", ".db");
        try {
            SQLiteDataSource source = new SQLiteDataSource();
            source.setUrl("jdbc:sqlite:" + file.getPath());
            try (Connection db = source.getConnection()) {
                db.setAutoCommit(false);
                tables.fill(db);
                try (Statement st = db.createStatement()) {
                    st.execute("CREATE TABLE style (_id INTEGER PRIMARY KEY, css TEXT)");
                }
                try (PreparedStatement insert = db.prepareStatement("INSERT INTO style (_id, css) VALUES (?, ?)")) {
                    for (Map.Entry<String, String> css : style.entrySet()) {
                        insert.setInt(1, Integer.parseInt(css.getKey()));
                        insert.setString(2, css.getValue());
                        insert.executeUpdate();
                    }
                }
                db.commit();
                db.setAutoCommit(true);
                try (Statement st = db.createStatement()) {
                    st.execute("PRAGMA user_version = " + version);
                }
            }
            return java.nio.file.Files.readAllBytes(file.toPath());
        } finally {
            file.delete();
        }
    }

    /**
     * A copy of a database package with another user_version, which SQLite keeps big-endian at
     * offset 60 of the file header.
     */
    static byte[] withVersion(byte[] database, int version) {
        byte[] copy = database.clone();
        copy[60] = (byte) (version >>> 24);
        copy[61] = (byte) (version >>> 16);
        copy[62] = (byte) (version >>> 8);
        copy[63] = (byte) version;
        return copy;
    }

    /**
     * The encoding CipherUtil.aesDecode reverses: AES/ECB/PKCS5Padding of the UTF-8 text, keyed by
     * the odd-placed hex digits of the MD5 of intToBytes(timeOffset), CipherUtil's time offset
     * staying 0.
     */
    static byte[] encode(String text) {
        try {
            String hex = Call.md5Hex(new byte[4]);
            StringBuilder key = new StringBuilder();
            for (int i = 1; i < hex.length(); i += 2) {
                key.append(hex.charAt(i));
            }
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE,
                    new SecretKeySpec(key.toString().getBytes(StandardCharsets.US_ASCII), "AES"));
            return cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
