/*
 * Stores and checks a numeric PIN and related lock settings in the app_settings SharedPreferences.
 * The PIN is kept as a 16-byte salt and a 32-byte PBKDF2-HMAC-SHA256 hash at 120000 iterations,
 * and verifyPin rederives the hash and compares the two in constant time. Failed attempts are
 * counted, and the fifth failure since the last reset blocks checks for 30 seconds through a
 * stored deadline, read against a clock function. Lockout changes run under one static lock and
 * use synchronous commits that throw on failure. Per-scope category sets and the content strategy
 * are read from the same preferences.
 */
package app.lordalix.ui;

import android.content.Context;
import android.content.SharedPreferences;

import app.audio.ResultFormatter;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Set;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public final class PinManager {
    /**
     * The lock is static, so every PinManager in the process shares one lock over the failure and
     * lockout keys.
     */
    public static final Object LOCK = new Object();
    public static final SecureRandom RANDOM = new SecureRandom();
    public static final kotlin.text.Regex SHA256_PATTERN = new kotlin.text.Regex("[a-f0-9]{64}");
    public final kotlin.jvm.functions.Function0 clock;
    public final SharedPreferences prefs;

    public PinManager(Context context) {
        CurrentTimeSupplier currentTime = CurrentTimeSupplier.CURRENT_TIME;
        this.clock = currentTime;
        SharedPreferences sharedPreferences = context.getSharedPreferences("app_settings", 0);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(sharedPreferences, "getSharedPreferences(...)");
        this.prefs = sharedPreferences;
    }

    public static byte[] deriveKey(String pin, byte[] salt) {
        try {
            char[] chars = pin.toCharArray();
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(chars, "toCharArray(...)");
            // Derives 256 bits, which is the 32 bytes that verifyPin requires of the stored hash.
            PBEKeySpec spec = new PBEKeySpec(chars, salt, 120000, 256);
            byte[] encoded;
            try {
                encoded = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
                kotlin.jvm.internal.Intrinsics.checkNotNull(encoded);
            } finally {
                // Wipes the PIN's char copy and the spec's password whether derivation succeeds or
                // throws.
                Arrays.fill(chars, 0, chars.length, '\0');
                spec.clearPassword();
            }
            return encoded;
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    public static String scopeKey(String scope) {
        // The whole scope must be 64 lowercase hex characters. An uppercase digest, for example,
        // throws IllegalArgumentException.
        if (!SHA256_PATTERN.matches(scope)) {
            throw new IllegalArgumentException("Source scope must be a SHA-256 identifier");
        }
        return ResultFormatter.concat("locked_", scope);
    }

    public static void commitOrThrow(SharedPreferences.Editor editor) {
        // commit writes synchronously and returns false on failure. That result becomes an
        // exception here, so callers do not continue after a failed save.
        if (!editor.commit()) {
            throw new IllegalStateException("Settings could not be saved. Please try again.");
        }
    }

    // A PIN is 4 to 12 ASCII digits
    public static boolean isPinFormat(String pin) {
        int length = pin.length();
        if (4 <= length && length < 13) {
            for (int i = 0; i < pin.length(); i++) {
                char charAt = pin.charAt(i);
                // ':' is the character right after '9', so only '0' through '9' pass. For example,
                // 12a4 fails.
                if ('0' > charAt || charAt >= ':') {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    public final ContentStrategy contentStrategy() {
        Object result;
        try {
            // A stored name that matches no ContentStrategy constant makes valueOf throw, and the
            // result then falls back to RUNTIME.
            String string = this.prefs.getString("content_strategy", "RUNTIME");
            kotlin.jvm.internal.Intrinsics.checkNotNull(string);
            result = ContentStrategy.valueOf(string);
        } catch (Throwable th) {
            result = new kotlin.Result.Failure(th);
        }
        ContentStrategy fallback = ContentStrategy.RUNTIME;
        return (ContentStrategy) (result instanceof kotlin.Result.Failure ? fallback : result);
    }

    public final boolean isPinConfigured() {
        // Either key alone counts as configured. With only one present, verifyPin later fails its
        // size check and records a failed attempt.
        return this.prefs.contains("pin_hash") || this.prefs.contains("pin_salt");
    }

    public final boolean hasCategory(String scope, String category) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(scope, "scope");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(category, "category");
        return getCategories(scope).contains(category);
    }

    public final Set getCategories(String scope) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(scope, "scope");
        String key = scopeKey(scope);
        Set empty = kotlin.collections.EmptySet.INSTANCE;
        Set<String> stringSet = this.prefs.getStringSet(key, empty);
        kotlin.jvm.internal.Intrinsics.checkNotNull(stringSet);
        // Returns a copy of the stored set, and an unset scope yields an empty set.
        return kotlin.collections.CollectionsKt.toSet(stringSet);
    }

    public final long remainingLockoutMs() {
        long j;
        synchronized (LOCK) {
            long longValue = ((Number) this.clock.invoke()).longValue();
            long j2 = this.prefs.getLong("pin_blocked_until", 0L);
            // A deadline more than 30 seconds ahead, as can happen if the clock moves backward, is
            // pulled in to now plus 30000 and saved, and 30000 is returned.
            if (j2 > 30000 + longValue) {
                SharedPreferences.Editor putLong = this.prefs.edit().putLong("pin_blocked_until", longValue + 30000);
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(putLong, "putLong(...)");
                commitOrThrow(putLong);
                j = 30000;
            } else {
                // Otherwise the time left is returned, floored at 0. For example, a deadline 12000
                // ms away returns 12000, and a past deadline returns 0.
                long j3 = j2 - longValue;
                if (j3 < 0) {
                    j3 = 0;
                }
                j = j3;
            }
        }
        return j;
    }

    public final PinResult verifyPin(String pin) {
        Object obj;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(pin, "pin");
        // remainingLockoutMs takes the same monitor again, which Java allows because intrinsic
        // locks are reentrant.
        synchronized (LOCK) {
            if (!isPinConfigured()) {
                return PinResult.NOT_CONFIGURED;
            }
            if (remainingLockoutMs() > 0) {
                return PinResult.LOCKED_OUT;
            }
            // A deadline still being set at this point means the lockout has expired, so the
            // failure count restarts from 0.
            if (this.prefs.getLong("pin_blocked_until", 0L) != 0) {
                SharedPreferences.Editor remove = this.prefs.edit().remove("pin_failures").remove("pin_blocked_until");
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(remove, "remove(...)");
                commitOrThrow(remove);
            }
            try {
                kotlin.text.Regex pattern = Base64Decoder.BASE64_PATTERN;
                String string = this.prefs.getString("pin_salt", "");
                if (string == null) {
                    string = "";
                }
                byte[] decode2 = Base64Decoder.decode2(string);
                String string2 = this.prefs.getString("pin_hash", "");
                if (string2 == null) {
                    string2 = "";
                }
                byte[] decode22 = Base64Decoder.decode2(string2);
                int i = this.prefs.getInt("pin_iterations", 120000);
                // A stored salt, hash or iteration count that is not 16 bytes, 32 bytes and 120000
                // throws. The catch below turns that into a failed attempt that still counts
                // toward lockout.
                if (!(decode2.length == 16 && decode22.length == 32 && i == 120000)) {
                    throw new IllegalArgumentException("Failed requirement.");
                }
                // A PIN in the wrong format is rejected without running the costly derivation, but
                // it still counts as a failure.
                if (!isPinFormat(pin)) {
                    obj = Boolean.FALSE;
                } else {
                    byte[] derivedKey = deriveKey(pin, decode2);
                    // isEqual takes the same time wherever the arrays differ, and the derived key
                    // is zeroed right after the comparison.
                    obj = Boolean.valueOf(MessageDigest.isEqual(decode22, derivedKey));
                    Arrays.fill(derivedKey, 0, derivedKey.length, (byte) 0);
                }
            } catch (Throwable th2) {
                obj = new kotlin.Result.Failure(th2);
            }
            Boolean bool2 = Boolean.FALSE;
            if (obj instanceof kotlin.Result.Failure) {
                obj = bool2;
            }
            boolean booleanValue = ((Boolean) obj).booleanValue();
            if (booleanValue) {
                SharedPreferences.Editor remove2 = this.prefs.edit().remove("pin_failures").remove("pin_blocked_until");
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(remove2, "remove(...)");
                commitOrThrow(remove2);
                return PinResult.SUCCESS;
            }
            // For example, with 4 failures stored, a wrong PIN writes 5 together with a deadline
            // of now plus 30000 in one commit, and returns LOCKED_OUT.
            int i2 = this.prefs.getInt("pin_failures", 0) + 1;
            SharedPreferences.Editor putInt = this.prefs.edit().putInt("pin_failures", i2);
            if (i2 >= 5) {
                putInt.putLong("pin_blocked_until", ((Number) this.clock.invoke()).longValue() + 30000);
            }
            kotlin.jvm.internal.Intrinsics.checkNotNull(putInt);
            commitOrThrow(putInt);
            if (i2 >= 5) {
                return PinResult.LOCKED_OUT;
            }
            return PinResult.INCORRECT;
        }
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /** Checks an entered PIN (= verifyPin; LibraryLoadTask posts the result to PendingSuccessTask). */
    public final PinResult pinResultFor(String pin) {
        return verifyPin(pin);
    }
}
