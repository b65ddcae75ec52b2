/*
 * Runs a wizard that creates a personal portal card from a card template and hands the result back
 * to the form that opened it. The user first picks either a card type (image tiles set the radio
 * group) or a business app (chosen from an embedded app list), then a template from an embedded
 * list, then edits the title fields against a live preview, and finally fills in an embedded
 * parameter page. Each step opens its child page inside a panel and stores that page's id in the
 * page cache, so later steps can read the page and the back buttons can close it. The page cache
 * also carries the mode, the chosen template id and the card key from step to step. Finish or
 * publish saves a bos_card_personalcard record where needed, returns a map to the parent and
 * closes the view.
 */
package kd.bos.portal.plugin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.dataentity.utils.Uuid8;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.container.Tab;
import kd.bos.form.control.Control;
import kd.bos.form.control.Image;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.list.IListView;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.portal.util.DevportalUtil;
import kd.bos.portal.util.MetaDataUtil;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * Handles every button and image tile of the wizard through click and switches the selection mode
 * through tabSelected; the four flexpanelap panels are shown one at a time to act as wizard pages.
 */
public class CardNewPlugin extends AbstractFormPlugin implements ClickListener, TabSelectListener {
    /**
     * Resource read by DevportalUtil.readXML in step3next when a template has no configpagenumber;
     * its entries map a template form id ("Id") to a parameter page ("ConfigPage").
     */
    private static final String CARD_TEMPLATE = "/CardTemplate.xml";

    public static final String TITLEIMG = "titleimg";

    public static final String CARDTYPE = "cardtype";

    public static final String BOS_DEVP_ENTITY = "bos_devp_entity";

    public static final String APPID_ID = "appid.id";

    public static final String RADIOGROUPFIELD = "radiogroupfield";

    public static final String BOS_PORTAL_PLUGIN = "bos-portal-plugin";

    public static final String APPID = "appid";

    public static final String CARDPAGEID = "cardpageid";

    public static final String FLEXPANELAP_2 = "flexpanelap2";

    public static final String PAGE_ID = "pageId";

    public static final String CARDID = "cardid";

    public static final String FORMID = "formid";

    public static final String PREVIEWPAGEID = "previewpageid";

    public static final String NUMBER = "number";

    public static final String TITLE = "title";

    public static final String LABEL = "label";

    public static final String ISSHOWTITLEAREA = "isshowtitlearea";

    public static final String TITLEIMGURL = "titleimgurl";

    public static final String FLEXPANELAP_3 = "flexpanelap3";

    public static final String CONFIGPAGEID = "configpageid";

    public static final String CARDKEY = "cardkey";

    public static final String CARDCONFIG = "cardconfig";

    public static final String ISNEWPERSONALCARD = "isnewpersonalcard";

    public static final String ENTITYID = "entityid";

    public static final String CARDSIZE = "cardsize";

    @Override
    public void registerListener(EventObject e) {
        addClickListeners(new String[] { "btncancel", "btnnext1", "btnlast2", "btnnext2", "btnlast3", "btnnext3",
                "btnfinish", "btnlast4", "btnnext4", TITLEIMG, "btnpublish", "imageap", "imageap1", "imageap2",
                "imageap3", "imageap4", "imageap5" });
        Tab pageTabap = getControl("tabap");
        pageTabap.addTabSelectListener(this);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        getPageCache().put("type", CARDTYPE);
        // A null filter loads every template record; only its app id is used here.
        DynamicObject[] entitys = BusinessDataServiceHelper.load(BOS_DEVP_ENTITY, "id,appid", null);
        JSONArray appids = new JSONArray();
        for (DynamicObject appid : entitys) {
            String str = appid.getString(APPID_ID);
            appids.add(str);
        }
        // Restricts the app list to apps that own at least one template, so a chosen app always
        // has templates to show; repeated app ids in the list do not change an "in" filter.
        QFilter qFilter1 = new QFilter("id", "in", appids);
        ListShowParameter parameter = new ListShowParameter();
        ListFilterParameter fParameter = new ListFilterParameter();
        fParameter.setFilter(qFilter1);
        parameter.setMultiSelect(false);
        parameter.setListFilterParameter(fParameter);
        parameter.getOpenStyle().setShowType(ShowType.InContainer);
        parameter.getOpenStyle().setTargetKey("flexpanelap8");
        parameter.setBillFormId("bos_devportal_app_layout");
        // A random page id lets step1next find this list view again with getView and read its
        // selected row.
        String apppageId = UUID.randomUUID().toString();
        this.getPageCache().put("apppageid", apppageId);
        parameter.setPageId(apppageId);
        getView().showForm(parameter);
    }

