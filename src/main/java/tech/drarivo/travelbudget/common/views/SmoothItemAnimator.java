package tech.drarivo.travelbudget.common.views;

import androidx.recyclerview.widget.DefaultItemAnimator;

/**
 * An item animator that doesn't cross-fade changed items, so updates don't flicker.
 */
public class SmoothItemAnimator extends DefaultItemAnimator {
    public SmoothItemAnimator() {
        setSupportsChangeAnimations(false);
    }
}
