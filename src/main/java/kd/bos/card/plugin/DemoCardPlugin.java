/*
 * When new data is created, swaps the image control to a sample picture unless the request
 * language starts with zh_, and hides vectorap in every case.
 */
package kd.bos.card.plugin;

import java.util.EventObject;

import kd.bos.context.RequestContext;
import kd.bos.form.control.Image;
import kd.bos.form.plugin.AbstractFormPlugin;

public class DemoCardPlugin extends AbstractFormPlugin {

	@Override
	public void afterCreateNewData(EventObject e) {
		String clName = RequestContext.get().getLang().name();
		if(!clName.startsWith("zh_")) {
			Image image = getControl("imageap");
			if(image!=null) {
				image.setUrl("/images/pc/other/biaoqian_sample.png");
			}
		}
		this.getView().setVisible(false, "vectorap");
	}
	

}
