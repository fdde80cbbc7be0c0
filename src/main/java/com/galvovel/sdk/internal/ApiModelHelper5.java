package com.galvovel.sdk.internal;

import java.nio.file.FileSystemException;
import java.nio.file.FileSystemLoopException;
import java.nio.file.NoSuchFileException;

/**
 * Pass-through factories for file-system exceptions and a keystore spec builder.
 */
public final class ApiModelHelper5 {

    public static NoSuchFileException newNoSuchFileException(String file, String other, String reason) {
        return new NoSuchFileException(file, other, reason);
    }

    public static FileSystemLoopException newFileSystemLoopException(String file) {
        return new FileSystemLoopException(file);
    }

    public static FileSystemException newFileSystemException(String file) {
        return new FileSystemException(file);
    }

    public static FileSystemException newFileSystemException(String file, String other, String reason) {
        return new FileSystemException(file, other, reason);
    }

    /**
     * purposes is a bit mask of KeyProperties.PURPOSE_* values.
     */
    public static android.security.keystore.KeyGenParameterSpec.Builder newKeyGenParameterSpecBuilder(
            String alias, int purposes) {
        return new android.security.keystore.KeyGenParameterSpec.Builder(alias, purposes);
    }

    public static void touch0() {
    }

    public static void touch1() {
    }

    public static void touch2() {
    }

}
