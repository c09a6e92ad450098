/*
 * Forwards to ClassDecoder.decodeClass, which ignores all three arguments and returns
 * ClassDecoder's class.
 */
package com.velvetec.client;

/**
 * DeviceConfig's name for ClassDecoder.decodeClass.
 */
public final class ClassResolver {

    private ClassResolver() {
    }

    public static Object resolve(char kind, int offset, int length) {
        return ClassDecoder.decodeClass(kind, offset, length);
    }
}
