package com.telvolio.webapp.modes;

import java.io.Serializable;

/**
 * Splash ad as answered by the server ({"datas": {...}}). It is stored serialized in the
 * preference "advObject" and read back by the splash screen.
 */
public class AdveMode implements Serializable {
    /**
     * A fixed id keeps the stored "advObject" readable. Changing it makes the stored ad fail to
     * deserialize.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Named after the server key "datas".
     */
    private Datas datas;

    public Datas getDatas() {
        return datas;
    }

    public void setDatas(Datas datas) {
        this.datas = datas;
    }

    /**
     * The ad itself.
     */
    public static class Datas implements Serializable {
        /**
         * Fixed for the same reason: it is part of the stored object.
         */
        private static final long serialVersionUID = 1L;

        /** 0 = image, 1 = video. */
        private int is_video;
        /** How long an image ad stays, in milliseconds. */
        private long ad_delay_time;
        /** Page opened when the ad is clicked. */
        private String ad_url;
        /** Address of the image or video file that is downloaded and shown. */
        private String ad_file;

        public int getIs_video() {
            return is_video;
        }

        public void setIs_video(int is_video) {
            this.is_video = is_video;
        }

        public long getAd_delay_time() {
            return ad_delay_time;
        }

        public void setAd_delay_time(long ad_delay_time) {
            this.ad_delay_time = ad_delay_time;
        }

        public String getAd_url() {
            return ad_url;
        }

        public void setAd_url(String ad_url) {
            this.ad_url = ad_url;
        }

        public String getAd_file() {
            return ad_file;
        }
    }
}
