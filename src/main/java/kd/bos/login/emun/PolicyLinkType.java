/*
 * Three plain constants, A, ICON and SPLIT, with no members.
 */
package kd.bos.login.emun;

public enum PolicyLinkType {
	A,ICON,SPLIT;
}
