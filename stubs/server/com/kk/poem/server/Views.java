package com.kk.poem.server;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Part of the stand-in for the app's server: the JSON shapes of its records as the app's beans
 * read them (field names as in com.kk.poem.net.netbean), seen by a given viewer.
 */
public final class Views {

    private Views() {
    }

    /** NetUser, as api/profile/myInfo.do and the profile pages read it. */
    public static Map<String, Object> netUser(Store store, User user) {
        Map<String, Object> view = new LinkedHashMap<>();
        view.put("userId", user.userId);
        view.put("nickname", user.nickname);
        view.put("portrait", user.portrait);
        view.put("sportrait", user.sportrait);
        view.put("tags", user.tags);
        view.put("type", user.type);
        view.put("approveAuth", user.approveAuth);
        view.put("groupAuth", user.groupAuth);
        view.put("gender", user.gender);
        view.put("birthday", user.birthday);
        view.put("fans", store.fansOf(user.userId));
        view.put("follow", user.following.size());
        view.put("articleCount", articleCount(store, user.userId));
        return view;
    }

    /** How many posts of any kind the user has written. */
    static int articleCount(Store store, String userId) {
        int count = 0;
        for (Article article : store.articles.values()) {
            if (userId.equals(article.createdUserId)) {
                count++;
            }
        }
        return count;
    }

    /**
     * PoemArticle (a comment on a poem, or a recitation: topicType 4), seen by the given praiser
     * (user id or device uuid) and logged-in viewer (or null).
     */
    public static Map<String, Object> poemArticle(Store store, Article article, String praiser, User viewer) {
        Map<String, Object> view = new LinkedHashMap<>();
        view.put("articleId", article.articleId);
        view.put("poemId", article.poemId);
        view.put("topicId", article.topicId);
        view.put("topicType", article.isRecitation() ? 4 : 0);
        view.put("content", article.content);
        view.put("img", article.img);
        view.put("audio", article.audio);
        view.put("praise", article.praisedBy.size());
        view.put("view", article.view);
        view.put("praiseStatus", praiser != null && article.praisedBy.contains(praiser) ? 1 : 0);
        view.put("followStatus", viewer != null && store.follows(viewer.userId, article.createdUserId) ? 2 : 1);
        view.put("createdTime", article.createdTime);
        putCreator(store, view, article.createdUserId);
        return view;
    }

    /** createdUserId, createdNickname, createdPortrait and createdSportrait of a record. */
    public static void putCreator(Store store, Map<String, Object> view, String userId) {
        User user = store.users.get(userId);
        view.put("createdUserId", userId);
        if (user != null) {
            view.put("createdNickname", user.nickname);
            view.put("createdPortrait", user.portrait);
            view.put("createdSportrait", user.sportrait);
        }
    }
}
