package unnamed;

/**
 * CBC mode on top of a block cipher. Decryption also works in place, with the same array and
 * offset for input and output.
 */
public final class BlockChainCipher {
    private byte[] iv; // initial block (initialization vector) stored for reset
    private byte[] feedback; // actual feedback block (cipher output on encryption, cipher input on decryption)
    private byte[] savedBlock; // backup buffer for in-place decryption feedback
    private int blockSize; // block size of the underlying cipher

    private BlockCipher cipher = null; // underlying block cipher
    private boolean encrypting; // true = encrypting, false = decrypting (meaningless before init)

    /**
     * Initializes a block chain cipher in CBC mode.
     */
    public BlockChainCipher(BlockCipher cipher) {
        this.cipher = cipher;
        this.blockSize = cipher.getBlockSize();
        this.iv = new byte[blockSize];
        this.feedback = new byte[blockSize];
        this.savedBlock = new byte[blockSize];
    }

    /**
     * Initializes the cipher.
     * 
     * @param forEncryption
     *            true if the cipher is initialized for encryption, false if initialized for decryption.
     * @param key
     *            the key passed on to the underlying block cipher
     * @throws IllegalArgumentException
     *             if the underlying block cipher rejects the key
     */
    public final void init(boolean forEncryption, CipherKey key) throws IllegalArgumentException {
        this.encrypting = forEncryption;
        // Puts the feedback block back to the IV, so every message starts a fresh chain.
        reset();
        cipher.init(forEncryption, key);
    }

    /**
     * Gets the block size of the cipher.
     * 
     * @return the block size
     */
    public final int getBlockSize() {
        return cipher.getBlockSize();
    }

    /**
     * Processes a block.
     * 
     * @param in
     *            the input buffer
     * @param inOff
     *            the offset into the in array (encryption: first byte of the block to encrypt in, first byte of the encrypted block in decryption)
     * @param out
     *            the output buffer
     * @param outOff
     *            the offset into the out array
     * @return the number of bytes written to the out array
     * @throws RuntimeException
     *             if the in buffer is too short
     */
    public final int process(byte[] in, int inOff, byte[] out, int outOff) throws RuntimeException, IllegalStateException {
        if (encrypting) {
            return this.encryptBlock(in, inOff, out, outOff);
        } else {
            return this.decryptBlock(in, inOff, out, outOff);
        }
    }

    /**
     * Resets the cipher. Sets the actual block to the initial block (i.e., sets the actual block to the initialization vector).
     */
    public final void reset() {
        System.arraycopy(iv, 0, feedback, 0, iv.length);
        cipher.reset();
    }

    // Implementation of the CBC operating mode:
    // Encryption:
    // c[i] = E(m[i] XOR c[i-1])
    // Decryption:
    // m[i] = D(c[i]) XOR c[i-1]
    // (initial ciphertext block c[0] is equal to the initialization vector IV)
    // To make in-place decryption possible, the ciphertext must not be overwritten before its decryption is completed.
    // The (actual) feedback block holds the current ciphertext block in encryption and the preceding ciphertext block
    // in decryption. Therefore a backup buffer is needed in decryption to avoid overwriting, but not in encryption.
    // The backup buffer is swapped with the feedback block at the end of each decryption operation.
    private int encryptBlock(byte[] in, int inOff, byte[] out, int outOff) throws RuntimeException, IllegalStateException {
        // Only the input length is checked. The output array must hold blockSize bytes from
        // outOff.
        if (inOff + blockSize > in.length) {
            throw new RuntimeException("input buffer too short");
        }
        for (int i = 0; i < blockSize; i++) {
            // XORs the plaintext into the previous ciphertext block in place, so feedback becomes
            // the cipher input.
            feedback[i] ^= in[inOff + i];
        }
        int n = cipher.process(feedback, 0, out, outOff);
        // The ciphertext just produced is read back from out and becomes the feedback for the next
        // block.
        System.arraycopy(out, outOff, feedback, 0, feedback.length);
        return n;
    }

    private int decryptBlock(byte[] in, int inOff, byte[] out, int outOff) throws RuntimeException, IllegalStateException {
        if (inOff + blockSize > in.length) {
            throw new RuntimeException("input buffer too short");
        }
        // The ciphertext is copied first because, in place, the cipher overwrites it before it can
        // serve as feedback.
        System.arraycopy(in, inOff, savedBlock, 0, blockSize);
        int n = cipher.process(in, inOff, out, outOff);
        for (int i = 0; i < blockSize; i++) {
            out[outOff + i] ^= feedback[i];
        }
        // The arrays are swapped instead of copied. The saved ciphertext becomes the feedback, and
        // the old feedback array is reused as the next backup, so nothing is allocated per block.
        byte[] swap = feedback;
        feedback = savedBlock;
        savedBlock = swap;
        return n;
    }

}
