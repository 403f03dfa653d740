package com.kk.poem;

import com.kk.poem.data2.AccountManager;
import com.kk.poem.server.PoemServer;
import com.kk.poem.server.Store;
import com.kk.poem.view.BbsTopicFragment;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the replacement for the app's server once per JVM (or Robolectric sandbox), points this
 * JVM's proxy settings and TLS trust at it, and gives each test an empty store. The app is signed
 * out and its feeds hold no recommended topics: a session or topics of an earlier test (kept in the
 * app's statics) belong to the store before, and a new app process starts without them.
 * Use as: {@code @Rule public ServerRule server = new ServerRule();}
 */
public class ServerRule extends ExternalResource {
    /**
     * Set in before(); store() is usable only inside a test.
     */
    private PoemServer server;

    @Override
    protected void before() throws Throwable {
        server = PoemServer.start();
        // The store is emptied for each test even though the server keeps running.
        server.reset();
        AccountManager.getInstance(RuntimeEnvironment.getApplication()).logout();
        // Pending topics sit in a static, so an earlier test's would show in this one's feeds.
        BbsTopicFragment.PendingTopics.clearPending();
    }

    public Store store() {
        return server.store();
    }
}
