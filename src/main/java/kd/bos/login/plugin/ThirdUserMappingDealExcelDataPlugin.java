/*
 * Matches each imported row to a bos_user record and writes the match back into the row.
 * initImportData gathers employee numbers (the row's user.number) and, for rows without one, phone
 * numbers, runs one cached bos_user query per key type, then fills userid, user and createdate on
 * each row in place. Phone matches win over employee-number matches. beforeImportData then cancels
 * any row whose userid is still null.
 */
package kd.bos.login.plugin;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.ImmutableMap;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.BeforeImportDataEventArgs;
import kd.bos.entity.datamodel.events.InitImportDataEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

import org.apache.commons.lang3.StringUtils;

/**
 * 对导入的EXCEL做后置处理
 */
public class ThirdUserMappingDealExcelDataPlugin extends AbstractFormPlugin {

	private static final String EMPLOYEE = "EMPLOYEE";
	private static final String PHONE = "PHONE";

	/**
	 * 导入数据前的处理
	 */
	@Override
	public void beforeImportData(BeforeImportDataEventArgs args){
		super.beforeImportData(args);
		// Relies on initImportData having set userid; a null here means neither the phone nor the
		// employee lookup found a user, so the row is cancelled instead of imported.
		Map<String, Object> sourceDataMap = args.getSourceData();
		// 如果用户ID不为空，不用进行二次处理
		if (sourceDataMap.get("userid") == null) {
			// 跳过用户不存在的数据
			args.setCancel(true);
		}
	}

	/**
	 * 初始化数据
	 */
	@Override
	public void initImportData(InitImportDataEventArgs e) {
		super.initImportData(e);
		List<Map<String, Object>> sourceDataList = e.getSourceDataList();
		// 连接查询用户
		Map<String, List<String>> employeePhoneMap = getEmployeePhoneMap(sourceDataList);
		Map<String, Map<String, DynamicObject>> phoneEmployeeDynamicObjectMap = getPhoneDynamicObjectMap(employeePhoneMap);
		fillField(sourceDataList, phoneEmployeeDynamicObjectMap);
	}


	private void fillField(List<Map<String, Object>> sourceDataList, Map<String, Map<String, DynamicObject>> phoneEmployeeDynamicObjectMap) {
		for (Map<String, Object> sourceDataMap : sourceDataList) {
			fillSourceDataMap(sourceDataMap, phoneEmployeeDynamicObjectMap);
		}
		
	}

	private void fillSourceDataMap(Map<String, Object> sourceDataMap, Map<String, Map<String, DynamicObject>> phoneEmployeeDynamicObjectMap) {
		// 优选根据手机号匹配用户
		Map<String, DynamicObject> phoneDynamicObjectMap = phoneEmployeeDynamicObjectMap.get(PHONE);
		String phoneNum = (String)sourceDataMap.get("third_user_phone_num");
		// Phone is tried first for every row, but phones were only collected from rows without an
		// employee number. A row {user.number "E1", phone "P"} therefore matches by phone only if
		// another row also supplied "P"; otherwise it falls through to the employee lookup.
		if (phoneDynamicObjectMap.get(phoneNum) != null) {
			sourceDataMap.put("userid", phoneDynamicObjectMap.get(phoneNum).get("id"));
			sourceDataMap.put("user", getUserMap(phoneDynamicObjectMap.get(phoneNum)));
			// createdate is stamped only when a user was matched; unmatched rows keep their
			// original fields.
			sourceDataMap.put("createdate", new Date());
			return;
		}

		// 手机号未匹配到用户且工号为空则直接返回
		JSONObject userMap = (JSONObject)sourceDataMap.get("user");
		if (userMap == null) {
			return;
		}
		String employeeNo = (String)userMap.get("number");
        if (StringUtils.isBlank(employeeNo)) {
			return;
		}
		Map<String, DynamicObject> employeeDynamicObjectMap = phoneEmployeeDynamicObjectMap.get(EMPLOYEE);
		// No match leaves userid unset, so beforeImportData cancels the row.
		if (employeeDynamicObjectMap.get(employeeNo) != null) {
			sourceDataMap.put("userid", employeeDynamicObjectMap.get(employeeNo).get("id"));
			sourceDataMap.put("user", getUserMap(employeeDynamicObjectMap.get(employeeNo)));
			sourceDataMap.put("createdate", new Date());
		}

	}

