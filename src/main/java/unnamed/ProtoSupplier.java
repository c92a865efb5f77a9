/*
 * Each get call builds a new transport for the "proto" encoding with the default payload
 * transformer; the cast requires the registry to be a DefaultTransportProvider.
 */
package unnamed;

public final class ProtoSupplier implements ValueProvider {
    public final TransportProvider registry;

    public ProtoSupplier(TransportProvider registry) {
        this.registry = registry;
    }

    @Override
    public final Object get() {
        EncodingName descriptor = new EncodingName("proto");
        return ((DefaultTransportProvider) this.registry).newTransport(descriptor, PayloadTransformer.DEFAULT);
    }
}
