// Host stand-in: a transaction on the one connection; a rollback mark undoes its writes at close.
package kd.bos.db.tx;

import java.sql.Connection;
import java.sql.SQLException;
import kd.bos.db.DB;

public class TXHandle implements AutoCloseable {
    private final boolean outer;
    private boolean rollback;

    TXHandle() {
        Connection c = DB.connection();
        try {
            outer = c.getAutoCommit();
            if (outer) c.setAutoCommit(false);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    public void markRollback() {
        rollback = true;
    }

    public void close() {
        if (!outer) return;
        Connection c = DB.connection();
        try {
            if (rollback) c.rollback(); else c.commit();
            c.setAutoCommit(true);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }
}