    @Override
    public void click(EventObject evt) {
        Control c = (Control)evt.getSource();
        switch (c.getKey().toLowerCase()) {
            case "btncancel":
                cancel();
                break;
            case "btnnext1":
                step1next();
                break;
            case "btnlast2":
                step2last();
                break;
            case "btnnext2":
                step2next();
                break;
            case "btnlast3":
                step3last();
                break;
            case "btnnext3":
                step3next();
                break;
            case "btnfinish":
                finish();
                break;
            case "btnlast4":
                step4last();
                break;
            case "btnpublish":
                publish();
                break;
            case TITLEIMG:
                selectImg();
                break;
            case "imageap":
                getModel().setValue(RADIOGROUPFIELD, "LinkCard"); // 链接卡片
                break;
            case "imageap1":
                getModel().setValue(RADIOGROUPFIELD, "StatementCard"); // 报表卡片
                break;
            case "imageap2":
                getModel().setValue(RADIOGROUPFIELD, "ListStatisticsCard"); // 列表展示卡片
                break;
            case "imageap3":
                getModel().setValue(RADIOGROUPFIELD, "YunZhiJiaCard"); // 云之家卡片
                break;
            case "imageap4":
                getModel().setValue(RADIOGROUPFIELD, "BillDigestCard"); // 单据概览卡片
                break;
            case "imageap5":
                getModel().setValue(RADIOGROUPFIELD, "CustomCard"); // 自定义卡片
                break;
            default:
                break;
        }
    }

    private void cancel() {
        this.getView().close();
    }

    private void step1next() {
        // Builds the template filter from the current mode. In card-type mode it filters templates
        // by the chosen type, e.g. tile imageap1 gives type = "StatementCard". In business-app
        // mode it filters by the one selected app row. A missing choice shows a tip and stays on
        // step one.
        QFilter qFilter1 = null;
        String type = getPageCache().get("type");
        if (CARDTYPE.equals(type)) {
            String cardType = (String)getModel().getValue(RADIOGROUPFIELD);
            if (StringUtils.isBlank(cardType)) {
                getView().showTipNotification(
                        ResManager.loadKDString("请选择一个卡片类型！", "CardNewPlugin_0", BOS_PORTAL_PLUGIN, new Object[0]));
                return;
            }
            qFilter1 = new QFilter("type", "=", cardType);
        } else {
            // The page id saved in afterCreateNewData leads back to the embedded app list, which
            // is cast to IListView to reach its selection.
            IFormView view = this.getView().getView(this.getPageCache().get("apppageid"));
            ListSelectedRowCollection selectedRows = ((IListView)view).getSelectedRows();
            // Both no selection and more than one selected row are rejected.
            if (selectedRows == null || selectedRows.size() != 1) {
                getView().showTipNotification(
                        ResManager.loadKDString("请选择一个应用！", "CardNewPlugin_1", BOS_PORTAL_PLUGIN, new Object[0]));
                return;
            }
            ListSelectedRow selectedRow = selectedRows.get(0);
            String bizAppId = (String)selectedRow.getPrimaryKeyValue();
            qFilter1 = new QFilter("appid", "=", bizAppId);
        }
        ListShowParameter parameter = new ListShowParameter();
        ListFilterParameter fParameter = new ListFilterParameter();
        fParameter.setFilter(qFilter1);
        parameter.setMultiSelect(false);
        parameter.setListFilterParameter(fParameter);
        StyleCss sc = new StyleCss();
        sc.setHeight("360px");
        parameter.getOpenStyle().setInlineStyleCss(sc);
        parameter.getOpenStyle().setShowType(ShowType.InContainer);
        parameter.getOpenStyle().setTargetKey("flexpanelap15");
        parameter.setBillFormId(BOS_DEVP_ENTITY);
        // A fresh page id is used each time and kept under CARDPAGEID, so step2next reads and
        // step2last closes the list that was actually shown.
        String cardPageId = UUID.randomUUID().toString();
        this.getPageCache().put(CARDPAGEID, cardPageId);
        parameter.setPageId(cardPageId);
        getView().showForm(parameter);
        getView().setVisible(false, new String[] { "flexpanelap1" });
        getView().setVisible(true, new String[] { FLEXPANELAP_2 });
    }

