/*
 * Checks the rules that the group screens depend on. These cover a group removed from the store
 * while its page is open, a plain member's pin and delete requests being refused, and a chat-join
 * request that waits for the owner and can be withdrawn. They also cover an owner approving a
 * request and staying in the room, and the create form's required fields. Tests seed the store
 * with GroupsTest's group and topic helpers and sign in through AppTestSupport. Store fields
 * changed while the app runs are edited inside synchronized(server.store()). Outcomes are read
 * from toasts, view visibility and the store's maps.
 */
package com.kk.poem.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.kk.poem.AppTestSupport;
import com.kk.poem.R;
import com.kk.poem.ServerRule;
import com.kk.poem.server.Group;
import com.kk.poem.server.Topic;
import com.kk.poem.server.User;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.kk.poem.AppTestSupport.next;
import static com.kk.poem.AppTestSupport.waitFor;
import static com.kk.poem.activity.GroupsTest.group;
import static com.kk.poem.activity.GroupsTest.groupsPage;
import static com.kk.poem.activity.GroupsTest.me;
import static com.kk.poem.activity.GroupsTest.openGroup;
import static com.kk.poem.activity.GroupsTest.popup;
import static com.kk.poem.activity.GroupsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules that the group jobs rest on: a dismissed group, the owner's rights, joining a chat. */
@RunWith(RobolectricTestRunner.class)
public class GroupRulesTest {
    @Rule
    public ServerRule server = new ServerRule();

