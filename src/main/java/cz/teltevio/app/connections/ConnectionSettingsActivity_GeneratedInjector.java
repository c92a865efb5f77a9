/*
 * Component entry point that fills a ConnectionSettingsActivity's injected fields when
 * Hilt_ConnectionSettingsActivity calls inject.
 */
package cz.teltevio.app.connections;

public interface ConnectionSettingsActivity_GeneratedInjector {
  void injectConnectionSettingsActivity(ConnectionSettingsActivity connectionSettingsActivity);
}
