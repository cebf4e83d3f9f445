/*
 * Looks up resource ids by name and type in the context's own package with getIdentifier, which
 * returns 0 when no such resource exists.
 */
package com.cs.bd.subscribe.util;

import android.content.Context;

/**
 * 按名称在应用包中查找资源id
 */
public class ResourcesFinder {

    private final Context mContext;

    public ResourcesFinder(Context context) {
        mContext = context;
    }

    public int getLayoutId(String name) {
        return getId(name, "layout");
    }

    public int getDrawableId(String name) {
        return getId(name, "drawable");
    }

    private int getId(String name, String type) {
        return mContext.getResources().getIdentifier(name, type, mContext.getPackageName());
    }
}
