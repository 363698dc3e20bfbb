/*
 * Describes one entry of the view back stack: the layout resources to inflate and the saved
 * view-hierarchy state to restore.
 */
package tech.drarivo.travelbudget.common.view_backstack;

import android.os.Parcelable;
import android.util.SparseArray;

public interface Screen {
    int getMainLayout();

    int getToolbarLayout();

    SparseArray<Parcelable> getState();

    void setState(SparseArray<Parcelable> state);
}
