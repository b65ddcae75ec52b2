/*
 * Edits the organisations chosen for a signing scheme by forwarding form events to
 * SecondConfirmPluginService. For new data, all entry rows are cleared before organisation data is
 * loaded; after every operation the service gets the operation key; and a change to orgf7 makes
 * the service refresh the organisation entry.
 */
package kd.bos.auth.plugin;

import java.util.EventObject;

import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * 签名方案已选组织编辑插件
 *
 */
public class SignSchemeOrgEditPlugin extends AbstractFormPlugin {
    protected static final String ID = "id";
    protected static final String NUMBER = "number";
    protected static final String ORG_ID = "orgid";
    protected static final String ORG_F7 = "orgf7";
    protected static final String ENTITY_ORG = "orgentity";
    protected static final String IS_INCLUDE_SUB_ORG = "isincludesuborg";
    protected static final String BASE_DATA_ID = "fbasedataId";
    
    private SecondConfirmPluginService confirmPluginService;

    @Override
    public void initialize() {
        confirmPluginService = new SecondConfirmPluginService(this.getView(), this.getModel(), this.getPageCache());
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        // Every operation key is forwarded, whether or not the operation succeeded.
        confirmPluginService.orgDoOperation(args.getOperateKey());
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        // Clearing first means the loaded rows start from an empty entry instead of being added to
        // existing ones.
        confirmPluginService.clearAllEntryRow();
        confirmPluginService.orgLoadData();
    }
    
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String proName = e.getProperty().getName();
        if (ORG_F7.equals(proName)) {
            confirmPluginService.refreshOrgEntity(e);
        }
    }
}
