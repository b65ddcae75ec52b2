/*
 * Answers whether the current account carries an initial-version marker and caches each answer in
 * a distributed cache keyed by account, with one field per version number. On a cache miss it
 * checks the base database for a matching parameter row and stores the result, false included.
 * Later calls skip the query until removeCache clears the entry.
 */
package kd.bos.portal.service;

import java.sql.ResultSet;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeCacheHAPolicy;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.context.RequestContext;
import kd.bos.db.DBRoute;
import kd.bos.dc.api.model.Account;
import kd.bos.dc.utils.AccountUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.session.service.DBUtils;

/**
 * 判断账套是否为初始化版本
 */
public class InitailVersionServiceImpl implements InitailVersionService {

    private static DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory()
            .getDistributeSessionlessCache("isInitailVersion", new DistributeCacheHAPolicy(true, true));
    private static final Log logger = LogFactory.getLog(InitailVersionServiceImpl.class);

    @Override
    public boolean isInitailVersion(int versionNumber) {
        String accountId = RequestContext.get().getAccountId();
        // 组合key
        String key = getKey(accountId);
        // 从缓存中获取
        String value = cache.get(key, String.valueOf(versionNumber));
        boolean isInitailVersion;
        if (value != null) {
            logger.info(String.format("isInitailVersion from cache:%s, accountId:%s", value, accountId));
            isInitailVersion = Boolean.parseBoolean(value);
        } else {
            // 到数据库中查询
            Account account = AccountUtils.getAccountById(accountId);
            isInitailVersion = isInitailVersionExist(versionNumber, account);
            logger.info(String.format("isInitailVersion from db:%s, accountId:%s", isInitailVersion, accountId));
            // 放入缓存
            cache.put(key, String.valueOf(versionNumber), String.valueOf(isInitailVersion));
        }
        return isInitailVersion;
    }

    private String getKey(String accountId) {
        return String.format("isInitailVersion_%s", accountId);
    }

    @Override
    public void removeCache() {
        String accountId = RequestContext.get().getAccountId();
        String key = getKey(accountId);
        // Drops the whole key, which clears the cached answers for every version of this account.
        cache.remove(key);
    }

    private boolean isInitailVersionExist(int versionNumber, Account account) {
        String selectSql = "select fid from T_BAS_DEFAULT_PARAMS  where fparam_key = ?";
        // Version 3 looks for fparam_key "cosmic_initial_version_3"; ResultSet::next is true when
        // at least one row matches.
        String param = "cosmic_initial_version_" + versionNumber;
        return DBUtils.query(account, DBRoute.base, selectSql, new Object[]{param}, ResultSet::next);
    }
}
