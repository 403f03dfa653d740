/*
 * Merges one page of topics into the fragment's shared list. An empty first page shows page state
 * 3. Otherwise, listType 100 replaces the shared pending set with the new topics and broadcasts a
 * refresh, while listType 200 drops topics already pending. The rest get group headers and are
 * appended. Every return path stops the refresh and load-more indicators.
 */
package com.kk.poem.view;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.android.volley.Response;
import com.kk.poem.net.netbean.Topic;
import com.kk.poem.net.netbean.TopicListRet;

import java.util.LinkedList;
import java.util.List;

class TopicListResponseListener implements Response.Listener<TopicListRet> {
    final BbsTopicFragment fragment;
    final boolean append;
    final int page;

    TopicListResponseListener(BbsTopicFragment fragment, boolean append, int page) {
        this.fragment = fragment;
        this.append = append;
        this.page = page;
    }

    @Override
    public void onResponse(TopicListRet response) {
        // When append is false the old list is dropped, so the new page replaces rather than
        // extends it.
        if (!append) {
            fragment.topics.clear();
            fragment.adapter.notifyDataSetChanged();
        }
        // Only page 1 reaches this branch. A later empty page falls through, still advances pageNo
        // and records the page, but appends nothing.
        if (page == 1 && response != null &&
                (response.getData() == null || response.getData().isEmpty())) {
            fragment.listView.stopRefresh();
            fragment.listView.stopLoadMore();
            fragment.showPage(3);
            return;
        }
        if (response != null) {
            // Any non-null response advances pageNo and records the page in counters, whether or
            // not it has data.
            fragment.pageNo++;
            fragment.counters.put(page, page);
            if (response.getData() != null && !response.getData().isEmpty()) {
                fragment.showPage(1);
                List<Topic> topics = response.getData();
                // The topics are moved into a new LinkedList, and the response's own list is left
                // empty.
                LinkedList<Topic> insertedGroup = new LinkedList<Topic>();
                insertedGroup.addAll(topics);
                topics.clear();
                if (fragment.listType == 100) {
                    BbsTopicFragment.PendingTopics.clearPending();
                    BbsTopicFragment.PendingTopics.addPending(insertedGroup);
                    LocalBroadcastManager.getInstance(fragment.getActivity()).sendBroadcast(
                            new Intent("com.kk.poem.action.broadcast_funny_new_data_refresh"));
                }
                if (fragment.listType == 200
                        && !BbsTopicFragment.PendingTopics.isPendingEmpty()) {
                    // Removal relies on Topic equality, so only topics equal to a pending one are
                    // dropped.
                    insertedGroup.removeAll(BbsTopicFragment.PendingTopics.getPending());
                }
                if (insertedGroup.isEmpty()) {
                    // The list's refresh indicators are stopped before returning early.
                    fragment.listView.stopRefresh();
                    fragment.listView.stopLoadMore();
                    return;
                }
                // the time of the last topic already listed anchors the new group headers
                insertedGroup = fragment.topics.isEmpty() ? fragment.insertGroupHeaders(0,
                        insertedGroup) : fragment.insertGroupHeaders(
                        fragment.listType == 100 ? fragment.topics
                                .get(fragment.topics.size() - 1).getTopTime()
                                : fragment.listType == 200 ? fragment.topics
                                        .get(fragment.topics.size() - 1).getUpdatedTime() > 0 ? fragment.topics
                                        .get(fragment.topics.size() - 1).getUpdatedTime() : fragment.topics
                                        .get(fragment.topics.size() - 1).getCreatedTime()
                                        : 0, insertedGroup);
                // For listType 200 the anchor is updatedTime when positive, otherwise createdTime.
                // For example, a last topic with updatedTime 0 and createdTime 1500 gives 1500.
                // Other list types pass 0, and so does an empty list.
                fragment.topics.addAll(insertedGroup);
                if (page == 1) {
                    // The first page attaches the adapter anew, and later pages only notify it of
                    // the added rows.
                    fragment.listView.setAdapter(fragment.adapter);
                } else {
                    fragment.adapter.notifyDataSetChanged();
                }
            }
        }
        fragment.listView.stopRefresh();
        fragment.listView.stopLoadMore();
    }
}
