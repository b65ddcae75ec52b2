// Host stand-in: checks a mobile number: eleven digits, the first a 1, optionally after a "+<country>-".
package kd.bos.permission.util;

public class PhoneValidator {
    private final String phone;

    public PhoneValidator(String phone, boolean allowEmpty) {
        this.phone = phone;
    }

    public String getErrorMsg() {
        return phone != null && phone.matches("(\\+\\d{1,4}-)?1\\d{10}") ? null : "invalid mobile number " + phone;
    }
}
