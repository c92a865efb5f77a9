/*
 * Creates a Response from a message and a status code; DEFAULT_INSTANCE is a shared default.
 */
package unnamed;

public interface ResponseFactory {

    Response create(Message message, int code);

    DefaultResponseFactory DEFAULT_INSTANCE = new DefaultResponseFactory();
}
