/*
 * Shows one banner as a network-loaded image with a title below it, and reports a click on either
 * child to a listener as the stored TextBannerInfo. setBannerInfo fills both children. A click is
 * forwarded only once both a listener and a banner have been set.
 */
package com.kk.poem.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.kk.poem.R;
import com.kk.poem.bean.OnTextImageClickListener;
import com.kk.poem.bean.TextBannerInfo;
import com.kk.poem.image.ImageLoaderHelper;
import com.kk.poem.util.CommonUtils;

/**
 * 图文View控件，包括二个子View：<br>
 * NetworkImageView和TextView
 * 
 */
public class TextImageView extends RelativeLayout implements View.OnClickListener {

    private static final String TAG = "TextImageView";

    private NetworkImageView imageView; // 图片
    private TextView textView;    // 文字

    private Context context;
    private TextBannerInfo bannerInfo;

    private OnTextImageClickListener clickListener;

    public TextImageView(Context context) {
        this(context, null);
    }

    public TextImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.text_image_view, this);
        imageView = (NetworkImageView) findViewById(R.id.image);
        textView = (TextView) findViewById(R.id.text);
        imageView.setOnClickListener(this);
        textView.setOnClickListener(this);
    }

    /**
     * When the context is an Activity and the screen width is positive, that width is appended to
     * the URL through ImageLoaderHelper before loading. Otherwise the URL is used as given.
     */
    public void loadImage(String url, int defaultRes) {
        // 按屏幕宽度加载缩略图
        if(context instanceof Activity){
            int w = CommonUtils.getScreenWidth((Activity)context);
            if(w > 0){
                url = ImageLoaderHelper.appendThumbnailWidth(url, w);
            }
        }
        ImageLoaderHelper.getInstance(context).displayNetworkImage(url, imageView, defaultRes);
    }

    @Override
    public void onClick(View v) {
        // Both children register this same listener, so a click on either one reports the same
        // banner.
        if (v.equals(textView) || v.equals(imageView)) {
            if (clickListener != null && bannerInfo != null) {
                clickListener.onWhichTextImageClick(bannerInfo);
            }
        }
    }

    public void setBannerInfo(TextBannerInfo info) {
        // A null info is ignored, and the previous banner, text and image stay.
        if (info != null) {
            bannerInfo = info;
            setText(info.getTitle());
            loadImage(info.getImg(), R.drawable.bbs_loading_img_shanzi);
        }

    }

    public void setOnBannerClickListener(OnTextImageClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * 为TextView设置文字
     * 
     */
    public void setText(String content) {
        // Null or empty content leaves the previous text in place.
        if (!TextUtils.isEmpty(content))
            textView.setText(content);
    }

}
