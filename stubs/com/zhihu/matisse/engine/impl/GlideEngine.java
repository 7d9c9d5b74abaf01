/*
 * Stand-in for the Matisse picker (com.zhihu.matisse), which is not served on Maven Central: the
 * choice is handed to the system picker (ACTION_GET_CONTENT), whose result carries the picked Uris.
 */
package com.zhihu.matisse.engine.impl;

/** The picker's thumbnail loader; the system picker draws its own. */
public class GlideEngine {
}
