/*
 * Provides two shared Function1 instances chosen by kind. NULL (kind 0) maps every input to null,
 * while IS_STRING, like any other kind, returns a Boolean telling whether the input is a String.
 */
package app.lordalix.ui;

public final class SimpleMapper implements kotlin.jvm.functions.Function1 {
    public static final SimpleMapper IS_STRING;
    public static final SimpleMapper NULL;
    public final int kind;

    static {
        NULL = new SimpleMapper(0);
        IS_STRING = new SimpleMapper(1);
    }

    public SimpleMapper(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object value) {
        switch (this.kind) {
            case 0:
                return null;
            default:
                return Boolean.valueOf(value instanceof String);
        }
    }
}
