/*
 * Declares an empty class with no members.
 */
package kd.bos.auth.service;

public class ISecondAuthSchemeService {
}
