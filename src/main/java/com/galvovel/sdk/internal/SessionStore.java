/*
 * Key-value storage in the private "nova_sdk" SharedPreferences, where string reads fall back to
 * "" and writes block through commit. The session blob goes through saveSession and loadSession.
 * On API 23 and up it is AES-256-GCM encrypted with a Keystore key and stored as "e1:" plus base64
 * of the 12-byte IV followed by the ciphertext and tag. When encryption fails or the API is older,
 * the plaintext is stored and a warning is logged once per process. loadSession decrypts e1 values
 * and re-encrypts any plaintext value it finds. The key is memoised in a static field shared by
 * all instances.
 */
package com.galvovel.sdk.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

/** SharedPreferences-backed store ("nova_sdk"); writes use {@code commit()}. The session blob is
 *  kept AES-GCM encrypted with an Android Keystore key on API 23+, plaintext otherwise. */
public final class SessionStore {
    public final SharedPreferences prefs;
    public SessionStore(Context context) {
        // The application context is used so the store never holds on to an activity.
        prefs = context.getApplicationContext().getSharedPreferences("nova_sdk", Context.MODE_PRIVATE);
    }

    public synchronized void putValue(String key, String value) {
        // A null value is stored as "", so reads cannot tell null apart from empty.
        prefs.edit().putString(key, value == null ? "" : value).commit();
    }
    public String getValue(String key) {
        // getString throws ClassCastException when the key holds a non-string; that case is
        // treated as missing.
        try { return prefs.getString(key, ""); } catch (ClassCastException e) { return ""; }
    }
    public synchronized void remove(String key) { prefs.edit().remove(key).commit(); }

    private static final String KEYSTORE = "AndroidKeyStore";
    private static final String KEY_ALIAS = "novasdk_session_v1";
    /**
     * Marks encrypted values; any stored session without this prefix is treated as plaintext.
     */
    private static final String PREFIX_ENC = "e1:";
    public static final java.nio.charset.Charset UTF8 = java.nio.charset.Charset.forName("UTF-8");

    /**
     * Static, so the warning is shown once per process across all instances.
     */
    public static boolean warnedUnencrypted;

    /** Store the session blob encrypted at rest. API<23 -> store unencrypted (one-shot warn). */
    public synchronized void saveSession(String plaintextBlob) {
        // A null or empty blob deletes the session rather than storing an empty value.
        if (plaintextBlob == null || plaintextBlob.length() == 0) { remove("nova_session"); return; }
        String enc = null;
        if (android.os.Build.VERSION.SDK_INT >= 23) {
            try { enc = encrypt(plaintextBlob); }
            catch (Throwable t) {
                // Drop the memoised key so the next save looks it up again.
                cachedKey = null;
                warnUnencryptedOnce(String.valueOf(t));
            }
        } else warnUnencryptedOnce("API " + android.os.Build.VERSION.SDK_INT + " < 23");
        // Falls back to the plaintext whenever encryption produced nothing.
        putValue("nova_session", enc != null ? enc : plaintextBlob);
    }

    /** Load the session blob: decrypt an e1: value; migrate a legacy plaintext blob in place.
     *  Returns "" when no session / undecryptable. */
    public synchronized String loadSession() {
        String stored = getValue("nova_session");
        if (stored.length() == 0) return "";
        if (stored.startsWith(PREFIX_ENC)) {
            byte[][] p = decodeE1(stored);
            // decodeE1 returns null for a malformed value, which leaves both parts null and skips
            // decryption.
            byte[] iv = p != null ? p[0] : null, ct = p != null ? p[1] : null;
            String plain = null;
            if (iv != null && ct != null && android.os.Build.VERSION.SDK_INT >= 23) {
                try {
                    // No key is created on read.
                    javax.crypto.SecretKey k = getOrCreateKey(false);
                    // With no key in the Keystore, k is null, plain stays null and the load
                    // reports no session.
                    if (k != null) {
                        javax.crypto.Cipher c = javax.crypto.Cipher.getInstance("AES/GCM/NoPadding");
                        // A 128-bit tag matches the 16-byte minimum in decodeE1; GCM checks the
                        // tag, so tampered data or the wrong key throws and is logged below.
                        c.init(javax.crypto.Cipher.DECRYPT_MODE, k,
                            new javax.crypto.spec.GCMParameterSpec(128, iv));
                        plain = new String(c.doFinal(ct), UTF8);
                    }
                } catch (Throwable t) {
                    // Only the exception class name is logged, not its message.
                    Log.w("NovaSDK", "nova_session decrypt failed: " + t.getClass().getSimpleName());
                }
            }
            if (plain == null) {
                // Undecryptable blob (e.g. key lost or restored from another device): no session.
                Log.w("NovaSDK", "nova_session: cannot decrypt (key lost / restored from another device) -> no session");
                return "";
            }
            return plain;
        }
        // Legacy / plaintext-fallback blob: return as-is and opportunistically re-store encrypted.
        // If that fails the plain blob is still returned; retry next load.
        String enc = null;
        // From here on the stored value has no e1 prefix, so it is plaintext.
        if (android.os.Build.VERSION.SDK_INT >= 23) {
            try { enc = encrypt(stored); }
            catch (Throwable t) { cachedKey = null; warnUnencryptedOnce(String.valueOf(t)); }
        } else warnUnencryptedOnce("API " + android.os.Build.VERSION.SDK_INT + " < 23");
        if (enc != null) {
            // The plaintext is replaced only when encryption succeeded; the caller gets the
            // plaintext either way.
            putValue("nova_session", enc);
            DebugLog.log("nova_session migrated to encrypted storage");
        }
        return stored;
    }

