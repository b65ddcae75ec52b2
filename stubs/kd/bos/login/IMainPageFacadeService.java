// Host stand-in: the main page service of a tenant.
package kd.bos.login;

public interface IMainPageFacadeService {
    String getLogoUrl();
}
