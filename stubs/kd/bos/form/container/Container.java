// Host stand-in: a container of controls.
package kd.bos.form.container;

import kd.bos.form.control.Control;

public class Container extends Control {
    public void setBackgroundImg(String url) {
        print("background " + url);
    }

    public void deleteControls(String... keys) {
        print("deleted " + String.join(",", keys));
    }
}