    /** Emit the "stored unencrypted" warning once per process. */
    private static void warnUnencryptedOnce(String reason) {
        if (warnedUnencrypted) return;
        warnedUnencrypted = true;
        Log.w("NovaSDK", "nova_session stored unencrypted (" + reason + ")");
    }

    public static String encrypt(String plaintext) throws java.io.IOException,
            java.security.InvalidAlgorithmParameterException, java.security.InvalidKeyException,
            java.security.KeyStoreException, java.security.NoSuchAlgorithmException,
            java.security.NoSuchProviderException, java.security.UnrecoverableKeyException,
            java.security.cert.CertificateException, javax.crypto.BadPaddingException,
            javax.crypto.IllegalBlockSizeException, javax.crypto.NoSuchPaddingException {
        javax.crypto.Cipher c = javax.crypto.Cipher.getInstance("AES/GCM/NoPadding");
        // No IV is passed, so the cipher creates a fresh one on each call, which is read back
        // below.
        c.init(javax.crypto.Cipher.ENCRYPT_MODE, getOrCreateKey(true));
        byte[] ct = c.doFinal(plaintext.getBytes(UTF8));
        byte[] iv = c.getIV(); // 12 bytes
        // A 12-byte IV is what decodeE1 splits off, so any other length would make the value
        // unreadable later.
        if (iv == null || iv.length != 12 || ct == null) {
            throw new IllegalArgumentException("bad iv/ciphertext");
        }
        // Result has the form e1: followed by base64 of the IV and ciphertext joined together.
        return PREFIX_ENC + encodeB64Std(iv, ct);
    }

    /**
     * Static memo shared by all instances; it is reset to null when encryption fails so the key is
     * looked up again.
     */
    public static javax.crypto.SecretKey cachedKey;

