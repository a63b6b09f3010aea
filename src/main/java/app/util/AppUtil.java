/*
 * Static helpers for string checks, hex-encoded hashes, random tokens, cache clearing, and
 * checking the app's signing certificates against allow lists. All hashing goes through digest and
 * toHex, so every hash comes back as lowercase hex with two characters per byte. The signature
 * checks hash each certificate with MD5 and need every certificate to be listed.
 */
package app.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.List;

public class AppUtil {

    public static boolean isBlank(String value) {
        // Null and whitespace-only strings both count as blank, so "   " returns true.
        return value == null || value.trim().length() == 0;
    }

    public static boolean isNumeric(String value) {
        // At least one ASCII digit is required. Signs, decimal points and the empty string all
        // fail.
        return value != null && value.matches("[0-9]+");
    }

    public static String md5(String value) {
        // The result is always 32 hex characters. A null value throws.
        return toHex(digest("MD5", value.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * パスワードとソルトから決まるハッシュ(16進)を返す. フォルダの暗号鍵に使う.
     */
    public static String hashWithSalt(String password, String salt) {
        // The salt is put in front of the password before hashing, so the same password with
        // different salts gives unrelated 64-character results.
        return toHex(digest("SHA-256", (salt + password).getBytes(StandardCharsets.UTF_8)));
    }

    public static String randomToken() {
        byte[] bytes = new byte[16];
        // 16 random bytes give a 32-character hex token.
        new SecureRandom().nextBytes(bytes);
        return toHex(bytes);
    }

    public static boolean fileExists(String path) {
        return path != null && new File(path).exists();
    }

    public static void clearCache(Context context) {
        // Empties the cache directory but keeps the directory itself.
        deleteContents(context.getCacheDir());
    }

    /**
     * アプリの署名証明書のMD5がすべて許可リストにあるか.
     */
    public static boolean isSignatureAllowed(Context context, String[] allowed) {
        // With an empty second list, every signature hash must appear in allowed.
        return checkPermissions(context, allowed, new String[0]);
    }

    /**
     * アプリの署名証明書のMD5がすべて、どちらかのリストにあるか.
     */
    public static boolean checkPermissions(Context context, String[] primary, String[] secondary) {
        List<String> first = Arrays.asList(primary);
        List<String> second = Arrays.asList(secondary);
        String[] hashes = signatureHashes(context);
        // No signatures, including a null array or a failed package lookup, counts as not allowed
        // rather than passing by default.
        if (hashes.length == 0)
            return false;
        for (String hash : hashes) {
            // A single certificate missing from both lists fails the whole check.
            if (!first.contains(hash) && !second.contains(hash))
                return false;
        }
        return true;
    }

    private static String[] signatureHashes(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (info.signatures == null)
                return new String[0];
            String[] hashes = new String[info.signatures.length];
            for (int i = 0; i < hashes.length; i++) {
                Signature signature = info.signatures[i];
                // Each certificate's encoded bytes are hashed with MD5, so list entries must be
                // lowercase hex strings of 32 characters.
                hashes[i] = toHex(digest("MD5", signature.toByteArray()));
            }
            return hashes;
        } catch (PackageManager.NameNotFoundException e) {
            return new String[0];
        }
    }

    private static void deleteContents(File dir) {
        // A null directory, or one that cannot be listed, is skipped without error.
        File[] files = dir != null ? dir.listFiles() : null;
        if (files == null)
            return;
        for (File file : files) {
            // Subdirectories are emptied first because File.delete does not remove a non-empty
            // directory. The results of delete are ignored.
            if (file.isDirectory())
                deleteContents(file);
            file.delete();
        }
    }

    private static byte[] digest(String algorithm, byte[] data) {
        try {
            return MessageDigest.getInstance(algorithm).digest(data);
        } catch (NoSuchAlgorithmException e) {
            // The checked exception is wrapped so callers of the hash helpers need no try block.
            throw new IllegalStateException(e);
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        // b & 0xff turns the signed byte into 0–255, so byte -1 prints as "ff" and 10 prints as
        // "0a".
        for (byte b : bytes)
            sb.append(String.format("%02x", b & 0xff));
        return sb.toString();
    }
}
