// Stand-in for the Smooch support-chat SDK (io.smooch.core.Settings): the integration id the
// app configures the chat with.
package io.smooch.core;

public class Settings {
    final String integrationId;

    public Settings(String integrationId) {
        this.integrationId = integrationId;
    }
}