    private void step2last() {
        // The key is removed before the page is closed, so a second back click finds null and
        // sends no further closeWindow action. Null also covers the case where no list was ever
        // opened.
        String pageId = this.getPageCache().get(CARDPAGEID);
        this.getPageCache().remove(CARDPAGEID);
        if (pageId != null) {
            Map<String, Object> pageIds = new HashMap<>();
            pageIds.put(PAGE_ID, pageId);
            IClientViewProxy proxy = (IClientViewProxy)getView().getService(IClientViewProxy.class);
            // closeWindow is a client-side action that takes the page id of the embedded page to
            // close.
            proxy.addAction("closeWindow", pageIds);
        }
        this.getView().setVisible(false, new String[] { FLEXPANELAP_2 });
        this.getView().setVisible(true, new String[] { "flexpanelap1" });
    }

    private void step2next() {
        // Requires exactly one template row, keeps its id under CARDID for steps three and four,
        // and opens the template's own form as a live preview in flexpanelap12. It then copies the
        // template's number, name, label, title-area flag and title image into this form's model
        // as defaults the user can edit.
        IFormView view = this.getView().getView(this.getPageCache().get(CARDPAGEID));
        ListSelectedRowCollection selectedRows = ((IListView)view).getSelectedRows();
        if (selectedRows == null || selectedRows.size() != 1) {
            getView().showTipNotification(
                    ResManager.loadKDString("请选择一个卡片！", "CardNewPlugin_2", BOS_PORTAL_PLUGIN, new Object[0]));
            return;
        }
        ListSelectedRow selectedRow = selectedRows.get(0);
        String cardId = (String)selectedRow.getPrimaryKeyValue();
        this.getPageCache().put(CARDID, cardId);
        DynamicObject card = BusinessDataServiceHelper.loadSingle(cardId, BOS_DEVP_ENTITY);
        FormShowParameter param = new FormShowParameter();
        param.setFormId(card.getString(FORMID));
        param.getOpenStyle().setShowType(ShowType.InContainer);
        param.getOpenStyle().setTargetKey("flexpanelap12");
        String pageId = UUID.randomUUID().toString();
        this.getPageCache().put(PREVIEWPAGEID, pageId);
        param.setPageId(pageId);
        // The preview receives the template id and the scene "cardmanage" as custom parameters.
        param.setCustomParam(CARDID, cardId);
        param.setCustomParam("scene", "cardmanage");
        getView().showForm(param);
        IDataModel model = getModel();
        // 卡片编号
        model.setValue(NUMBER, card.getString(NUMBER));
        // 卡片名称
        model.setValue(TITLE, card.getLocaleString("name").getLocaleValue());
        // 卡片标签
        model.setValue(LABEL, card.getString(LABEL));
        // 是否展示标题区
        model.setValue(ISSHOWTITLEAREA, card.getString(ISSHOWTITLEAREA));
        // 默认标题图片
        if (StringUtils.isNotBlank(card.getString(TITLEIMG))) {
            model.setValue(TITLEIMGURL, card.getString(TITLEIMG));
            Image image = (Image)this.getControl(TITLEIMG);
            image.setUrl(card.getString(TITLEIMG));
        }
        getView().setVisible(false, new String[] { FLEXPANELAP_2 });
        getView().setVisible(true, new String[] { FLEXPANELAP_3 });
    }

