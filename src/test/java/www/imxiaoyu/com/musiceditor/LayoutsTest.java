/*
 * Checks the app's generated resources under Robolectric. One test inflates each layout found by
 * reflection over R.layout and gathers every failure into one message rather than stopping at the
 * first. The other resolves hard-coded numeric layout, view, drawable and string ids and checks
 * that each yields a resource of the expected kind. Both inflate through a themed context.
 */
package www.imxiaoyu.com.musiceditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.syvivel.common.utils.SystemUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * The resources that aapt makes from src/main/res: every layout inflates with its views, and the
 * ids that the code writes as numbers keep their values.
 */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

    /**
     * Wrapping the application in a Material light theme lets layouts that refer to theme
     * attributes resolve them while inflating.
     */
    private final Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(),
            android.R.style.Theme_Material_Light_NoActionBar);

    @Before
    public void setUp() {
        // the settings screen's font view reads its cache through the app-wide context
        SystemUtils.context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void everyLayoutInflates() throws Exception {
        List<String> failed = new ArrayList<>();
        int count = 0;
        for (Field field : R.layout.class.getFields()) {
            count++;
            try {
                // A FrameLayout parent with attachToRoot false lets the root's layout parameters
                // be read without adding the view to anything.
                View view = LayoutInflater.from(context).inflate(field.getInt(null), new FrameLayout(context), false);
                if (view == null) {
                    failed.add(field.getName() + ": null");
                }
            } catch (RuntimeException e) {
                // Inflation errors are often wrapped in layers of exceptions, so the loop walks to
                // the deepest cause and records the message that names the actual problem.
                Throwable cause = e;
                while (cause.getCause() != null) {
                    cause = cause.getCause();
                }
                failed.add(field.getName() + ": " + cause);
            }
        }
        // With no fields found, the failure list would be empty and the next assertion would pass;
        // the count floor rules that out.
        assertTrue("layouts: " + count, count >= 177);
        assertTrue("layouts that do not inflate:\n" + String.join("\n", failed), failed.isEmpty());
    }

    @Test
    public void numericIdsKeepTheirValues() {
        // The scan list's row and empty-list header keep the ids pinned in public.xml
        View header = LayoutInflater.from(context).inflate(0x7f0a0074, new FrameLayout(context), false);
        // findViewById gives null for a missing id and instanceof is false for null, so this one
        // check covers both presence and type.
        assertTrue(header.findViewById(0x7f070331) instanceof TextView);
        View row = LayoutInflater.from(context).inflate(R.layout.item_file_select, new FrameLayout(context), false);
        int[] rowIds = {0x7f0700e4, 0x7f07032f, 0x7f0702e4, 0x7f070125, 0x7f07020a, 0x7f0701f3,
                0x7f070224, 0x7f07021d, 0x7f070070};
        for (int id : rowIds) {
            assertTrue(Integer.toHexString(id), row.findViewById(id) != null);
        }
        View path = LayoutInflater.from(context).inflate(R.layout.item_file_select_path, new FrameLayout(context), false);
        assertTrue(path.findViewById(0x7f070125) != null);
        for (int id : new int[]{0x7f0600ee, 0x7f0600ef, 0x7f0600f4, 0x7f0600fa}) {
            // getDrawable throws for an unknown id, so a missing resource fails here before the
            // null check is reached.
            assertTrue(Integer.toHexString(id), context.getDrawable(id) != null);
        }
        // Compared by text, so the numeric id must resolve to the same string that
        // R.string.toast_file_damage names.
        assertEquals(context.getString(R.string.toast_file_damage), context.getString(0x7f0f0151));
        for (int id : new int[]{0x7f0f0032, 0x7f0f0038, 0x7f0f006a, 0x7f0f006b, 0x7f0f0081, 0x7f0f0101,
                0x7f0f0152, 0x7f0f0154, 0x7f0f0155, 0x7f0f0156}) {
            // getString throws for an unknown id, so each id must both exist and hold a non-empty
            // string.
            assertTrue(Integer.toHexString(id), !context.getString(id).isEmpty());
        }
    }
}
