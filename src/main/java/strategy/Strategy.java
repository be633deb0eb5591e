package strategy;

/** A way of handling suppressed exceptions that ThrowableSuppressor gives its users. */
public interface Strategy {
}