    private void step3last() {
        // Closes the preview page the same way step2last closes the list, and puts back the
        // default title image in both the control and the model. Choosing a different template
        // then starts from that default unless the new template supplies its own image.
        String pageId = this.getPageCache().get(PREVIEWPAGEID);
        this.getPageCache().remove(PREVIEWPAGEID);
        if (pageId != null) {
            Map<String, Object> pageIds = new HashMap<>();
            pageIds.put(PAGE_ID, pageId);
            IClientViewProxy proxy = (IClientViewProxy)getView().getService(IClientViewProxy.class);
            proxy.addAction("closeWindow", pageIds);
        }
        Image image = (Image)this.getControl(TITLEIMG);
        image.setUrl("20170628/89ed/0f/0c/e6d513d8886b4c42b2628fa31a936806.png");
        this.getModel().setValue(TITLEIMGURL, "20170628/89ed/0f/0c/e6d513d8886b4c42b2628fa31a936806.png");

        this.getView().setVisible(false, new String[] { FLEXPANELAP_3 });
        this.getView().setVisible(true, new String[] { FLEXPANELAP_2 });
    }

    private void step3next() {
        // Finds the template's parameter page and opens it in flexpanelap111 with the card's
        // details. If the page cannot be found, a message is shown and the wizard stays on step
        // three.
        IDataModel model = this.getModel();

        String title = model.getValue(TITLE).toString();
        String titleImg = model.getValue(TITLEIMGURL).toString();

        String cardId = this.getPageCache().get(CARDID);

        // 卡片模板信息
        DynamicObject card = BusinessDataServiceHelper.loadSingle(cardId, BOS_DEVP_ENTITY);
        // widgetnumber, when present, replaces formid as the template form id that is passed on
        // and matched against the XML. Example: formid "A" with widgetnumber "B" means the XML is
        // searched for Id "B".
        String cardTemplateFormId = card.getString(FORMID);
        FormShowParameter parameter = new FormShowParameter();
        if (StringUtils.isNotBlank(card.getString("widgetnumber"))) {
            cardTemplateFormId = card.getString("widgetnumber");
        }
        // configpagenumber, when present, names the parameter page directly and skips the XML
        // lookup. Otherwise the first XML entry whose Id matches is used.
        if (StringUtils.isNotBlank(card.getString("configpagenumber"))) {
            String configPageFormId = card.getString("configpagenumber");
            parameter.setFormId(configPageFormId);
        } else {
            JSONArray cardTemplateList = DevportalUtil.readXML(CARD_TEMPLATE);
            for (int i = 0; i < cardTemplateList.size(); i++) {
                JSONObject map = (JSONObject)cardTemplateList.get(i);
                if (cardTemplateFormId != null && cardTemplateFormId.equals(map.getString("Id"))) {
                    String configPageFormId = map.getString("ConfigPage");
                    parameter.setFormId(configPageFormId);
                    break;
                }
            }
        }
        MetaDataUtil metaDataUtil = new MetaDataUtil();
        // When neither source sets a form id, or the id fails checkNumber, no page is opened.
        if (!metaDataUtil.checkNumber(parameter.getFormId())) {
            this.getView().showMessage(ResManager.loadKDString("此卡片没有参数配置页面！", "CardNewPlugin_3", BOS_PORTAL_PLUGIN));
            return;
        }

        StyleCss sc = new StyleCss();
        sc.setHeight("360px");
        String pageId = UUID.randomUUID().toString();
        this.getPageCache().put(CONFIGPAGEID, pageId);
        parameter.setPageId(pageId);
        parameter.getOpenStyle().setInlineStyleCss(sc);
        parameter.getOpenStyle().setShowType(ShowType.InContainer);
        parameter.getOpenStyle().setTargetKey("flexpanelap111");
        parameter.setCustomParam(APPID, card.getString(APPID_ID));
        // A new short key is made each time step four is entered and cached under CARDKEY. The
        // parameter page receives it as "templateId&key", and publish later saves the same key so
        // the saved card matches what that page was given.
        String cardKey = Uuid8.generateShortUuid();
        this.getPageCache().put(CARDKEY, cardKey);
        parameter.setCustomParam(CARDID, cardId + "&" + cardKey);
        parameter.setCustomParam(CARDCONFIG, card.getString(CARDCONFIG));
        parameter.setCustomParam("cardtemplateformid", cardTemplateFormId);

        parameter.setCustomParam("cardname", title);
        parameter.setCustomParam(TITLEIMG, titleImg);
        // The title-area flag is passed as the raw model value; the other card fields come from
        // the model or the template record.
        parameter.setCustomParam(ISSHOWTITLEAREA, model.getValue(ISSHOWTITLEAREA));
        parameter.setCustomParam("type", "addcard");

        this.getView().showForm(parameter);

        getView().setVisible(false, new String[] { FLEXPANELAP_3 });
        getView().setVisible(true, new String[] { "flexpanelap4" });
    }

