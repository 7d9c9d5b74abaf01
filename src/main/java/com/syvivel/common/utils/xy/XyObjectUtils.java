package com.syvivel.common.utils.xy;

/**
 * 旧名字，同 XyObjUtils
 */
public class XyObjectUtils extends XyObjUtils {
}
