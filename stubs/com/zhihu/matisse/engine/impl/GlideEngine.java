/*
 * Stand-in for the Matisse picker (com.zhihu.matisse), which is not served on Maven Central: the
 * choice is handed to its screen (ui.MatisseActivity), whose result carries the picked Uris.
 */
package com.zhihu.matisse.engine.impl;

/** The picker's thumbnail loader; the stand-in shows no thumbnails. */
public class GlideEngine {
}
