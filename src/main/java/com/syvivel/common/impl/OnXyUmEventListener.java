/*
 * Single-method callback carrying an event id and its parameter map.
 */
package com.syvivel.common.impl;

import java.util.Map;

/**
 * umeng事件监听，id 为事件名，map 为事件参数
 */
public interface OnXyUmEventListener {
    void event(String id, Map<String, Object> map);
}
