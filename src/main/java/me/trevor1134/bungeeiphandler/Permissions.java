/*
 * Permission node strings checked by the command classes. UNBANIP_COMMAND has the same value as
 * IPBAN_COMMAND, so one grant allows both banning and unbanning.
 */
package me.trevor1134.bungeeiphandler;

public class Permissions {
  public static final String ALT_COMMAND = "bungeeiphandler.alt";
  public static final String ALTREMOVE_COMMAND = "bungeeiphandler.altremove";
  public static final String IPBAN_COMMAND = "bungeeiphandler.banip";
  public static final String UNBANIP_COMMAND = "bungeeiphandler.banip";
  public static final String IPRELOAD_COMMAND = "bungeeiphandler.reload";
}
