// Host stand-in: the marker of plugins that a list's events reach.
package kd.bos.list.plugin;

public interface IListPlugin {
}
