package www.imxiaoyu.com.musiceditor.common.base;

import android.app.Activity;

import com.syvivel.common.base.presenter.BasePresenter;

/**
 * Base presenter of the app's screens; BaseActivity calls its lifecycle methods for the activity
 * it was built with.
 */
public abstract class BaseAppPresenter extends BasePresenter {

    public BaseAppPresenter(Activity activity) {
        super(activity);
    }
}
