package unnamed;

import org.bouncycastle.crypto.engines.AESEngine;

/**
 * AES on one block at a time; Bouncy Castle's engine does the work.
 */
public final class BlockCipher
{
    private AESEngine engine = new AESEngine();

    public final int getBlockSize()
    {
        return engine.getBlockSize();
    }

    /**
     * @throws IllegalArgumentException if the key is not 16, 24 or 32 bytes long
     */
    public final void init(boolean forEncryption, CipherKey key) throws IllegalArgumentException
    {
        engine.init(forEncryption, key);
    }

    public final void reset()
    {
        engine.reset();
    }

    /**
     * Encrypts or decrypts the block at inOff into out at outOff; returns the block size.
     */
    public final int process(byte[] in, int inOff, byte[] out, int outOff)
    {
        return engine.processBlock(in, inOff, out, outOff);
    }
}
