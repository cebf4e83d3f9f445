package com.cs.bd.subscribe.client.param;

import com.cs.bd.subscribe.client.custom.ICustomUI;

/**
 * 订阅场景; 子类可通过getCustomUI提供自定义的订阅界面
 */
public class Scene {
    private final int mId;
    private final String mParam;

    public Scene(int id) {
        this(id, null);
    }

    public Scene(int id, String param) {
        mId = id;
        mParam = param;
    }

    public int getId() {
        return mId;
    }

    public String getParam() {
        return mParam;
    }

    /**
     * @return 该样式的自定义界面, null时使用SDK内置的订阅页
     */
    public ICustomUI getCustomUI(int styleId) {
        return null;
    }
}
