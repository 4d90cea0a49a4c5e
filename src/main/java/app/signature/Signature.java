package app.signature;

import com.bumptech.glide.load.Key;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;

/**
 * A key object identified by a string id, which is written into the digest.
 */
public final class Signature implements Key {
    private final String id;

    /**
     * Construct a signature given an id that is used to differentiate key objects.
     * @param id Identifier written into the digest; must not be null
     */
    public Signature(String id) {
        if(id == null) {
            throw new NullPointerException("Signature cannot be null!");
        }

        this.id = id;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest digest) throws UnsupportedEncodingException {
        // UTF-8 is fixed so the same id always yields the same digest bytes, whatever the default
        // charset.
        digest.update(id.getBytes("UTF-8"));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        Signature that = (Signature) o;

        // Equality and hash use only id, so signatures with equal ids are interchangeable as map
        // keys.
        return id.equals(that.id);

    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }
}
