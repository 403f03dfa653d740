/*
 * Handles a tap on one banner slide of the topic feed. It reads the banner entry at that position
 * from the fragment's bannerList, which BannerResponseListener fills in the same order as the
 * slides. It then opens a screen chosen by the entry's target type: 1 opens a topic detail, 2 a
 * special topic, 3 a group and 4 an event page. Any other type, an empty target for types 1, 3 and
 * 4, or a position past the end of the list opens nothing.
 */
package com.kk.poem.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.kk.poem.activity.BBSTopicDetailActivity;
import com.kk.poem.activity.BBSViewGroupActivity;
import com.kk.poem.activity.BbsSpecialTopicActivity;
import com.kk.poem.activity.EventActivity;
import com.kk.poem.bean.OnBannerClickListener;
import com.kk.poem.net.netbean.Group;
import com.kk.poem.net.netbean.Topic;
import com.kk.poem.net.netbean.TopicBannerRet;

class BannerItemClickListener implements OnBannerClickListener {
    final FunnyTopicFragment feed;

    BannerItemClickListener(FunnyTopicFragment fragment) {
        this.feed = fragment;
    }

    @Override
    public void onWhichBannerClick(int position) {
        // The size check drops taps for a slide the list no longer covers: with 3 entries,
        // positions 0 to 2 pass and position 3 is ignored.
        if(this.feed.bannerList != null && !this.feed.bannerList.isEmpty() && this.feed.bannerList.size() > position) {
            TopicBannerRet.TopicBannerInfo info = (TopicBannerRet.TopicBannerInfo)this.feed.bannerList.get(position);
            if(info.getTargetType() == 1) {
                if(!TextUtils.isEmpty(info.getTarget())) {
                    Topic topic = new Topic();
                    topic.setTopicId(info.getTarget());
                    // Only the id and the load-from-network flag are set, so the detail screen
                    // receives no other topic fields in the Parcelable.
                    topic.setShouldLoadFromNetwork(1);
                    Intent intent = new Intent(this.feed.getActivity(), BBSTopicDetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("bbs_param_topic", topic);
                    intent.putExtras(bundle);
                    this.feed.getActivity().startActivity(intent);
                }
            } else if(info.getTargetType() == 2) {
                // Type 2 sends the target and image URL as plain string extras rather than a
                // Parcelable, and is started even when the target is empty.
                Intent intent = new Intent(this.feed.getActivity(), BbsSpecialTopicActivity.class);
                intent.putExtra("bbs_param_special_id", info.getTarget());
                intent.putExtra("bbs_param_pic_url", info.getImg());
                this.feed.getActivity().startActivity(intent);
            } else if(info.getTargetType() == 3) {
                if(!TextUtils.isEmpty(info.getTarget())) {
                    Group group = new Group();
                    group.setGroupId(info.getTarget());
                    group.setImg(info.getImg());
                    group.setShouldLoadFromNetwork(1);
                    Intent intent = new Intent(this.feed.getActivity(), BBSViewGroupActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("bbs_param_group", group);
                    intent.putExtras(bundle);
                    this.feed.getActivity().startActivity(intent);
                }
            } else if(info.getTargetType() == 4) {
                String target = info.getTarget();
                // The target must be non-empty and contain "http" anywhere in it: a target
                // starting with https passes, a bare path does not.
                if(!TextUtils.isEmpty(target) && target.contains("http")) {
                    this.feed.getActivity().startActivity(new Intent(this.feed.getActivity(), EventActivity.class).putExtra("url", target));
                }
            }

        }
    }
}
