// Host stand-in: starts transactions.
package kd.bos.db.tx;

public class TX {
    public static TXHandle required() { return new TXHandle(); }
    public static TXHandle required(String name) { return new TXHandle(); }
    public static TXHandle beginRequired(String name) { return new TXHandle(); }
    public static TXHandle beginRequired() { return new TXHandle(); }
}
