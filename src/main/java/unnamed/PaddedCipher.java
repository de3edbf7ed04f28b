package unnamed;

/**
 * Buffers input into whole blocks for BlockChainCipher and pads the last block with PKCS#7: n
 * bytes of value n, a whole block when the input fills its blocks exactly.
 */
public final class PaddedCipher
{
    private BlockChainCipher cipher;
    private byte[] buffer;
    private int buffered;
    private boolean encrypting;

    public PaddedCipher(BlockChainCipher cipher)
    {
        this.cipher = cipher;
        buffer = new byte[cipher.getBlockSize()];
    }

    public final void init(boolean forEncryption, CipherKey key)
    {
        encrypting = forEncryption;
        buffered = 0;
        cipher.init(forEncryption, key);
    }

    /**
     * The room that processBytes and doFinal need for len more input bytes.
     */
    public final int getOutputSize(int len)
    {
        int total = buffered + len;
        int partial = total % buffer.length;
        if (partial == 0)
        {
            return encrypting ? total + buffer.length : total;
        }
        return total - partial + buffer.length;
    }

    /**
     * A full block is passed on only when more input follows it, so the last block always waits
     * for doFinal. Returns the number of bytes written to out.
     */
    public final int processBytes(byte[] in, int inOff, int len, byte[] out, int outOff)
    {
        int written = 0;
        for (int i = 0; i < len; i++)
        {
            if (buffered == buffer.length)
            {
                written += cipher.process(buffer, 0, out, outOff + written);
                buffered = 0;
            }
            buffer[buffered++] = in[inOff + i];
        }
        return written;
    }

    /**
     * Encrypting, pads and writes the last block or two; decrypting, writes the last block without
     * its padding. Returns the number of bytes written and makes the cipher ready for a new
     * message.
     *
     * @throws IllegalStateException if the input did not end on a block, or its padding is wrong
     */
    public final int doFinal(byte[] out, int outOff) throws IllegalStateException
    {
        int blockSize = buffer.length;
        int written = 0;
        try
        {
            if (encrypting)
            {
                if (buffered == blockSize)
                {
                    written = cipher.process(buffer, 0, out, outOff);
                    buffered = 0;
                }
                byte pad = (byte) (blockSize - buffered);
                while (buffered < blockSize)
                {
                    buffer[buffered++] = pad;
                }
                return written + cipher.process(buffer, 0, out, outOff + written);
            }

            if (buffered != blockSize)
            {
                throw new IllegalStateException("last block incomplete in decryption");
            }
            cipher.process(buffer, 0, buffer, 0);
            int pad = buffer[blockSize - 1] & 0xff;
            if (pad < 1 || pad > blockSize)
            {
                throw new IllegalStateException("pad block corrupted");
            }
            for (int i = blockSize - pad; i < blockSize; i++)
            {
                if (buffer[i] != (byte) pad)
                {
                    throw new IllegalStateException("pad block corrupted");
                }
            }
            System.arraycopy(buffer, 0, out, outOff, blockSize - pad);
            return blockSize - pad;
        }
        finally
        {
            buffered = 0;
            cipher.reset();
        }
    }
}
