/*
 * Static entry point for data collection: both methods fetch one shared, lazily created
 * DataCollectServiceImpl and hand their arguments to it.
 */
package kd.bos.data.collect.service;

import java.util.List;

import kd.bos.data.collect.model.DataCollect;
import kd.bos.data.collect.service.impl.DataCollectServiceImpl;
import kd.bos.form.IFormView;

@Deprecated
public class DataCollectServiceHelper {
	private static IDataCollectService localService;

	/**
	 * Synchronized so that concurrent first calls create only one instance; every later call
	 * reuses it.
	 */
	private static synchronized IDataCollectService getService() {
		if (localService == null) {
			localService = new DataCollectServiceImpl();
		}
		return localService;
	}

	/**
	 * 新增数据
	 * 
	 * @param dataCollect
	 *            数据
	 */
	public static void addData(DataCollect dataCollect, IFormView view) {
		IDataCollectService service = DataCollectServiceHelper.getService();
		service.addData(dataCollect, view);
	}

	/**
	 * 批量新增数据
	 * 
	 * @param dataList
	 *            埋点数据集合
	 */
	public static void addBatchData(List<DataCollect> dataList, IFormView view) {
		IDataCollectService service = DataCollectServiceHelper.getService();
		service.addBatchData(dataList, view);
	}


}
