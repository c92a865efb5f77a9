/*
 * Declares the method that injects dependencies into a MainActivity.
 */
package cz.teltevio.app;

public interface MainActivity_GeneratedInjector {
  void injectMainActivity(MainActivity mainActivity);
}
