package app.signature;

import com.bumptech.glide.load.Key;

import java.security.MessageDigest;

/**
 * Represents a signature with nothing in it. This class is a singleton.
 */
public final class EmptySignature implements Key {
    private static final EmptySignature INSTANCE = new EmptySignature();
    private EmptySignature() {}

    public static EmptySignature getInstance() {
        return INSTANCE;
    }

    /**
     * Writes no bytes, so it adds nothing to any digest it takes part in.
     */
    @Override
    public void updateDiskCacheKey(MessageDigest digest) {

    }
}
