/*
 * Installs an in-memory JCA provider under the name "AndroidKeyStore", so the app's keystore code
 * runs on the JVM. Its two services share one static map: the AES generator writes each key it
 * makes into it, and the KeyStore reads from it, so a key generated under an alias can then be
 * fetched through KeyStore.getKey. Nothing is written to disk, so the keys last only as long as
 * this class is loaded. register() has to run before the app first asks for either service.
 */
package app.lordalix;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * The device's part under Robolectric: a device has the "AndroidKeyStore" provider (the app's vault
 * keeps its AES key there); the JVM has none, so this registers a small in-memory one: a KeyStore
 * of secret keys and an AES KeyGenerator that stores the key it makes under the spec's alias.
 */
public final class TestKeyStore extends Provider {
    /**
     * Static, so every Store instance that KeyStore.getInstance creates sees the keys that any
     * AesGenerator stored. Being a ConcurrentHashMap, it throws NullPointerException for a null
     * alias.
     */
    static final Map<String, Key> KEYS = new ConcurrentHashMap<>();

    public TestKeyStore() {
        // The JCA creates each service from its class name by reflection, so both nested classes
        // must stay public with a no-argument constructor.
        super("AndroidKeyStore", "1.0", "in-memory stand-in of the device's keystore");
        put("KeyStore.AndroidKeyStore", Store.class.getName());
        put("KeyGenerator.AES", AesGenerator.class.getName());
    }

    /** Registers the provider (again, so a new sandbox gets its own classes). */
    public static void register() {
        // Security.addProvider returns -1 and adds nothing while a provider with the same name is
        // installed, so the old one is removed first. The new one goes to the end of the list,
        // which only matters for lookups that do not name the provider.
        Security.removeProvider("AndroidKeyStore");
        Security.addProvider(new TestKeyStore());
    }

    public static final class Store extends KeyStoreSpi {
        @Override public Key engineGetKey(String alias, char[] password) { return KEYS.get(alias); }
        @Override public Certificate[] engineGetCertificateChain(String alias) { return null; }
        @Override public Certificate engineGetCertificate(String alias) { return null; }
        /**
         * The date is made on each call, not stored, so it is just "now" for any alias that
         * exists.
         */
        @Override public Date engineGetCreationDate(String alias) { return KEYS.containsKey(alias) ? new Date() : null; }
        @Override public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) { KEYS.put(alias, key); }
        /**
         * Only Key objects can be stored; encoded key bytes are refused.
         */
        @Override public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) { throw new UnsupportedOperationException(); }
        @Override public void engineSetCertificateEntry(String alias, Certificate cert) { throw new UnsupportedOperationException(); }
        @Override public void engineDeleteEntry(String alias) { KEYS.remove(alias); }
        @Override public Enumeration<String> engineAliases() { return Collections.enumeration(KEYS.keySet()); }
        @Override public boolean engineContainsAlias(String alias) { return KEYS.containsKey(alias); }
        @Override public int engineSize() { return KEYS.size(); }
        @Override public boolean engineIsKeyEntry(String alias) { return KEYS.containsKey(alias); }
        @Override public boolean engineIsCertificateEntry(String alias) { return false; }
        @Override public String engineGetCertificateAlias(Certificate cert) { return null; }
        @Override public void engineStore(OutputStream stream, char[] password) { }
        /**
         * Does nothing, but callers still have to call KeyStore.load before anything else, because
         * KeyStore refuses use until it has been loaded.
         */
        @Override public void engineLoad(InputStream stream, char[] password) { }
    }

    public static final class AesGenerator extends KeyGeneratorSpi {
        /**
         * Set only by the spec form of engineInit; while it is null, generated keys are returned
         * but not stored.
         */
        private String alias;
        private final SecureRandom random = new SecureRandom();

        @Override protected void engineInit(SecureRandom random) { }
        @Override protected void engineInit(int keysize, SecureRandom random) { }

        @Override
        protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) {
            try {
                // android.security.keystore.KeyGenParameterSpec (read by name: it may come from another sandbox)
                alias = (String) params.getClass().getMethod("getKeystoreAlias").invoke(params);
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException(e);
            }
        }

        @Override
        protected SecretKey engineGenerateKey() {
            // Always 32 bytes (AES-256), whatever key size was passed to init.
            byte[] bytes = new byte[32];
            random.nextBytes(bytes);
            SecretKey key = new SecretKeySpec(bytes, "AES");
            // Replaces any key already stored under the same alias.
            if (alias != null) KEYS.put(alias, key);
            return key;
        }
    }
}
