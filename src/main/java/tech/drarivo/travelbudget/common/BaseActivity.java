package tech.drarivo.travelbudget.common;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import tech.drarivo.travelbudget.TravelBudgetApp;
import tech.drarivo.travelbudget.common.injection.view.DaggerViewComponent;
import tech.drarivo.travelbudget.common.injection.view.ViewComponent;
import tech.drarivo.travelbudget.common.injection.view.ViewModule;

/**
 * Base of the app's activities. It owns the activity's ViewComponent, built on first use, so every
 * inject call from this activity and its views shares the same @PerView presenters.
 */
public class BaseActivity extends AppCompatActivity {

    private ViewComponent component;

    public ViewComponent getComponent() {
        if (component == null) {
            component = DaggerViewComponent.builder()
                    .applicationComponent(TravelBudgetApp.get(this).getComponent())
                    .viewModule(new ViewModule(this))
                    .build();
        }
        return component;
    }

    /**
     * The content root, used as the anchor for Snackbars.
     */
    public View getView() {
        return findViewById(android.R.id.content);
    }
}
