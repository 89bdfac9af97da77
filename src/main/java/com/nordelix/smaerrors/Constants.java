/*
 * Holds the shared string constant MODULE_REPAIR, with the value "module_repair".
 */
package com.nordelix.smaerrors;

public class Constants {

    public static final String MODULE_REPAIR = "module_repair";
}
