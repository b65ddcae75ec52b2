/*
 * Contract whose single method returns the form details to display for a privacy statement.
 */
package kd.bos.portal.service;

import kd.bos.portal.model.PortalFormShowInfo;

/**
 * 隐私声明扩展服务（扩展点BOS_SVC_PORTAL_PRIVACYSTATEMENT）：返回需要弹出的隐私声明表单
 */
public interface IExtPrivacyStatementService {

    PortalFormShowInfo getExtPsmtFormShowInfo();
}
