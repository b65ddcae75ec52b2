// Host stand-in: the id service, as kd.bos.id.ID.
package kd.bos.id;

public class IDService {
    private static final IDService INSTANCE = new IDService();

    public static IDService get() { return INSTANCE; }

    public long genLongId() { return ID.genLongId(); }
}
