// Host stand-in: a carousel of messages; a click on a message is an item click with its rowKey.
package kd.bos.ext.form.container;

import kd.bos.form.control.Toolbar;

public class MessageCarouselContainer extends Toolbar {
}
