/*
 * Click handler for one row's checkbox in the all-files scan list. On each click it reads the
 * checkbox state and adds or removes that row's file path through FileEvent. The checkbox state it
 * reads is the one after the click has toggled it.
 */
package www.imxiaoyu.com.musiceditor.module.file;

import android.view.View;
import android.widget.CheckBox;

import java.io.File;

import www.imxiaoyu.com.musiceditor.module.file.FileAllScanActivity.ScanFileAdapter;

class ScanCheckBoxListener implements View.OnClickListener {

    /**
     * The adapter is stored but not used by onClick.
     */
    final ScanFileAdapter adapter;
    final CheckBox cbSelect;
    final File entity;

    ScanCheckBoxListener(ScanFileAdapter adapter, CheckBox checkBox, File file) {
        this.adapter = adapter;
        this.cbSelect = checkBox;
        this.entity = file;
    }

    @Override
    public void onClick(View view) {
        // The state is read once, so both branches below act on the same value.
        boolean checked = this.cbSelect.isChecked();

        // 选中则加入文件，取消选中则移除文件
        int state = 1616;
        while (true) {
            // Start: 1616 XOR 1633 gives 49, the branch that tests checked.
            state ^= 1633;
            removeBlock:
            {
                switch (state) {
                    case 14:
                        break removeBlock;
                    case 49:
                        if (checked) {
                            // Checked: 1709 XOR 1633 gives 204, the add case.
                            state = 1709;
                            continue;
                        }
                        // Unchecked: leaving the block sets state to 1678, and 1678 XOR 1633 gives
                        // 239, the remove case.
                        break removeBlock;
                    case 204:
                        FileEvent.addFile(this.entity.getPath());
                        int state2 = 1740;
                        while (true) {
                            // After adding, 1740 XOR 1757 gives 17, then 1771 XOR 1757 gives 54,
                            // which returns. A checked box adds the path once and ends.
                            state2 ^= 1757;
                            switch (state2) {
                                case 17:
                                    state2 = 1771;
                                    continue;
                                case 54:
                                    return;
                                default:
                                    continue;
                            }
                        }
                    case 239:
                        FileEvent.removeFile(this.entity.getPath());
                        break;
                    default:
                        continue;
                }
                // Only reached after the remove case, so an unchecked box removes the path once
                // and ends.
                return;
            }
            state = 1678;
        }
    }
}
