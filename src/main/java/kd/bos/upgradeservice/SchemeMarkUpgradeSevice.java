/*
 * Supplies the menu mapping used by the inherited portal scheme-card upgrade, read from the
 * classpath resource menutransform.txt. buildTransformMenuMap gets the file's lines through
 * getDataFromResFile and drops the first line. It then maps the old menu of each eight-field
 * comma-separated line to an AppAndMenuData with the new app id, app number and menu. A missing or
 * unreadable file gives an empty or partial map rather than an error.
 */
package kd.bos.upgradeservice;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.portal.upgradeservice.PortalSchemeCardUpgradeAbstract;
import kd.bos.portal.upgradeservice.dto.AppAndMenuData;
import kd.bos.util.CollectionUtils;
import kd.bos.util.StringUtils;

/**
 * 方案标识升级服务
 */
public class SchemeMarkUpgradeSevice extends PortalSchemeCardUpgradeAbstract {

    private static final Log logger = LogFactory.getLog(SchemeMarkUpgradeSevice.class);

    @Override
    protected Map<String, AppAndMenuData> buildTransformMenuMap() {
        List<String> dataList = getDataFromResFile("menutransform.txt");
        // The first line is treated as a header, so a file holding only that line ends with an
        // empty map.
        if (dataList.size() != 0) {
            dataList.remove(0);
        }
        Map<String, AppAndMenuData> appAndMenuDataMap = new HashMap<>(16);
        if (CollectionUtils.isEmpty(dataList)) {
            return appAndMenuDataMap;
        }
        dataList.forEach(dataStr -> {
            String[] datas = dataStr.split(",");
            // split drops trailing empty fields, so a line such as a,b,c,d,e,f,g, with a blank
            // last field gives seven parts and is skipped. Any line with more or fewer columns is
            // skipped too.
            if (datas.length == 8) {
                String oldMenu = datas[2];
                String newAppnum = datas[4];
                String newAppId = datas[5];
                String newMenu = datas[6];
                if (StringUtils.isEmpty(oldMenu) || StringUtils.isEmpty(newAppnum) || StringUtils.isEmpty(newAppId) || StringUtils.isEmpty(newMenu)) {
                    return;
                }
                // The constructor takes columns 5, 4 and 6 in that order. A later line with the
                // same old menu replaces the earlier entry.
                appAndMenuDataMap.put(oldMenu, new AppAndMenuData(newAppId, newAppnum, newMenu));
            }
        });
        return appAndMenuDataMap;
    }

    private List<String> getDataFromResFile(String resFile) {
        List<String> dataList = new ArrayList<>();
        BufferedReader bufferedReader = null;
        try {
            // A missing resource makes requireNonNull throw, and the catch turns that into an
            // empty list. No charset is passed, so lines are decoded with the platform default.
            bufferedReader = new BufferedReader(new InputStreamReader(Objects.requireNonNull(this.getClass().getClassLoader().getResourceAsStream(resFile))));
            String str;
            while ((str = bufferedReader.readLine()) != null) {
                dataList.add(str);
            }
        } catch (Exception e) {
            // A failure partway through the read returns the lines gathered so far, without
            // logging.
            return dataList;
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (Exception e) {
                    logger.error("getDataFromResFile close bufferedReader error", e);
                }
            }
        }
        return dataList;
    }
}
