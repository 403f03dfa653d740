package com.kk.poem.server;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mockwebserver3.MockResponse;
import okhttp3.MultipartReader;
import okio.Buffer;

/**
 * Part of the stand-in for the app's server: the app's form posts (HttpPostUtil: url-encoded
 * without a file, multipart with one), the pictures they carry, served under img/, and the share
 * picture upload (api/share/upload.do).
 */
final class Uploads {
    static final String IMAGE_URL = "http://upload.example/img/";

    private static final Pattern PART_NAME = Pattern.compile("name=\"([^\"]*)\"");

    private Uploads() {
    }

    static void register(Router router) {
        router.addPrefix("img/", Uploads::image);
        router.add("api/share/upload.do", Uploads::shareImage);
    }

    /** The text fields and files of a post. */
    static final class Form {
        private final Call call;
        final Map<String, String> fields = new LinkedHashMap<>();
        final Map<String, byte[]> files = new LinkedHashMap<>();

        Form(Call call) {
            this.call = call;
        }

        /** A field of the multipart body, else of the url-encoded body or query (as Call reads them). */
        String field(String name) {
            String value = fields.get(name);
            return value != null ? value : call.param(name);
        }
    }

    static Form read(Call call) throws Exception {
        Form form = new Form(call);
        String type = call.header("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0) {
            return form;
        }
        try (MultipartReader reader = new MultipartReader(new Buffer().write(call.request.getBody()),
                type.substring(at + "boundary=".length()))) {
            MultipartReader.Part part;
            while ((part = reader.nextPart()) != null) {
                String disposition = String.valueOf(part.headers().get("Content-Disposition"));
                Matcher name = PART_NAME.matcher(disposition);
                if (!name.find()) {
                    continue;
                }
                if (disposition.contains("filename=")) {
                    form.files.put(name.group(1), part.body().readByteArray());
                } else {
                    form.fields.put(name.group(1), part.body().readUtf8());
                }
            }
        }
        return form;
    }

    /** Keeps a posted picture and returns the URL it is served under, or null for none. */
    static String keepImage(Store store, byte[] image) {
        if (image == null || image.length == 0) {
            return null;
        }
        String name = store.newId() + ".jpg";
        store.images.put(name, image);
        return IMAGE_URL + name;
    }

    static MockResponse image(Call call) {
        byte[] image = call.store.images.get(call.path.substring("img/".length()));
        return image == null ? Reply.httpError(404) : Reply.file(image, "image/jpeg");
    }

    /** PoemPictureUploadRet {uri}: the picture in part "img", for a share that needs it online. */
    static MockResponse shareImage(Call call) throws Exception {
        String uri = keepImage(call.store, read(call).files.get("img"));
        if (uri == null) {
            return Reply.error(Recitations.NOT_ALLOWED, "no picture");
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("uri", uri);
        return Reply.ok(data);
    }
}