    private void finish() {

        IDataModel model = this.getView().getModel();

        String cardId = this.getPageCache().get(CARDID);

        // This key is generated here rather than read from the page cache, so it differs from the
        // key given to the parameter page.
        String cardKey = Uuid8.generateShortUuid();

        String title = (String)model.getValue(TITLE);
        String label = (String)model.getValue(LABEL);
        String isShowTitleArea = (String)model.getValue(ISSHOWTITLEAREA);
        String titleImgUrl = (String)model.getValue(TITLEIMGURL);
        DynamicObject card = BusinessDataServiceHelper.loadSingle(cardId, BOS_DEVP_ENTITY);
        String cardTemplate = card.getString(FORMID);

        Map<String, Object> map = new HashMap<String, Object>();
        if (title.equals(card.getLocaleString("name").getLocaleValue()) && label.equals(card.getString(LABEL))
                && isShowTitleArea.equals(card.getString(ISSHOWTITLEAREA))
                && titleImgUrl.equals(card.getString(TITLEIMG))) {
            map.put(ISNEWPERSONALCARD, false);
        } else {

            DynamicObject personalCard = BusinessDataServiceHelper.newDynamicObject("bos_card_personalcard");

            // The personal card belongs to the current request's user, whose id is parsed as a
            // long.
            personalCard.set("userid", Long.parseLong(RequestContext.get().getUserId()));
            personalCard.set(NUMBER, model.getValue(NUMBER));
            personalCard.set("name", title);
            personalCard.set(FORMID, cardTemplate);
            personalCard.set("type", card.getString("type"));
            personalCard.set(CARDCONFIG, card.getString(CARDCONFIG));
            personalCard.set(ENTITYID, card.getString(ENTITYID));
            personalCard.set(LABEL, label);
            personalCard.set(APPID, card.getString(APPID_ID));
            personalCard.set(TITLEIMG, titleImgUrl);
            personalCard.set(ISSHOWTITLEAREA, isShowTitleArea);
            personalCard.set(CARDKEY, cardKey);

            DynamicObject[] personalCards = {personalCard};
            SaveServiceHelper.save(personalCards);
            map.put(ISNEWPERSONALCARD, true);
        }
        // The parent receives the template form id, the chosen card size and the composite id
        // whether or not a record was saved.
        map.put("cardtemplate", cardTemplate);
        map.put(CARDSIZE, model.getValue(CARDSIZE));
        map.put(CARDID, cardId + "&" + cardKey);
        this.getView().returnDataToParent(map);
        this.getView().close();

    }

    private void step4last() {
        // Warns that the parameter settings will be discarded, closes the parameter page through
        // its cached id and returns to step three. The cached card key is left in place; step3next
        // replaces it the next time step four is entered.
        getView()
                .showTipNotification(ResManager.loadKDString("刚配置的卡片配置信息将清空！", "CardNewPlugin_4", BOS_PORTAL_PLUGIN, new Object[0]));
        String pageId = this.getPageCache().get(CONFIGPAGEID);
        this.getPageCache().remove(CONFIGPAGEID);
        if (pageId != null) {
            Map<String, Object> pageIds = new HashMap<>();
            pageIds.put(PAGE_ID, pageId);
            IClientViewProxy proxy = (IClientViewProxy)getView().getService(IClientViewProxy.class);
            proxy.addAction("closeWindow", pageIds);
        }
        this.getView().setVisible(false, new String[] { "flexpanelap4" });
        this.getView().setVisible(true, new String[] { FLEXPANELAP_3 });
    }

