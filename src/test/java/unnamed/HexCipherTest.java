/*
 * Checks HexCipher against the JDK's own AES. jdkEncrypt reads HexCipher's key by reflection and
 * encrypts with javax.crypto, so each HexCipher result can be compared hex string for hex string.
 * The test first decrypts a JDK-made ciphertext before calling HexCipher.encrypt. It then checks,
 * for each sample text, that both encryptions agree and that a round trip gives back the text.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

public class HexCipherTest
{
    /** AES in CBC mode with a zero IV and PKCS#7 padding, by the JDK, as hex. */
    private static String jdkEncrypt(String text) throws Exception
    {
        // get(null) below works only because keyBytes is static; setAccessible lets it be read
        // even if it is not visible from this class.
        Field key = HexCipher.class.getDeclaredField("keyBytes");
        key.setAccessible(true);
        // The JDK's PKCS5Padding on 16-byte AES blocks is the same padding as PKCS#7.
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec((byte[]) key.get(null), "AES"), new IvParameterSpec(new byte[16]));
        StringBuilder hex = new StringBuilder();
        for (byte b : cipher.doFinal(text.getBytes()))
        {
            // %02x writes two lowercase digits per byte, so HexCipher.encrypt must also give
            // lowercase hex for the equality checks to pass.
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    @Test
    public void decryptsBeforeAnyEncryptAndRoundTripsAcrossBlockBoundaries() throws Exception
    {
        String reply = "<Basket><Success Value=\"1\"/></Basket>";
        assertEquals(reply, HexCipher.decrypt(jdkEncrypt(reply)));

        // These lengths are 0, 15, 16 and 17 bytes, the padding edges. Zero bytes gives one block
        // of padding (32 hex digits), and 15 fills one block. Sixteen needs a second block of pure
        // padding, and 17 spills one byte into a second block.
        for (String text : new String[] {"", "fifteen bytes..", "sixteen bytes...", "seventeen bytes..", reply})
        {
            assertEquals(jdkEncrypt(text), HexCipher.encrypt(text));
            assertEquals(text, HexCipher.decrypt(HexCipher.encrypt(text)));
        }
    }
}
