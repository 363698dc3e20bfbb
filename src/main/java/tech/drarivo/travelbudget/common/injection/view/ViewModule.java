package tech.drarivo.travelbudget.common.injection.view;

import android.content.Context;

import dagger.Module;
import dagger.Provides;

/**
 * Holds the Context a ViewComponent is built for, usually the activity itself.
 */
@Module
public class ViewModule {

    private final Context context;

    public ViewModule(Context context) {
        this.context = context;
    }

    @Provides
    @ViewContext
    Context provideContext() {
        return context;
    }
}
