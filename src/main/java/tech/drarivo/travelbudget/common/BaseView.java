package tech.drarivo.travelbudget.common;

import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.material.snackbar.Snackbar;

import tech.drarivo.travelbudget.common.injection.view.ViewComponent;

/**
 * Base of the custom views that take injection from the ViewComponent of the BaseActivity that
 * hosts them.
 */
public class BaseView extends FrameLayout {

    public BaseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ViewComponent getComponent() {
        return activityOf(getContext()).getComponent();
    }

    /**
     * The hosting activity's content root, the anchor for Snackbars.
     */
    public View getSnackbarView(Context context) {
        return activityOf(context).getView();
    }

    private static BaseActivity activityOf(Context context) {
        // The view may be inflated with a themed wrapper around the activity.
        while (!(context instanceof BaseActivity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return (BaseActivity) context;
    }

    public void showSnackbar(String text, int duration) {
        Snackbar.make(this, text, duration).show();
    }
}
