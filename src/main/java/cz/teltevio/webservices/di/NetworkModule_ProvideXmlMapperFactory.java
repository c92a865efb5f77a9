/*
 * Supplies a Jackson XmlMapper by delegating each get() to
 * NetworkModule.INSTANCE.provideXmlMapper; there are no inputs and no caching here.
 */
package cz.teltevio.webservices.di;

import com.fasterxml.jackson.dataformat.xml.XmlMapper;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class NetworkModule_ProvideXmlMapperFactory implements Factory {
  @Override
  public XmlMapper get() {
    return provideXmlMapper();
  }

  public static NetworkModule_ProvideXmlMapperFactory create() {
    // The factory has no fields, so a single shared instance from InstanceHolder serves every
    // caller.
    return InstanceHolder.INSTANCE;
  }

  public static XmlMapper provideXmlMapper() {
    XmlMapper mapper = NetworkModule.INSTANCE.provideXmlMapper();
    // A null mapper from the module triggers a NullPointerException here.
    Preconditions.checkNotNullFromProvides(mapper);
    return mapper;
  }

  public static final class InstanceHolder {
    static final NetworkModule_ProvideXmlMapperFactory INSTANCE = new NetworkModule_ProvideXmlMapperFactory();

    private InstanceHolder() {}
  }
}
