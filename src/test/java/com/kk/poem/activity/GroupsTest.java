/*
 * Runs end-to-end group scenarios from the forum tab and holds static helpers that GroupRulesTest
 * also uses. group and topic seed the Store directly, taking ids from newId inside synchronized
 * blocks. me finds the signed-in user in the store through AccountManager's user id, so it only
 * works after a sign-in. groupsPage, openGroup, openDetail, topicRow and pageList click through
 * the real screens and use waitFor or idle until the server's answers have arrived. rowOf,
 * rowShowing, shows and text read list items or the visible view tree. Each test seeds, launches,
 * signs in, navigates and acts, then asserts on toasts, views and store state.
 */
package com.kk.poem.activity;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.kk.poem.AppTestSupport;
import com.kk.poem.R;
import com.kk.poem.ServerRule;
import com.kk.poem.data2.AccountManager;
import com.kk.poem.server.Group;
import com.kk.poem.server.Topic;
import com.kk.poem.server.User;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.kk.poem.AppTestSupport.next;
import static com.kk.poem.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Browse, join and manage a group, create or edit one, its details and members, quit
 * or dismiss, its chat room: each from the forum tab.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupsTest {
    @Rule
    public ServerRule server = new ServerRule();

    @Test
    public void browseTheGroupsOfTheForumTabAndJoinOne() throws Exception {
        // This seeds two groups owned by others, with one topic only in the first.
        Group wine = group(server, ForumSteps.addUser(server.store(), "李白"), "饮中八仙");
        topic(server, wine, "将进酒", 1);
        group(server, ForumSteps.addUser(server.store(), "嵇康"), "竹林七贤");
        MainActivity main = AppTestSupport.launchMain();
        AppTestSupport.signInWithQQ();

        // 觅知音: no group of mine yet, so the hot groups; "发现圈子" lists all of them.
        ListView groups = groupsPage(main);
        // With no group joined yet, the page shows the 热门圈子 heading and the hot groups.
        waitFor(() -> shows(groups, "热门圈子") && shows(groups, "竹林七贤"));
        main.findViewById(R.id.bbs_found_group_btn).performClick();
        ListView all = next(AllGroupListActivity.class).findViewById(R.id.bbs_group_list);
        waitFor(() -> shows(all, "饮中八仙") && shows(all, "竹林七贤"));

        BBSViewGroupActivity page = openGroup(groups, "饮中八仙");
        waitFor(() -> shows(page.listView, "将进酒"));
        assertTrue(shows(page.listView, "圈主：李白"));

        // The author of a topic: their profile lists the groups they created.
        topicRow(page, "将进酒").findViewById(R.id.bbs_topic_item_author_text).performClick();
        // The author's profile opens their group pages, and tab 1 lists the groups they created.
        next(NetUserInfoActivity.class).findViewById(R.id.netuser_group_btn).performClick();
        NetUserGroupActivity theirs = next(NetUserGroupActivity.class);
        theirs.findViewById(R.id.my_group_created_btn).performClick();
        ListView created = pageList(theirs, 1);
        waitFor(() -> shows(created, "饮中八仙"));
        theirs.finish();

        page.findViewById(R.id.view_group_create_topic_btn).performClick();
        // Before joining, creating a topic is refused with a toast only.
        assertEquals("请先加入圈子", ShadowToast.getTextOfLatestToast());

        page.findViewById(R.id.view_group_more_btn).performClick();
        popup().findViewById(R.id.join_group_btn).performClick();
        waitFor(() -> "加入圈子成功".equals(ShadowToast.getTextOfLatestToast()));
        // Joining adds my user id to the group's members map.
        assertTrue(wine.members.containsKey(me(server).userId));

        // Now it heads 我的圈子.
        page.finish();
        ((com.kk.poem.view.MultiListView) groups).startRefreshing();
        waitFor(() -> shows(groups, "我的圈子"));
        // rowOf also finds the heading, whose item has no group id and is matched by its local
        // name. The row after the heading is the first of my groups, so heading plus 1 gives 饮中八仙.
        assertEquals("饮中八仙", nameAt(groups, rowOf(groups, "我的圈子") + 1));
    }

    @Test
    public void theOwnerPinsAndDeletesTopicsOfAGroupFoundUnderMyGroups() throws Exception {
        MainActivity main = AppTestSupport.launchMain();
        AppTestSupport.signInWithQQ();
        Group mine = group(server, me(server), "花间集");
        // Creation times 1 and 2 order the two topics. The newer one, 春夜喜雨, is listed first, as
        // the next assertion checks.
        Topic older = topic(server, mine, "月下独酌", 1);
        topic(server, mine, "春夜喜雨", 2);

        main.findViewById(R.id.userinfo_layout).performClick();
        next(MineInfoActivity.class).findViewById(R.id.mine_group_btn).performClick();
        BBSMineGroupActivity myGroups = next(BBSMineGroupActivity.class);
        myGroups.findViewById(R.id.my_group_created_btn).performClick();
        ListView created = pageList(myGroups, 1);
        waitFor(() -> shows(created, "花间集"));
        created.performItemClick(null, rowOf(created, "花间集"), 0);
        BBSViewGroupActivity page = next(BBSViewGroupActivity.class);
        waitFor(() -> page.topics.size() == 2);
        assertEquals("春夜喜雨", page.topics.get(0).getTitle());

        // Pinned, the older topic comes first.
        topicMenu(page, "月下独酌").findViewById(R.id.group_topic_up_btn).performClick();
        // Pinning sets top to 1 in the store, but the list only reorders after a refresh.
        waitFor(() -> "置顶成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, older.top);
        page.listView.startRefresh();
        waitFor(() -> "月下独酌".equals(page.topics.get(0).getTitle()));
        // The pinned row carries the 置顶 label.
        assertTrue(shows(page.listView, "置顶"));

        topicMenu(page, "春夜喜雨").findViewById(R.id.group_topic_delete_btn).performClick();
        // Deleting removes the topic both from the page's list and from the store, taking each
        // count from 2 to 1.
        waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, page.topics.size());
        assertEquals(1, server.store().topics.size());
    }

    @Test
    public void createAGroupFromTheForumTabThenEditItAfterItsReview() throws Exception {
        MainActivity main = AppTestSupport.launchMain();
        AppTestSupport.signInWithQQ();
        // The drawer has the profile of the first sign-in, whose late answer would undo the second's.
        waitFor(() -> "粉丝 0".equals(text(main, R.id.side_bar_fans)));
        // The server lets me create groups; signing in again tells the app.
        synchronized (server.store()) {
            me(server).groupAuth = 2;
        }
        AppTestSupport.signInWithQQ();

        groupsPage(main);
        // The create button appears only after the second sign-in carries the new permission.
        assertEquals(View.VISIBLE, main.findViewById(R.id.create_group_btn).getVisibility());
        main.findViewById(R.id.create_group_btn).performClick();
        BBSCreateGroupActivity create = next(BBSCreateGroupActivity.class);
        type(create, R.id.bbs_create_group_title_edit, "西园雅集");
        type(create, R.id.bbs_create_group_content_edit, "文人雅士，以诗会友");
        create.findViewById(R.id.bbs_create_group_select_cover_btn).performClick();
        AppTestSupport.pickPicture(create);
        // Picking a cover reveals the cover preview.
        assertEquals(View.VISIBLE, create.findViewById(R.id.convert_layout).getVisibility());
        create.findViewById(R.id.create_group_submit_text).performClick();
        waitFor(() -> shows(ShadowDialog.getLatestDialog().findViewById(R.id.text_content), "圈子正在审核中"));
        // Nothing is tapped after the review notice, and after 2000 ms of idle time the form has
        // closed by itself.
        AppTestSupport.idle(2000);
        assertTrue(create.isFinishing());
        // The store had no groups before, so its only group is the new one.
        Group group = server.store().groups.values().iterator().next();
        assertEquals("西园雅集", group.name);
        assertEquals(me(server).userId, group.createdUserId);
        // The cover's key is the last path segment of group.img, so ".../img/7.jpg" gives "7.jpg",
        // and it must be in store.images.
        assertNotNull(server.store().images.get(group.img.substring(group.img.lastIndexOf('/') + 1)));

        // Refused in review, it offers to be edited from my groups.
        synchronized (server.store()) {
            group.status = 4;
        }
        main.findViewById(R.id.userinfo_layout).performClick();
        next(MineInfoActivity.class).findViewById(R.id.mine_group_btn).performClick();
        BBSMineGroupActivity myGroups = next(BBSMineGroupActivity.class);
        myGroups.findViewById(R.id.my_group_created_btn).performClick();
        ListView created = pageList(myGroups, 1);
        waitFor(() -> shows(created, "未通过"));
        // Tapping the refused group opens a dialog whose OK opens the form in edit mode, titled
        // 修改圈子 and prefilled with the name.
        created.performItemClick(null, rowOf(created, "西园雅集"), 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.button_ok).performClick();
        BBSCreateGroupActivity edit = next(BBSCreateGroupActivity.class);
        assertEquals("修改圈子", text(edit, R.id.create_group_title));
        assertEquals("西园雅集", text(edit, R.id.bbs_create_group_title_edit));
        type(edit, R.id.bbs_create_group_content_edit, "曲水流觞");
        edit.findViewById(R.id.create_group_submit_text).performClick();
        // Saving the edit changes the description and returns the group to IN_REVIEW.
        waitFor(() -> "曲水流觞".equals(group.description));
        assertEquals(Group.IN_REVIEW, group.status);
    }

    @Test
    public void groupDetailsAndMembers_thenAMemberQuitsAndTheOwnerDismisses() throws Exception {
        User li = ForumSteps.addUser(server.store(), "李白");
        Group wine = group(server, li, "饮中八仙");
        // 杜甫 joins before launch, so with the owner and me the group has three members.
        wine.members.put(ForumSteps.addUser(server.store(), "杜甫").userId, 1L);
        MainActivity main = AppTestSupport.launchMain();
        AppTestSupport.signInWithQQ();
        synchronized (server.store()) {
            wine.members.put(me(server).userId, 2L);
        }
        Group mine = group(server, me(server), "花间集");

        ListView groups = groupsPage(main);
        BBSViewGroupActivity page = openGroup(groups, "饮中八仙");
        // openDetail returns once the member count text is filled. The member views and the count
        // come separately, so both are awaited.
        BBSGroupDetailActivity detail = openDetail(page);
        // The members and the group's count come in two answers.
        waitFor(() -> detail.memberListLayout.getChildCount() == 3
                && "圈子成员(3)".equals(text(detail, R.id.group_member_count)));
        assertEquals("饮中八仙", text(detail, R.id.group_name));
        assertEquals("李白", text(detail, R.id.group_user_info_nickname));
        detail.findViewById(R.id.group_member_list_btn).performClick();
        BBSGroupMemberListActivity members = next(BBSGroupMemberListActivity.class);
        ListView memberList = members.findViewById(R.id.bbs_relate_user_list);
        waitFor(() -> shows(memberList, "李白") && shows(memberList, "杜甫"));

        // A member quits; the group page learns of it.
        assertEquals("退出圈子", text(detail, R.id.group_delete_btn));
        // For a non-owner the button reads 退出圈子, and confirming it quits.
        detail.findViewById(R.id.group_delete_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_ok).performClick();
        waitFor(() -> "已退出圈子".equals(ShadowToast.getTextOfLatestToast()));
        // The members map drops from 3 to 2, and the still-open group page's join status falls to
        // 0 without reopening.
        assertEquals(2, wine.members.size());
        assertEquals(0, page.group.getJoinStatus());

        // The owner dismisses theirs, and its page closes.
        BBSViewGroupActivity minePage = openGroup(groups, "花间集");
        BBSGroupDetailActivity mineDetail = openDetail(minePage);
        // For the owner the same button reads 解散圈子.
        assertEquals("解散圈子", text(mineDetail, R.id.group_delete_btn));
        mineDetail.findViewById(R.id.group_delete_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_ok).performClick();
        waitFor(mineDetail::isFinishing);
        assertEquals("圈子已解散", ShadowToast.getTextOfLatestToast());
        // Dismissing closes both the detail page and the group's own page, and removes the group
        // from the store.
        assertTrue(minePage.isFinishing());
        assertFalse(server.store().groups.containsKey(mine.groupId));
    }

    @Test
    public void joinAHotGroupChatThenQuitItOnceTheOwnerLetMeIn() throws Exception {
        Group wine = group(server, ForumSteps.addUser(server.store(), "李白"), "饮中八仙");
        MainActivity main = AppTestSupport.launchMain();
        AppTestSupport.signInWithQQ();

        // The hot page of the forum tab lists the hot chats.
        main.findViewById(R.id.side_bar_chashe_btn).performClick();
        AppTestSupport.idle(500);
        ListView hot = main.findViewById(R.id.bbs_funny_topic_list);
        // rowShowing checks only child views on screen, so the wait lasts until the group's row is
        // actually laid out.
        waitFor(() -> shows(hot, "热门群聊") && rowShowing(hot, "饮中八仙") != null);
        View row = rowShowing(hot, "饮中八仙");
        // The row's list position comes from getPositionForView, so it accounts for the heading
        // rows above it.
        hot.performItemClick(row, hot.getPositionForView(row), 0);
        ImGroupChatDetailActivity chat = next(ImGroupChatDetailActivity.class);
        // The room's details and its members come in two answers.
        waitFor(() -> "加入群聊".equals(text(chat, R.id.title_only_bar_name))
                && "群成员(1)".equals(text(chat, R.id.group_chat_member_count)));
        chat.findViewById(R.id.confirm_join_group_chat_btn).performClick();
        waitFor(chat::isFinishing);
        assertEquals("已发送入群申请", ShadowToast.getTextOfLatestToast());
        // The request is recorded as my user id among the group's chatApplications.
        assertTrue(wine.chatApplications.containsValue(me(server).userId));

        // The owner agrees; from the group's page, the room now offers to quit.
        synchronized (server.store()) {
            // The owner's approval is simulated by moving me from the applications into
            // chatMembers.
            wine.chatApplications.clear();
            wine.chatMembers.put(me(server).userId, 3L);
        }
        BBSViewGroupActivity page = openGroup(groupsPage(main), "饮中八仙");
        page.headHolder.joinChatButton.performClick();
        ImGroupChatDetailActivity room = next(ImGroupChatDetailActivity.class);
        waitFor(() -> room.quitButton.getVisibility() == View.VISIBLE
                && "群成员(2)".equals(text(room, R.id.group_chat_member_count)));
        room.quitButton.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_ok).performClick();
        waitFor(() -> "已退出群聊".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, room.confirmJoinButton.getVisibility());
        // After quitting, the join button shows again and chatMembers holds only the owner.
        assertEquals(1, wine.chatMembers.size());
    }

    /** A group in review (as the server holds a new one), with a cover, its owner its first member. */
    static Group group(ServerRule server, User owner, String name) {
        // The owner goes into both members and chatMembers at createdTime, so a new group counts
        // one member and one chat member. The id, the cover URL built from it (an id X gives
        // ".../img/X.jpg") and the insert into the store all happen under the store's lock.
        Group group = new Group();
        group.name = name;
        group.description = name + "的诗友";
        group.status = Group.IN_REVIEW;
        group.createdUserId = owner.userId;
        group.createdTime = System.currentTimeMillis();
        group.members.put(owner.userId, group.createdTime);
        group.chatMembers.put(owner.userId, group.createdTime);
        synchronized (server.store()) {
            group.groupId = server.store().newId();
            group.img = "http://upload.example/img/" + group.groupId + ".jpg";
            server.store().groups.put(group.groupId, group);
        }
        return group;
    }

    /** A topic of the group by its owner, posted at the given time. */
    static Topic topic(ServerRule server, Group group, String title, long time) {
        Topic topic = new Topic();
        topic.title = title;
        topic.description = title;
        topic.type = Topic.GROUP;
        topic.status = Topic.PUBLISHED;
        topic.groupId = group.groupId;
        topic.createdUserId = group.createdUserId;
        // The caller's time becomes createdTime directly, so passing 1 and 2 fixes which topic is
        // newer.
        topic.createdTime = time;
        synchronized (server.store()) {
            topic.topicId = server.store().newId();
            server.store().topics.put(topic.topicId, topic);
        }
        return topic;
    }

    static User me(ServerRule server) {
        // The signed-in user id from AccountManager is used as the key into the store's users, so
        // callers must have signed in first.
        return server.store().users.get(AccountManager.getInstance(RuntimeEnvironment.getApplication())
                .getUserInfo().getUserId());
    }

    /** The list of the forum tab's 觅知音 page. */
    static ListView groupsPage(MainActivity main) {
        // The forum tab and then its 觅知音 title are tapped, with 500 ms of idle time after each so
        // the pages exist before the list is read.
        main.findViewById(R.id.side_bar_chashe_btn).performClick();
        AppTestSupport.idle(500);
        main.findViewById(R.id.bbs_main_title_mizhiyin).performClick();
        AppTestSupport.idle(500);
        return main.findViewById(R.id.bbs_group_list);
    }

    static BBSViewGroupActivity openGroup(ListView groups, String name) {
        // The list loads from the server, so the wait lasts until the row exists. Its position is
        // looked up again for the click.
        waitFor(() -> rowOf(groups, name) >= 0);
        groups.performItemClick(null, rowOf(groups, name), 0);
        BBSViewGroupActivity page = next(BBSViewGroupActivity.class);
        waitFor(() -> name.equals(text(page, R.id.view_group_title)));
        // The title is the list's; the page's own answer replaces the group it was opened with.
        waitFor(() -> page.group != page.getIntent().getParcelableExtra("bbs_param_group"));
        return page;
    }

    /** The group's details, from its page's menu. */
    static BBSGroupDetailActivity openDetail(BBSViewGroupActivity page) {
        page.findViewById(R.id.view_group_more_btn).performClick();
        popup().findViewById(R.id.group_detail_btn).performClick();
        BBSGroupDetailActivity detail = next(BBSGroupDetailActivity.class);
        // An empty member count means the detail's answer has not arrived yet.
        waitFor(() -> !text(detail, R.id.group_member_count).isEmpty());
        return detail;
    }

    static View popup() {
        // This returns the latest PopupWindow's content, so callers open the menu immediately
        // before reading it.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** The owner's menu of a topic on the group's page. */
    private static android.app.Dialog topicMenu(BBSViewGroupActivity page, String title) {
        // The per-topic more button, shown only to the owner, opens this menu as a dialog.
        topicRow(page, title).findViewById(R.id.bbs_topic_item_more_btn).performClick();
        return ShadowDialog.getLatestDialog();
    }

    /** The row of a topic on the group's page, scrolled into view. */
    static View topicRow(BBSViewGroupActivity page, String title) {
        int headers = page.listView.getHeaderViewsCount();
        int position = headers;
        // The list position is the header count plus the topic's index in page.topics. With 1
        // header and the title at index 1, the position is 2. The title must be present in
        // page.topics.
        while (!title.equals(page.topics.get(position - headers).getTitle())) {
            position++;
        }
        // setSelection scrolls the row into view, and the idle lets the layout run. The child
        // index is the position minus the first visible position, so position 5 with 3 first
        // visible gives child 2.
        page.listView.setSelection(position);
        AppTestSupport.idle(100);
        return page.listView.getChildAt(position - page.listView.getFirstVisiblePosition());
    }

    /** The row of the group (or of the heading) with this name, or -1. */
    static int rowOf(ListView list, String name) {
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof com.kk.poem.net.netbean.Group) {
                com.kk.poem.net.netbean.Group group = (com.kk.poem.net.netbean.Group) item;
                // Heading items are Group beans with a null group id and are matched by their
                // local name. Real groups are matched by their name.
                if (name.equals(group.getGroupId() == null ? group.getLocalGroupName() : group.getName())) {
                    return i;
                }
            }
        }
        return -1;
    }

    private static String nameAt(ListView list, int row) {
        // The row must hold a Group bean, such as the one rowOf returned.
        return ((com.kk.poem.net.netbean.Group) list.getItemAtPosition(row)).getName();
    }

    /** The row of the list that shows this text, or null. */
    private static View rowShowing(ListView list, String text) {
        // Only attached child views are searched, so only rows currently on screen can match.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The list of a page of my groups or of a user's groups: 0 joined, 1 created. */
    private static ListView pageList(android.support.v4.app.FragmentActivity groups, int page) {
        // Idling lets the tab's fragment be created before it is found by tag. The tag joins the
        // pager id and the page index, and both tabs use the same list id.
        AppTestSupport.idle(500);
        return groups.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.group_viewPager + ":" + page).getView()
                .findViewById(R.id.mine_group_list);
    }

    /** Whether a shown text of the view (or of its rows) is this. */
    static boolean shows(View view, String text) {
        // A null or non-visible view returns false and stops the search there, so no text inside a
        // hidden parent counts. Only each view's own visibility is checked, not its ancestors'.
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return false;
        }
        // The match is exact, on the whole text, searched depth first through every child.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    static String text(Activity activity, int id) {
        // The view with this id must be a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The text is set directly, with no key events.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }
}
