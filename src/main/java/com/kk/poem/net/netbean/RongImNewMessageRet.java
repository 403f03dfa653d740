/*
 * Holds a reply whose data is a list of chat system messages, each with a type code and the sender
 * and group details shown for it. Fields are private with getters only, so their values come from
 * deserialization, and a key missing from the JSON leaves the Java default: 0 for tp and null for
 * the strings.
 */
package com.kk.poem.net.netbean;

import java.util.List;

/**
 * Reply holding the chat system messages.
 */
public class RongImNewMessageRet {
    private int status;
    private List<NewMessage> data;

    public int getStatus() {
        return status;
    }

    public List<NewMessage> getData() {
        return data;
    }

    /**
     * One message; tp 82 is a request to join the user's group (applyId).
     */
    public static class NewMessage {
        /**
         * A missing tp reads as 0, which is not the join-request type.
         */
        private int tp;
        private String userId;
        private String nickname;
        private String portrait;
        private String sportrait;
        private String groupName;
        private String applyId;

        public int getTp() {
            return tp;
        }

        public String getUserId() {
            return userId;
        }

        public String getNickname() {
            return nickname;
        }

        public String getPortrait() {
            return portrait;
        }

        public String getSportrait() {
            return sportrait;
        }

        public String getGroupName() {
            return groupName;
        }

        public String getApplyId() {
            return applyId;
        }
    }
}
