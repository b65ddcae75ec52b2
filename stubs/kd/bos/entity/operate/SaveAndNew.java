// Host stand-in: the save-and-new operation: saves, then starts a new data entity.
package kd.bos.entity.operate;

public class SaveAndNew extends Save {
    public SaveAndNew(String operateKey) { super(operateKey); }
}
