// Host stand-in: the licence service always refuses: no edition.
package kd.bos.license.api.impl;

import kd.bos.license.api.ILicenseService;
import kd.bos.servicehelper.license.LicenseServiceHelper;

public class LicenseServiceImpl implements ILicenseService {
    public int getModeType() { return LicenseServiceHelper.getModeType(); }
}
