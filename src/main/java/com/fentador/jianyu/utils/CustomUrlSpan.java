/*
 * A clickable text span that, when tapped, starts the app's ExternalWebPage activity from the
 * stored context, passing the stored URL and title as the "url" and "title" intent extras.
 */
package com.fentador.jianyu.utils;

import android.content.Context;
import android.content.Intent;
import android.text.style.ClickableSpan;
import android.view.View;

import com.fentador.jianyu.activity.ExternalWebPage;

/**
 * 文字链接: 点击用内部网页打开
 */
public class CustomUrlSpan extends ClickableSpan {

    private final Context context;
    private final String url;
    private final String title;

    public CustomUrlSpan(Context context, String url, String title) {
        this.context = context;
        this.url = url;
        this.title = title;
    }

    @Override
    public void onClick(View widget) {
        Intent intent = new Intent(context, ExternalWebPage.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }
}
