/*
 * Component entry point that fills an EditConnectionActivity's injected fields when
 * Hilt_EditConnectionActivity calls inject.
 */
package cz.teltevio.app.connections;

public interface EditConnectionActivity_GeneratedInjector {
  void injectEditConnectionActivity(EditConnectionActivity editConnectionActivity);
}
