/*
 * Lets an app map a style id and a scene to its own subscription UI.
 */
package com.cs.bd.subscribe.client.param;

import com.cs.bd.subscribe.client.custom.ICustomUI;

/**
 * 由应用提供的自定义订阅样式
 */
public interface CustomeStyleScene {
    ICustomUI getCustomUI(int styleId, Scene scene);
}
