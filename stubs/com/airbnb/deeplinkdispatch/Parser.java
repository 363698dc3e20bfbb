// Stand-in for DeepLinkDispatch (com.airbnb.deeplinkdispatch.Parser): a registry that finds the
// entry matching a URI, or null.
package com.airbnb.deeplinkdispatch;

public interface Parser {
    DeepLinkEntry parseUri(String uri);
}
