// Stand-in of the Paper server and API for running and testing the plug-in here.
package org.bukkit.event;

public abstract class Event {
}
