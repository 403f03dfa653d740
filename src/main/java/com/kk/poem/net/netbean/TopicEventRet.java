/*
 * Holds one response made of an int status, a message string and a list of TopicEvent entries.
 * Each entry describes a topic with its author, text, counters, last reply time and a list of user
 * strings. The classes only store and return values and do no validation, so data may be null when
 * nothing was set.
 */
package com.kk.poem.net.netbean;

import java.util.List;

public class TopicEventRet {
    /**
     * Null until setData is called. The getter hands back the same list reference, so callers
     * share one list.
     */
    private List<TopicEvent> data;
    private String message;
    private int status;

    public List<TopicEvent> getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    public int getStatus() {
        return status;
    }

    public void setData(List<TopicEvent> data) {
        this.data = data;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Static nested, so an instance needs no outer TopicEventRet. It carries fewer fields than
     * Topic but adds lastReplyTime and userList.
     */
    public static class TopicEvent {
        private String createdNickname;
        private String createdPortrait;
        private String createdSportrait;
        private String createdUserId;
        private String description;
        private long lastReplyTime;
        private int reply;
        private String title;
        private String topicId;
        private int type;
        /**
         * Stored exactly as given by setUserList. It may be null, and getUserList returns that
         * same reference.
         */
        private List<String> userList;
        private int view;

        public String getCreatedNickname() {
            return createdNickname;
        }

        public String getCreatedPortrait() {
            return createdPortrait;
        }

        public String getCreatedSportrait() {
            return createdSportrait;
        }

        public String getCreatedUserId() {
            return createdUserId;
        }

        public String getDescription() {
            return description;
        }

        public long getLastReplyTime() {
            return lastReplyTime;
        }

        public int getReply() {
            return reply;
        }

        public String getTitle() {
            return title;
        }

        public String getTopicId() {
            return topicId;
        }

        public int getType() {
            return type;
        }

        public List<String> getUserList() {
            return userList;
        }

        public int getView() {
            return view;
        }

        public void setCreatedNickname(String createdNickname) {
            this.createdNickname = createdNickname;
        }

        public void setCreatedPortrait(String createdPortrait) {
            this.createdPortrait = createdPortrait;
        }

        public void setCreatedSportrait(String createdSportrait) {
            this.createdSportrait = createdSportrait;
        }

        public void setCreatedUserId(String createdUserId) {
            this.createdUserId = createdUserId;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setLastReplyTime(long lastReplyTime) {
            this.lastReplyTime = lastReplyTime;
        }

        public void setReply(int reply) {
            this.reply = reply;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setTopicId(String topicId) {
            this.topicId = topicId;
        }

        public void setType(int type) {
            this.type = type;
        }

        public void setUserList(List<String> userList) {
            this.userList = userList;
        }

        public void setView(int view) {
            this.view = view;
        }
    }
}
