package com.kk.poem.server;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Part of the stand-in for the app's server: a post. A reply in a forum topic has a topicId; a
 * comment on a poem or a recitation has a poemId; a recitation has an audio file.
 */
public final class Article {
    public String articleId;
    public String topicId;
    public int poemId;
    public String content;
    public String img;
    /** URL of the recording, for a recitation. */
    public String audio;
    public String createdUserId;
    public long createdTime;
    /** Times viewed or played. */
    public int view;
    /** Who praised it: user ids, or the device uuid of someone not logged in. */
    public final Set<String> praisedBy = new LinkedHashSet<>();
    /** When each of praisedBy praised it. */
    public final Map<String, Long> praisedAt = new HashMap<>();

    public boolean isRecitation() {
        return audio != null && !audio.isEmpty();
    }
}
