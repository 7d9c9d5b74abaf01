/*
 * Callback receiving an analytics event id and its key-value attributes.
 */
package com.syvivel.xyad.base.impl;

import java.util.Map;

public interface OnUMEventListener {
    /**
     *umeng事件
     */
    void event(String id, Map<String, Object> map);

}
