/*
 * Holds the image loader's settings: memory cache, downloader, thread count and display size. Each
 * has a default: a BitmapMemoryCache, a DefaultImageDownloader, one thread per available processor
 * and a fresh DisplayOptions. Instances come only from Builder, whose setters write straight into
 * the one LoaderConfig it creates up front.
 */
package com.kk.kkads.config;

import com.kk.kkads.cache.BitmapMemoryCache;
import com.kk.kkads.cache.ImageCache;
import com.kk.kkads.loader.download.DefaultImageDownloader;
import com.kk.kkads.loader.download.ImageDownloader;

public class LoaderConfig {
    private ImageCache memoryCache = new BitmapMemoryCache();
    private ImageDownloader downloader = new DefaultImageDownloader();

    private int threadCount = Runtime.getRuntime().availableProcessors();
    private DisplayOptions displayOptions = new DisplayOptions();

    public ImageCache getMemoryCache() {
        return memoryCache;
    }

    public ImageDownloader getDownloader() {
        return downloader;
    }

    public int getThreadCount() {
        return threadCount;
    }

    public DisplayOptions getDisplayOptions() {
        return displayOptions;
    }

    private LoaderConfig(){

    }

    public static class Builder{
        private LoaderConfig config;

        public Builder(){
            config = new LoaderConfig();
        }

        public Builder setThreadCount(int threadCount) {
            this.config.threadCount = threadCount;
            return this;
        }

        public Builder setMemoryCache(ImageCache memoryCache){
            this.config.memoryCache = memoryCache;
            return this;
        }

        public Builder setDownloader(ImageDownloader downloader) {
            this.config.downloader = downloader;
            return this;
        }

        /**
         * Returns that same object rather than a copy, so setters called after build still change
         * a config already handed out, and repeated build calls return one shared instance.
         */
        public LoaderConfig build(){
            return this.config;
        }

        /**
         * Width and height are written into the config's existing DisplayOptions object instead of
         * replacing it.
         */
        public Builder setDisplayWidth(int width) {
            this.config.displayOptions.width = width;
            return this;
        }

        public Builder setDisplayHeight(int height) {
            this.config.displayOptions.height = height;
            return this;
        }
    }
}
