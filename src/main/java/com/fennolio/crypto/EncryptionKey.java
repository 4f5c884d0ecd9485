/*
 * Serializable holder for the raw bytes of a key.
 */
package com.fennolio.crypto;

import java.io.Serializable;

/**
 * Holds the raw bytes of an encryption key.
 */
public class EncryptionKey implements Serializable
{
    public static final String copyright = "Copyright (c) 2011, 2011 Example Health";

    private static final long serialVersionUID = 1L;

    private byte[] key = null;

    /**
     * Keeps the caller's array reference as is, without copying it.
     */
    protected void setKey(byte[] key)
    {
        this.key = key;
    }

    protected byte[] getKey()
    {
        return key;
    }
}
