package app.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ArrayUtilsTest {
    @Test
    public void anElementIsFoundByEqualityAndANullArrayHoldsNothing() {
        assertTrue(ArrayUtils.containsElement(new String[]{"a", new String("b")}, "b"));
        assertTrue(ArrayUtils.containsElement(new String[]{"a", null}, null));
        assertFalse(ArrayUtils.containsElement(new String[]{"a"}, "c"));
        assertFalse(ArrayUtils.containsElement(null, "a"));
        assertTrue(ArrayUtils.containsInt(new int[]{3, 5}, 5));
        assertFalse(ArrayUtils.containsInt(null, 5));
    }
}
