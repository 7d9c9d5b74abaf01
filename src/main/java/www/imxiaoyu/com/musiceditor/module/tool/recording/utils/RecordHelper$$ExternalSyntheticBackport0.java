package www.imxiaoyu.com.musiceditor.module.tool.recording.utils;

import java.util.List;

// Unmodifiable list holding a single non-null element
public final class RecordHelper$$ExternalSyntheticBackport0 {
  /**
   * Throws NullPointerException for a null element. The result cannot be modified.
   */
  public static List wrapSingleAsList(Object element) {
    return RecordHelper$$ExternalSyntheticBackport1.toUnmodifiableList(new Object[]{element});
  }
}
