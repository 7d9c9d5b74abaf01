package www.imxiaoyu.com.musiceditor.module.tool.recording.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

// Unmodifiable copy of the elements; null elements are rejected
public final class RecordHelper$$ExternalSyntheticBackport1 {
  /**
   * Copies the elements into a new list, so later changes to the array do not show. Any null
   * element throws NullPointerException. Adding or removing on the result throws
   * UnsupportedOperationException.
   */
  public static List toUnmodifiableList(Object... elements) {
    final List<Object> list = new ArrayList<>(elements.length);
    for (final Object element : elements) {
      list.add(Objects.requireNonNull(element));
    }
    return Collections.unmodifiableList(list);
  }
}
