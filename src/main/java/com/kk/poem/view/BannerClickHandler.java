/*
 * Turns a tap on a banner slot into navigation. It reads the banner at the tapped index from the
 * fragment's shared banners list, which TopicBannerResponseListener fills, and starts a screen
 * chosen by the banner's target type. Types 1 and 3 wrap the target id in a Topic or Group parcel.
 * Type 2 passes the target and image as plain extras, type 4 opens the target as an event URL, and
 * any other type does nothing.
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

class BannerClickHandler implements OnBannerClickListener {
    final BbsTopicFragment fragment;

    BannerClickHandler(BbsTopicFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onWhichBannerClick(int which) {
        // A null or empty list, or an index at or past the end, makes the tap do nothing; this
        // guards against a tap that arrives before banner data is stored.
        if (fragment.banners != null && !fragment.banners.isEmpty()
                && fragment.banners.size() > which) {
            TopicBannerRet.TopicBannerInfo topicBanner = fragment.banners.get(which);
            if (topicBanner.getTargetType() == 1) {
                if (!TextUtils.isEmpty(topicBanner.getTarget())) {
                    Topic topic = new Topic();
                    topic.setTopicId(topicBanner.getTarget());
                    // The Topic carries only its id, with the load flag set to 1, so the detail
                    // screen gets a partial object marked that way.
                    topic.setShouldLoadFromNetwork(1);
                    Intent intent = new Intent(fragment.getActivity(),
                            BBSTopicDetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("bbs_param_topic", topic);
                    intent.putExtras(bundle);
                    fragment.getActivity().startActivity(intent);
                }
            } else if (topicBanner.getTargetType() == 2) {
                // Unlike types 1 and 3, the target and image are passed on as they are, without an
                // emptiness check.
                Intent intent = new Intent(fragment.getActivity(), BbsSpecialTopicActivity.class);
                intent.putExtra("bbs_param_special_id", topicBanner.getTarget());
                intent.putExtra("bbs_param_pic_url", topicBanner.getImg());
                fragment.getActivity().startActivity(intent);
            } else if (topicBanner.getTargetType() == 3) {
                if (!TextUtils.isEmpty(topicBanner.getTarget())) {
                    Group group = new Group();
                    group.setGroupId(topicBanner.getTarget());
                    group.setImg(topicBanner.getImg());
                    group.setShouldLoadFromNetwork(1);
                    Intent intent = new Intent(fragment.getActivity(), BBSViewGroupActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("bbs_param_group", group);
                    intent.putExtras(bundle);
                    fragment.getActivity().startActivity(intent);
                }
            } else if (topicBanner.getTargetType() == 4) {
                String url = topicBanner.getTarget();
                if (!TextUtils.isEmpty(url) && url.contains("http")) {
                    Intent intent = new Intent(fragment.getActivity(), EventActivity.class).putExtra(
                            "url", url);
                    fragment.getActivity().startActivity(intent);
                }
            }
        }
    }
}
