// Stand-in for the app-update library's display setting (see ../b.java).
package k.d.a.a.l;

/**
 * The library's enum also has DIALOG and SNACKBAR.
 */
public enum b {
    NOTIFICATION
}
