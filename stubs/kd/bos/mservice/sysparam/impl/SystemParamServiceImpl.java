// Host stand-in: public parameters are the stored objects of entity "bos_publicparameter" by key.
package kd.bos.mservice.sysparam.impl;

import kd.bos.mservice.sysparam.SystemParamService;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;

public class SystemParamServiceImpl implements SystemParamService {
    public Object loadPublicParameterFromCache(String key) { return SystemParamServiceHelper.getPublicParameter(key); }
}
