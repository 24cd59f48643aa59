package javax.a.c;

/**
 * Thrown when a MIDlet cannot change state.
 */
public class b extends RuntimeException {
}
