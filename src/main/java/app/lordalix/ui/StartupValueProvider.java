/*
 * Function0 whose mode selects a value produced on demand. The values are a loaded
 * AndroidKeyStore, the current time in whole seconds, or a merged language-code map; modes 2 and 4
 * and any other mode return Unit. Checked exceptions from the key store are rethrown unchanged
 * through sneakyThrow.
 */
package app.lordalix.ui;

import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import kotlin.Pair;
import kotlin.Result;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

public final class StartupValueProvider implements Function0 {
    public final int mode;

    @Override
    public final Object invoke() {
        try {
            switch (this.mode) {
                case 0: {
                    KeyStore instance = KeyStore.getInstance("AndroidKeyStore");
                    // load(null) is required before an AndroidKeyStore can be queried; it takes no
                    // password or stream.
                    instance.load(null);
                    return instance;
                }
                case 1:
                    // Integer division truncates, so 12345678 ms gives 12345.
                    return Long.valueOf(System.currentTimeMillis() / 1000);
                case 2:
                    return Unit.INSTANCE;
                case 3: {
                    // Maps ISO 639-2 codes to ISO 639-1 codes, then adds the reversed entries of isoMap.
                    String[] list = Locale.getISOLanguages();
                    Intrinsics.checkNotNullExpressionValue(list, "getISOLanguages(...)");
                    ArrayList arrayList = new ArrayList();
                    int length = list.length;
                    for (int i = 0; i < length; i++) {
                        String it = list[i];
                        Object result;
                        // A code with no three-letter form makes getISO3Language throw
                        // MissingResourceException. That is captured as Result.Failure, turned
                        // into null and skipped, so one bad code does not abort the map. For
                        // example, "en" yields the pair ("eng", "en").
                        try {
                            Locale locale = new Locale(it);
                            String iso3Language = locale.getISO3Language();
                            result = new Pair(iso3Language, it);
                        } catch (Throwable th) {
                            result = new Result.Failure(th);
                        }
                        if (result instanceof Result.Failure) {
                            result = null;
                        }
                        Pair pair = (Pair) result;
                        if (pair != null) {
                            arrayList.add(pair);
                        }
                    }
                    // toMap keeps the last pair for a duplicate three-letter key.
                    Map map = MapsKt.toMap(arrayList);
                    Iterable entries = ((Map) LanguageCodes2.isoMap).entrySet();
                    int capacity = MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(entries, 10));
                    // Sizes the map for the entry count, with a floor of 16.
                    Map reversed = new LinkedHashMap(capacity < 16 ? 16 : capacity);
                    for (Object next : entries) {
                        Map.Entry entry = (Map.Entry) next;
                        String str = (String) entry.getKey();
                        // Swaps the keys and values of isoMap. If two keys share a value, the one
                        // iterated later wins.
                        reversed.put((String) entry.getValue(), str);
                    }
                    Map mutableMap = new LinkedHashMap(map);
                    // putAll lets the reversed isoMap entries override any locale-derived entry
                    // with the same key.
                    mutableMap.putAll(reversed);
                    return mutableMap;
                }
                case 4:
                    return Unit.INSTANCE;
                default:
                    return Unit.INSTANCE;
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public StartupValueProvider(int i) {
        this.mode = i;
    }

    /** Rethrows a checked exception without declaring it. */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
