/*
 * Encrypts a string with a padded block cipher stack under the fixed key in keyBytes and returns
 * the bytes as lowercase hex; decrypt turns such hex back into the string. Both methods share the
 * static cipher field, init it for their direction before use, and size their output with
 * getOutputSize.
 */
package unnamed;

public final class HexCipher
{

    public static String encrypt(String text)
    {
        byte input[] = text.getBytes();
        // A new cipher is built on every encrypt; decrypt builds one when none exists yet.
        cipher = new PaddedCipher(new BlockChainCipher(new BlockCipher()));
        cipher.init(true, new CipherKey(keyBytes));
        byte output[] = new byte[cipher.getOutputSize(input.length)];
        int length = cipher.processBytes(input, 0, input.length, output, 0);
        try
        {
            cipher.doFinal(output, length);
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
        return bytesToHex(output);
    }

    public static String decrypt(String hex)
    {
        byte input[] = hexToBytes(hex);
        if(cipher == null)
            cipher = new PaddedCipher(new BlockChainCipher(new BlockCipher()));
        cipher.init(false, new CipherKey(keyBytes));
        byte output[] = new byte[cipher.getOutputSize(input.length)];
        int length = cipher.processBytes(input, 0, input.length, output, 0);
        try
        {
            cipher.doFinal(output, length);
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
            // A reply that fails its padding check is an error, not plaintext.
            throw new IllegalStateException(exception.getMessage());
        }
        // getOutputSize can exceed what decryption writes; the unused tail stays zero, and trim
        // strips it along with any whitespace at the edges.
        return new String(output).trim();
    }

    private static byte[] hexToBytes(String hex)
    {
        // Reads two hex digits per byte and ignores an odd trailing digit: "0aff" gives 10 and -1.
        int length = hex.length() / 2;
        byte bytes[] = new byte[length];
        int pos = 0;
        for(int i = 0; i < length; i++)
        {
            bytes[i] = (byte)Integer.parseInt(hex.substring(pos, pos + 2), 16);
            pos += 2;
        }

        return bytes;
    }

    private static String bytesToHex(byte bytes[])
    {
        StringBuffer stringbuffer = new StringBuffer();
        for(int i = 0; i < bytes.length; i++)
            stringbuffer.append(leftPad(Integer.toHexString(bytes[i] & 0xff), 2));

        return stringbuffer.toString();
    }

    private static String leftPad(String s, int width)
    {
        // Handles widths up to 10; the only caller passes 2.
        String zeros = "0000000000";
        int length = s.length();
        if(length < width)
            return zeros.substring(0, width - length) + s;
        else
            return s;
    }

    private static byte keyBytes[] = "KEY_PLACEHOLDER_".getBytes();
    private static PaddedCipher cipher = null;

}