    @Test
    public void aGroupDismissedWhileItsPageIsOpenIsGone() throws Exception {
        Group wine = group(server, ForumSteps.addUser(server.store(), "李白"), "饮中八仙");
        MainActivity main = AppTestSupport.launchMain();
        AppTestSupport.signInWithQQ();
        BBSViewGroupActivity page = openGroup(groupsPage(main), "饮中八仙");

        // The group is removed under the store's lock, like every other store edit made while the
        // app is running.
        synchronized (server.store()) {
            server.store().groups.remove(wine.groupId);
        }
        page.findViewById(R.id.view_group_more_btn).performClick();
        // Joining a group that no longer exists yields the server's message. The members map keeps
        // only the owner.
        popup().findViewById(R.id.join_group_btn).performClick();
        waitFor(() -> "圈子不存在或已解散".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, wine.members.size());
        // Clearing toasts ensures that the check after the refresh sees a toast raised by the
        // refresh, not the one left from the join.
        ShadowToast.reset();
        page.listView.startRefresh();
        // Refreshing a page whose group is gone closes the page and repeats the same message.
        waitFor(page::isFinishing);
        assertEquals("圈子不存在或已解散", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void onlyTheOwnerPinsOrDeletesTheTopicsOfAGroup() throws Exception {
        Group wine = group(server, ForumSteps.addUser(server.store(), "李白"), "饮中八仙");
        Topic topic = GroupsTest.topic(server, wine, "将进酒", 1);
        MainActivity main = AppTestSupport.launchMain();
        AppTestSupport.signInWithQQ();
        synchronized (server.store()) {
            wine.members.put(me(server).userId, 2L);
        }
        BBSViewGroupActivity page = openGroup(groupsPage(main), "饮中八仙");
        waitFor(() -> page.topics.size() == 1);
        View row = GroupsTest.topicRow(page, "将进酒");
        // The per-topic menu button is hidden for anyone other than the owner.
        assertEquals(View.GONE, row.findViewById(R.id.bbs_topic_item_more_btn).getVisibility());

        // Were a member's app to ask, the server refuses, and the app shows its answer.
        ShadowToast.reset();
        // A member has no button for these actions, so the activity's methods are called directly.
        // Each refusal raises one toast, taking the count to 1 and then 2.
        page.setTopTopic(topic.topicId, 1);
        waitFor(() -> ShadowToast.shownToastCount() == 1);
        page.deleteTopic(topic.topicId);
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertFalse(ShadowToast.showedToast("删除成功"));
        // Nothing changed on the server: the topic is unpinned, still listed and still stored.
        assertEquals(0, topic.top);
        assertEquals(1, page.topics.size());
        assertTrue(server.store().topics.containsKey(topic.topicId));
    }

    @Test
    public void aRequestToJoinAChatWaitsForTheOwnerAndCanBeTakenBack() throws Exception {
        Group wine = group(server, ForumSteps.addUser(server.store(), "李白"), "饮中八仙");
        MainActivity main = AppTestSupport.launchMain();
        AppTestSupport.signInWithQQ();
        ListView groups = groupsPage(main);
        BBSViewGroupActivity page = openGroup(groups, "饮中八仙");
        page.headHolder.joinChatButton.performClick();
        ImGroupChatDetailActivity chat = next(ImGroupChatDetailActivity.class);
        waitFor(() -> chat.confirmJoinButton.getVisibility() == View.VISIBLE);
        // Confirming sends the join request, and the chat page closes itself.
        chat.confirmJoinButton.performClick();
        waitFor(chat::isFinishing);

        // Asked, not yet in: the page opens no room now; afresh, the room offers to take it back.
        page.headHolder.joinChatButton.performClick();
        // While the request is pending, tapping the button starts no activity.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        page.finish();
        // A freshly opened page loads the pending state, so the room now shows a quit button that
        // withdraws the request. The member count is still 1, the owner alone.
        openGroup(groups, "饮中八仙").headHolder.joinChatButton.performClick();
        ImGroupChatDetailActivity again = next(ImGroupChatDetailActivity.class);
        waitFor(() -> again.quitButton.getVisibility() == View.VISIBLE);
        assertEquals("群成员(1)", text(again, R.id.group_chat_member_count));
        again.quitButton.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_ok).performClick();
        // Withdrawing empties chatApplications and leaves the owner as the only chat member.
        waitFor(() -> wine.chatApplications.isEmpty());
        assertEquals(1, wine.chatMembers.size());
    }

    @Test
    public void theOwnerLetsInWhoAskedAndStaysInTheRoom() throws Exception {
        User du = ForumSteps.addUser(server.store(), "杜甫");
        MainActivity main = AppTestSupport.launchMain();
        AppTestSupport.signInWithQQ();
        // The group is created after signing in, because me(server) needs the signed-in user's id.
        Group mine = group(server, me(server), "花间集");
        synchronized (server.store()) {
            // "apply-1" is the application id that the profile's "bbs_param_from_group_apply_id"
            // extra refers to.
            mine.chatApplications.put("apply-1", du.userId);
        }

        // The request opens the asker's profile, where the owner agrees.
        Intent request = new Intent(RuntimeEnvironment.getApplication(), NetUserInfoActivity.class);
        request.putExtra("bbs_param_user_id", du.userId);
        request.putExtra("bbs_param_from_group_apply_id", "apply-1");
        // The profile is built directly with both extras, rather than reached by navigation.
        NetUserInfoActivity profile = Robolectric.buildActivity(NetUserInfoActivity.class, request).setup().get();
        profile.findViewById(R.id.agree_join_group_chat_btn).performClick();
        waitFor(() -> "已同意".equals(ShadowToast.getTextOfLatestToast()));
        // Agreeing puts the asker into the group's chatMembers.
        assertTrue(mine.chatMembers.containsKey(du.userId));

        // The owner's room: two members, and no way out.
        openGroup(groupsPage(main), "花间集").headHolder.joinChatButton.performClick();
        ImGroupChatDetailActivity room = next(ImGroupChatDetailActivity.class);
        waitFor(() -> "群成员(2)".equals(text(room, R.id.group_chat_member_count)));
        assertEquals("花间集", text(room, R.id.title_only_bar_name));
        // The owner is shown neither a quit button nor a join button.
        assertEquals(View.GONE, room.quitButton.getVisibility());
        assertEquals(View.GONE, room.confirmJoinButton.getVisibility());
    }

    @Test
    public void aNewGroupNeedsANameADescriptionAndACover() {
        // No sign-in is needed, because the form rejects each missing field with a dialog.
        BBSCreateGroupActivity create = Robolectric.buildActivity(BBSCreateGroupActivity.class).setup().get();
        // Each submit reports the first missing field, checked in the order name, description,
        // cover.
        assertEquals("请填写圈子名称", submit(create));
        ((EditText) create.findViewById(R.id.bbs_create_group_title_edit)).setText("西园雅集");
        assertEquals("请填写圈子简介", submit(create));
        ((EditText) create.findViewById(R.id.bbs_create_group_content_edit)).setText("以诗会友");
        assertEquals("请选择圈子封面", submit(create));
        assertFalse(create.isFinishing());
        // The form stays open and no group reached the store.
        assertTrue(server.store().groups.isEmpty());
    }

    /** Submits the form; returns what the dialog it opens says, and closes it. */
    private static String submit(BBSCreateGroupActivity create) {
        create.findViewById(R.id.create_group_submit_text).performClick();
        // The message is read before the dialog is cancelled, so the next submit's dialog is the
        // latest one.
        String message = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text_content)).getText()
                .toString();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_cancel).performClick();
        return message;
    }
}
