package app.dorratec;

import com.dorsara.assistlib.common.SecretHelper;

/**
 * The digest behind the dynamic password: MD5 of the UTF-8 text, as 32 lowercase hex digits.
 */
public class Hasher {
    public String hash(String text) {
        return SecretHelper.md5Simple(text);
    }
}
