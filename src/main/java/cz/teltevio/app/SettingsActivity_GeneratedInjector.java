/*
 * Declares the injection method through which SettingsActivity receives its dependencies.
 */
package cz.teltevio.app;

public interface SettingsActivity_GeneratedInjector {
  void injectSettingsActivity(SettingsActivity settingsActivity);
}
