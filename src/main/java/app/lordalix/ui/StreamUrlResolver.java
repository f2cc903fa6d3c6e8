/*
 * Function2 that turns an id and an extension into a stream URL by delegating to the urlBuilder of
 * the CategoryIndexCache given at construction. Both arguments are checked non-null before the
 * call.
 */
package app.lordalix.ui;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

public final class StreamUrlResolver implements Function2 {

    /**
     * Selects a branch in invoke, but every branch runs the same code, so the value does not
     * change the result.
     */
    public final int mode;

    public final CategoryIndexCache repository;

    public StreamUrlResolver(CategoryIndexCache repository, int i) {
        this.mode = i;
        this.repository = repository;
        return;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // The String casts happen before the null checks, so a non-String argument fails with
        // ClassCastException.
        String id = (String) obj;
        String extension = (String) obj2;
        switch (mode) {
            case 0:
                Intrinsics.checkNotNullParameter(id, "id");
                Intrinsics.checkNotNullParameter(extension, "extension");
                return this.repository.urlBuilder.build(id, extension);
            case 1:
                Intrinsics.checkNotNullParameter(id, "id");
                Intrinsics.checkNotNullParameter(extension, "extension");
                return this.repository.urlBuilder.build(id, extension);
            default:
                Intrinsics.checkNotNullParameter(id, "id");
                Intrinsics.checkNotNullParameter(extension, "extension");
                return this.repository.urlBuilder.build(id, extension);
        }
    }
}
