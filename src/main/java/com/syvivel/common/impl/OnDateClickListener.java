/*
 * Single-method callback that hands a chosen Date to its caller.
 */
package com.syvivel.common.impl;

import java.util.Date;

/**
 * 日期点击回调
 */
public interface OnDateClickListener {
    void onClick(Date date);
}
