package callbacks;

/**
 * Hook for events of a hosting activity. Every event is optional, so an implementation overrides
 * only what it needs; it declares no events yet.
 */
public interface ActivityCallbacks {
}
