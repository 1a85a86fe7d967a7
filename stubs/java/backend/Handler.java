// Part of the backend stand-in: answers one route. The returned object (or a Reply) becomes the envelope's result.
package backend;

public interface Handler {

    Object handle(Request req) throws ApiError;
}
