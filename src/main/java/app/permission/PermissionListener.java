/*
 * Declares an empty class with no fields or methods.
 */
package app.permission;

public class PermissionListener {
}
