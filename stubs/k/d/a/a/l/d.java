// Stand-in for the app-update library's store setting (see ../b.java).
package k.d.a.a.l;

/**
 * The library's enum has more sources.
 */
public enum d {
    GOOGLE_PLAY
}
