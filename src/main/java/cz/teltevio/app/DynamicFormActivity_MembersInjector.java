/*
 * Sets the DynamicFormService field of a DynamicFormActivity. create() wraps a provider,
 * injectMembers fetches a service from it at call time, and the static setter does the write,
 * which callers can also use with a service they already hold.
 */
package cz.teltevio.app;

import cz.teltevio.app.form.DynamicFormService;

import dagger.MembersInjector;
import dagger.internal.Provider;

public final class DynamicFormActivity_MembersInjector implements MembersInjector<DynamicFormActivity> {
  /**
   * Kept as a provider rather than a service, so a value is fetched on each injectMembers call,
   * not when the injector is built.
   */
  private final Provider<DynamicFormService> dynamicFormServiceProvider;

  private DynamicFormActivity_MembersInjector(Provider<DynamicFormService> dynamicFormServiceProvider) {
    this.dynamicFormServiceProvider = dynamicFormServiceProvider;
  }

  public static MembersInjector<DynamicFormActivity> create(
      Provider<DynamicFormService> dynamicFormServiceProvider) {
    return new DynamicFormActivity_MembersInjector(dynamicFormServiceProvider);
  }

  public static void injectDynamicFormService(DynamicFormActivity instance,
      DynamicFormService dynamicFormService) {
    // The field is written directly, so it must stay visible within cz.teltevio.app.
    instance.dynamicFormService = dynamicFormService;
  }

  @Override
  public void injectMembers(DynamicFormActivity instance) {
    injectDynamicFormService(instance, dynamicFormServiceProvider.get());
  }
}
