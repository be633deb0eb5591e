package strategy;

/** The strategy ThrowableSuppressor gives when none other is chosen. */
public class DefaultStrategy implements Strategy {
}
