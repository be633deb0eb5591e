package app.dorratec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class TokenCalculatorTest {
    private static final String SERIAL = "312345678";
    private static final String TOKEN = "0123456789abcdef0123456789abcdef";

    @Test
    public void computesEightDigitsFromSerialTokenAndTime() {
        // md5 begins 0bcbb74a: the digits 0 and a must be decoded too
        assertEquals("53559051", new TokenCalculator().computeCode(SERIAL, TOKEN, "202612181226"));
        // md5 begins a093ad71: a value under 10^7 keeps its seven digits
        assertEquals("7200928", new TokenCalculator().computeCode(SERIAL, TOKEN, "202612181246"));
    }

    @Test
    public void rejectsWrongLengthsAndSerialsNotStartingWithThree() {
        TokenCalculator calculator = new TokenCalculator();
        assertNull(calculator.computeCode("31234567", TOKEN, "202612181226"));
        assertNull(calculator.computeCode(SERIAL, TOKEN.substring(1), "202612181226"));
        assertNull(calculator.computeCode(SERIAL, TOKEN, "20261218122"));
        assertNull(calculator.computeCode("212345678", TOKEN, "202612181226"));
    }
}
