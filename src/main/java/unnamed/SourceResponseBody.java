/*
 * Response body built on a given BufferedSource. It reports the supplied byte length and parses
 * the stored media type string again on each contentType call.
 */
package unnamed;

public final class SourceResponseBody extends ResponseBodyBase {
    public final String mediaType;
    public final long byteLength;
    public final BufferedSource source;

    public SourceResponseBody(String mediaType, long byteLength, BufferedSource source) {
        this.mediaType = mediaType;
        this.byteLength = byteLength;
        this.source = source;
    }

    @Override
    public final long contentLength() {
        return this.byteLength;
    }

    @Override
    public final MediaType contentType() {
        // Both a null string and one that MediaType.Companion.get rejects with
        // IllegalArgumentException give null instead of an exception.
        if (this.mediaType != null) {
            try {
                return MediaType.Companion.get(this.mediaType);
            } catch (IllegalArgumentException e) {
                return null;
            }
        }
        return null;
    }

    @Override
    public final BufferedSource source() {
        return this.source;
    }
}
