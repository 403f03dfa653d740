/*
 * Holds the forum banner list; each banner has a title, an image, and a target whose meaning
 * depends on targetType.
 */
package com.kk.poem.net.netbean;

import java.util.List;

/**
 * Reply holding the forum banners.
 */
public class TopicBannerRet {
    private int status;
    private List<TopicBannerInfo> data;

    public int getStatus() {
        return status;
    }

    public List<TopicBannerInfo> getData() {
        return data;
    }

    /**
     * One banner; targetType says what target names: 1 topic, 2 special, 3 group, 4 url.
     */
    public static class TopicBannerInfo {
        private String title;
        private String img;
        /**
         * Text for every targetType, so an id and a url alike arrive as strings.
         */
        private String target;
        private int targetType;

        public String getTitle() {
            return title;
        }

        public String getImg() {
            return img;
        }

        public String getTarget() {
            return target;
        }

        public int getTargetType() {
            return targetType;
        }
    }
}
