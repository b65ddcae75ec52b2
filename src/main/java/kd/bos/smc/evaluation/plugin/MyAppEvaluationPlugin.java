/*
 * Empty deprecated form plugin; it declares no fields or methods of its own.
 */
package kd.bos.smc.evaluation.plugin;

import kd.bos.form.control.events.ResponseListener;
import kd.bos.form.plugin.AbstractFormPlugin;

@Deprecated
public class MyAppEvaluationPlugin extends AbstractFormPlugin implements ResponseListener {
}
