package cz.teltevio.app;

import cz.teltevio.app.form.DynamicFormService;

import unnamed.q62;
import unnamed.zr2;

/**
 * Sets DynamicFormActivity's dynamicFormService field from a provider. Instances can only be made
 * through create().
 */
public final class DynamicFormActivity_MembersInjector implements q62<DynamicFormActivity> {
  private final zr2<DynamicFormService> dynamicFormServiceProvider;

  private DynamicFormActivity_MembersInjector(zr2<DynamicFormService> dynamicFormServiceProvider) {
    this.dynamicFormServiceProvider = dynamicFormServiceProvider;
  }

  public static q62<DynamicFormActivity> create(
      zr2<DynamicFormService> dynamicFormServiceProvider) {
    return new DynamicFormActivity_MembersInjector(dynamicFormServiceProvider);
  }

  public static void injectDynamicFormService(DynamicFormActivity instance,
      DynamicFormService dynamicFormService) {
    // The field is written directly, so it must stay visible within cz.teltevio.app.
    instance.dynamicFormService = dynamicFormService;
  }

  @Override
  public void injectMembers(DynamicFormActivity instance) {
    // get() is called on each injection rather than cached in this injector.
    injectDynamicFormService(instance, dynamicFormServiceProvider.get());
  }
}
