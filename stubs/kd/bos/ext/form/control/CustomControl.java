// Host stand-in: a custom control; prints the data sent to it.
package kd.bos.ext.form.control;

import com.alibaba.fastjson.JSON;
import kd.bos.form.control.Control;

public class CustomControl extends Control {
    public void setData(Object data) {
        print("data " + JSON.toJSONString(data));
    }
}
