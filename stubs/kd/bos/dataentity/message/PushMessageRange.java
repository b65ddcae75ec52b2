// Host stand-in: to whom a push message goes.
package kd.bos.dataentity.message;

public enum PushMessageRange {
    RootPage
}
