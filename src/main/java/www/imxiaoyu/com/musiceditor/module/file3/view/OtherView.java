/*
 * Shows a panel of shortcut buttons, each of which opens a secondary music-selection popup listing
 * one or more storage folders. The constructor stores the parent SelectMusicPopupWindow.
 * initThisView then runs initView, which wires button ids to this object's onClick, followed by
 * onCreateView, which does nothing. onClick builds a folder list from the base path returned by
 * PathUtil and passes it with a title to goPath. goPath creates the SelectOtherMusicPopupWindow on
 * first use and reuses it after that. Each integer state loop below reduces to a short fixed path,
 * and dismissOtherPopupWindow closes the shared popup if one exists.
 */
package www.imxiaoyu.com.musiceditor.module.file3.view;

import android.app.Activity;
import android.view.View;

import com.ss.android.socialbase.appdownloader.b._u6dfu6e0u6dfu6e5u6e6;

import java.util.ArrayList;
import java.util.List;

import www.imxiaoyu.com.musiceditor.R;
import www.imxiaoyu.com.musiceditor.common.base.BaseAppView;
import www.imxiaoyu.com.musiceditor.common.util.PathUtil;
import www.imxiaoyu.com.musiceditor.module.file3.SelectMusicPopupWindow;
import www.imxiaoyu.com.musiceditor.module.file3.SelectOtherMusicPopupWindow;

/**
 * Relies on BaseAppView for getActivity and findView, and gives it the layout through getLayoutId.
 */
public class OtherView extends BaseAppView {
    /**
     * Shared popup, null until the first folder button is clicked. goPath and the music-editor
     * branch of onClick create it lazily, later clicks reuse the same instance, and
     * dismissOtherPopupWindow closes it.
     */
    public SelectOtherMusicPopupWindow selectOtherMusicPopupWindow;
    /**
     * Parent popup, handed to every SelectOtherMusicPopupWindow this view creates.
     */
    private SelectMusicPopupWindow selectMusicPopupWindow;

    /**
     * Only stores the parent popup; the loop that follows changes no field.
     */
    public OtherView(Activity activity, SelectMusicPopupWindow selectMusicPopupWindow) {
        super(activity);
        this.selectMusicPopupWindow = selectMusicPopupWindow;
        // The helper maps each state string to a case number. The loop only reassigns the string
        // until the helper yields the returning case, and the default also reassigns it.
        String state = "\u06e3\u06e2\u06e2";

        while (true) {
            switch (_u6dfu6e0u6dfu6e5u6e6._ۣ۟ۧ۟۟_3(state)) {
                case 56540:
                    state = "\u06e7\u06e3";
                    break;
                case 1750627:
                    // The sole exit from the constructor loop.
                    return;
                case 1754564:
                    state = "\u06e5\u06e0\u06e5";
                    break;
                default:
                    state = "\u06e7\u06e3";
                    break;
            }
        }
    }

    /**
     * Shows the shared popup with the given title and folders, creating it first when the field is
     * still null.
     */
    private void goPath(String title, List<String> list) {
        // Snapshot of the field taken before the loop, so the null test reads this local value and
        // not the field.
        SelectOtherMusicPopupWindow popupWindow = this.selectOtherMusicPopupWindow;
        // Trace: 1616 ^ 0x661 = 49, the null test. With no popup, 1709 ^ 0x661 = 204 creates one.
        // Otherwise break sets 1678, and 1678 ^ 0x661 = 239 only shows it. Case 14 is not reached
        // from this start.
        int state = 1616;

        while (true) {
            state ^= 0x661;
            switch (state) {
                case 14:
                    break;
                case 49:
                    if (popupWindow == null) {
                        state = 1709;
                        continue;
                    }
                    break;
                case 204:
                    // No break here: control falls into case 239, so a newly created popup is
                    // shown in the same call.
                    this.selectOtherMusicPopupWindow = new SelectOtherMusicPopupWindow(this.getActivity(), this.selectMusicPopupWindow);
                case 239:
                    // Passes the caller's list as it stands; every onClick branch builds a new
                    // list, so the popup receives only the folders for that click.
                    this.selectOtherMusicPopupWindow.show(title, list);
                    return;
                default:
                    continue;
            }

            state = 1678;
        }
    }

    /**
     * Closes the shared popup when it exists and does nothing when it is still null, so calling it
     * before any click is harmless.
     */
    public void dismissOtherPopupWindow() {
        SelectOtherMusicPopupWindow popupWindow = this.selectOtherMusicPopupWindow;
        // Same path as goPath: 49 is the null test, 1709 leads to 204 (dismiss), and 1678 leads
        // straight to 239 (return).
        int state = 1616;

        while (true) {
            state ^= 0x661;
            switch (state) {
                case 14:
                    break;
                case 49:
                    if (popupWindow != null) {
                        state = 1709;
                        continue;
                    }
                    break;
                case 204:
                    // Falls through to the return in case 239.
                    popupWindow.dismiss();
                case 239:
                    return;
                default:
                    continue;
            }

            state = 1678;
        }
    }

