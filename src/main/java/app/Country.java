/*
 * Holds one immutable server entry. The name is for display; host, port, password and method go
 * into the connection profile, and MainActivity decodes the password first.
 */
package app;

/**
 * One server of a server list.
 */
public class Country {
    public final String name;
    public final String host;
    public final int port;
    public final String password;
    public final String method;

    public Country(String name, String host, int port, String password, String method) {
        this.name = name;
        this.host = host;
        this.port = port;
        this.password = password;
        this.method = method;
    }
}
