package com.kk.poem.net.upload2;

import java.util.Map;

/**
 * Posts a profile change, with an optional portrait, as a multipart post.
 */
public interface UserInfoAction {
    /**
     * params become form fields; filePath names the portrait to attach.
     */
    void post(String url, Map<String, String> params, String filePath);
}
