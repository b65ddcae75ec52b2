/*
 * Lets callers find a scheme's links to any one target kind the same way, and all kinds share the
 * scheme field.
 */
package kd.bos.portal.constant.scheme;

/**
 * 不同的继承的基础单据有可能是不同的
 */
public interface SchemeRel {

    String PROP_SCHEME = "scheme";
    String getEntityName();
    String getFieldName();
    String getEntry();
    String getField();
}
