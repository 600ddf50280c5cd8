// Stand-in of the Paper server and API for running and testing the plug-in here.
package org.bukkit.command;

import net.kyori.adventure.text.Component;

public interface CommandSender {
    void sendMessage(Component message);
}
