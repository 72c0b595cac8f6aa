/*
 * Hashes the bytes with MD5 and prints the digest as fixed-width hex, a name that depends on the
 * content alone.
 */
package com.kk.planet.network.s3;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Names an uploaded file after its content, so the same bytes always get the same name.
 */
public final class FileNameUtil {
    private FileNameUtil() {
    }

    /** The MD5 of the bytes as 32 lower-case hex digits. */
    public static String fromBytes(byte[] bytes) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(bytes);
            // BigInteger drops leading zero bytes, so %032x pads back to 32 digits; signum 1 keeps
            // a digest whose first byte is 0x80 or above positive.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must ship MD5, so this is not expected; wrapping spares callers
            // a checked exception.
            throw new IllegalStateException(e);
        }
    }
}
