package com.kk.poem.server;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Part of the stand-in for the app's server: everything it keeps, in memory. It starts empty but
 * for the data files that ship in stubs/server/data; the app's own calls fill it.
 * Endpoints run one at a time (the server locks the store around each), so nothing here locks.
 */
public final class Store {
    final File dataDir;

    public final Map<String, User> users = new LinkedHashMap<>();
    /** Session id to user id. */
    public final Map<String, String> sessions = new HashMap<>();
    /** Posts of every kind, by id: forum replies, poem comments and recitations. */
    public final Map<String, Article> articles = new LinkedHashMap<>();
    /** Uploaded recordings (api/article/addPoemAudio.do), by the recitation's article id. */
    public final Map<String, byte[]> recordings = new HashMap<>();
    /** Forum topics, by id, in order of creation (Topics). */
    public final Map<String, Topic> topics = new LinkedHashMap<>();
    /** Comments on posts, by id, in order of writing (ForumArticles). */
    public final Map<String, Comment> comments = new LinkedHashMap<>();
    /** Groups, by id, in order of creation (Groups). */
    public final Map<String, Group> groups = new LinkedHashMap<>();
    /** Pictures posted with forum replies, group covers and shared images, by their file name (Uploads). */
    public final Map<String, byte[]> images = new HashMap<>();
    /** Reports of content (api/report/add.do), each its type, sourceId and reporter. */
    public final List<Map<String, String>> reports = new ArrayList<>();
    /** The forum banners (api/recommend/list.do on the forum host); none until a test adds some. */
    public final List<Banner> banners = new ArrayList<>();
    /** Specials: a special's id to the ids of its topics; none until a test adds some. */
    public final Map<String, List<String>> specials = new LinkedHashMap<>();
    public final List<Message> messages = new ArrayList<>();
    /** Synced read lists (DataSync): each account's collections, by userId, then metadata/parentId. */
    public final Map<String, Map<String, DataSync.Collection>> syncData = new HashMap<>();
    /** Phone accounts, SMS codes, sign-in tokens and portraits (Accounts). */
    public final Accounts.Keys accounts = new Accounts.Keys();
    /** How often each poem was opened (api/stat/dot.do action 1), by poem id, in order of first read. */
    public final Map<Integer, Integer> poemReads = new LinkedHashMap<>();
    /** The home page banner (data/cover.json), or null. */
    public final Cover cover;
    /** The ad server's session reports (ads/report.do), each its reqId, adsId, start and end codes. */
    public final List<Map<String, String>> adReports = new ArrayList<>();
    /** Whether the ad server hands every position to GDT (fillType 1, no items) instead of the house ad. */
    public boolean adsByGdt;
    /** How many house ads the ad server answers with; one unless a test asks for more. */
    public int houseAds = 1;
    /** Content packages (client/query.do), by the name of the file each installs; made from data/packages at start. */
    public final Map<String, byte[]> packages = new LinkedHashMap<>();
    /** The poems the server holds (PoemSearch finds them, PoemTexts gives their texts); data/poems.json at start. */
    public final List<PoemSearch.Poem> poems = new ArrayList<>();
    /** The online parameters that the online config stand-in fetches (OnlineConfig); none until a test adds some. */
    public final Map<String, String> onlineConfig = new HashMap<>();

    private long lastId;

    public static class Banner {
        public String title;
        public String img;
        /** A topic id, special id, group id or web address, as targetType says (1 to 4). */
        public String target;
        public int targetType;
    }

    public static class Cover {
        /** A poem category: tapping the banner opens it. */
        public String tp;
        /** The banner image. */
        public String url;
    }

    Store(File dataDir) {
        this.dataDir = dataDir;
        this.cover = read("cover.json", Cover.class);
        Packages.load(new File(dataDir, "packages"), packages);
        PoemSearch.Poem[] shipped = read("poems.json", PoemSearch.Poem[].class);
        if (shipped != null) {
            java.util.Collections.addAll(poems, shipped);
        }
    }

    private <T> T read(String name, Class<T> type) {
        File file = new File(dataDir, name);
        if (!file.isFile()) {
            return null;
        }
        try {
            return Reply.GSON.fromJson(new String(java.nio.file.Files.readAllBytes(file.toPath()),
                    StandardCharsets.UTF_8), type);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Offers a database package (e.g. "poem_zhujie.db") at another version, as a newer or older release. */
    public void setPackageVersion(String fileName, int version) {
        packages.put(fileName, PackageFiles.withVersion(packages.get(fileName), version));
    }

    /** A new id for any record; ids are strings in the app's API. */
    public String newId() {
        return String.valueOf(++lastId);
    }

    /** Starts a session for the user and returns its id, for the session cookie. */
    public String newSession(User user) {
        String sessionId = UUID.randomUUID().toString().replace("-", "");
        sessions.put(sessionId, user.userId);
        return sessionId;
    }

    public User sessionUser(String sessionId) {
        String userId = sessionId == null ? null : sessions.get(sessionId);
        return userId == null ? null : users.get(userId);
    }

    /** Whether user a follows user b. */
    public boolean follows(String a, String b) {
        User user = a == null ? null : users.get(a);
        return user != null && user.following.contains(b);
    }

    /** How many users follow the given one. */
    public int fansOf(String userId) {
        int fans = 0;
        for (User user : users.values()) {
            if (user.following.contains(userId)) {
                fans++;
            }
        }
        return fans;
    }
}
