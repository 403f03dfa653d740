/*
 * Holds the list of system notifications; there is no status field, so a reply's status is not
 * kept. Each SystemTopic carries a type code, a pass flag, the topic's id, title and description,
 * and a free-text message.
 */
package com.kk.poem.net.netbean;

import java.util.List;

/**
 * Reply holding the system notifications.
 */
public class SystemTopicRet {
    private List<SystemTopic> data;

    public List<SystemTopic> getData() {
        return data;
    }

    /**
     * One notification; tp 1 is a topic review result (pass), 2 and 4 carry msg.
     */
    public static class SystemTopic {
        private int tp;
        /**
         * An int rather than a boolean, so callers compare numbers; a missing key reads as 0.
         */
        private int pass;
        private String topicId;
        private String topicTitle;
        private String topicDesc;
        private String msg;

        public int getTp() {
            return tp;
        }

        public int getPass() {
            return pass;
        }

        public String getTopicId() {
            return topicId;
        }

        public String getTopicTitle() {
            return topicTitle;
        }

        public String getTopicDesc() {
            return topicDesc;
        }

        public String getMsg() {
            return msg;
        }
    }
}
