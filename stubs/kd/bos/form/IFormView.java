// Host stand-in: the view of one open form, as the plugins see it.
package kd.bos.form;

import java.util.Map;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.control.Control;

public interface IFormView {
    String getPageId();
    String getFormId();
    String getEntityId();
    FormShowParameter getFormShowParameter();
    IDataModel getModel();
    IPageCache getPageCache();
    <T extends Control> T getControl(String key);
    void createControlIndex(java.util.List<Control> items);
    IFormView getParentView();
    IFormView getView(String pageId);
    IFormView getViewNoPlugin(String pageId);
    IFormView getMainView();
    <T> T getService(Class<T> type);
    void setVisible(Boolean visible, String... keys);
    void setEnable(Boolean enable, String... keys);
    void showTipNotification(String msg);
    void showTipNotification(String msg, Integer ms);
    void showErrorNotification(String msg);
    void showSuccessNotification(String msg);
    void showSuccessNotification(String msg, Integer ms);
    void showMessage(String msg);
    void showMessage(String msg, String detail, MessageTypes type);
    void showErrMessage(String msg, String detail);
    void showOperationResult(kd.bos.entity.operate.result.OperationResult result, String title);
    void showFieldTip(FieldTip tip);
    void showForm(FormShowParameter param);
    void showConfirm(String msg, MessageBoxOptions options);
    void showConfirm(String msg, MessageBoxOptions options, ConfirmCallBackListener listener);
    void showConfirm(String msg, MessageBoxOptions options, ConfirmTypes types, ConfirmCallBackListener listener);
    void showConfirm(String msg, String detail, MessageBoxOptions options, ConfirmTypes types, ConfirmCallBackListener listener);
    void showConfirm(String msg, String detail, MessageBoxOptions options, ConfirmTypes types, ConfirmCallBackListener listener,
            Map<Integer, String> buttonNames);
    void returnDataToParent(Object data);
    void setReturnData(Object data);
    Object getReturnData();
    void close();
    void updateView();
    void updateView(String key);
    void sendFormAction(IFormView view);
    OperationResult invokeOperation(String operateKey);
    OperationResult invokeOperation(String operateKey, kd.bos.dataentity.OperateOption option);
    void openUrl(String url);
    void addClientCallBack(String name);
    void addClientCallBack(String name, int ms);
    void updateControlMetadata(String key, Map<String, Object> meta);
    void showLoading(Object text);
    void showLoading(Object text, int ms);
    void hideLoading();
    void executeClientCommand(String command, Object... args);
    void activate();
    boolean existView(String pageId);
    java.util.List<Object> getActionResult();
}
