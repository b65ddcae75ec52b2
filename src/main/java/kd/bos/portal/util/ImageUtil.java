/*
 * Resolves image paths: the current user's avatar, or a built-in default picture, optionally
 * expanded to a full URL by the platform URL service.
 */
package kd.bos.portal.util;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.url.UrlService;

/**
 * 图片地址工具
 */
public class ImageUtil {

    private static final String DEFAULT_AVATAR = "/images/pc/emotion/default_person_82_82.png";

    private ImageUtil() {
    }

    /**
     * 当前用户头像地址，未设置头像时为默认头像
     */
    public static String getCurrentUserAvatarPath(boolean isFullUrl) {
        DynamicObject user = BusinessDataServiceHelper.loadSingleFromCache(RequestContext.get().getCurrUserId(),
                "bos_user", "picturefield");
        String path = user == null ? null : user.getString("picturefield");
        // isBlank treats empty and whitespace-only paths like a missing user or picture, so the
        // default avatar is used.
        if (StringUtils.isBlank(path)) {
            path = DEFAULT_AVATAR;
        }
        return isFullUrl ? getFullImageUrl(path) : path;
    }

    public static String getFullImageUrl(String path) {
        return UrlService.getImageFullUrl(path);
    }
}