    private void publish() {
        // Saves a personal card whose cardconfig is the JSON read from the embedded parameter
        // page, then returns isnewpersonalcard true with the cached card key. This makes the saved
        // record's key match the one the parameter page received in step3next.
        IDataModel model = this.getView().getModel();

        String cardId = this.getPageCache().get(CARDID);
        String cardKey = this.getPageCache().get(CARDKEY);

        DynamicObject card = BusinessDataServiceHelper.loadSingle(cardId, BOS_DEVP_ENTITY);
        DynamicObject personalCard = BusinessDataServiceHelper.newDynamicObject("bos_card_personalcard");

        String cardTemplate = card.getString(FORMID);

        IFormView view = this.getView().getView(this.getPageCache().get(CONFIGPAGEID));
        // Only the first plugin of the parameter page is checked. If it does not implement
        // ICardConfig, a tip is shown and nothing is saved.
        List<IFormPlugin> list = ((FormViewPluginProxy)view.getService(FormViewPluginProxy.class)).getPlugIns();
        if (!(list.get(0) instanceof ICardConfig)) {
            getView()
                    .showTipNotification(ResManager.loadKDString("卡片参数配置信息读取失败！", "CardNewPlugin_5", BOS_PORTAL_PLUGIN, new Object[0]));
            return;
        }
        ICardConfig iCardConfig = (ICardConfig)list.get(0);
        JSONObject configInfo = iCardConfig.getCardConfigInfo();

        personalCard.set(CARDCONFIG, configInfo.toJSONString());

        // The remaining fields are taken from this form's model, with the template supplying form
        // id, type, entity id and app id.
        personalCard.set("userid", Long.parseLong(RequestContext.get().getUserId()));
        personalCard.set(NUMBER, model.getValue(NUMBER));
        personalCard.set("name", model.getValue(TITLE));
        personalCard.set(FORMID, cardTemplate);
        personalCard.set("type", card.getString("type"));
        personalCard.set(ENTITYID, card.getString(ENTITYID));
        personalCard.set(LABEL, model.getValue(LABEL));
        personalCard.set(APPID, card.getString(APPID_ID));
        personalCard.set(TITLEIMG, model.getValue(TITLEIMGURL));
        personalCard.set(ISSHOWTITLEAREA, model.getValue(ISSHOWTITLEAREA));
        personalCard.set(CARDKEY, cardKey);

        DynamicObject[] personalCards = {personalCard};
        SaveServiceHelper.save(personalCards);

        Map<String, Object> map = new HashMap<String, Object>();
        map.put(ISNEWPERSONALCARD, true);
        map.put(CARDSIZE, model.getValue(CARDSIZE));
        map.put("cardtemplate", cardTemplate);
        map.put(CARDID, cardId + "&" + cardKey);
        this.getView().returnDataToParent(map);
        this.getView().close();
    }

    private void selectImg() {
        // Opens the picture selector as a modal dialog. Its result comes back through
        // closedCallBack under the action id "selectImgCloseCallBack".
        FormShowParameter parameter = new FormShowParameter();
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setFormId("ide_pictureselector");
        CloseCallBack ccb = new CloseCallBack(this, "selectImgCloseCallBack");
        parameter.setCloseCallBack(ccb);
        getView().showForm(parameter);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        // Reacts only to the picture selector's action id. Null return data means the selector was
        // closed without a choice, and the image is left unchanged. The chosen "value" is written
        // to both the image control and TITLEIMGURL, which finish and publish read.
        super.closedCallBack(e);
        if ("selectImgCloseCallBack".equals(e.getActionId())) {
            Map<String, Object> ret = (Map<String, Object>)e.getReturnData();
            if (ret != null) {
                String titleImg = (String)ret.get("value");
                Image image = (Image)this.getControl(TITLEIMG);
                image.setUrl(titleImg);
                this.getModel().setValue(TITLEIMGURL, titleImg);
            }
        }
    }

    @Override
    public void tabSelected(TabSelectEvent event) {
        String tabKey = event.getTabKey();
        if ("tabpageap".equals(tabKey)) {
            getPageCache().put("type", CARDTYPE);
        } else if ("tabpageap1".equals(tabKey)) {
            getPageCache().put("type", "bizapp");
        }
    }
}
