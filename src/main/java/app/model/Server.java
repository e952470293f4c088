/*
 * A plain holder whose name and url start as empty strings.
 */
package app.model;

/**
 * A stored playlist server; its URL is the key of its stored expiry date and of the active choice.
 */
public class Server {
    public String name = "";
    public String url = "";
}
