package com.syvivel.common.utils;

/**
 * 旧名字，同 KeyboardUtils
 */
public class KeyBoardUtils extends KeyboardUtils {
}
