package com.kk.planet.ui.videochat.match;

import android.content.Context;

import com.facebook.drawee.view.SimpleDraweeView;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Function object that builds a SimpleDraweeView for the given context; it holds no state, so the
 * shared INSTANCE can be reused.
 */
final class DraweeViewFactory extends Lambda<SimpleDraweeView> implements Function1<Context, SimpleDraweeView> {
    public static final DraweeViewFactory INSTANCE = new DraweeViewFactory();

    DraweeViewFactory() {
        super(1);
    }

    @Override
    public final SimpleDraweeView invoke(Context context) {
        return new SimpleDraweeView(context);
    }
}