    /**
     * Supplies the layout resource whose button ids onClick switches on.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.activity_select2_other;
    }

    /**
     * Order matters: initView wires the click handlers first, then onCreateView runs, and in this
     * class it is empty.
     */
    public void initThisView() {
        this.initView();
        this.onCreateView();
    }

    /**
     * Walks a state loop in which each step either picks an entry of ids and unboxes it, XORs the
     * value with a step-specific constant to get viewId, or passes viewId to findView with this
     * object as the click handler. Which entry meets which constant depends on the case the helper
     * returns for each state string. The loop ends only at the returning case.
     */
    @Override
    protected void initView() {
        // encoded view ids, each decoded with its own mask before registering the click listener
        Object[] ids = new Object[10];
        ids[4] = new Integer(2140077067);
        ids[5] = new Integer(2131555814);
        ids[2] = new Integer(2135083638);
        ids[3] = new Integer(2138918216);
        ids[1] = new Integer(2131981332);
        ids[0] = new Integer(2139716082);
        ids[6] = new Integer(2135196386);
        ids[8] = new Integer(2130823789);
        ids[7] = new Integer(2139890299);
        ids[9] = new Integer(2137952393);
        Object entry = null;
        Integer boxed = null;
        // The first state string; from here the helper's case number alone decides the next step.
        String state = "\u06e8\u06df\u06df";
        int viewId = 0;
        int value = 0;

        while (true) {
            switch (_u6dfu6e0u6dfu6e5u6e6._ۣ۟ۧ۟۟_3(state)) {
                case 56572:
                    viewId = value ^ 0x6cb22;
                    this.findView(viewId, this);
                    state = "\u06e6\u06e8\u06e0";
                    break;
                case 1746688:
                    // Unboxes the Integer chosen in an earlier step; the XOR below needs the
                    // primitive value.
                    value = boxed;
                    viewId = value ^ 0x8b233e;
                    state = "\u06e6\u06df\u06e5";
                    break;
                case 1746784:
                    viewId = value ^ 0xbf471;
                    this.findView(viewId, this);
                    state = "\u06e6\u06e7\u06e6";
                    break;
                case 1748615:
                    this.findView(viewId, this);
                    // Finds the view for the current viewId and picks the next entry in one step;
                    // the cast and unboxing happen in a later case.
                    entry = ids[8];
                    state = "\u06e1\u06e6\u06e8";
                    break;
                case 1748709:
                    viewId = value ^ 0x7a4c0c;
                    this.findView(viewId, this);
                    state = "\u06e4\u06e0\u06e8";
                    break;
                case 1748804:
                    value = boxed;
                    viewId = value ^ 0x45cbe0;
                    state = "\u06e6\u06e0\u06e0";
                    break;
                case 1748835:
                    boxed = (Integer) entry;
                    value = boxed;
                    state = "\u06e8\u06e4";
                    break;
                case 1748897:
                    boxed = (Integer) entry;
                    value = boxed;
                    state = "\u06e1\u06e2\u06e6";
                    break;
                case 1749663:
                    value = boxed;
                    viewId = value ^ 0x14756b;
                    state = "\u06e8\u06e4\u06e6";
                    break;
                case 1749760:
                    boxed = (Integer) entry;
                    value = boxed;
                    state = "\u06df\u06e2\u06e3";
                    break;
                case 1749762:
                    boxed = (Integer) entry;
                    value = boxed;
                    state = "\u06e4\u06e0\u06e0";
                    break;
                case 1749791:
                    entry = ids[6];
                    boxed = (Integer) entry;
                    state = "\u06e4\u06df\u06df";
                    break;
                case 1750783:
                    this.findView(viewId, this);
                    entry = ids[5];
                    state = "\u06e2\u06e5\u06e3";
                    break;
                case 1751492:
                    value = boxed;
                    viewId = value ^ 0x43837e;
                    state = "\u06e1\u06df\u06e5";
                    break;
                case 1751524:
                    viewId = value ^ 0x699111;
                    this.findView(viewId, this);
                    state = "\u06e7\u06e6\u06e2";
                    break;
                case 1751532:
                    entry = ids[1];
                    boxed = (Integer) entry;
                    state = "\u06e2\u06e2\u06df";
                    break;
                case 1752461:
                    viewId = value ^ 0x8e78ad;
                    this.findView(viewId, this);
                    state = "\u06e2\u06e6\u06e3";
                    break;
                case 1753420:
                    this.findView(viewId, this);
                    entry = ids[9];
                    state = "\u06e2\u06e5\u06e5";
                    break;
                case 1753446:
                    this.findView(viewId, this);
                    entry = ids[3];
                    state = "\u06e1\u06e8\u06e8";
                    break;
                case 1753669:
                    entry = ids[2];
                    boxed = (Integer) entry;
                    state = "\u06e1\u06e5\u06e8";
                    break;
                case 1753694:
                    entry = ids[7];
                    boxed = (Integer) entry;
                    state = "\u06df\u06df\u06e0";
                    break;
                case 1754595:
                    // The only way out of the id-wiring loop.
                    return;
                case 1755336:
                    entry = ids[4];
                    boxed = (Integer) entry;
                    state = "\u06e8\u06e5\u06e8";
                    break;
                case 1755498:
                    this.findView(viewId, this);
                    entry = ids[0];
                    state = "\u06e0\u06e6\u06e0";
                    break;
                case 1755531:
                    value = boxed;
                    viewId = value ^ 0x89fd6b;
                    state = "\u06e3\u06e7\u06e3";
                    break;
                default:
                    // The fallback step casts and unboxes whatever entry is current, then moves to
                    // a fixed state string.
                    boxed = (Integer) entry;
                    value = boxed;
                    state = "\u06e5\u06df\u06e7";
                    break;
            }
        }
    }

