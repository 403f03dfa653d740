package com.kk.poem.server;

import java.util.LinkedHashMap;
import java.util.Map;

import mockwebserver3.MockResponse;

/** Part of the stand-in for the app's server: the notification centre. */
final class Messages {
    static final String[] COUNTERS = {"commentCount", "praiseCount", "fansCount", "topicReplyMy",
            "topicReplyFollow", "topicAudit", "newEvent", "poemCommentCount", "poemPraiseCount"};

    private Messages() {
    }

    static void register(Router router) {
        router.add("api/message/getMsgInfo.do", Messages::counts);
    }

    /** MessageCountRet: the session user's unread notices by kind, or -597 without a session. */
    static MockResponse counts(Call call) {
        User user = call.user();
        if (user == null) {
            return Reply.notLoggedIn();
        }
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (String counter : COUNTERS) {
            counts.put(counter, 0);
        }
        for (Message message : call.store.messages) {
            if (user.userId.equals(message.userId) && !message.read) {
                counts.merge(message.kind, 1, Integer::sum);
            }
        }
        return Reply.ok(counts);
    }
}
