/*
 * Converts a SourceRequest into a MappedRequest in a single call.
 */
package unnamed;

public interface RequestMapper {
    MappedRequest map(SourceRequest request);
}
