/*
 * Resolves incoming URIs to route methods for DeepLinkDispatch by implementing its Parser
 * interface over a fixed table. The table lists five paths, each under five origins: http and
 * https, each with and without the www prefix, plus the custom exampleapp scheme, giving 25
 * entries. parseUri scans that table and hands back the matching entry, which names a method of
 * DeeplinkRoutesKt as the route target. Nothing here holds mutable state, so calls need no
 * ordering.
 */
package tech.drarivo.travelbudget.common.deep_link;

import com.airbnb.deeplinkdispatch.DeepLinkEntry;
import com.airbnb.deeplinkdispatch.Parser;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import tech.drarivo.travelbudget.deeplinks.DeeplinkRoutesKt;

/**
 * Maps the app's deep link URIs to their route methods.
 */
public final class AppDeepLinkModuleLoader implements Parser {
  /**
   * Built once at class load and wrapped unmodifiable, so add or remove calls throw
   * UnsupportedOperationException. Supporting a new path means adding one entry per origin, five
   * in all, since each origin is listed separately. Two paths map to differently named methods:
   * add-expense to createTransaction and upgrade to subscribe.
   */
  public static final List<DeepLinkEntry> REGISTRY = Collections.unmodifiableList(Arrays.asList(
      new DeepLinkEntry("http://app-host.example/add-expense", DeepLinkEntry.Type.METHOD, DeeplinkRoutesKt.class, "createTransaction"),
      new DeepLinkEntry("http://app-host.example/coupon", DeepLinkEntry.Type.METHOD, DeeplinkRoutesKt.class, "redeemCoupon"),
      new DeepLinkEntry("http://app-host.example/invite", DeepLinkEntry.Type.METHOD, DeeplinkRoutesKt.class, "invite"),
      new DeepLinkEntry("http://app-host.example/restore-purchase", DeepLinkEntry.Type.METHOD, DeeplinkRoutesKt.class, "restorePurchase"),
      new DeepLinkEntry("http://app-host.example/upgrade", DeepLinkEntry.Type.METHOD, DeeplinkRoutesKt.class, "subscribe"),
      new DeepLinkEntry("http://www.app-host.example/add-expense", DeepLinkEntry.Type.METHOD, DeeplinkRoutesKt.class, "createTransaction"),
      new DeepLinkEntry("http://www.app-host.example/coupon", DeepLinkEntry.Type.METHOD, DeeplinkRoutesKt.class, "redeemCoupon"),
      new DeepLinkEntry("http://www.app-host.example/invite", DeepLinkEntry.Type.METHOD, DeeplinkRoutesKt.class, "invite"),
      new DeepLinkEntry("http://www.app-host.example/restore-purchase", DeepLinkEntry.Type.METHOD, DeeplinkRoutesKt.class, "restorePurchase"),
      new DeepLinkEntry("http://www.app-host.example/upgrade", DeepLinkEntry.Type.METHOD, DeeplinkRoutesKt.class, "subscribe"),
      new DeepLinkEntry("https://app-host.example/add-expense", DeepLinkEntry.Type.METHOD, DeeplinkRoutesKt.class, "createTransaction"),
      new DeepLinkEntry("https://app-host.example/coupon", DeepLinkEntry.Type.METHOD, DeeplinkRoutesKt.class, "redeemCoupon"),
      new DeepLinkEntry("https://app-host.example/invite", DeepLinkEntry.Type.METHOD, DeeplinkRoutesKt.class, "invite"),
      new DeepLinkEntry("https://app-host.example/restore-purchase", DeepLinkEntry.Type.METHOD, DeeplinkRoutesKt.class, "restorePurchase"),
      new DeepLinkEntry("https://app-host.example/upgrade", DeepLinkEntry.Type.METHOD, DeeplinkRoutesKt.class, "subscribe"),
      new DeepLinkEntry("https://www.app-host.example/add-expense", DeepLinkEntry.Type.METHOD, DeeplinkRoutesKt.class, "createTransaction"),
      new DeepLinkEntry("https://www.app-host.example/coupon", DeepLinkEntry.Type.METHOD, DeeplinkRoutesKt.class, "redeemCoupon"),
      new DeepLinkEntry("https://www.app-host.example/invite", DeepLinkEntry.Type.METHOD, DeeplinkRoutesKt.class, "invite"),
      new DeepLinkEntry("https://www.app-host.example/restore-purchase", DeepLinkEntry.Type.METHOD, DeeplinkRoutesKt.class, "restorePurchase"),
      new DeepLinkEntry("https://www.app-host.example/upgrade", DeepLinkEntry.Type.METHOD, DeeplinkRoutesKt.class, "subscribe"),
      new DeepLinkEntry("exampleapp://app-host.example/add-expense", DeepLinkEntry.Type.METHOD, DeeplinkRoutesKt.class, "createTransaction"),
      new DeepLinkEntry("exampleapp://app-host.example/coupon", DeepLinkEntry.Type.METHOD, DeeplinkRoutesKt.class, "redeemCoupon"),
      new DeepLinkEntry("exampleapp://app-host.example/invite", DeepLinkEntry.Type.METHOD, DeeplinkRoutesKt.class, "invite"),
      new DeepLinkEntry("exampleapp://app-host.example/restore-purchase", DeepLinkEntry.Type.METHOD, DeeplinkRoutesKt.class, "restorePurchase"),
      new DeepLinkEntry("exampleapp://app-host.example/upgrade", DeepLinkEntry.Type.METHOD, DeeplinkRoutesKt.class, "subscribe")));

  /**
   * Linear scan in list order that returns the first entry whose pattern matches, so a miss costs
   * 25 match checks. An entry placed earlier wins over a later one that matches the same URI.
   */
  @Override public DeepLinkEntry parseUri(String uri) {
    for (DeepLinkEntry deepLinkEntry : REGISTRY) {
      if (deepLinkEntry.matches(uri)) return deepLinkEntry;
    }
    // Null signals that the URI matches no entry, so callers must check for it before routing.
    return null;
  }
}
