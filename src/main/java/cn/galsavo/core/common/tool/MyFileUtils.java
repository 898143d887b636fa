/*
 * Empty class with no members; there is nothing here to call.
 */
package cn.galsavo.core.common.tool;

public class MyFileUtils {
}
