// Stand-in for DeepLinkDispatch (com.airbnb.deeplinkdispatch.DeepLink): the keys of the extras
// BaseDeepLinkDelegate adds to every intent it starts.
package com.airbnb.deeplinkdispatch;

public @interface DeepLink {
    /** Boolean extra, true on every intent started from a deep link. */
    String IS_DEEP_LINK = "is_deep_link_flag";
    /** String extra holding the deep link URI. */
    String URI = "deep_link_uri";

    String[] value();
}