    /**
     * Maps the clicked button's id to a title and one or more folders, then shows them in the
     * shared popup. Ids not listed fall to the default, which does nothing.
     */
    @Override
    public void onClick(View view) {
        // A new list on every click, so folders from an earlier click never carry over.
        List<String> list = new ArrayList<>();
        // Base directory that every branch except the music-editor branch joins folder names onto.
        String path = new PathUtil(this.getActivity()).getPath();
        label:
        switch (view.getId()) {
            case R.id.lly_kugou:
                {
                    // Kugou folder under the base path.
                    list.add(path + "/kgmusic/download");
                    this.goPath("酷狗音乐下载", list);
                    break;
                }
            case R.id.lly_kuwo:
                {
                    list.add(path + "/KuwoMusic/music");
                    this.goPath("酷我音乐下载", list);
                    // Trace: 51588 ^ 0xc995 = 17, which sets 51619. Then 51619 ^ 0xc995 = 54
                    // leaves the outer switch, so the loop acts as a plain break. The next six
                    // branches follow the same two-step pattern with their own numbers.
                    int state = 51588;

                    while (true) {
                        state ^= 0xc995;
                        switch (state) {
                            case 17:
                                state = 51619;
                                continue;
                            case 54:
                                break label;
                            default:
                                continue;
                        }
                    }
                }
            case R.id.lly_migu:
                {
                    list.add(path + "/12530/download");
                    this.goPath("咪咕音乐下载", list);
                    // 50813 ^ 0xc68e = 243, then 50844 ^ 0xc68e = 18, which breaks out.
                    int state = 50813;

                    while (true) {
                        state ^= 0xc68e;
                        switch (state) {
                            case 18:
                                break label;
                            case 243:
                                state = 50844;
                                continue;
                            default:
                                continue;
                        }
                    }
                }
            case R.id.lly_qq:
                {
                    // Two folders are listed, one directly under the base path and one under
                    // Android/data, so the popup shows both locations.
                    list.add(path + "/tencent/QQfile_recv");
                    list.add(path + "/Android/data/com.tencent.mobileqq/Tencent/QQfile_recv");
                    this.goPath("QQ接收", list);
                    // 50689 ^ 0xc612 = 19, then 50720 ^ 0xc612 = 50, which breaks out.
                    int state = 50689;

                    while (true) {
                        state ^= 0xc612;
                        switch (state) {
                            case 19:
                                state = 50720;
                                continue;
                            case 50:
                                break label;
                            default:
                                continue;
                        }
                    }
                }
            case R.id.lly_qq_music:
                {
                    list.add(path + "/qqmusic/song");
                    this.goPath("QQ音乐下载", list);
                    // 49914 ^ 0xc30b = 497, then 50596 ^ 0xc30b = 1711, which breaks out.
                    int state = 49914;

                    while (true) {
                        state ^= 0xc30b;
                        switch (state) {
                            case 497:
                                state = 50596;
                                continue;
                            case 1711:
                                break label;
                            default:
                                continue;
                        }
                    }
                }
            case R.id.lly_tim:
                {
                    // Same two-location pattern as the branch above: one folder under the base
                    // path and one under Android/data.
                    list.add(path + "/tencent/TIMfile_recv");
                    list.add(path + "/Android/data/com.tencent.tim/Tencent/TIMfile_recv");
                    this.goPath("TIM接收", list);
                    // 49790 ^ 0xc28f = 241, then 49821 ^ 0xc28f = 18, which breaks out.
                    int state = 49790;

                    while (true) {
                        state ^= 0xc28f;
                        switch (state) {
                            case 18:
                                break label;
                            case 241:
                                state = 49821;
                                continue;
                            default:
                                continue;
                        }
                    }
                }
            case R.id.lly_wangyi:
                {
                    list.add(path + "/netease/cloudmusic/Music");
                    this.goPath("网易云音乐下载", list);
                    // 49666 ^ 0xc213 = 17, then 49697 ^ 0xc213 = 50, which breaks out.
                    int state = 49666;

                    while (true) {
                        state ^= 0xc213;
                        switch (state) {
                            case 17:
                                state = 49697;
                                continue;
                            case 50:
                                break label;
                            default:
                                continue;
                        }
                    }
                }
            case R.id.lly_weixin:
                {
                    // Lists a folder under the base path and one under Android/data, as in the two
                    // branches that add two folders above.
                    list.add(path + "/tencent/MicroMsg/Download");
                    list.add(path + "/Android/data/com.tencent.mm/MicroMsg/Download");
                    this.goPath("微信接收", list);
                    // 48891 ^ 0xbf0c = 503, then 48922 ^ 0xbf0c = 22, which breaks out.
                    int state = 48891;

                    while (true) {
                        state ^= 0xbf0c;
                        switch (state) {
                            case 22:
                                break label;
                            case 503:
                                state = 48922;
                                continue;
                            default:
                                continue;
                        }
                    }
                }
            case R.id.lly_xiami:
                {
                    list.add(path + "/xiami/audios");
                    this.goPath("虾米音乐下载", list);
                    // 48767 ^ 0xbe90 = 239, then 48798 ^ 0xbe90 = 14, which breaks out.
                    int state = 48767;

                    while (true) {
                        state ^= 0xbe90;
                        switch (state) {
                            case 14:
                                break label;
                            case 239:
                                state = 48798;
                                continue;
                            default:
                                continue;
                        }
                    }
                }
            case R.id.lly_yinyuejianji:
                {
                    // Gathers six folders, each from its own PathUtil getter, instead of joining
                    // onto the base path.
                    list.add(new PathUtil(this.getActivity()).getMusicCutEditorPath());
                    list.add(new PathUtil(this.getActivity()).getMusicComposeEditorPath());
                    list.add(new PathUtil(this.getActivity()).getMusicTransEditorPath());
                    list.add(new PathUtil(this.getActivity()).getMusicMyVideoPath());
                    list.add(new PathUtil(this.getActivity()).getMusicOrderPath());
                    list.add(new PathUtil(this.getActivity()).getMusicEditorPath());
                    // Repeats goPath's lazy creation inline with a fixed title, using the same
                    // snapshot-then-test order.
                    SelectOtherMusicPopupWindow popupWindow = this.selectOtherMusicPopupWindow;
                    // 1740 ^ 0x6dd = 17, the null test. With no popup, 1833 ^ 0x6dd = 500 creates
                    // one. Otherwise break sets 1802, and 1802 ^ 0x6dd = 471 only shows it.
                    int state = 1740;

                    while (true) {
                        state ^= 0x6dd;
                        switch (state) {
                            case 17:
                                if (popupWindow == null) {
                                    state = 1833;
                                    continue;
                                }
                                break;
                            case 54:
                                break;
                            case 500:
                                // Falls into case 471, so a newly created popup is shown at once.
                                this.selectOtherMusicPopupWindow = new SelectOtherMusicPopupWindow(this.getActivity(), this.selectMusicPopupWindow);
                            case 471:
                                {
                                    this.selectOtherMusicPopupWindow.show("音乐剪辑", list);
                                    // 1864 ^ 0x759 = 17, which sets 48674. Then 48674 ^ 0x759 =
                                    // 47483 leaves the outer switch after the popup is shown.
                                    int nextState = 1864;

                                    while (true) {
                                        nextState ^= 0x759;
                                        switch (nextState) {
                                            case 17:
                                                nextState = 48674;
                                                continue;
                                            case 47483:
                                                break label;
                                            default:
                                                continue;
                                        }
                                    }
                                }
                            default:
                                continue;
                        }

                        state = 1802;
                    }
                }
            default:
                {
                    // 1616 ^ 0x661 = 49, which sets 1647. Then 1647 ^ 0x661 = 14 breaks out, so
                    // unknown ids show nothing.
                    int state = 1616;

                    while (true) {
                        state ^= 0x661;
                        switch (state) {
                            case 14:
                                break label;
                            case 49:
                                state = 1647;
                                continue;
                            default:
                                continue;
                        }
                    }
                }
        }
    }

    /**
     * Left empty; initThisView still calls it after initView.
     */
    @Override
    protected void onCreateView() {
    }
}
