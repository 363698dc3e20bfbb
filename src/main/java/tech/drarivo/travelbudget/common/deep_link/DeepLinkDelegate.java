package tech.drarivo.travelbudget.common.deep_link;

import com.airbnb.deeplinkdispatch.BaseDeepLinkDelegate;

/**
 * Dispatches the links registered in AppDeepLinkModuleLoader: dispatchFrom(Activity) and
 * supportsUri(String) come from BaseDeepLinkDelegate.
 */
public final class DeepLinkDelegate extends BaseDeepLinkDelegate {
  public DeepLinkDelegate(AppDeepLinkModuleLoader appDeepLinkModuleLoader) {
    super(appDeepLinkModuleLoader);
  }
}
