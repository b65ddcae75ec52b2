// Host stand-in: SQL on an account's database: the one in-memory database.
package kd.bos.session.service;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;

public class DBUtils {
    public static <T> T query(kd.bos.dc.api.model.Account account, DBRoute route, String sql, Object[] params, ResultSetHandler<T> handler) {
        return DB.query(route, sql, params, handler);
    }
}
