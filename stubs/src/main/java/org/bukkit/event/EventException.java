// Stand-in for the server API.
package org.bukkit.event;

public class EventException extends Exception {
}
