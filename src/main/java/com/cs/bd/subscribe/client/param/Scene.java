/*
 * Subscription scene identified by an int id. The base class returns null from both getParam and
 * getCustomUI unless a subclass overrides them.
 */
package com.cs.bd.subscribe.client.param;

import com.cs.bd.subscribe.client.custom.ICustomUI;

/**
 * 订阅场景; 子类可通过getCustomUI提供自定义的订阅界面
 */
public class Scene {
    private final int mId;

    public Scene(int id) {
        mId = id;
    }

    public int getId() {
        return mId;
    }

    /**
     * @return 场景参数(统计时附在场景id后), 子类可提供
     */
    public String getParam() {
        return null;
    }

    /**
     * @return 该样式的自定义界面, null时使用SDK内置的订阅页
     */
    public ICustomUI getCustomUI(int styleId) {
        return null;
    }
}
