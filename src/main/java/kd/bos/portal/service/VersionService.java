/*
 * Static helper with a private constructor that counts the rows of the installed-version table in
 * the meta database.
 */
package kd.bos.portal.service;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;

/**
 * 已安装的产品版本
 */
public class VersionService {

    private VersionService() {
    }

    /**
     * 已安装的产品版本数
     */
    public static int getVersionCount() {
        // Takes the count from the single result row, or 0 if the query returns no row.
        return DB.query(DBRoute.meta, "select count(1) from t_bas_industry_version", rs -> rs.next() ? rs.getInt(1) : 0);
    }
}
