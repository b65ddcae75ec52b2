// Host stand-in: this server instance.
package kd.bos.instance;

public class Instance {
    public static String getClusterName() { return System.getProperty("clusterName", "cluster"); }
}
