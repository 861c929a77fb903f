package unnamed;

/**
 * An event handed to a screen; only the screens' empty handlers take it.
 */
public class Event {
}
