package com.kk.poem.server;

import java.util.LinkedHashMap;
import java.util.Map;

import mockwebserver3.MockResponse;

/**
 * Part of the stand-in for the app's server: the pictures that the app's posts carry (Call reads
 * them), served under img/, and the share picture upload (api/share/upload.do).
 */
final class Uploads {
    static final String IMAGE_URL = "http://upload.example/img/";

    private Uploads() {
    }

    static void register(Router router) {
        router.addPrefix("img/", Uploads::image);
        router.add("api/share/upload.do", Uploads::shareImage);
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
    static MockResponse shareImage(Call call) {
        String uri = keepImage(call.store, call.file("img"));
        if (uri == null) {
            return Reply.error(Reply.NOT_ALLOWED, "请选择图片");
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("uri", uri);
        return Reply.ok(data);
    }
}
