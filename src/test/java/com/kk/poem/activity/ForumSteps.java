package com.kk.poem.activity;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.kk.poem.AppTestSupport;
import com.kk.poem.R;
import com.kk.poem.data2.AccountManager;
import com.kk.poem.server.Article;
import com.kk.poem.server.Store;
import com.kk.poem.server.Topic;
import com.kk.poem.server.User;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertNotNull;

/**
 * Steps that the forum, account, group and message tests share: other users' records on the
 * server, the forum tab, rows.
 */
final class ForumSteps {

    private ForumSteps() {
    }

    /**
     * Another user, as the server keeps one who signed in elsewhere. The store is locked while a
     * record is added, as the server locks it while it answers the app.
     */
    static User addUser(Store store, String nickname) {
        User user = new User();
        user.nickname = nickname;
        user.portrait = "http://upload.example/res/portrait.png";
        user.type = 1;
        synchronized (store) {
            user.userId = store.newId();
            store.users.put(user.userId, user);
        }
        return user;
    }

    /** A published topic of the given type (Topic.NORMAL, POETRY), created by author just now. */
    static Topic addTopic(Store store, User author, String title, int type) {
        Topic topic = new Topic();
        topic.title = title;
        topic.description = title + "，诸君以为如何？";
        topic.type = type;
        topic.status = Topic.PUBLISHED;
        topic.createdUserId = author.userId;
        topic.createdTime = System.currentTimeMillis();
        synchronized (store) {
            topic.topicId = store.newId();
            store.topics.put(topic.topicId, topic);
        }
        return topic;
    }

    /** A reply by author in the topic. */
    static Article addReply(Store store, Topic topic, User author, String content) {
        Article article = new Article();
        article.topicId = topic.topicId;
        article.content = content;
        article.createdUserId = author.userId;
        article.createdTime = System.currentTimeMillis();
        synchronized (store) {
            article.articleId = store.newId();
            store.articles.put(article.articleId, article);
        }
        return article;
    }

    /** The replies that the server keeps for the topic. */
    static List<Article> repliesOf(Store store, Topic topic) {
        List<Article> replies = new ArrayList<>();
        for (Article article : store.articles.values()) {
            if (topic.topicId.equals(article.topicId)) {
                replies.add(article);
            }
        }
        return replies;
    }

    /** Signs in with QQ on the app's login screen and returns the server's record of the user. */
    static User signIn(Store store) {
        AppTestSupport.signInWithQQ();
        User me = store.users.get(account().getUserInfo().getUserId());
        assertNotNull(me);
        return me;
    }

    static AccountManager account() {
        return AccountManager.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * The forum grants the user a rank (type 2 may create topics and poetry, approveAuth 2 may
     * review topics) and tells the app by push (forum message, subtype 3); the app then reloads
     * the user's profile.
     */
    static void grant(User me, int type, int approveAuth) {
        me.type = type;
        me.approveAuth = approveAuth;
        UMessage message = new UMessage();
        message.custom = "{\"type\":1,\"subType\":3}";
        PushAgent.deliverMessage(RuntimeEnvironment.getApplication(), message, false);
        AppTestSupport.waitFor(() -> account().getUserInfo().getType() == type
                && account().getUserInfo().getApproveAuth() == approveAuth);
    }

    /** Opens the forum from the drawer and then its page 0 驿站, 1 清茶 or 2 觅知音; returns the page. */
    static View openForum(MainActivity main, int page) {
        main.findViewById(R.id.side_bar_chashe_btn).performClick();
        AppTestSupport.idle(500);
        int[] tabs = {R.id.bbs_main_title_yizhan, R.id.bbs_main_title_qingcha, R.id.bbs_main_title_mizhiyin};
        main.findViewById(tabs[page]).performClick();
        AppTestSupport.idle(500);
        ViewPager pager = main.findViewById(R.id.bbs_main_viewpager);
        return pager.getChildAt(page);
    }

    /** The list with listId on page index of the view pager pagerId. */
    static View pageList(Activity activity, int pagerId, int index, int listId) {
        ViewPager pager = activity.findViewById(pagerId);
        AppTestSupport.waitFor(() -> pager.getChildCount() > index);
        return pager.getChildAt(index).findViewById(listId);
    }

    /** The shown row of the list that holds the text; waits for it to be loaded. */
    static View row(ListView list, String text) {
        View[] found = new View[1];
        AppTestSupport.waitFor(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                View child = list.getChildAt(i);
                if (child.isShown() && find(child, text) != null) {
                    found[0] = child;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Taps the row of the list that holds the text. */
    static void tapRow(ListView list, String text) {
        View row = row(list, text);
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        AppTestSupport.idle(500);
    }

    /** The shown text view within the view that shows the text, or null. */
    static TextView find(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Whether the screen shows the text. */
    static boolean shows(Activity activity, String text) {
        return find(activity.getWindow().getDecorView(), text) != null;
    }

    static boolean shows(Dialog dialog, String text) {
        return find(dialog.getWindow().getDecorView(), text) != null;
    }

    /** Taps the shown view within root that shows the text, once it shows. */
    static void tap(View root, String text) {
        AppTestSupport.waitFor(() -> find(root, text) != null);
        find(root, text).performClick();
        AppTestSupport.idle(500);
    }

    static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    static void type(Activity activity, int id, String text) {
        type(activity.getWindow().getDecorView(), id, text);
    }
}
