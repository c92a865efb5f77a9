/*
 * Supplies CredentialsRepository objects without dependencies; get() delegates to newInstance,
 * which builds a new repository on every call.
 */
package cz.teltevio.webservices.credentials;

import dagger.internal.Factory;

public final class CredentialsRepository_Factory implements Factory {
  @Override
  public CredentialsRepository get() {
    return newInstance();
  }

  public static CredentialsRepository_Factory create() {
    // The factory holds no state, so one shared instance from InstanceHolder serves every caller.
    return InstanceHolder.INSTANCE;
  }

  public static CredentialsRepository newInstance() {
    return new CredentialsRepository();
  }

  public static final class InstanceHolder {
    static final CredentialsRepository_Factory INSTANCE = new CredentialsRepository_Factory();

    private InstanceHolder() {}
  }
}
