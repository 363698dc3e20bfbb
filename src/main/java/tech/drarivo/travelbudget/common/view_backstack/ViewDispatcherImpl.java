/*
 * Swaps whole screens inside one activity by inflating layouts into the main_content and
 * toolbar_content containers, without starting new activities. dispatch tears down the current
 * views, saves the outgoing main view's state onto the top Screen, inflates the new layouts,
 * notifies the listener and pushes the screen onto history. back and setState both drive dispatch,
 * and the history list is what callers persist and restore.
 */
package tech.drarivo.travelbudget.common.view_backstack;

import android.app.Activity;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import tech.drarivo.travelbudget.R;

public class ViewDispatcherImpl implements ViewDispatcher {
    private final Activity activity;
    private final Screen defaultScreen;
    private ArrayList<Screen> history = new ArrayList<>();

    private ScreenChangeListener screenChangeListener;

    public ViewDispatcherImpl(Activity activity, Screen defaultScreen) {
        this.activity = activity;
        this.defaultScreen = defaultScreen;
        // The initial dispatch runs inside the constructor. The activity must already have set a
        // content view containing main_content and toolbar_content.
        dispatch(defaultScreen);
    }

    private SparseArray<Parcelable> saveViewState(View view) {
        SparseArray<Parcelable> state = new SparseArray<>();
        view.saveHierarchyState(state);
        return state;
    }

    private void restoreViewState(View view, SparseArray<Parcelable> state) {
        if (state != null) {
            view.restoreHierarchyState(state);
        }
    }

    @Override
    public void dispatch(Screen screen) {
        // The top of history is still the outgoing screen, because the push happens at the end of
        // dispatch. Its hierarchy state is saved there before the views are removed.
        if (((ViewGroup) activity.findViewById(R.id.main_content)).getChildCount() > 0) {
            if (history.size() > 0) {
                SparseArray<Parcelable> state = saveViewState(((ViewGroup) activity.findViewById(R.id.main_content)).getChildAt(0));
                peekHistory().setState(state);
            }
            ((ViewGroup) activity.findViewById(R.id.main_content)).removeAllViews();
        }
        if (((ViewGroup) activity.findViewById(R.id.toolbar_content)).getChildCount() > 0) {
            ((ViewGroup) activity.findViewById(R.id.toolbar_content)).removeAllViews();
        }

        int mainLayout = screen.getMainLayout();
        int toolbarLayout = screen.getToolbarLayout();

        // A layout id of 0 means the screen has no view for that slot.
        if (mainLayout != 0) {
            View mainView = LayoutInflater.from(activity).inflate(mainLayout, null, false);
            ((ViewGroup) activity.findViewById(R.id.main_content)).addView(mainView);
            // State is restored only after the view has been attached, so ids resolve within the
            // hierarchy.
            restoreViewState(mainView, screen.getState());
        }
        if (toolbarLayout != 0) {
            ((ViewGroup) activity.findViewById(R.id.toolbar_content)).addView(LayoutInflater.from(activity).inflate(toolbarLayout, null, false));
        }

        if (screenChangeListener != null) {
            screenChangeListener.onScreenChanged(screen);
        }

        addToHistory(screen);
    }

    @Override
    public ArrayList<Screen> getState() {
        // Returns the live list, not a copy.
        return history;
    }

    @Override
    public void setState(ArrayList<Screen> history) {
        this.history = history;
        ((ViewGroup) activity.findViewById(R.id.main_content)).removeAllViews();
        dispatch(peekHistory());
    }

    private void addToHistory(Screen screen) {
        // Dispatching the default screen clears everything, so it always ends up as the sole root
        // entry.
        if (screen.equals(defaultScreen)) {
            history.clear();
        }
        // Re-dispatching the screen already on top, as setState and back do, does not push it
        // twice.
        if (!screen.equals(peekHistory())) {
            history.add(screen);
        }
    }

    @Override
    public boolean back() {
        // The current screen is popped and dropped. The previous one is then popped and
        // dispatched, which pushes it back. For example, [A,B,C] becomes [A,B] with B shown.
        // Clearing main_content first means C's view state is not saved.
        if (history.size() > 1) {
            popHistory();
            ((ViewGroup) activity.findViewById(R.id.main_content)).removeAllViews();
            dispatch(popHistory());
            return true;
        }
        return false;
    }

    private Screen popHistory() {
        if (history.isEmpty()) return null;
        return history.remove(history.size() - 1);
    }

    private Screen peekHistory() {
        if (history.isEmpty()) return null;
        return history.get(history.size() - 1);
    }

    @Override
    public void setScreenListener(ScreenChangeListener screenChangeListener) {
        this.screenChangeListener = screenChangeListener;
    }


}
