/*
 * Applies a freshly loaded profile to the edit screen and to the stored user info. When the
 * server's portrait differs from the stored one, a bitmap the activity already holds is cached
 * under a key built from the new portrait URL. That bitmap is then shown, released and announced
 * by broadcast. Next, the id, nickname, type, gender and birthday are copied into the store and
 * saved, the screen's fields are updated, and a general refresh broadcast is sent.
 */
package com.kk.poem.activity;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.android.volley.Response;
import com.kk.poem.data2.UserInfoStore;
import com.kk.poem.image.ImageLoaderHelper;
import com.kk.poem.net.netbean.MineInfoRet;
import com.kk.poem.net.netbean.NetUser;

class MineInfoEditLoadListener implements Response.Listener<MineInfoRet> {
    final MineInfoEditActivity activity;

    MineInfoEditLoadListener(MineInfoEditActivity paramMineInfoEditActivity) {
        this.activity = paramMineInfoEditActivity;
    }

    @Override
    public void onResponse(MineInfoRet paramMineInfoRet) {
        if (paramMineInfoRet != null) {
            NetUser localNetUser = paramMineInfoRet.getData();
            if (localNetUser != null) {
                UserInfoStore localUserInfoStore = this.activity.userManager.getUserInfo();
                // An empty server portrait keeps the stored one; a stored portrait that is null or
                // holds any other text counts as changed.
                if ((!TextUtils.isEmpty(localNetUser.getPortrait()))
                        && (!localNetUser.getPortrait().equals(localUserInfoStore.getPortrait()))) {
                    // Without a live, unrecycled bitmap the cache step is skipped, but the new
                    // portrait is still stored below.
                    if ((this.activity.portraitBitmap != null)
                            && (!this.activity.portraitBitmap.isRecycled())) {
                        // The key source appends a thumbnail suffix; for example, portrait p.jpg
                        // gives p.jpg?ips_thumbnail/0/w/150/, which buildSizedImageKey turns into
                        // the final key.
                        StringBuilder localStringBuilder = new StringBuilder()
                                .append(localNetUser.getPortrait())
                                .append("?ips_thumbnail")
                                .append("/0/w/150/");
                        String str =
                                MineInfoEditActivity.buildSizedImageKey(localStringBuilder
                                        .toString(), 0, 0);
                        ImageLoaderHelper.getInstance(this.activity.getApplicationContext())
                                .putMemoryCache(
                                str, this.activity.portraitBitmap);
                        ImageLoaderHelper.getInstance(this.activity
                                .getApplicationContext()).displayImageUncached(
                                str, this.activity.portraitView, 0);
                        // The activity's reference is dropped once the bitmap is in the cache, and
                        // the broadcast carries the same key under bbs_param_image_key.
                        this.activity.portraitBitmap = null;
                        Intent localIntent2 = new Intent(
                                "com.kk.poem.action.broadcast_refresh_user_info_portrait");
                        localIntent2.putExtra("bbs_param_image_key", str);
                        LocalBroadcastManager.getInstance(this.activity
                                .getApplicationContext()).sendBroadcast(
                                        localIntent2);
                    }
                    localUserInfoStore.setPortrait(localNetUser.getPortrait());
                }

                // The store is saved before the fields update and the refresh broadcast is sent,
                // so any receiver that reads the store sees the new values.
                localUserInfoStore.setUserId(localNetUser.getUserId());
                localUserInfoStore.setNickname(localNetUser.getNickname());
                localUserInfoStore.setType(localNetUser.getType());
                localUserInfoStore.setGender(localNetUser.getGender());
                localUserInfoStore.setBirth(localNetUser.getBirthday());
                localUserInfoStore.save();
                this.activity
                        .updateField("nickname", localNetUser.getNickname());
                this.activity.updateField("gender",
                        String.valueOf(localNetUser.getGender()));
                this.activity.updateField("birthday",
                        String.valueOf(localNetUser.getBirthday()));
                Intent localIntent1 = new Intent(
                        "com.kk.poem.action.broadcast_refresh_user_info");
                LocalBroadcastManager.getInstance(this.activity.getApplicationContext())
                        .sendBroadcast(
                        localIntent1);
            }
        }
    }
}
