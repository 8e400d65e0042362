/*
 * Hands out its value on the first take only; every later call returns null, and so does the first
 * call when the value is null.
 */
package app.analytics;

public final class OnceValue {
    public boolean consumed;
    public final Object value;

    public OnceValue(Object value) {
        this.value = value;
    }

    public final Object take(){
        if (consumed) return null;
        consumed = true;
        return value;
    }
}
