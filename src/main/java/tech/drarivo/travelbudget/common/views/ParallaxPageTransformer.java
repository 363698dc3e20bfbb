/*
 * Animates views inside each ViewPager page: callers register view ids in three lists, and
 * transformPage looks up each id in the page and sets its horizontal offset from the page's
 * position, and for fading views its alpha too.
 */
package tech.drarivo.travelbudget.common.views;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * Moves the registered views of each page as it is swiped: fading views stay in place and fade
 * out, parallax views move at their own speed, swiping views move with the page.
 */
public class ParallaxPageTransformer implements ViewPager.PageTransformer {
    private final List<ViewTransformInformation> fadeViews = new ArrayList<>();
    private final List<ParallaxTransformInformation> parallaxViews = new ArrayList<>();
    private final List<ViewTransformInformation> swipeViews = new ArrayList<>();

    public void addViewToFade(ViewTransformInformation information) {
        fadeViews.add(information);
    }

    public void addViewToParallax(ParallaxTransformInformation information) {
        parallaxViews.add(information);
    }

    public void addViewToSwipe(ViewTransformInformation information) {
        swipeViews.add(information);
    }

    @Override
    public void transformPage(View page, float position) {
        int width = page.getWidth();
        // Position is 0 for the centred page and reaches -1 or 1 when the page is a full width to
        // either side, so this is true while any part of the page shows.
        boolean visible = position > -1 && position < 1;
        for (ViewTransformInformation information : fadeViews) {
            View view = page.findViewById(information.resource);
            if (view != null) {
                // Offsetting by -position * width cancels the page's own movement, so the view
                // stays put while it fades: at position 0.25 alpha is 0.75.
                view.setTranslationX(visible ? -position * width : 0);
                view.setAlpha(visible ? 1 - Math.abs(position) : 0);
            }
        }
        for (ParallaxTransformInformation information : parallaxViews) {
            View view = page.findViewById(information.resource);
            // Off-screen pages are skipped and keep whatever offset they last had.
            if (view != null && visible) {
                // Left of centre uses the enter factor and right the exit factor; for a 1000 px
                // page at position 0.5 with an exit factor of 0.5, the view shifts by -250 px.
                float factor = position < 0 ? information.parallaxEnterFactor : information.parallaxExitFactor;
                view.setTranslationX(-position * width * factor);
            }
        }
        for (ViewTransformInformation information : swipeViews) {
            View view = page.findViewById(information.resource);
            if (view != null) {
                // A zero offset lets these views move exactly with the page.
                view.setTranslationX(0);
            }
        }
    }

    public static class ViewTransformInformation {
        final int resource;

        public ViewTransformInformation(int resource) {
            this.resource = resource;
        }
    }

    public static class ParallaxTransformInformation extends ViewTransformInformation {
        final float parallaxEnterFactor;
        final float parallaxExitFactor;

        public ParallaxTransformInformation(int resource, float parallaxEnterFactor, float parallaxExitFactor) {
            super(resource);
            this.parallaxEnterFactor = parallaxEnterFactor;
            this.parallaxExitFactor = parallaxExitFactor;
        }
    }
}
