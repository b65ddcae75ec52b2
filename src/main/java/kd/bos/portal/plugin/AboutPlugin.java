package kd.bos.portal.plugin;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Image;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.lang.Lang;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.license.LicenseServiceHelper;

public class AboutPlugin extends AbstractFormPlugin {
	private static final String COSMIC_BOS = "cosmic_bos";
	private static final String COSMIC_BIZ = "cosmic_biz";
	/**
	 * Panels 1 and 2 of each group are revealed together with that product's version fields, and
	 * panels 3 and 4 together with its license fields.
	 */
	private static final String BOSFLEXPANELAP_1 = "bosflexpanelap1";
	private static final String BOSFLEXPANELAP_2 = "bosflexpanelap2";
	private static final String BOSFLEXPANELAP_3 = "bosflexpanelap3";
	private static final String BOSFLEXPANELAP_4 = "bosflexpanelap4";
	private static final String BIZFLEXPANELAP_1 = "bizflexpanelap1";
	private static final String BIZFLEXPANELAP_2 = "bizflexpanelap2";
	private static final String BIZFLEXPANELAP_3 = "bizflexpanelap3";
	private static final String BIZFLEXPANELAP_4 = "bizflexpanelap4";
	private static Log logger = LogFactory.getLog(AboutPlugin.class);
	private static final String SN = "sn";
	private static final String VALIDDATE = "validdate";
	private static final String COPYRIGHT = "copyright";
	private static final String EXPDATE = "expdate";
	private static final String LICVERSION = "licversion";
	private static final String VERSION = "version";
	private static final String BOS_VERSION_DATE = "bosversiondate";
	private static final String BIZ_VERSION = "bizversion";
	private static final String BIZ_VERSION_DATE = "bizversiondate";
	private static final String BIZ_LICVERSION = "bizlicversion";
	private static final String BIZ_EXPDATE = "bizexpdate";


	/**
	 * All form values are computed here; afterBindData changes only the logo.
	 */
	public void afterCreateNewData(EventObject e) {
		initData();
	}



	@Override
	public void afterBindData(EventObject evt) {
		Lang lang = RequestContext.get().getLang();
		Image logo = (Image) this.getControl("imageap");
		// Simplified and traditional Chinese both get the Chinese logo, and every other language
		// gets the abbreviated one.
		if (Lang.zh_CN.equals(lang) || Lang.zh_TW.equals(lang)) {
			logo.setUrl("/images/pc/other/logo_ccs_cn_242_72.png");
		} else {
			logo.setUrl("/images/pc/other/logo_ccs_abbr_278_72.png");
		}
	}

	private void initData() {
		IDataModel model = getModel();
		// Serial number and validity date are written as empty strings, and nothing in this plugin
		// fills them later.
		model.setValue(SN, "");
		model.setValue(VALIDDATE, "");

		model.setValue(COPYRIGHT, String.format(
				ResManager.loadKDString("示例软件集团有限公司 版权所有©1993-%s", "AboutPlugin_0", "bos-portal-plugin"),
				Calendar.getInstance().get(Calendar.YEAR)));
		setVersionInfo();
	}

