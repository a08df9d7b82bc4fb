package com.alvivio.coach.android;

import android.view.View;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps every URL a WebView was told to load, so the app's bridge calls can be read in order, and
 * lets the WebView take the size its layout gives it, as a real one does.
 */
@Implements(WebView.class)
public class RecordingWebViewShadow extends ShadowWebView {

    public final List<String> loaded = new ArrayList<>();

    @RealObject
    private WebView realView;

    @Implementation
    @Override
    protected void loadUrl(String url) {
        loaded.add(url);
        super.loadUrl(url);
    }

    @Implementation
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        ReflectionHelpers.callInstanceMethod(View.class, realView, "setMeasuredDimension",
                ClassParameter.from(int.class, View.MeasureSpec.getSize(widthMeasureSpec)),
                ClassParameter.from(int.class, View.MeasureSpec.getSize(heightMeasureSpec)));
    }

    @Implementation
    protected boolean setFrame(int left, int top, int right, int bottom) {
        ReflectionHelpers.setField(View.class, realView, "mLeft", left);
        ReflectionHelpers.setField(View.class, realView, "mTop", top);
        ReflectionHelpers.setField(View.class, realView, "mRight", right);
        ReflectionHelpers.setField(View.class, realView, "mBottom", bottom);
        return true;
    }
}
