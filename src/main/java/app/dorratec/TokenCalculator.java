/*
 * Turns a serial, token and minute timestamp into a decimal number of at most eight digits.
 * computeCode checks the inputs, concatenates them, and hashes them with the shared Hasher.
 * hexToLong then reads the first eight characters of the hash as an unsigned 32-bit value, and the
 * result is kept modulo 100000000.
 */
package app.dorratec;

public class TokenCalculator {
    private static Hasher hasher = new Hasher();

    private long hexToLong(String hexValue) {
        int i;
        int j;
        byte[] bytes = new byte[4];
        char[] charArray = hexValue.toCharArray();
        int result = 0;
        // Subtracting 48, 55 or 87 maps '0'-'9', 'A'-'F' and 'a'-'f' to 0-15. Pairs of these
        // values then form bytes, so "01000000" gives 1.
        for (i = 0; i < 8; i++) {
            if (charArray[i] >= '0' && charArray[i] <= '9') {
                charArray[i] = (char) (charArray[i] - 48);
            } else if (charArray[i] >= 'A' && charArray[i] <= 'F') {
                charArray[i] = (char) (charArray[i] - 55);
            } else if (charArray[i] >= 'a' && charArray[i] <= 'f') {
                charArray[i] = (char) (charArray[i] - 87);
            }
        }
        for (i = 0; i < 4; i++) {
            bytes[i] = (byte) ((charArray[i * 2] << 4) | charArray[(i * 2) + 1]);
        }
        // little-endian assembly of the four bytes
        for (j = 0; j < 4; j++) {
            result += (bytes[j] & 255) << (j * 8);
        }
        // Shifting the top byte by 24 can make the int negative: "000000FF" gives 0xFF000000,
        // which unsignedInt turns into 4278190080.
        if (result < 0) {
            return unsignedInt(result);
        }
        return result;
    }

    public String computeCode(String serialNumber, String token, String dateTime) {
        // Any other lengths, or a serial not starting with "3", return null.
        if (serialNumber.length() == 9 && token.length() == 32 && dateTime.length() == 12) {
            if (!serialNumber.substring(0, 1).equals("3")) {
                return null;
            }
            String key = serialNumber + token + dateTime;
            return hexToLong(hasher.hash(key).substring(0, 8)) % 100000000 + "";
        }
        return null;
    }

    public long unsignedInt(int i) {
        // Masking off the sign extension yields a value from 0 to 4294967295.
        return ((long) i) & 4294967295L;
    }
}