    public static javax.crypto.SecretKey getOrCreateKey(boolean createIfMissing) throws java.io.IOException,
            java.security.InvalidAlgorithmParameterException, java.security.KeyStoreException,
            java.security.NoSuchAlgorithmException, java.security.NoSuchProviderException,
            java.security.UnrecoverableKeyException, java.security.cert.CertificateException {
        javax.crypto.SecretKey memo = cachedKey;
        if (memo != null) return memo;
        java.security.KeyStore ks = java.security.KeyStore.getInstance(KEYSTORE);
        // The Keystore provider needs load(null) before any entry can be read.
        ks.load(null);
        java.security.Key existing = ks.getKey(KEY_ALIAS, null);
        // An entry under the alias that is not a SecretKey is treated as missing.
        if (existing instanceof javax.crypto.SecretKey) {
            return cachedKey = (javax.crypto.SecretKey) existing;
        }
        // On the read path no new key is generated, since a fresh key could not decrypt data
        // written with the old one.
        if (!createIfMissing) return null;
        javax.crypto.KeyGenerator kg = javax.crypto.KeyGenerator.getInstance(
            android.security.keystore.KeyProperties.KEY_ALGORITHM_AES, KEYSTORE);
        // The key is restricted to encrypt and decrypt, GCM mode, no padding and 256 bits,
        // matching the cipher string used above.
        kg.init(new android.security.keystore.KeyGenParameterSpec.Builder(KEY_ALIAS,
                android.security.keystore.KeyProperties.PURPOSE_ENCRYPT
                        | android.security.keystore.KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(android.security.keystore.KeyProperties.BLOCK_MODE_GCM)
                .setEncryptionPaddings(android.security.keystore.KeyProperties.ENCRYPTION_PADDING_NONE)
                .setKeySize(256)
                .build());
        return cachedKey = kg.generateKey();
    }

    private static byte[][] decodeE1(String blob) {
        if (!blob.startsWith(PREFIX_ENC)) return null;
        byte[] b = decodeBase64(blob.substring(PREFIX_ENC.length()));
        // 28 bytes is the minimum: a 12-byte IV plus a 16-byte tag, which is present even for
        // empty plaintext.
        if (b == null || b.length < 12 + 16) return null; // IV + GCM tag minimum
        byte[] iv = new byte[12];
        System.arraycopy(b, 0, iv, 0, 12);
        byte[] ct = new byte[b.length - 12];
        System.arraycopy(b, 12, ct, 0, ct.length);
        return new byte[][] { iv, ct };
    }

    /** Strict standard-alphabet base64 decode; null on a bad length, character or padding. */
    private static byte[] decodeBase64(String s) {
        // The length must be a multiple of 4; an empty string passes and yields an empty array,
        // which decodeE1 then rejects.
        if (s == null || s.length() % 4 != 0) return null;
        int len = s.length();
        int pad = 0;
        if (len > 0 && s.charAt(len - 1) == '=') pad++;
        if (len > 1 && s.charAt(len - 2) == '=') pad++;
        // Output length example: "QUJD" gives 3 bytes, "QUI=" gives 2 and "QQ==" gives 1.
        int outLen = len / 4 * 3 - pad;
        byte[] out = new byte[outLen];
        int pos = 0;
        for (int i = 0; i < len; i += 4) {
            int[] quad = new int[4];
            for (int k = 0; k < 4; k++) {
                char ch = s.charAt(i + k);
                if (ch == '=') {
                    // Padding only in the last quad, at positions 2..3, and never followed by data.
                    if (i + 4 != len || k < 2 || (k == 2 && s.charAt(i + 3) != '=')) return null;
                    quad[k] = 0;
                } else {
                    int v;
                    if (ch >= 'A' && ch <= 'Z') v = ch - 'A';
                    else if (ch >= 'a' && ch <= 'z') v = ch - 'a' + 26;
                    else if (ch >= '0' && ch <= '9') v = ch - '0' + 52;
                    else if (ch == '+') v = 62;
                    else if (ch == '/') v = 63;
                    else v = -1;
                    if (v < 0) return null;
                    quad[k] = v;
                }
            }
            // Packs the four 6-bit values into one 24-bit group.
            int triple = quad[0] << 18 | quad[1] << 12 | quad[2] << 6 | quad[3];
            out[pos++] = (byte) (triple >> 16);
            // For a padded last quad, the bytes past outLen are skipped.
            if (pos < outLen) out[pos++] = (byte) (triple >> 8);
            if (pos < outLen) out[pos++] = (byte) triple;
        }
        return out;
    }

    /** Standard-alphabet base64 (with '=' padding) of iv followed by ct. */
    private static String encodeB64Std(byte[] iv, byte[] ct) {
        byte[] data = new byte[iv.length + ct.length];
        System.arraycopy(iv, 0, data, 0, iv.length);
        System.arraycopy(ct, 0, data, iv.length, ct.length);
        final char[] A = Base64Chars.ALPHABET;
        // Capacity is the exact output length; for example, 40 bytes make 14 groups and 56
        // characters.
        StringBuilder out = new StringBuilder(((data.length + 2) / 3) * 4);
        for (int i = 0; i < data.length; i += 3) {
            int b0 = data[i] & 0xFF;
            int b1 = i + 1 < data.length ? data[i + 1] & 0xFF : 0;
            int b2 = i + 2 < data.length ? data[i + 2] & 0xFF : 0;
            out.append(A[b0 >> 2]);
            // Each 3-byte group becomes four 6-bit indices into the alphabet.
            out.append(A[((b0 & 0x3) << 4) | (b1 >> 4)]);
            // Missing input bytes become '=': one leftover byte gives two '=' and two leftover
            // bytes give one.
            out.append(i + 1 < data.length ? A[((b1 & 0xF) << 2) | (b2 >> 6)] : '=');
            out.append(i + 2 < data.length ? A[b2 & 0x3F] : '=');
        }
        return out.toString();
    }
}
