/*
 * Function0 with two modes chosen by $r8$classId. Mode 0 returns the AES key for catalog data,
 * loading it from the vault's "catalog_data_key" entry or creating and saving it there. Any other
 * mode returns whether the active network is unmetered, internet-capable and Wi-Fi or Ethernet
 * without cellular.
 */
package app.lordalix.ui;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.util.Base64;

import java.security.SecureRandom;

import javax.crypto.spec.SecretKeySpec;

import kotlin.jvm.functions.Function0;
import kotlin.NoWhenBranchMatchedException;
public final class SupplierTask implements Function0 {
   public final int $r8$classId;
   public final Context context;

   public SupplierTask(Context context, int i) {
      this.$r8$classId = i;
      this.context = context;
   }

   @Override
   public final Object invoke() {
      int i = this.$r8$classId;
      Context context = this.context;
      switch (i) {
         case 0:
            // Loads the stored catalog key, or creates and stores a new one when none exists yet
            synchronized (AesGcmCipher.lock) {
               // Holding AesGcmCipher.lock stops two callers from both finding no key and each
               // saving a different one.
               ChannelRepository dataRepository = new ChannelRepository(context, 5);
               LookupResult secureValue = dataRepository.getSecureValue("catalog_data_key");
               // NamedItem carries the stored Base64 key text in its name field.
               if (secureValue instanceof NamedItem) {
                  byte[] decodedBytes = Base64.decode(((NamedItem) secureValue).name, 0);
                  return new SecretKeySpec(decodedBytes, "AES");
               }
               // A placeholder result throws instead of generating a key, so a new key is made
               // only on DefaultLookupResult.
               if (secureValue instanceof PlaceholderLookupResult) {
                  throw new IllegalStateException("Catalog key temporarily unavailable");
               }
               if (!secureValue.equals(DefaultLookupResult.INSTANCE)) {
                  throw new NoWhenBranchMatchedException();
               }
               // 32 random bytes give a 256-bit AES key, saved as Base64 with flag 2 (NO_WRAP).
               byte[] bArr = new byte[32];
               new SecureRandom().nextBytes(bArr);
               String encodeBase64 = Base64.encodeToString(bArr, 2);
               // The method throws rather than return a key that was not saved, since data
               // encrypted with it could not be decrypted later.
               if (!dataRepository.putSecureString("catalog_data_key", encodeBase64)) {
                  throw new IllegalStateException("Catalog key could not be saved");
               }
               return new SecretKeySpec(bArr, "AES");
            }
         default:
            ConnectivityManager connectivityManager = context.getSystemService(ConnectivityManager.class);
            if (connectivityManager != null) {
               NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
               // Capability 12 is NET_CAPABILITY_INTERNET; transports 0, 1 and 3 are cellular,
               // Wi-Fi and Ethernet. A missing manager or missing capabilities gives FALSE.
               if (networkCapabilities != null && !connectivityManager.isActiveNetworkMetered() && networkCapabilities.hasCapability(12) && !networkCapabilities.hasTransport(0) && (networkCapabilities.hasTransport(1) || networkCapabilities.hasTransport(3))) {
                  return Boolean.TRUE;
               }
            }
            return Boolean.FALSE;
      }
   }
}
