/*
 * Declares the method that injects dependencies into a DynamicFormActivity.
 */
package cz.teltevio.app;

public interface DynamicFormActivity_GeneratedInjector {
  void injectDynamicFormActivity(DynamicFormActivity dynamicFormActivity);
}
