// Host stand-in: the base of mobile form plugins; the same events as a form plugin.
package kd.bos.form.plugin;

public abstract class AbstractMobFormPlugin extends AbstractFormPlugin {
}
