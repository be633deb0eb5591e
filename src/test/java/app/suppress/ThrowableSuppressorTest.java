package app.suppress;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class ThrowableSuppressorTest {
    @Test
    public void theExceptionIsKeptAsTheCausesSuppressedOne() {
        Throwable cause = new IllegalStateException("first");
        Throwable later = new RuntimeException("while closing");
        new ThrowableSuppressor().addSuppressed(cause, later);
        assertArrayEquals(new Throwable[]{later}, cause.getSuppressed());
    }
}
