package com.kk.poem.server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import mockwebserver3.MockResponse;
import okio.Buffer;

/**
 * Part of the stand-in for the app's server: the content packages (client/query.do and the package
 * downloads). The store holds each package as the file the app installs (poem_zhujie.db,
 * font_ruifs.ttf, ...; made by PackageFiles); it is served as a zip holding that one file, by its
 * resource name (the file name without its extension). A database package's version is its SQLite
 * user_version, any other package's is 1. Downloads honour a Range "bytes=N-" request, which the
 * app sends to resume. Also the promoted app's APK (client/dispatch.do).
 */
final class Packages {
    static final int NO_PACKAGE = 404;
    static final String APK_TYPE = "application/vnd.android.package-archive";

    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-");

    private Packages() {
    }

    static void register(Router router) {
        router.add("client/query.do", Packages::query);
        router.addPrefix("packages/", Packages::download);
        router.add("client/dispatch.do", Packages::dispatch);
    }

    /** Puts the packages made from the data in dir (data/packages) into the store's map. */
    static void load(File dir, Map<String, byte[]> packages) {
        packages.putAll(PackageFiles.all(dir));
    }

    /**
     * The update query: app, resource, versionCode (the installed version), supportVersion (the
     * package format the app reads). Answers the package the store holds for the resource, every
     * key filled, or status 404 when it holds none.
     */
    static MockResponse query(Call call) throws Exception {
        String resource = call.param("resource");
        String fileName = fileOf(call.store, resource);
        if (fileName == null) {
            return Reply.error(NO_PACKAGE, "没有资源包：" + resource);
        }
        byte[] content = call.store.packages.get(fileName);
        byte[] zip = zip(fileName, content);
        int version = version(fileName, content);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("appName", call.param("app"));
        data.put("resName", resource);
        data.put("versionCode", version);
        data.put("supportVersion", call.intParam("supportVersion", 1));
        data.put("userVersion", String.valueOf(version));
        data.put("updateContent", "");
        data.put("downloadUrl", "http://" + call.host + "/packages/" + resource + ".zip");
        data.put("size", zip.length);
        data.put("md5", Call.md5Hex(zip));
        data.put("patchUrl", "");
        data.put("patchMd5", "");
        data.put("sourceMd5", "");
        return Reply.ok(data);
    }

    /** packages/<resource>.zip, whole or from the byte a Range header asks for. */
    static MockResponse download(Call call) throws Exception {
        String name = call.path.substring("packages/".length());
        String resource = name.endsWith(".zip") ? name.substring(0, name.length() - 4) : name;
        String fileName = fileOf(call.store, resource);
        if (fileName == null) {
            return Reply.httpError(404);
        }
        byte[] zip = zip(fileName, call.store.packages.get(fileName));
        String range = call.header("Range");
        Matcher matcher = range == null ? null : RANGE.matcher(range);
        if (matcher == null || !matcher.matches()) {
            return Reply.file(zip, "application/zip");
        }
        int from = Integer.parseInt(matcher.group(1));
        if (from >= zip.length) {
            return new MockResponse.Builder().code(416)
                    .setHeader("Content-Range", "bytes */" + zip.length).build();
        }
        return new MockResponse.Builder().code(206)
                .setHeader("Content-Type", "application/zip")
                .setHeader("Content-Range", "bytes " + from + "-" + (zip.length - 1) + "/" + zip.length)
                .body(new Buffer().write(zip, from, zip.length - from))
                .build();
    }

    /**
     * client/dispatch.do?app=kkdict&resource=kkdictapp: the promoted dictionary app's package. The
     * replacement has no such app; it answers with an APK-shaped stand-in, a zip archive (as an
     * APK is) that names the app and resource asked for.
     */
    static MockResponse dispatch(Call call) throws Exception {
        if (!"kkdict".equals(call.param("app"))) {
            return Reply.httpError(404);
        }
        String manifest = "Manifest-Version: 1.0\nApp: kkdict\nResource: " + call.param("resource") + "\n";
        return Reply.file(zip("META-INF/MANIFEST.MF", manifest.getBytes(StandardCharsets.UTF_8)),
                APK_TYPE);
    }

    /** The stored file name of a resource, or null. */
    private static String fileOf(Store store, String resource) {
        if (resource == null) {
            return null;
        }
        for (String fileName : store.packages.keySet()) {
            int dot = fileName.lastIndexOf('.');
            if ((dot < 0 ? fileName : fileName.substring(0, dot)).equals(resource)) {
                return fileName;
            }
        }
        return null;
    }

    /** A zip of the one file, the same bytes each time (so its md5 holds between query and download). */
    static byte[] zip(String fileName, byte[] content) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            ZipEntry entry = new ZipEntry(fileName);
            entry.setTime(0L);
            zip.putNextEntry(entry);
            zip.write(content);
            zip.closeEntry();
        }
        return out.toByteArray();
    }

    /** SQLite keeps user_version big-endian at offset 60 of the file header. */
    static int version(String fileName, byte[] content) {
        if (!fileName.endsWith(".db") || content.length < 64) {
            return 1;
        }
        return ((content[60] & 0xff) << 24) | ((content[61] & 0xff) << 16)
                | ((content[62] & 0xff) << 8) | (content[63] & 0xff);
    }
}
