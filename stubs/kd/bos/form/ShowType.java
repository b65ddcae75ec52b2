// Host stand-in: how a form is shown.
package kd.bos.form;

public enum ShowType {
    Default, Modal, NonModal, InContainer, MainNewTabPage, NewTabPage, NewWindow, Floating, InCurrentForm, IFrame, NewBrowserPage
}