	private void setVersionInfo() {

		List<Version> versions = getVersionInfos();
		IDataModel model = getModel();
		// Hiding every panel first means a product with no history row shows no panels, and the
		// license panels stay hidden unless re-shown below.
		getView().setVisible(Boolean.FALSE, BOSFLEXPANELAP_1, BOSFLEXPANELAP_2, BOSFLEXPANELAP_3, BOSFLEXPANELAP_4,
				BIZFLEXPANELAP_1, BIZFLEXPANELAP_2, BIZFLEXPANELAP_3, BIZFLEXPANELAP_4);
		List<String> products = new ArrayList<>(versions.size());
		// Rows arrive oldest first, so when a product has several rows each later one overwrites
		// the fields and the most recent upgrade is what the form shows. E.g. rows "1.0" then
		// "2.0" for the platform product leave the version field holding its prefix plus "2.0".
		for (Version version : versions) {
			if (COSMIC_BOS.equals(version.getProductNumber())) {
				model.setValue(VERSION, "COSMICV" + version.getVersion());
				model.setValue(BOS_VERSION_DATE, version.getUpgradeTime());
				getView().setVisible(Boolean.TRUE, BOSFLEXPANELAP_1, BOSFLEXPANELAP_2);
				products.add(COSMIC_BOS);
				continue;
			}
			if (COSMIC_BIZ.equals(version.getProductNumber())) {
				model.setValue(BIZ_VERSION, "CONSTELLATIONV" + version.getVersion());
				model.setValue(BIZ_VERSION_DATE, version.getUpgradeTime());
				getView().setVisible(Boolean.TRUE, BIZFLEXPANELAP_1, BIZFLEXPANELAP_2);
				products.add(COSMIC_BIZ);
			}
		}

		// A null product map leaves the license version and expiry fields unset and keeps panels 3
		// and 4 hidden.
		Map<String, String> prodMap = LicenseServiceHelper.getProductInfo();
		if (prodMap != null) {
			String licenseVersion = LicenseServiceHelper.getProductVersion();
			// A blank license version keeps panels 3 and 4 hidden, but the expiry dates below are
			// still written; both product groups receive the same license version and expiry.
			if (StringUtils.isNotBlank(licenseVersion)) {
				model.setValue(LICVERSION, "V" + licenseVersion);
				model.setValue(BIZ_LICVERSION, "V" + licenseVersion);
				if (products.contains(COSMIC_BOS)) {
					getView().setVisible(Boolean.TRUE, BOSFLEXPANELAP_3, BOSFLEXPANELAP_4);
				}
				if (products.contains(COSMIC_BIZ)) {
					getView().setVisible(Boolean.TRUE, BIZFLEXPANELAP_3, BIZFLEXPANELAP_4);
				}
			}
			model.setValue(EXPDATE, prodMap.get("expdate"));
			model.setValue(BIZ_EXPDATE, prodMap.get("expdate"));
		}
	}

	/**
	 * 获取升级历史中的版本信息
	 */
	private List<Version> getVersionInfos() {
		// Selects only the two product numbers, bound as parameters, ordered by ascending upgrade
		// time for the overwrite logic in setVersionInfo.
		String sql = "select fid, fproductnumber, fversion, fupgradetime from t_bas_industry_version where fproductnumber in (?, ?) order by fupgradetime asc;";
		Object[] params = { COSMIC_BOS, COSMIC_BIZ };
		// Stays an empty list if the query throws, so the failure is logged and the form opens
		// with no version panels rather than failing.
		List<Version> versions = Collections.emptyList();
		try {
			versions = DB.query(DBRoute.meta, sql,params, resultSet -> {
				List<Version> result = new ArrayList<>(resultSet.getRow());
				while (resultSet.next()) {
					Version version = new Version();
					version.setId(resultSet.getString("fid"));
					version.setVersion(resultSet.getString("fversion"));
					version.setProductNumber(resultSet.getString("fproductnumber"));
					version.setUpgradeTime(resultSet.getDate("fupgradetime"));
					result.add(version);
				}
				return result;
			});
		}catch (Exception e) {
			logger.error("查询发布版本信息异常...",e);
		}
		return versions;
	}

	/**
	 * 发布版本信息
	 */
	static class Version {
		private String id;
		private String ownVersion;
		private String productNumber;
		private Date upgradeTime;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getVersion() {
			return ownVersion;
		}

		public void setVersion(String ownVersion) {
			this.ownVersion = ownVersion;
		}

		String getProductNumber() {
			return productNumber;
		}

		void setProductNumber(String productNumber) {
			this.productNumber = productNumber;
		}

		Date getUpgradeTime() {
			return upgradeTime;
		}

		void setUpgradeTime(Date upgradeTime) {
			this.upgradeTime = upgradeTime;
		}
	}



}
