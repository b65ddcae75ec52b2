/*
 * Declares a service that takes tracking records, one at a time or as a list, together with the
 * form view they come from.
 */
package kd.bos.data.collect.service;

import java.util.List;

import kd.bos.data.collect.model.DataCollect;
import kd.bos.form.IFormView;

/**
 * 埋点数据服务
 */
public interface IDataCollectService {

    void addData(DataCollect dataCollect, IFormView view);

    void addBatchData(List<DataCollect> dataList, IFormView view);
}
