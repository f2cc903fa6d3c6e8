package app.lordalix.ui;

public final class CurrentTimeSupplier extends k1.d_2 implements j1.a_2 {
    /**
     * Shared instance whose b() returns the current wall-clock time in epoch milliseconds.
     */
    public static final CurrentTimeSupplier CURRENT_TIME = new CurrentTimeSupplier(0, System.class, "currentTimeMillis", "currentTimeMillis()J");

    public CurrentTimeSupplier(int arity, Class owner, String name, String signature) {
        super(arity, owner, name, signature);
    }

    @Override
    public final Object b() {
        return Long.valueOf(System.currentTimeMillis());
    }
}
