// Host stand-in: the licence service.
package kd.bos.license.api;

public interface ILicenseService {
    int getModeType();
}
