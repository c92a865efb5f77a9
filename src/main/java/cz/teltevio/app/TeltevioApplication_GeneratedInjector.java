package cz.teltevio.app;

/**
 * Hilt_TeltevioApplication casts its component to this interface in order to inject the
 * application.
 */
public interface TeltevioApplication_GeneratedInjector {
  void injectTeltevioApplication(TeltevioApplication teltevioApplication);
}
