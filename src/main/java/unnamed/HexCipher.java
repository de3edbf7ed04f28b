package unnamed;

public final class HexCipher
{

    public static String encrypt(String s)
    {
        // getBytes uses the platform default encoding.
        byte abyte0[] = s.getBytes();
        // A new cipher is built on every encrypt; decrypt builds one when none exists yet.
        cipher = new PaddedCipher(new BlockChainCipher(new BlockCipher()));
        cipher.init(true, new CipherKey(keyBytes));
        byte abyte1[] = new byte[cipher.getOutputSize(abyte0.length)];
        int i = cipher.processBytes(abyte0, 0, abyte0.length, abyte1, 0);
        try
        {
            // doFinal failures are printed and the buffer is still hex-encoded and returned.
            cipher.doFinal(abyte1, i);
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
        return bytesToHex(abyte1);
    }

    public static String decrypt(String s)
    {
        byte abyte0[] = hexToBytes(s);
        if(cipher == null)
            cipher = new PaddedCipher(new BlockChainCipher(new BlockCipher()));
        cipher.init(false, new CipherKey(keyBytes));
        byte abyte1[] = new byte[cipher.getOutputSize(abyte0.length)];
        int i = cipher.processBytes(abyte0, 0, abyte0.length, abyte1, 0);
        try
        {
            cipher.doFinal(abyte1, i);
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
            // A reply that fails its padding check is an error, not plaintext.
            throw new IllegalStateException(exception.getMessage());
        }
        // trim drops characters at or below space at both ends, including zero bytes left unused
        // at the end of the buffer.
        return (new String(abyte1)).trim();
    }

    private static byte[] hexToBytes(String s)
    {
        int j;
        byte abyte1[] = new byte[j = s.length() / 2];
        int i = 0;
        for(int k = 0; k < j; k++)
        {
            // Two hex digits make one byte, and an odd trailing digit is ignored; "0aff" gives
            // {10, -1}.
            abyte1[k] = (byte)Integer.parseInt(s.substring(i, i + 2), 16);
            i += 2;
        }

        return abyte1;
    }

    private static String bytesToHex(byte abyte0[])
    {
        StringBuffer stringbuffer = new StringBuffer();
        for(int i = 0; i < abyte0.length; i++)
            stringbuffer.append(leftPad(Integer.toHexString(abyte0[i] & 0xff), 2));

        return stringbuffer.toString();
    }

    private static String leftPad(String s, int i)
    {
        String s1 = "0000000000";
        int j;
        if((j = s.length()) < i)
            return (new StringBuffer()).append(s1.substring(0, i - j)).append(s).toString();
        else
            return s;
    }

    private static byte keyBytes[] = "KEY_PLACEHOLDER_".getBytes();
    private static PaddedCipher cipher = null;

}
