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
         throw rethrow(th);
      }
   }

   // Rethrows any throwable, checked ones included, without wrapping it
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
