// Host stand-in: what every form plugin is.
package kd.bos.form.plugin;

public interface IFormPlugin {
}
