/*
 * Gathers static factories that each call one constructor and hand back the new object, so callers
 * can build platform requests, file-system exceptions, a keystore spec builder, a class loader and
 * a priority queue through one class. No method keeps any state, so they can be called in any
 * order.
 */
package com.galvovel.sdk.internal;

import android.adservices.measurement.DeletionRequest;
import android.adservices.measurement.WebSourceParams;
import android.adservices.measurement.WebSourceRegistrationRequest;
import android.adservices.measurement.WebTriggerParams;
import android.adservices.measurement.WebTriggerRegistrationRequest;
import android.adservices.topics.GetTopicsRequest;
import android.net.Uri;

import java.nio.file.FileSystemException;
import java.nio.file.FileSystemLoopException;
import java.nio.file.NoSuchFileException;
import java.util.Comparator;

/**
 * Static pass-through factories; each returns the platform or library object built from its
 * arguments unchanged: measurement and topics requests, file-system exceptions and a keystore spec
 * builder.
 */
public final class ApiModelHelper {

    /**
     * The topics builder starts with no arguments; the caller applies any settings on the returned
     * builder before calling build().
     */
    public static GetTopicsRequest.Builder newGetTopicsRequestBuilder() {
        return new GetTopicsRequest.Builder();
    }

    /**
     * Source params and top-origin URI go straight to the platform builder; nothing here checks
     * them for null or emptiness, so any validation is the platform's.
     */
    public static WebSourceRegistrationRequest.Builder newWebSourceRegistrationRequestBuilder(java.util.List<WebSourceParams> sourceParams, Uri topOriginUri) {
        return new WebSourceRegistrationRequest.Builder(sourceParams, topOriginUri);
    }

    public static WebSourceParams.Builder newWebSourceParamsBuilder(android.net.Uri registrationUri) {
        return new WebSourceParams.Builder(registrationUri);
    }

    public static DeletionRequest.Builder newDeletionRequestBuilder() {
        return new DeletionRequest.Builder();
    }

    public static WebTriggerParams.Builder newWebTriggerParamsBuilder(android.net.Uri registrationUri) {
        return new WebTriggerParams.Builder(registrationUri);
    }

    /**
     * Trigger params and destination go unchanged to the platform builder, the same pass-through
     * as the web source request above.
     */
    public static WebTriggerRegistrationRequest.Builder newWebTriggerRegistrationRequestBuilder(java.util.List<WebTriggerParams> triggerParams, Uri destination) {
        return new WebTriggerRegistrationRequest.Builder(triggerParams, destination);
    }

    /**
     * The three strings become the file, the other file and the reason of the standard java.nio
     * exception, in that order.
     */
    public static NoSuchFileException newNoSuchFileException(String file, String other, String reason) {
        return new NoSuchFileException(file, other, reason);
    }

    public static FileSystemLoopException newFileSystemLoopException(String file) {
        return new FileSystemLoopException(file);
    }

    /**
     * Two overloads: this one sets only the file; the three-argument form below also takes the
     * other file and a reason.
     */
    public static FileSystemException newFileSystemException(String file) {
        return new FileSystemException(file);
    }

    public static FileSystemException newFileSystemException(String file, String other, String reason) {
        return new FileSystemException(file, other, reason);
    }

    /**
     * Alias and purposes go unchanged to the keystore builder; purposes is the bit-flag set that
     * KeyGenParameterSpec expects.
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

    public static void touch3() {
    }

    public static void touch4() {
    }

    public static void touch5() {
    }

    /**
     * DelegateLastClassLoader searches its own dex paths before asking the parent, which reverses
     * the usual parent-first order.
     */
    public static dalvik.system.DelegateLastClassLoader newDelegateLastClassLoader(
            String dexPaths, ClassLoader parent) {
        return new dalvik.system.DelegateLastClassLoader(dexPaths, parent);
    }

    /**
     * The queue is a raw type, so element types are not checked at compile time; the comparator
     * decides which element is the head, and a null comparator means natural ordering.
     */
    public static java.util.PriorityQueue newPriorityQueue(Comparator comparator) {
        return new java.util.PriorityQueue<>(comparator);
    }

}
