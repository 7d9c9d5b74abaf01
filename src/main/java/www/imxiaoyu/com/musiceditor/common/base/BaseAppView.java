/*
 * Base for reusable view controllers. It registers with the default EventBus in either
 * constructor, unregisters in onDestroy, and forwards each EventEntity on the main thread to an
 * overridable onMainEvent.
 */
package www.imxiaoyu.com.musiceditor.common.base;

import android.app.Activity;
import android.view.View;

import com.syvivel.common.base.ui.BaseView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import www.imxiaoyu.com.musiceditor.core.event.entity.EventEntity;

public abstract class BaseAppView extends BaseView {

    public BaseAppView(Activity activity) {
        super(activity);
        EventBus.getDefault().register(this);
    }

    public BaseAppView(Activity activity, View v) {
        super(activity, v);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A view whose onDestroy is never called stays registered and keeps receiving events.
        EventBus.getDefault().unregister(this);
    }

    public void onMainEvent(int code, Object obj) {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoonEvent(EventEntity entity) {
        onMainEvent(entity.getCode(), entity.getData());
    }
}
