package unnamed;

import org.bouncycastle.crypto.params.KeyParameter;

/**
 * The key bytes for BlockCipher, in the form Bouncy Castle's engines take.
 */
public final class CipherKey extends KeyParameter
{
    public CipherKey(byte[] key)
    {
        super(key);
    }
}
