// Host stand-in: hears the widget container designer (the code handles none of its events).
package kd.bos.form.widget.events;

public interface WidgetContainerDesignerListener {
}
