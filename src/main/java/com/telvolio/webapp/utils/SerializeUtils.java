/*
 * Converts a Serializable object to Base64 text and back, so it can be kept as a string
 * preference. serialize writes through an ObjectOutputStream and encodes without line breaks;
 * deserialize decodes and reads one object, turning bad Base64 and unknown classes into
 * IOException.
 */
package com.telvolio.webapp.utils;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Objects stored as text in the preferences: Base64 of the object-stream bytes.
 */
public final class SerializeUtils {

    private SerializeUtils() {
    }

    public static String serialize(Object object) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(bos);
        try {
            oos.writeObject(object);
        } finally {
            // Closing flushes the object stream's buffer into bos before its bytes are read;
            // without it the encoded output can be cut short.
            oos.close();
        }
        return Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP);
    }

    /** Reads back what serialize wrote; any failure, a missing class too, is an IOException. */
    public static Object deserialize(String encoded) throws IOException {
        byte[] bytes;
        try {
            // DEFAULT accepts the NO_WRAP text that serialize writes as well as input broken into
            // lines.
            bytes = Base64.decode(encoded, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            throw new IOException("Not Base64", e);
        }
        ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(bytes));
        try {
            return ois.readObject();
        } catch (ClassNotFoundException e) {
            throw new IOException(e);
        } finally {
            ois.close();
        }
    }
}