    /**
     * Returns two lookups keyed by EMPLOYEE and PHONE: bos_user records re-keyed by their number,
     * and by their phone.
     */
    private Map<String, Map<String, DynamicObject>> getPhoneDynamicObjectMap(Map<String, List<String>> employeePhoneMap) {
		List<String> employeeList = employeePhoneMap.get(EMPLOYEE);
		QFilter employeeFilter = new QFilter("number","in", employeeList);
		Map<Object,DynamicObject> userConfigMapByEmployee = BusinessDataServiceHelper.loadFromCache("bos_user",new QFilter[]{employeeFilter});
		Map<String, DynamicObject> employeeDynamicObjectMap = new HashMap<>();
		userConfigMapByEmployee.entrySet().stream().forEach(entry -> {
			// HashMap.put overwrites, so when two loaded users share a key, the one iterated last
			// is kept.
			DynamicObject object = employeeDynamicObjectMap.put((String)entry.getValue().get("number"), entry.getValue());
		});
		List<String> phoneNumList = employeePhoneMap.get(PHONE);
		QFilter phoneFilter = new QFilter("phone","in", phoneNumList);
		Map<Object,DynamicObject> userConfigMapByPhone = BusinessDataServiceHelper.loadFromCache("bos_user",new QFilter[]{phoneFilter});
		Map<String, DynamicObject> phoneDynamicObjectMap = new HashMap<>();
		userConfigMapByPhone.entrySet().stream().forEach(entry -> {
			DynamicObject object = phoneDynamicObjectMap.put((String)entry.getValue().get("phone"), entry.getValue());
		});
		return ImmutableMap.of(EMPLOYEE, employeeDynamicObjectMap, PHONE, phoneDynamicObjectMap);
    }

	/**
	 * 按工号与手机号，返回工号与手机号List集合的Map
	 */
	private Map<String, List<String>> getEmployeePhoneMap(List<Map<String, Object>> sourceDataList) {
		List<String> phoneNumList = new ArrayList<>(50);
		List<String> employeeList = new ArrayList<>(50);
		// The lists are wrapped before being filled; the map holds the same list objects, so later
		// adds show through it.
		Map<String, List<String>> employeePhoneMap = ImmutableMap.of(EMPLOYEE, employeeList, PHONE, phoneNumList);
		for (Map<String, Object> sourceDataMap : sourceDataList) {
			JSONObject userMap = (JSONObject)sourceDataMap.get("user");
			// A row with no user object or a blank user.number contributes its phone instead;
			// blank phones are skipped, so such a row can match nothing.
			if (userMap == null) {
				getAndAddPhoneNum(sourceDataMap, phoneNumList);
				continue;
			}
			String employeeNo = (String)userMap.get("number");
			if (StringUtils.isBlank(employeeNo)) {
				getAndAddPhoneNum(sourceDataMap, phoneNumList);
				continue;
			}
			employeeList.add(employeeNo);
		}
		return employeePhoneMap;
	}

	/**
	 * 获取并添加手机号到phoneNumList
	 */
	private void getAndAddPhoneNum(Map<String, Object> sourceDataMap, List<String> phoneNumList) {
		String phoneNum = (String)sourceDataMap.get("third_user_phone_num");
		if (StringUtils.isNotBlank(phoneNum)) {
			phoneNumList.add(phoneNum);
		}
	}

	/**
	 * 获取UserMap
	 */
	private Map<String, Object> getUserMap(DynamicObject userConfig) {
		Map<String, Object> userMap = new HashMap<>();
		// Builds the reference the import uses for the user field: "id" is named as the import
		// property, with the matched user's id as its value.
		userMap.put("importprop", "id");
		userMap.put("id", userConfig.get("id"));
		return userMap;
	}


}
