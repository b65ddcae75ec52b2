package kd.bos.portal.service;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

// 操作个人信息隐私条约 相关方法
public interface IPrivacyPolicyService {

    /**
     * 获取用户是否接受协约信息
     *
     * @param userId 用户id
     * @return 用户所接受的协约信息
     */
    DynamicObject[] getUserPrivacyPolicy(String userId);

    /**
     * 收回个人隐私条约
     *
     * @param userId 用户id
     */
    void backOut(String userId);


    List<Long> getPrivacyPolicyList();

    void savePrivacyPolicy(String privacyAgreement, String userAgreement);
}
