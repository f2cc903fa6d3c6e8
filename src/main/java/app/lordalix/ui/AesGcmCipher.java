package app.lordalix.ui;

import android.content.Context;
import android.util.Base64;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import kotlin.collections.ArraysKt;
import kotlin.text.Charsets;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.UnrecoverableKeyException;
import java.util.ArrayList;
import java.util.List;
import javax.crypto.KeyGenerator;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;

/**
 * AES-GCM string cipher. Its key comes from SupplierTask with id 0.
 */
public final class AesGcmCipher {
   public static final Object lock = new Object();
   public final Lazy keyHolder;

   public AesGcmCipher(Context context) {
      SupplierTask supplierTask = new SupplierTask(context, 0);
      Lazy lazyValue;
      lazyValue = LazyKt.lazy(supplierTask);
      this.keyHolder = lazyValue;
      this.keyStoreSupplier = null;
   }

   // Keystore mode (the secure vault's cipher, ChannelRepository variant 5 and the encrypted download
   // index): same scheme (12-byte IV + ciphertext, Base64 NO_WRAP), but the key is the AndroidKeyStore
   // AES key under the alias "lordalix" rather than the catalog data key, which is itself stored in
   // the vault. 19 is the only kind. The key is cached process-wide in cachedKey and dropped whenever
   // a cipher operation fails, so the next call reloads it.
   public static volatile SecretKey cachedKey;
   // Supplies the loaded AndroidKeyStore (Function0<KeyStore>); null in catalog-key mode.
   public final Function0 keyStoreSupplier;

   public AesGcmCipher(int kind) {
      this.keyStoreSupplier = () -> {
         try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            return keyStore;
         } catch (Throwable th) {
            throw rethrow(th);
         }
      };
      this.keyHolder = new Lazy() {
         @Override
         public Object getValue() {
            try {
               return getOrCreateSecretKey();
            } catch (Throwable th) {
               throw rethrow(th);
            }
         }

         @Override
         public boolean isInitialized() {
            return cachedKey != null;
         }
      };
   }

   // The key is looked up under a fixed alias. An entry that is not an AES SecretKey, or an alias
   // that exists but yields no key, throws instead of generating a new key: generating would
   // overwrite the alias and make every stored value unreadable.
   public SecretKey getOrCreateSecretKey() throws Exception {
      SecretKey current = cachedKey;
      if (current != null) {
         return current;
      }
      synchronized (lock) {
         current = cachedKey;
         if (current != null) {
            return current;
         }
         KeyStore keyStore = (KeyStore) this.keyStoreSupplier.invoke();
         Key entry = keyStore.getKey("lordalix", null);
         SecretKey key = null;
         if (entry instanceof SecretKey && "AES".equalsIgnoreCase(entry.getAlgorithm())) {
            key = (SecretKey) entry;
         } else if (entry != null) {
            throw new CryptoException("Keystore entry is not an AES secret key (" + entry.getAlgorithm() + ")");
         } else if (keyStore.containsAlias("lordalix")) {
            throw new KeyStoreException("Keystore entry exists but could not be loaded");
         }
         if (key == null) {
            KeyGenerator keyGenerator = KeyGenerator.getInstance("AES", "AndroidKeyStore");
            // Purpose 3 = encrypt | decrypt, restricted to GCM with no padding.
            keyGenerator.init(new KeyGenParameterSpec.Builder("lordalix", 3).setBlockModes("GCM")
                  .setEncryptionPaddings("NoPadding").build());
            key = keyGenerator.generateKey();
         }
         cachedKey = key;
         return key;
      }
   }

   // The throwable and its causes, outermost first.
   public static List<Throwable> causeChain(Throwable error) {
      List<Throwable> chain = new ArrayList<>();
      for (Throwable t = error; t != null && !chain.contains(t); t = t.getCause()) {
         chain.add(t);
      }
      return chain;
   }

   // True when the failure comes from the keystore key itself (only a key reset can help).
   public static boolean isKeystoreFailure(Throwable error) {
      for (Throwable t : causeChain(error)) {
         if (t instanceof KeyStoreException || t instanceof UnrecoverableKeyException
               || t instanceof KeyPermanentlyInvalidatedException || t instanceof CryptoException) {
            return true;
         }
      }
      return false;
   }

   public final String decrypt(String str) throws InvalidAlgorithmParameterException, InvalidKeyException,
         NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
      byte[] decodedBytes;
      Cipher cipher;
      SecretKey secretKey;
      GCMParameterSpec gCMParameterSpec;
      decodedBytes = Base64.decode(str, 0);
      // 28 is the minimum length: a 12-byte IV plus the 16-byte tag from the 128-bit tag length,
      // with an empty plaintext.
      if (decodedBytes.length < 28) {
         throw new IllegalArgumentException("Failed requirement.");
      }
      cipher = Cipher.getInstance("AES/GCM/NoPadding");
      secretKey = (SecretKey) this.keyHolder.getValue();
      // length counts ciphertext plus tag, so the range from 12 to length + 12 runs to the end of
      // the input.
      int length = decodedBytes.length - 12;
      // The first 12 bytes are the IV, the rest is ciphertext with tag
      byte[] b0 = ArraysKt.copyOfRange(decodedBytes, 0, 12);
      gCMParameterSpec = new GCMParameterSpec(128, b0);
      // Mode 2 is DECRYPT_MODE. A wrong key or altered bytes fail in doFinal with an exception.
      cipher.init(2, secretKey, gCMParameterSpec);
      byte[] b02 = ArraysKt.copyOfRange(decodedBytes, 12, length + 12);
      byte[] doFinal = cipher.doFinal(b02);
      return new String(doFinal, Charsets.UTF_8);
   }

   public final String encrypt(String str) {
      Cipher cipher;
      SecretKey secretKey;
      byte[] doFinal;
      try {
         cipher = Cipher.getInstance("AES/GCM/NoPadding");
         secretKey = (SecretKey) this.keyHolder.getValue();
         // Mode 1 is ENCRYPT_MODE. With no IV given, the provider makes a fresh random IV on each
         // call, and decrypt reads it back from the front.
         cipher.init(1, secretKey);
         byte[] iv = cipher.getIV();
         byte[] bytes = str.getBytes(Charsets.UTF_8);
         doFinal = cipher.doFinal(bytes);
         // Output is the IV followed by the ciphertext
         int length = iv.length;
         byte[] bArr = new byte[length + doFinal.length];
         System.arraycopy(iv, 0, bArr, 0, length);
         System.arraycopy(doFinal, 0, bArr, iv.length, doFinal.length);
         // NO_WRAP (2) keeps the output on a single line.
         return Base64.encodeToString(bArr, 2);
      } catch (Throwable th) {
         // In keystore mode any failure drops the cached key, so the next call reloads it.
         if (this.keyStoreSupplier != null) {
            cachedKey = null;
         }
         throw rethrow(th);
      }
   }

   // Rethrows any throwable, checked ones included, without wrapping it
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
