package tech.drarivo.travelbudget.common.view_backstack;

import java.util.ArrayList;

/**
 * Shows one Screen at a time and keeps the history of screens for back navigation.
 */
public interface ViewDispatcher {
    void dispatch(Screen screen);

    ArrayList<Screen> getState();

    void setState(ArrayList<Screen> history);

    /**
     * Returns false when there is no earlier screen to go back to.
     */
    boolean back();

    void setScreenListener(ScreenChangeListener screenChangeListener);

    interface ScreenChangeListener {
        void onScreenChanged(Screen screen);
    }
}
