// Host stand-in: the card grid of the home page; what the code asks of it is printed.
package kd.bos.ext.form.container;

import kd.bos.form.control.Control;

public class GridContainer extends Control {
    /** Asks the browser to reload the grid's cards. */
    public void triggerContainer() {
        print("triggerContainer");
    }
}
