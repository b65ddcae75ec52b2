// Host stand-in: the kinds of administrator.
package kd.bos.permission.model;

public enum AdminType {
    Administrator
}
